package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.common.UserException;
import com.bea.wli.sb.reference.ArchiveRef;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.resources.archive.ArchiveData;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.URIType;
import com.bea.wli.sb.transports.ejb.model.EjbClassloader;
import com.bea.wli.sb.transports.ejb.model.EjbObjectModel;
import com.bea.wli.sb.util.Refs;
import com.bea.wli.sb.util.XBeanUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

/**
 * Constants and static helpers for EJB URIs, client-jar class loaders, generated names and type
 * handling.
 */
public class EjbConstants 
{

	/** URL scheme name for EJB access. */
    public static final String SCHEME = "ejb";

    /** URI scheme name for EJB. */
    public static final String EJB_URI_SCHEME = "ejb";

    /** URI prefix for EJB. */
    public static final String EJB_URI_PREFIX = EJB_URI_SCHEME + ":";

    /** URI format for EJB. */
	public static final String EJB_URI_FORMAT = EJB_URI_PREFIX + "<provider>:jndi_name";

	/** Prefix for context. */
	public static final String EJB_CONTEXT_PATH_PREFIX = "/alsb/internal/transports/ejb/";
	
    /**
     * Method used to get the EJB endpoint configuration from the provider
     * specific part of an endpoint configuration.
     * @param config Service definition of the EJB endpoint configuration.
     * @return EJB endpoint configuration, or null if there is no provider
     * specific part.
     * @throws TransportException 
     */
    public static EjbEndpointConfiguration getConfig (EndPointConfiguration config)
    throws TransportException 
    {
		XmlObject xbean = config.getProviderSpecific();
		if (xbean == null) {
			return null;
		}
        // An already typed bean is returned as is; a generic XmlObject is re-parsed against the
        // EJB endpoint schema.
        if (xbean instanceof EjbEndpointConfiguration) {
            return (EjbEndpointConfiguration) xbean;
        }
        try {
            return (EjbEndpointConfiguration)
                    XBeanUtils.parse(xbean, EjbEndpointConfiguration.type);
        }
        catch (Exception e) {
            throw new TransportException(e.getMessage(), e);
        }
    }

    /**
     * Method to create a classloader for the client jar containing EJB information.
     * @param fullname Full reference name for the client jar.
     * @return Returns the new classloader.
     * @throws TransportException Thrown if there's an error creating the 
     * classloader.
     */
    public static EjbClassloader getClientClassLoader (String fullname, Locale locale)
    throws TransportException
    {
		Ref ref;
		try {
			// Any failure while building the ref is reported as ERROR_INVALID_REF, and the cause
			// is dropped.
			ref = Refs.makeArchiveResourceRef(
					Ref.makeParentRef(fullname), Ref.getLocalNamePart(fullname));
		} catch (Exception e) {
			String msg = EjbText.ERROR_INVALID_REF.get(locale);
			throw new TransportException(msg);
		}

		ArchiveData archive;
		try {
			// The archive data is fetched first so that a missing jar is reported as
			// ERROR_JAR_NOT_EXIST. Its raw contents are needed by the EjbClassloader below.
			archive = ResourceHelper.getArchiveManager().getArchiveData(ref);
		} catch (NotFoundException nfe) {
			String msg = EjbText.ERROR_JAR_NOT_EXIST.get(locale, ref.getFullName());
			throw new TransportException(msg);
		}
		
		ClassLoader loader;
		try {
			loader = ResourceHelper.getArchiveManager().getClassLoader(ref);
		} catch (NotFoundException nfe) {
			String msg = EjbText.ERROR_JAR_NOT_EXIST.get(locale, ref.getFullName());
			throw new TransportException(msg);
		} catch (UserException e) {
			String msg = EjbText.ERROR_ENTRY_INVALID_JAR.get(locale, e.getMessage());
			throw new TransportException(msg, e);
		}

		try {
			return new EjbClassloader(archive.getContents(), loader);
		} catch (Exception e) {
			String msg = EjbText.ERROR_ENTRY_INVALID_JAR.get(locale, e.getMessage());
			throw new TransportException(msg, e);
		}
    }
    
