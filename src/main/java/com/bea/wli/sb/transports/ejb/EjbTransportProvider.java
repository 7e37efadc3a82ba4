/*
 * Keeps an in-memory map from service Ref to EjbEndpoint for the EJB transport. createEndPoint and
 * updateEndPoint fill the map and deleteEndPoint empties it. Each makeWLSChangesOn* hook forwards
 * to one EjbTransportWLSArtifactDeployer. The update and delete hooks first read the old
 * endpoint's configuration from the map, so the endpoint must still be registered when those hooks
 * run. Validation is delegated to EjbTransportValidator, async sends go to the endpoint held by a
 * ServiceTransportSender, and the external-reference methods list or rewrite the jar,
 * service-account and JNDI refs inside an endpoint configuration.
 */
package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.config.env.NonQualifiedEnvValue;
import com.bea.wli.config.reference.Reference;
import com.bea.wli.sb.reference.ArchiveRef;
import com.bea.wli.sb.reference.ServiceAccountRef;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.EndPointOperations;
import com.bea.wli.sb.transports.ProviderConfigurationDocument;
import com.bea.wli.sb.transports.SelfDescribedTransportProvider;
import com.bea.wli.sb.transports.ServiceTransportSender;
import com.bea.wli.sb.transports.TransportEndPoint;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportOptions;
import com.bea.wli.sb.transports.TransportProviderConfiguration;
import com.bea.wli.sb.transports.TransportSendListener;
import com.bea.wli.sb.transports.TransportSender;
import com.bea.wli.sb.transports.TransportValidationContext;
import com.bea.wli.sb.transports.TransportWLSArtifactDeployer;
import com.bea.wli.sb.transports.URIType;
import com.bea.wli.sb.transports.ui.SelfDescribedTransportUIBinding;
import com.bea.wli.sb.transports.ui.TransportUIContext;
import com.bea.wli.sb.util.XmlRefHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;

import weblogic.management.configuration.DomainMBean;

/**
 * Administrative operations on endpoints for the Ejb Transport.
 */
