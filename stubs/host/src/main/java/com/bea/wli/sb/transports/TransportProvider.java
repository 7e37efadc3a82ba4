/* Stand-in for the service-bus host's TransportProvider: what the host asks of a transport
   (configuration, schema types, validation, endpoint life cycle, sends, references). */
package com.bea.wli.sb.transports;

import com.bea.wli.config.Ref;
import com.bea.wli.config.env.NonQualifiedEnvValue;

import java.util.Collection;
import java.util.Map;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;

public interface TransportProvider
{
    String getId();

    void validateEndPointConfiguration(TransportValidationContext context);

    TransportEndPoint createEndPoint(EndPointOperations.Create context) throws TransportException;

    TransportEndPoint updateEndPoint(EndPointOperations.Update context) throws TransportException;

    void deleteEndPoint(EndPointOperations.Delete context) throws TransportException;

    void suspendEndPoint(EndPointOperations.Suspend context) throws TransportException;

    void resumeEndPoint(EndPointOperations.Resume context) throws TransportException;

    void activationComplete(EndPointOperations.CommonOperation context);

    Collection<TransportEndPoint> getEndPoints() throws TransportException;

    TransportEndPoint getEndPoint(Ref ref) throws TransportException;

    void shutdown() throws TransportException;

    void sendMessageAsync(TransportSender sender, TransportSendListener listener, TransportOptions options)
        throws TransportException;

    SchemaType getEndPointConfigurationSchemaType() throws TransportException;

    SchemaType getRequestMetaDataSchemaType() throws TransportException;

    SchemaType getRequestHeadersSchemaType() throws TransportException;

    SchemaType getResponseMetaDataSchemaType() throws TransportException;

    SchemaType getResponseHeadersSchemaType() throws TransportException;

    TransportProviderConfiguration getProviderConfiguration() throws TransportException;

    Collection<NonQualifiedEnvValue> getEnvValues(Ref ref, EndPointConfiguration epConfig)
        throws TransportException;

    void setEnvValues(Ref ref, EndPointConfiguration epConfig, Collection<NonQualifiedEnvValue> envValues)
        throws TransportException;

    Collection<Ref> getExternalReferences(EndPointConfiguration epConfig) throws TransportException;

    void setExternalReferences(Map<Ref, Ref> mapRefs, EndPointConfiguration epConfig)
        throws TransportException;

    Map<String, String> getBusinessServicePropertiesForProxy(Ref ref) throws TransportException;

    XmlObject getProviderSpecificConfiguration(Ref ref, Map<String, String> props)
        throws TransportException;
}