    /**
     * Method to create a classloader for the EJB client jar together with
     * the converter jar.
     * @param ejbJarFullname Full reference name for the client jar.
     * @param convJarFullname Full reference name for the converter jar.
     * @return Returns the new classloader.
     * @throws TransportException Thrown if there's an error creating the 
     * classloader.
     */
    public static EjbClassloader getConverterClassLoader (
    		String ejbJarFullname, String convJarFullname, Locale locale)
    throws TransportException
    {
		Ref ejbJarRef;
		Ref convJarRef;
		try {
			ejbJarRef = Refs.makeArchiveResourceRef(
					Ref.makeParentRef(ejbJarFullname), 
					Ref.getLocalNamePart(ejbJarFullname));
			convJarRef = Refs.makeArchiveResourceRef(
					Ref.makeParentRef(convJarFullname), 
					Ref.getLocalNamePart(convJarFullname));
			
		} catch (Exception e) {
			String msg = EjbText.ERROR_INVALID_REF.get(locale);
			throw new TransportException(msg);
		}
		
		ArchiveData ejbArchive;
		try {
			ejbArchive = ResourceHelper.getArchiveManager().getArchiveData(ejbJarRef);
		} catch (NotFoundException nfe) {
			String msg = EjbText.ERROR_JAR_NOT_EXIST.get(locale, ejbJarRef.getFullName());
			throw new TransportException(msg);
		}
		
		ArchiveData convArchive;
		try {
			convArchive = ResourceHelper.getArchiveManager().getArchiveData(convJarRef);
		} catch (NotFoundException nfe) {
			String msg = EjbText.ERROR_JAR_NOT_EXIST.get(locale, convJarRef.getFullName());
			throw new TransportException(msg);
		}
		
		ClassLoader loader;
		try {
			// The client jar is listed before the converter jar.
			Ref[] refs = { ejbJarRef, convJarRef };
			loader = ResourceHelper.getArchiveManager().getClassLoader(refs);
		} catch (NotFoundException nfe) {
			// The lookup does not say which jar is missing, so the messages for both are
			// concatenated.
			String msg = EjbText.ERROR_JAR_NOT_EXIST.get(locale, ejbJarRef.getFullName());
			msg += EjbText.ERROR_JAR_NOT_EXIST.get(locale, convJarRef.getFullName());
			throw new TransportException(msg);
		} catch (UserException e) {
			String msg = EjbText.ERROR_ENTRY_INVALID_JAR.get(locale, e.getMessage());
			throw new TransportException(msg, e);
		}

		try {
			return new EjbClassloader(
					ejbArchive.getContents(), convArchive.getContents(), loader);
		} catch (Exception e) {
			String msg = EjbText.ERROR_ENTRY_INVALID_JAR.get(locale, e.getMessage());
			throw new TransportException(msg, e);
		}
    }
    
