package com.bea.wli.sb.transports.ejb.model;

import com.bea.wli.sb.transports.ejb.EjbClassType;
import com.bea.wli.sb.transports.ejb.EjbMethodType;
import com.bea.wli.sb.transports.ejb.EjbServiceType;
import com.bea.wli.sb.transports.ejb.EjbText;
import com.bea.wli.sb.transports.ejb.EjbUIBinding;
import com.bea.wli.sb.transports.ejb.ServiceEncodingChoice;
import com.bea.wli.sb.transports.ejb.ServiceStyleChoice;
import com.bea.wli.sb.transports.ui.TransportUIError;
import com.bea.wli.sb.transports.ui.TransportUIFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * The EJB Object UI Model
 */
public class EjbObjectModel {
    /** The client classloader */
	private EjbClassloader _clientClassLoader;
	
	/** The EJB home interface class */
	private Class           _ejbHomeClass;
	
	/** The EJB remote interface class */
	private Class           _ejbObjectClass;
	
	/** 
	 * The classloader used to load the typeconverter class, or  
	 * <code>null</code> if no typeconverter class is specified. 
	 */
	private EjbClassloader _converterClassloader;
	/** The list of business method */
	private List<EjbObjectMethod> _methods;
	
	/**
	 * These defaults hold until one of the load methods overwrites them.
	 */
	private String _targetNamespace = DEFAULT_TNS;
	private ServiceStyleChoice.Enum _style = DEFAULT_STYLE;
	private ServiceEncodingChoice.Enum _encoding = DEFAULT_ENCODING;
	
	/** The default namespace */
	public static final String DEFAULT_TNS  = "http://www.openuri.org/";
	/** The default style */
	public static final ServiceStyleChoice.Enum DEFAULT_STYLE = ServiceStyleChoice.DOCUMENT_WRAPPED;
	/** The default encoding */
	public static final ServiceEncodingChoice.Enum DEFAULT_ENCODING = ServiceEncodingChoice.LITERAL;

	/** The ID of the artifact */
	private String _id;

	
	/** 
	 * Creates a new EJB Object UI Model.
	 * @param clientClassLoader     the client classloader
	 * @param converterClassLoader  the typeconverter classloader
	 * @param ejbHomeClass          the EJB home class
	 * @param ejbObjectClass        the EJB object class
	 */
	public EjbObjectModel(EjbClassloader clientClassLoader,
						  EjbClassloader converterClassLoader,
			   			  Class ejbHomeClass,
			   			  Class ejbObjectClass) {
		_clientClassLoader = clientClassLoader;
		_converterClassloader = converterClassLoader;
		_ejbHomeClass = ejbHomeClass;
		_ejbObjectClass = ejbObjectClass;
		populateMethods();
	}
	
	private void populateMethods() {
		assert _ejbObjectClass != null;
		assert _clientClassLoader != null;
		
		
		// The converter loader takes precedence, matching getClassLoader.
		EjbClassloader loader;
		if (_converterClassloader != null) {
			loader = _converterClassloader;
		} else {
			loader = _clientClassLoader;
		}
		
		_methods = new ArrayList<EjbObjectMethod>();
		for (Method m : _ejbObjectClass.getMethods()) {
			// Skips methods inherited from javax.ejb.EJBObject itself, such as remove, so only
			// business methods remain.
			if (m.getDeclaringClass() != EJBObject.class)
				_methods.add(new EjbObjectMethod(loader, m));
		}
		// Order is case-insensitive by name. Collections.sort is stable, so overloads keep the
		// order getMethods returned, and Java does not specify that order. The UI table load
		// depends on this order.
		Collections.sort(_methods, new Comparator<EjbObjectMethod>() {
			public int compare(EjbObjectMethod m1, EjbObjectMethod m2) {
				return m1.getName().compareToIgnoreCase(m2.getName());
			}
		});
	}

	public String getId() {
		return _id;
	}
	
	public void setId(String id) {
		_id = id;
	}
	
	/**
	 * Returns the EJB & typeconverter classloader.
	 * If a typeconverter is used, the classloader is the typeconverter
	 * classloader, otherwise, it is the client classloader.
	 */
	public EjbClassloader getClassLoader() {
    	if (_converterClassloader != null)
    		return _converterClassloader;
    	else
    		return _clientClassLoader;
    }

    /** Returns the EJB home interface class. */
    public Class getEjbHomeClass()
    	{ return _ejbHomeClass; }
    
    /** Returns the EJB remote interface class. */
    public Class getEjbObjectClass()
    	{ return _ejbObjectClass; }
    
    /** Returns the list of business methods. */
    public List<EjbObjectMethod> getMethods() 
    	{ return _methods; }

    /** Returns the WSDL target namespace. */
    public String getTargetNamespace()
    	{ return _targetNamespace; }
    
    /** Returns the WSDL style choice. */
    public ServiceStyleChoice.Enum getStyle()
    	{ return _style; }

    /** Returns the WSDL encoding choice. */
    public ServiceEncodingChoice.Enum getEncoding()
    	{ return _encoding; }
    