public class EjbTransportProvider
    implements SelfDescribedTransportProvider, TransportWLSArtifactDeployer
{
    /* Maps Ref to TransportEndPoint */
    private Map<Ref, TransportEndPoint> _endpoints = new HashMap<Ref, TransportEndPoint>();

    /**
     * One deployer serves every endpoint; it declares no fields, so sharing it across endpoints
     * carries no per-endpoint state.
     */
    private EjbTransportWLSArtifactDeployer _deployer = new EjbTransportWLSArtifactDeployer();
    
    /**
     * Package-private, so only classes in this package can create the provider.
     */
    EjbTransportProvider()
    {
    }

    public String getId()
    {
        return "ejb";
    }

    /**
     * A new validator is built per call so its messages use the caller's locale.
     */
    public void validateEndPointConfiguration(TransportValidationContext context)
    {
        EjbTransportValidator validator = new EjbTransportValidator(context.getLocale());
        EndPointConfiguration config = context.getServiceInfo().getEndPointConfiguration();
        SelfDescribedBindingTypeInfo info =
            validator.validateEndPointConfiguration(config, context.getDiagnostics());
        // The validator returns null whenever it rejects the configuration, so the service info
        // then receives a null binding type info while the diagnostics hold the reasons.
        context.getServiceInfo().setBindingTypeInfo(info);
    }

    public void makeWLSChangesOnCreate(DomainMBean editableDomain, EndPointOperations.Create context)
        throws TransportException
    {
        _deployer.makeWLSChangesOnCreate(editableDomain, context);        
    }

    public TransportEndPoint createEndPoint(EndPointOperations.Create context)
        throws TransportException
    {
        try {
            // The endpoint is constructed before the map is touched, so a constructor failure
            // leaves any previously registered endpoint in place.
            EjbEndpoint endpoint = new EjbEndpoint(this, context.getRef(), context.getEndPointConfiguration());
            // put replaces any endpoint already stored under the same ref; updateEndPoint relies
            // on this to swap the old endpoint for the new one.
            _endpoints.put(context.getRef(), endpoint);
            return endpoint;
        } catch (TransportException e) {
            throw e;
        }
    }

    public void makeWLSChangesOnUpdate(DomainMBean editableDomain, EndPointOperations.Update context)
        throws TransportException
    {
        // The endpoint must still be registered here: its old configuration supplies the id that
        // names the deployment to remove, and an unknown ref makes getEndPoint return null, so
        // getEjbConfig would be called on null.
        Ref serviceRef = context.getRef();
        EjbEndpointConfiguration oldEndpointConfiguration =
            getEndPoint(serviceRef).getEjbConfig();

        _deployer.makeWLSChangesOnUpdate(editableDomain, context, oldEndpointConfiguration);
    }

    public TransportEndPoint updateEndPoint(EndPointOperations.Update context)
        throws TransportException
    {
        // Update is treated as a fresh create from the updated configuration; the map entry for
        // the same ref is overwritten rather than modified.
        return createEndPoint(EndPointOperations.getCreateFromUpdate(context));
    }

    public void makeWLSChangesOnDelete(DomainMBean editableDomain, EndPointOperations.Delete context)
        throws TransportException
    {
        // As with update, this hook needs the endpoint still in the map, so it must run before
        // deleteEndPoint removes the entry.
        Ref serviceRef = context.getRef();
        EjbEndpointConfiguration oldEndpointConfiguration =
            getEndPoint(serviceRef).getEjbConfig();

        _deployer.makeWLSChangesOnDelete(editableDomain, context, oldEndpointConfiguration);
    }

    public void deleteEndPoint(EndPointOperations.Delete context)
        throws TransportException
    {
        // Removing an unknown ref does nothing.
        _endpoints.remove(context.getRef());        
    }

    public void makeWLSChangesOnSuspend(DomainMBean editableDomain, EndPointOperations.Suspend context)
        throws TransportException
    {
        _deployer.makeWLSChangesOnSuspend(editableDomain, context);        
    }

    public void suspendEndPoint(EndPointOperations.Suspend context)
        throws TransportException
    {

    }

    public void makeWLSChangesOnResume(DomainMBean editableDomain, EndPointOperations.Resume context)
        throws TransportException
    {
        _deployer.makeWLSChangesOnResume(editableDomain, context);        
    }

    public void resumeEndPoint(EndPointOperations.Resume context)
        throws TransportException
    {

    }

    public void sessionActivationSucceeded(EndPointOperations.CommonOperation context)
    {
        // Both activation callbacks are passed to the deployer, whose handlers have empty bodies.
        _deployer.sessionActivationSucceeded(context);
    }

    public void sessionActivationFailed(EndPointOperations.CommonOperation context)
    {
        _deployer.sessionActivationFailed(context);
    }

    public void activationComplete(EndPointOperations.CommonOperation context)
    {

    }

    public Collection<TransportEndPoint> getEndPoints()
        throws TransportException
    {
        // Returns the map's live values view, so later creates and deletes change what a caller
        // holding the collection sees.
        return _endpoints.values();
    }

    public EjbEndpoint getEndPoint(Ref ref)
        throws TransportException
    {
        // Returns null for an unregistered ref; the cast assumes every stored endpoint is an
        // EjbEndpoint, which createEndPoint ensures.
        return (EjbEndpoint)_endpoints.get(ref);
    }

    public void shutdown()
        throws TransportException
    {

    }

    public void sendMessageAsync(TransportSender sender,
                                 TransportSendListener listener,
                                 TransportOptions options)
        throws TransportException
    {
        // Only a ServiceTransportSender exposes the target endpoint, so any other sender kind is
        // rejected with a localized message.
        if (!(sender instanceof ServiceTransportSender)) {
            String msg = EjbText.ERROR_SENDER_NOT_SUPPORTED.toString();
            throw new TransportException(msg);
        }

        // The endpoint behind the sender is cast to EjbEndpoint, and the actual send is delegated
        // to it.
        EjbEndpoint endpoint = (EjbEndpoint)((ServiceTransportSender)sender).getEndPoint();
        if (endpoint == null) {
            String msg = EjbText.ERROR_SENDER_NO_ENDPOINT.toString();
            throw new TransportException(msg);
        }
        endpoint.sendMessageAsync(sender, listener, options);
    }

    public SchemaType getEndPointConfigurationSchemaType()
        throws TransportException
    {
        return EjbEndpointConfiguration.type;
    }

    public SchemaType getRequestMetaDataSchemaType()
        throws TransportException
    {
        return EjbRequestMetaData.type;
    }

    /**
     * This transport defines no request or response header schema, so both header getters return
     * null while the metadata getters return the EJB types.
     */
    public SchemaType getRequestHeadersSchemaType()
        throws TransportException
    {
        return null;
    }

    public SchemaType getResponseMetaDataSchemaType()
        throws TransportException
    {
        return EjbResponseMetaData.type;
    }

    public SchemaType getResponseHeadersSchemaType()
        throws TransportException
    {
        return null;
    }

    public TransportProviderConfiguration getProviderConfiguration()
        throws TransportException
    {
        try {
            // The descriptor is loaded from a resource beside this class on every call, not
            // cached; any exception during lookup or parsing is wrapped with its message in a
            // TransportException.
            URL configUrl = EjbTransportProvider.class.getResource("EjbConfig.xml");
            ProviderConfigurationDocument doc =  ProviderConfigurationDocument.Factory.parse(configUrl);
            return doc.getProviderConfiguration();
        } catch (Exception e) {
            String msg = EjbText.ERROR_UNEX_PVD_CONFIG.toString(e.getMessage());
            throw new TransportException(msg, e);
        }
    }

    public SelfDescribedBindingTypeInfo getBindingInfo(Ref ref)
        throws TransportException
    {
        return EjbBindingTypeInfo.create(ref);
    }

    public SelfDescribedTransportUIBinding getUIBinding(TransportUIContext uiCtx)
        throws TransportException
    {
        return new EjbUIBinding(uiCtx);
    }

    public Collection<NonQualifiedEnvValue> getEnvValues(
            Ref ref, EndPointConfiguration epConfig) throws TransportException {
        // The transport exposes no environment values, and setEnvValues ignores what it is given.
        return Collections.emptyList();
    }

    public void setEnvValues(Ref ref, EndPointConfiguration epConfig, Collection<NonQualifiedEnvValue> envValues) throws TransportException {
    }

    public Collection<Ref> getExternalReferences(EndPointConfiguration epConfig)
        throws TransportException
    {
        // Order of the result: client jar, then converter jar if set, then the service account if
        // security is set, then one JNDI provider ref per URI that names one. For example, a
        // configuration with a client jar, a security section and one such URI yields three refs.
        EjbEndpointConfiguration ejbConfig = EjbConstants.getConfig(epConfig);
        ArrayList<Ref> list = new ArrayList<Ref>(2);
        list.add(XmlRefHelper.toRef(ejbConfig.getService().getClientJar()));
        if (ejbConfig.getService().isSetConverterJar()) {
            list.add(XmlRefHelper.toRef(ejbConfig.getService().getConverterJar()));
        }
        if (ejbConfig.isSetSecurity()) {
            EjbEndpointConfiguration.Security security = ejbConfig.getSecurity();
            list.add(XmlRefHelper.toRef(security.getServiceAccount()));
        }
        for (URIType uri : epConfig.getURIArray()) {
            // URIs for which getJndiRef returns null contribute nothing.
            Ref ref = EjbConstants.getJndiRef(uri);
            if (ref == null)
                continue;
            list.add(ref);
        }
        return list;
    }

    public void setExternalReferences(Map<Ref, Ref> mapRefs, EndPointConfiguration epConfig)
        throws TransportException
    {
        EjbEndpointConfiguration ejbConfig = EjbConstants.getConfig(epConfig);
        // updated tracks only the jar and service-account replacements, which are made on the EJB
        // configuration object and need writing back.
        boolean updated = false;
        Reference clientJarReference = ejbConfig.getService().getClientJar();
        Ref ref = XmlRefHelper.toRef(clientJarReference);
        // Each ref is replaced only when mapRefs has an entry for it; refs without a mapping keep
        // their current value.
        if (mapRefs.containsKey(ref)) {
            ref = mapRefs.get(ref);
            clientJarReference = XmlRefHelper.toReference(ref);
            ejbConfig.getService().setClientJar((ArchiveRef)clientJarReference);
            updated = true;
        }
        if (ejbConfig.getService().isSetConverterJar()) {
            Reference converterJarReference = ejbConfig.getService().getConverterJar();
            Ref converterRef = XmlRefHelper.toRef(converterJarReference);
            if (mapRefs.containsKey(converterRef)) {
                converterRef = mapRefs.get(converterRef);
                converterJarReference = XmlRefHelper.toReference(converterRef);
                ejbConfig.getService().setConverterJar((ArchiveRef)converterJarReference);
                updated = true;
            }
        }
        if (ejbConfig.isSetSecurity()) {
            EjbEndpointConfiguration.Security security = ejbConfig.getSecurity();
            Reference serviceAccountReference = security.getServiceAccount();
            Ref serviceAccountRef = XmlRefHelper.toRef(serviceAccountReference);
            if (mapRefs.containsKey(serviceAccountRef)) {
                serviceAccountRef = mapRefs.get(serviceAccountRef);
                serviceAccountReference = XmlRefHelper.toReference(serviceAccountRef);
                security.setServiceAccount((ServiceAccountRef)serviceAccountReference);
                updated = true;
            }
        }
        // JNDI refs are rewritten in place on each URIType, keeping only the new ref's local name,
        // so these edits do not set updated.
        for (URIType uri : epConfig.getURIArray()) {
            Ref jndiRef = EjbConstants.getJndiRef(uri);
            if (jndiRef != null && mapRefs.containsKey(jndiRef)) {
                jndiRef = mapRefs.get(jndiRef);
                EjbConstants.updateJndiUri(uri, jndiRef.getLocalName());
            }
        }
        // The EJB configuration is stored back into epConfig only when a jar or service-account
        // ref changed.
        if (updated)
            epConfig.setProviderSpecific(ejbConfig);
    }

	public Map<String, String> getBusinessServicePropertiesForProxy(Ref ref)
			throws TransportException {
		// Neither proxy-generation operation is supported by this transport; both throw
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public XmlObject getProviderSpecificConfiguration(Ref ref,	Map<String, String> props) throws TransportException {
		  throw new UnsupportedOperationException();
	}
}