    /**
     * Method returns an object model of an EJB.
     * @param ejbConfig EJB endpoint configuration
     * @param load true to load the EJBs from the service
     * @return an EJB object model instance
     * @throws TransportException thrown if getting the model failed
     */
    public static EjbObjectModel getEjbObjectModel (
    		EjbEndpointConfiguration ejbConfig, boolean load, Locale locale)
    throws TransportException
    {
    	EjbClassloader convLoader = null;
    	
		EjbServiceType ejbSvcType = ejbConfig.getService();
		ArchiveRef clientJarRef = ejbSvcType.getClientJar();
		EjbClassloader clientLoader = 
			getClientClassLoader(clientJarRef.getRef(), locale);

		ArchiveRef convJarRef = ejbSvcType.getConverterJar();
		if (convJarRef != null) {
			// The converter loader covers both the client and converter jars.
			convLoader = getConverterClassLoader(
					clientJarRef.getRef(), convJarRef.getRef(), locale);
		}
		
		// When a converter jar is configured, its loader replaces the client loader for loading
		// the home and object classes.
		EjbClassloader ejbLoader = (convLoader == null ? clientLoader : convLoader);
		Class ejbHomeClass;
		Class ejbObjectClass;
		try {
			ejbHomeClass = 
				ejbLoader.loadClass(ejbSvcType.getEjbHome().getClassname());
			ejbObjectClass = 
				ejbLoader.loadClass(ejbSvcType.getEjbObject().getClassname());
		} catch (ClassNotFoundException cnfe) {
			String msg = EjbText.ERROR_UNEX_NO_REMOTE_CLASS.get(locale);
			throw new TransportException(msg, cnfe);
		}
    
		EjbObjectModel model = 
			new EjbObjectModel(clientLoader, convLoader, ejbHomeClass, ejbObjectClass);

		// model.load runs only when load is true. A failed load is reported as a tampered WSDL.
		if (load && !model.load(ejbSvcType)) {
			String msg = EjbText.ERROR_WSDL_TAMPERED.get(locale);
			throw new TransportException(msg);
		}
		// The id is set only after a successful load check.
		model.setId(ejbConfig.getId());
	
		return model;
    }
  
    /**
     * Method to get a type in a java-like format.
     * @param c The class type definition.
     * @param full Use full name (true) or not (false)?
     * @return The Java name for the class.
     */
    public static String getJavaName (Class c, boolean full)
    {
		// Arrays recurse on their component type, e.g. String[][] with full false gives
		// "String[][]".
		if (c.isArray()) {
		    c = c.getComponentType();
		    return getJavaName(c, full)+"[]";
		}
		
		// The canonical name keeps nested classes as "Outer.Inner"; with full false only "Inner"
		// remains.
		String name = c.getCanonicalName();
		if (!full) {
		    int index = name.lastIndexOf('.');
		    if (index != -1) name = name.substring(index + 1);
		}
		
		return name;
    }

    /**
     * Method to generate a name from the service ref and hashed key
     * @param ref
     * @param hash
     * @return encoded name, throws NullPointerException when ref is null
     */
	public static final String encodeName(Ref ref, String hash) 
	{
		// A null hash is treated as empty.
		if (hash == null) hash = "";

		boolean hasSub = false;
		boolean needHash = false;

		String name = ref.getFullName() + hash;
		StringBuilder strbuf = new StringBuilder(name.length());
		// Letters, digits and '-' are kept. Each run of other characters collapses into one '_'. A
		// hash suffix is needed when a run is longer than one character or contains anything other
		// than '_' or '/'. For example, "proj/svc" gives "proj_svc" with no suffix, while "a//b"
		// and "a.b" both give "a_b" with a suffix.
		for(int i = 0; i < name.length(); i++){
			char c = name.charAt(i);
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
					|| c >= '0' && c <= '9' || c == '-') {
				strbuf.append(c);
				hasSub = false;
			} else {
				if (hasSub)
					needHash = true;
				else {
					strbuf.append('_');
					hasSub = true;
					needHash |= (c != '_' && c != '/'); // contains other char besides '_' or '/'
				}
			}
		} // of for

		// The suffix tells apart names that collapse to the same string. name.hashCode() % 10000
		// lies in -9999..9999, so the suffix is at most 5 characters and the result at most 40.
		// For example, a hashCode of -123456 appends "-3456".
		if (needHash || strbuf.length() > 40) {
			if (strbuf.length() > 35) strbuf.setLength(35);
			strbuf.append(name.hashCode() % 10000);
		}
		
