package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.resources.WsdlDescription;
import com.bea.wli.sb.services.BindingTypeInfo;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.services.ServiceInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportManagerHelper;
import com.bea.wli.sb.transports.ejb.jwsgeneration.AppGenerator;
import com.bea.wli.sb.transports.ejb.model.EjbObjectModel;
import com.bea.wli.sb.util.Refs;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlsoap.schemas.wsdl.DefinitionsDocument;
import org.xmlsoap.schemas.wsdl.TBinding;
import org.xmlsoap.schemas.wsdl.TDefinitions;
import org.xmlsoap.schemas.wsdl.TService;

/**
 * Binding info built from a WSDL generated for an EJB. It always reports SOAP, request-response
 * operations, and no WS-Security, reliable-messaging or WS-I claims.
 */
public class EjbBindingTypeInfo implements SelfDescribedBindingTypeInfo 
{
    
	private String _systemID;
    private DefinitionsDocument _wsdlDoc;
    private QName               _bindingName;

    private EjbBindingTypeInfo (
    		String systemID, DefinitionsDocument wsdlDoc, 
    		QName bindingName)
    {
    	_systemID    = systemID;
    	_wsdlDoc     = wsdlDoc;
    	_bindingName = bindingName;
    }

    public BindingTypeInfo.BindingTypeEnum getType() {
    	return BindingTypeInfo.BindingTypeEnum.SOAP;
    }

    public BindingTypeInfo.MessageTypeEnum getRequestMessageType() {
        return null;
    }

    public BindingTypeInfo.MessageTypeEnum getResponseMessageType() {
        return null;
    }

    /**
     * This method is an ALSB method used to check if a service has security
     * configurations specifically the WS Security policy.
     * @return Returns true if the service has security.
     */
    public boolean hasWSSecurityPolicy() {
		return false;
    }

    /**
     * This method is an ALSB method used to check if a service has reliable
     * messaging.
     * @return Returns true if a service has reliable messaging.
     */
    public boolean hasRMPolicy() {
		return false;
    }

    public boolean isWSICompliant() {
		return false;
    }

    public boolean hasRequestResponseOperations() {
        return true;
    }

    public WsdlDescription getWsdlDescription() throws IOException {
        return new WsdlDescription() {
            public InputSource getWsdlSource() {
                // The file path serves only as the system ID. A SAX parser reads the character
                // stream set below in preference to it.
                InputSource source =  new InputSource( _systemID );
                // A new reader is made on each call, so the same description can be parsed more
                // than once.
                source.setCharacterStream( _wsdlDoc.newReader() );
                return source;
            }
            public EntityResolver getEntityResolver() {
                return null;
            }
            public QName getBindingName() {
                return _bindingName;
            }
        };
    }

    /**
     * Method used to create a binding type info for an EJB.
     * Since we create a dummy service, the locale is used in reporting errors.
     * @param model Ejb model with info on the ejb operations.
     * @param locale locale to use in case of errors.
     * @return Returns the ejb binding type info.
     * @throws TransportException Thrown if there is an error reading back the
     * WSDL.
     */
    static EjbBindingTypeInfo create (EjbObjectModel model, Locale locale)
    throws TransportException
    {
		// No real service exists yet, so a placeholder business-service ref is used for
		// generation. The locale is passed through only for error messages.
		Ref svcRef = Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, 
												"__ejbTransportDummy");
		File wsdlFile = new AppGenerator().generateWsdl("dummy", model, svcRef,
														locale);
		return create(wsdlFile, locale);
    }

    /**
     * Method used to create a binding type info for an EJB.
     * @param svcRef Service reference.
     * @return Returns the ejb binding type info.
     * @throws TransportException Thrown if there is an error reading back the 
     * WSDL, or the service does not exist.
     */
    static EjbBindingTypeInfo create (Ref svcRef)
    throws TransportException
    {
    	ServiceInfo svcInfo;
    	// Any lookup failure, including a missing service, is reported as
    	// ERROR_BINDING_NO_ENDPOINT, and the cause is dropped.
    	try {
    		svcInfo = TransportManagerHelper.getServiceInfo(svcRef);
    	} catch (Exception e) {
    		String msg = EjbText.ERROR_BINDING_NO_ENDPOINT.get();
    		throw new TransportException(msg);
    	}
    	
    	EndPointConfiguration epCfg = svcInfo.getEndPointConfiguration();
    	EjbEndpointConfiguration ejbConfig = EjbConstants.getConfig(epCfg);
    	File wsdlFile = new AppGenerator().generateWsdl("dummy", ejbConfig, svcRef);
		return create(wsdlFile, null);
    }
    
    /**
     * Method used to create a binding type info for an EJB.
     * @param locale locale used to report errors.
     * @param wsdlFile WSDL filename.
     * @return Returns the ejb binding type info.
     * @throws TransportException Thrown if there is an error reading back the 
     * WSDL.
     */
    private static EjbBindingTypeInfo create (File wsdlFile, Locale locale)
    throws TransportException
    {
        try {
        	DefinitionsDocument wsdlDoc = 
        		DefinitionsDocument.Factory.parse(wsdlFile);
        	TDefinitions wsdlDefs = wsdlDoc.getDefinitions();
        	// Only the first binding is used. A WSDL with no bindings throws here and is reported
        	// as ERROR_BINDING_UNEX_CREATE.
        	TBinding binding = wsdlDefs.getBindingArray(0);
        	String name = binding.getName();
            String tns  = wsdlDefs.getTargetNamespace();
            QName qname = new QName(tns, name);
            // Services are removed from the in-memory document only, so the description exposes
            // just the binding. The file on disk is not rewritten.
            wsdlDefs.setServiceArray(new TService[0]);
			return new EjbBindingTypeInfo(wsdlFile.toString(), wsdlDoc, qname);
		} catch (Exception e) {
	    	String msg = EjbText.ERROR_BINDING_UNEX_CREATE.get
	    		(locale, e.getMessage());
			throw new TransportException(msg, e);
		}
    }
}