	/** Loads the values from the specified UI object map */
	public void load(Map<String,TransportUIFactory.TransportUIObject> objectMap) {
		// The values are stored as given. Namespace syntax is checked only by validate.
		_targetNamespace = TransportUIFactory.getStringValue(objectMap, EjbUIBinding.FIELD_WSDL_TNS);
		String value = TransportUIFactory.getStringValue(objectMap, EjbUIBinding.FIELD_WSDL_STYLE);
		_style = EjbUIBinding.getServiceStyle(value);
		value = TransportUIFactory.getStringValue(objectMap, EjbUIBinding.FIELD_WSDL_ENCODING);
		_encoding = EjbUIBinding.getServiceEncoding(value);
		
		TransportUIFactory.ExpandableTableObject tableObject = (TransportUIFactory.ExpandableTableObject) objectMap.get(EjbUIBinding.FIELD_WSDL_IFC);
		if (tableObject != null) {
    		List<TransportUIFactory.ExpandableRowObject> tableRows = tableObject.getRows();
    		for (int i=0; i<_methods.size(); i++) {
    			EjbObjectMethod m = _methods.get(i);
    			// Row i is matched to method i by position alone. The table must list rows in the
    			// same order as _methods and have at least as many rows, or get throws
    			// IndexOutOfBoundsException.
    			TransportUIFactory.ExpandableRowObject row = tableRows.get(i);
    			m.load(row);
    		}
		}
    }
	
    /** Validates the current UI model; adds any errors to the specified list */
    public void validate(List<TransportUIError> errors, Locale locale) {
    	// validate namespace
    	if (!EjbObjectUtils.isValidNamespace(getTargetNamespace())) {
    		String msg = EjbText.ERROR_WSDL_INVALID_TNS.get(locale);
    		TransportUIError error = new TransportUIError(EjbUIBinding.FIELD_WSDL_TNS, msg);
    		errors.add(error);
    	}
    	
    	// validate method names
    	Set<String> names = new HashSet<String>();
    	for (EjbObjectMethod m : _methods) {
    		if (m.isExcluded()) {
    			continue;
    		}
    		
    		m.validate(errors, locale);
    		// Duplicates are detected by operation name, not Java name. Overloaded methods must be
    		// renamed or excluded, and each extra duplicate adds one error.
    		if (!names.add(m.getOperation())) {
    			String msg = EjbText.ERROR_WSDL_DUPLICATE_OPERATION.get(locale, m.getOperation());
    			TransportUIError error = new TransportUIError(EjbUIBinding.FIELD_WSDL_IFC, msg);
    			errors.add(error);
    		}
    	}
    	// This is reached when every method is excluded or the interface declares none.
    	if (names.isEmpty()) {
    		String msg = EjbText.ERROR_WSDL_NO_OPERATION.get(locale);
    		TransportUIError error = new TransportUIError(EjbUIBinding.FIELD_WSDL_IFC, msg);
    		errors.add(error);
    	}
    	
    	// check that rpc style doesn't use xbeans 
    	if (getStyle() == ServiceStyleChoice.RPC) {
    	    for (EjbObjectMethod m : _methods) {
    	        if (m.isExcluded()) {
    	            continue;
    	        }
    	        
    	        if (m.hasXBean()) {
    	            String msg = EjbText.ERROR_WSDL_RPC_WITH_XBEAN.get(locale);
    	            TransportUIError error = new TransportUIError(EjbUIBinding.FIELD_WSDL_IFC, msg);
    	            errors.add(error);
    	            // Only one error is reported, however many methods use XBeans.
    	            break;
    	        }
    	    }
    	}
    }
    
    /** Generates the transport XML config */
    public void createXmlConfig(EjbServiceType ejbServiceType) {
    	ejbServiceType.setTargetNamespace(getTargetNamespace());
    	ejbServiceType.setStyle(getStyle());
    	ejbServiceType.setEncoding(getEncoding());
    	
    	// set business methods
    	EjbClassType ejbClassType = ejbServiceType.getEjbObject();
		// Every method is written in sorted order, excluded ones included.
		for (EjbObjectMethod m : _methods) {
			EjbMethodType ejbMethodType = ejbClassType.addNewMethod();
			m.createXmlConfig(ejbMethodType);
		}
    }

    /** Loads the transport XML config */
    public boolean load(EjbServiceType ejbSvcType) {
    	boolean success = true;

    	// set WSDL settings
    	_targetNamespace = ejbSvcType.getTargetNamespace();
    	_style = ejbSvcType.getStyle();
    	_encoding = ejbSvcType.getEncoding();
    	
    	// set business methods
    	EjbClassType ejbObject = ejbSvcType.getEjbObject();
    	// With no EJB object element, the methods keep their current state and the result stays
    	// true.
    	if (ejbObject != null) {
        	// A class name mismatch marks failure, but methods are still loaded. The model ends up
        	// partly updated.
        	if (!_ejbObjectClass.getName().equals(ejbObject.getClassname())) {
        		// classname mismatch
        		success = false;
        	}
        	
        	// Methods are keyed by their full signature, return type and non-remote exceptions
        	// included, so overloads get distinct keys.
        	Map<String,EjbObjectMethod> map = new HashMap<String,EjbObjectMethod>();
        	for (EjbObjectMethod m : _methods) {
        		map.put(EjbObjectUtils.getSignature(m.getMethod()), m);
        	}
        	for (EjbMethodType m : ejbObject.getMethodArray()) {
        		EjbObjectMethod ejbMethod = map.remove(m.getSignature());
        		// The &= does not short-circuit, so every matching method still loads its entry
        		// after an earlier failure. A signature that is unknown, or that repeats because
        		// it was already removed, counts as a failure.
        		success &= (ejbMethod == null?false:ejbMethod.load(m));
        	}
        	
        	// Entries left over are class methods that the config never mentions.
        	if (!map.isEmpty()) {
        		// EJB object class has methods missing from the config
        		success = false;
        	}
    	}
    	
    	return success;
    }

}