		return strbuf.toString();
	}

	/** 
	 * Method to generate the URL context path for the generated JWS
	 * @param ref
	 * @param hash
	 * @return context path
	 */
	public static final String getContextPath(Ref ref, String hash) {
		return EJB_CONTEXT_PATH_PREFIX+ encodeName(ref, hash);
	}
	
	/**
	 * Method to generate the URI for the service
	 * @param ref
	 * @return service URI
	 */
	public static final String getServiceURI(Ref ref) {
		// The same value is returned for every ref.
		return "service.jws";
	}
	
	/**
	 * Method to get the endpoint service URI used in the service WSDL endpoint port
	 * @param ref
	 * @return the service endpoint URI 
	 */
	public static final String getEndpointURI(Ref ref, String hash) {
		// For example, a ref named "proj/svc" with no hash gives EJB_CONTEXT_PATH_PREFIX +
		// "proj_svc/service.jws".
		return getContextPath(ref, hash) + "/" + getServiceURI(ref);
	}

	
	/**
	 * Method to extract the JNDI name out of an EJB URI
	 * @param uri
	 * @return JNDI name, throws NullPointerException on null uri
	 */
	public static final String getJndiName(URI uri) {
		// Everything after the first ':' of the scheme-specific part is returned, e.g.
		// "ejb:prov:a/b" gives "a/b". Without a ':' the index is -1, so the whole part is
		// returned.
		String schemeSpecificPart = uri.getSchemeSpecificPart();
		int index = schemeSpecificPart.indexOf(':');
		return schemeSpecificPart.substring(index+1);
	}
	
	/**
	 * Method to extract the JNDI name out of an EJB URI
	 * @param uriType
	 * @return JNDI name, throws NullPointerException on null uri
	 */
	public static final String getJndiName(URIType uriType) {
		String uri = uriType.getValue();
		// The search starts after "ejb:", so it finds the colon that ends the provider name. For
		// "ejb:prov:name" the index is 8, giving "name". Without that colon the whole value,
		// prefix included, is returned.
		int index = uri.indexOf(':', EJB_URI_PREFIX.length()); 
		return uri.substring(index + 1);
	}
	
	/**
	 * Method to update the provider name and add it to the specified URI
	 * preserving the JNDI name. Note that the URI type value will be updated
	 * @param uri URI type to update, throws NullPointerException on null uri
	 * @param provider provider name, may be null
	 */
	public static final void updateJndiUri(URIType uri, String provider) 
	{
		// formalize the provider name in the URI
		StringBuilder strbuf = new StringBuilder();
		strbuf.append(EJB_URI_PREFIX);
		// A null provider gives "ejb::<jndi>", i.e. an empty provider name.
		if (provider != null) {
			strbuf.append(provider);
		}
		strbuf.append(':');
		// The old JNDI name is read before setValue overwrites the value.
		strbuf.append(getJndiName(uri)); // append pre-existing JNDI name

		uri.setValue(strbuf.toString());
	}
	
	/**
	 * Method to extract the provider name encoded in the URI and return it
	 * as a Ref.
	 * @see com.bea.wli.sb.resources.ResourceHelper#getRef
	 * @param uri
	 * @return provider reference, throws NullPointerException on null uri, and
	 * IndexOutOfBounds on invalid uri
	 */
	public static Ref getJndiRef(URI uri) {
		String provider =  getProviderName(uri.toString());
		return ResourceHelper.getRef(provider);
	}
	
	/**
	 * Method to extract the provider name encoded in the URI and return it
	 * as a Ref.
	 * @see com.bea.wli.sb.resources.ResourceHelper#getRef
	 * @param uri
	 * @return provider reference, throws NullPointerException on null uri, and
	 * IndexOutOfBounds on invalid uri
	 */
	public static Ref getJndiRef(URIType uri) {
		String provider =  getProviderName(uri.getValue());
		return ResourceHelper.getRef(provider);
	}
	
	private static String getProviderName (String uri) 
	{
		// For example, "ejb:prov:name" gives "prov", and "ejb::name" gives "". Without a second
		// ':' the index is -1 and substring throws StringIndexOutOfBoundsException.
		int index = uri.indexOf(':', EJB_URI_PREFIX.length());
		return uri.substring(EJB_URI_PREFIX.length(), index);
	}

	/**
	 * Method checks if an EJB URI is valid:
	 * <ul><li>Its scheme must be "ejb".
	 * <li>Its scheme specific part (anything after "ejb:") must not be null, and 
	 * must contain a ":" that is not its last character.
	 * </ul>
	 * @param uri URI to validate.
	 * @return Returns true if the given URI is valid, false otherwise.
	 */
	public static boolean isURIValid (URI uri)
	{
		// For example, "ejb:prov:name" and "ejb::name" are valid, while "ejb:prov:" and "ejb:name"
		// are not. An empty provider name is accepted.
		if (!EJB_URI_SCHEME.equals(uri.getScheme())) return false;
		String schemeSpecificPart = uri.getSchemeSpecificPart();
		if (schemeSpecificPart == null) return false;
		int index = schemeSpecificPart.indexOf(':');
		if (index == -1 || index == schemeSpecificPart.length() - 1) 
			return false;

		return true;
	}
	
	/**
	 * Method to return a null value if the given string is null
	 * or an empty string after being trimmed
	 * @param str
	 * @return string
	 */
	public static String nullify(String str) {
		// The trimmed value is returned, e.g. "  x " gives "x"; a whitespace-only string gives
		// null.
		return (str == null? null : (str.trim().length() == 0?null:str.trim()));
	}

	public static boolean isXBean (Class c)
	{
		// Beans from both Apache XMLBeans and the com.bea.xml XMLBeans API are recognised.
		return XmlObject.class.isAssignableFrom(c) 
				|| com.bea.xml.XmlObject.class.isAssignableFrom(c);
	}

	public static boolean isXBeanDocument (Class c)
	{
		// A bean class without a schema type, or whose type is not a document type, gives false.
		if (XmlObject.class.isAssignableFrom(c)) {
			SchemaType st = XmlBeans.typeForClass(c); 
			return (st != null && st.isDocumentType());
		}
		
		if (com.bea.xml.XmlObject.class.isAssignableFrom(c)) {
			com.bea.xml.SchemaType st = com.bea.xml.XmlBeans.typeForClass(c); 
			return (st != null && st.isDocumentType());
		}
		
		return false;
	}
	
	/**
	 * Method to provide the corresponding object class of a primitive class.
	 * Conversion is only provided for the following:
	 * <ul><li>boolean 
	 * <li>byte
	 * <li>short
	 * <li>int
	 * <li>long
	 * <li>float
	 * <li>double
	 * <li>char
	 * </ul>
	 * If the given class is not a primitive class, it is returned unchanged;
	 * for a primitive class without a conversion, null is returned.
	 */
	public static Class objectify (Class c)
	{
		// Lookup is keyed by primitive name. void is primitive but absent from the map, so it maps
		// to null.
		if (c.isPrimitive()) 
			c = PRIMITIVE_OBJECT_CLASS.get(c.getName());
		return c;
	}
	/**
	 * Although declared after objectify, the map is filled by the static initializer at class
	 * load, before any call.
	 */
	private static Map<String,Class> PRIMITIVE_OBJECT_CLASS = new HashMap<String,Class>();
	static {
		PRIMITIVE_OBJECT_CLASS.put(int.class.getName(),     Integer.class);
		PRIMITIVE_OBJECT_CLASS.put(boolean.class.getName(), Boolean.class);
		PRIMITIVE_OBJECT_CLASS.put(byte.class.getName(),    Byte.class);
		PRIMITIVE_OBJECT_CLASS.put(short.class.getName(),   Short.class);
		PRIMITIVE_OBJECT_CLASS.put(long.class.getName(),    Long.class);
		PRIMITIVE_OBJECT_CLASS.put(float.class.getName(),   Float.class);
		PRIMITIVE_OBJECT_CLASS.put(double.class.getName(),  Double.class);
		PRIMITIVE_OBJECT_CLASS.put(char.class.getName(),    Character.class);
	}
}
