/*
 * Sends an outbound message to an EJB by making a local SOAP 1.1 call to an address built from the
 * service reference and the configured id, and returns the result as a response. sendMessageAsync
 * sets up the transaction from the QoS option and the endpoint's transactional flag. It then
 * builds a SoapMessageContext through createSoapContext, which calls createSoapMessage and then
 * addContextProperties, and sends it with invoke. The props map stored under
 * "weblogic.wsee.local.invoke.request" carries the JNDI, credential and service-account details
 * into the call. Its retry and business exception holders are read back when the reply is a fault.
 * The call itself runs on the caller's thread; only the listener notification is scheduled, after
 * any transaction begun here has completed.
 */
package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.resources.ResourceException;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.resources.jndi.IJndiProvider;
import com.bea.wli.sb.sources.SAAJSource;
import com.bea.wli.sb.sources.Source;
import com.bea.wli.sb.sources.TransformOptions;
import com.bea.wli.sb.sources.Transformer;
import com.bea.wli.sb.transports.ALSBTransportManager;
import com.bea.wli.sb.transports.CredentialCallback;
import com.bea.wli.sb.transports.DefaultRequestMetaData;
import com.bea.wli.sb.transports.DefaultResponseMetaData;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.OutboundTransportMessageContext;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.ResponseMetaData;
import com.bea.wli.sb.transports.TransportEndPoint;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportManagerHelper;
import com.bea.wli.sb.transports.TransportOptions;
import com.bea.wli.sb.transports.TransportProvider;
import com.bea.wli.sb.transports.TransportSendListener;
import com.bea.wli.sb.transports.TransportSender;
import com.bea.wli.sb.transports.ejb.jwsgeneration.BaseJwsService;
import com.bea.wli.sb.transports.util.AbstractTransportEndPoint;
import com.bea.wli.sb.util.Guid;
import com.bea.wli.sb.util.WrappedProperty;
import com.bea.wli.sb.util.XBeanUtils;
import com.bea.wli.sb.util.XmlRefHelper;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.xmlbeans.XmlObject;

import weblogic.transaction.TransactionManager;
import weblogic.transaction.TxHelper;
import weblogic.wsee.connection.Connection;
import weblogic.wsee.connection.ConnectionFactory;
import weblogic.wsee.message.soap.SoapMessageContext;

public class EjbEndpoint extends AbstractTransportEndPoint {
    /**
     * Static, so every endpoint shares one manager; it is used to suspend, begin, commit, rollback
     * and resume transactions on the calling thread.
     */
    private static TransactionManager _txManager = TxHelper.getTransactionManager();

    private EjbTransportProvider              _provider;
    private EjbEndpointConfiguration          _ejbConfig;
    private String                            _address;
    private Ref                               _svcAccountRef;
    private boolean                           _isTransactional;

    EjbEndpoint(EjbTransportProvider provider, Ref ref, EndPointConfiguration config) throws TransportException {
        super(ref, config);
        _provider = provider;

        _ejbConfig = EjbConstants.getConfig(config);
        // invoke sets this as the endpoint address of the local connection, so the call reaches
        // the endpoint named by this service reference and config id.
        _address   = "local:/" + EjbConstants.getEndpointURI(getServiceRef(), _ejbConfig.getId());

        if (_ejbConfig.isSetSecurity()) {
            // Stays null without a security element; when set, addContextProperties makes
            // credentials from the sender mandatory.
            _svcAccountRef = XmlRefHelper.toRef(_ejbConfig.getSecurity().getServiceAccount());
        }

        // The endpoint is transactional unless the configuration says otherwise.
        // A transactional endpoint starts a new transaction when the caller has none;
        // a non-transactional endpoint suspends the caller's transaction.
        _isTransactional = true;
        if (_ejbConfig.isSetTransaction()) {
            _isTransactional = _ejbConfig.getTransaction().getSupports();
        }
    }

    public EjbEndpointConfiguration getEjbConfig() throws TransportException {
        return _ejbConfig;
    }

    public TransportProvider getProvider() {
        return _provider;
    }

    public boolean isTransactional() throws TransportException {
        return _isTransactional;
    }

    public TransportEndPoint.MessagePatternEnum getMessagePattern() throws TransportException {
        // Always synchronous, because sendMessageAsync completes the invocation before it returns.
        return TransportEndPoint.MessagePatternEnum.SYNCHRONOUS;
    }

    public RequestMetaData createRequestMetaData() throws TransportException {
        return createRequestMetaData(null);
    }

    /**
     * A null argument gives metadata with no EJB part and a "utf-8" encoding. An
     * EjbRequestMetaData is used as is, and any other XmlObject is reparsed into that type. A
     * parse failure becomes a TransportException with the ERROR_SENDER_INV_METADATA text.
     */
    public RequestMetaData createRequestMetaData(XmlObject xmlMD) throws TransportException {
        EjbRequestMetaData ejbMD;
        if (xmlMD == null)
            ejbMD = null;
        else if (xmlMD instanceof EjbRequestMetaData)
            ejbMD = (EjbRequestMetaData)xmlMD;
        else {
            try {
                ejbMD = (EjbRequestMetaData)XBeanUtils.parse(xmlMD, EjbRequestMetaData.type); }
            catch (Exception e) {
                String msg = EjbText.ERROR_SENDER_INV_METADATA.toString();
                throw new TransportException(msg); }}

        RequestMetaData md = new DefaultRequestMetaData(_provider, ejbMD);

        // Default character encoding for the request MD
        if (ejbMD == null)
            md.setCharacterEncoding("utf-8");
        return md;
    }

    /**
     * Runs the whole request/response exchange before returning, then schedules the listener
     * callback. Each exception thrown inside the try still passes through the finally block, so a
     * suspended transaction is resumed and a created one is committed or rolled back.
     */
    public void sendMessageAsync(
        TransportSender sender,
        final TransportSendListener listener,
        TransportOptions options)
        throws TransportException
    {
        Transaction transaction   = null;
        Transaction suspendedTx   = null;
        Transaction createdTx     = null;
        Runnable    work          = null;

        try {
            // Captured before the QoS check; the fault handling below uses it to decide on
            // rollback.
            transaction = _txManager.getTransaction();

            // Only EXACTLY_ONCE changes the transaction; with any other QoS the caller's
            // transaction, if any, stays active and is still used below. Of the four cases:
            // transaction present on a non-transactional endpoint is suspended, none on a
            // transactional endpoint begins one, and the other two are left alone.
            if ((options.getQoS() == TransportOptions.QoSEnum.EXACTLY_ONCE)) {
                if ((transaction != null) && (!_isTransactional)) {
                    // Endpoint is not transactional: suspend the caller's transaction
                    suspendedTx = _txManager.suspend();
                    // Cleared so the fault handling below never marks or inspects the suspended
                    // transaction.
                    transaction = null;
                }
                else if ((transaction == null) && (_isTransactional)) {
                    // If not already in a transaction, start a new transaction for the invocation
                    _txManager.begin("Service Bus EJB Endpoint Tx");
                    // Kept apart from transaction so that the finally block completes only a
                    // transaction begun here.
                    createdTx = _txManager.getTransaction();
                    if (createdTx == null) {
                        String msg = EjbText.ERROR_SENDER_TX_CANNOT_CREATE.toString();
                        throw new TransportException(msg);
                    }
                    transaction = createdTx;
                }
            }

            // Prepare and dispatch soap request
            SoapMessageContext soapCtx = createSoapContext(sender, options);
            // send and receive share this context, so afterwards getMessage returns the reply
            // message.
            invoke(soapCtx);

            // Process response
            SAAJSource  response   = new SAAJSource(soapCtx.getMessage());
            final ResponseMetaData metadata = new DefaultResponseMetaData(_provider);

            metadata.setCharacterEncoding(response.getCharacterEncoding());

            // Analyze fault and set response code, message
            if (soapCtx.hasFault()) {
                String msg = null;
                if (soapCtx.getFault() != null)
                    msg = soapCtx.getFault().getMessage();
                else {
                    try {
                        SOAPFault fault = soapCtx.getMessage().getSOAPBody().getFault();
                        if (fault != null)
                            msg = fault.getFaultString();
                    }
                    catch (Exception ignore) {}
                }

                // Code 1 marks a fault and 0 success; the scheduled work picks onReceiveResponse
                // or onError from it.
                metadata.setResponseCode(1);
                if (msg != null)
                    metadata.setResponseMessage(msg);

                // Retrieve retry/business exceptions from local invoke context
                HashMap map = (HashMap)soapCtx.getProperty("weblogic.wsee.local.invoke.request");
                // The holders were put in by addContextProperties before the call, so these
                // lookups find them.
                WrappedProperty<Exception> exRetryProp = (WrappedProperty<Exception>)map.get(BaseJwsService.KEY_RETRY_EXCEPTION);
                WrappedProperty<Exception> exBizProp   = (WrappedProperty<Exception>)map.get(BaseJwsService.KEY_BUSINESS_EXCEPTION);

                // If there is a retry exception, attach to transport exception and throw
                if (exRetryProp.getProperty() != null)
                    throw new TransportException(metadata.getResponseMessage(), exRetryProp.getProperty());

                if (exBizProp.getProperty() != null) {
                    if ((transaction != null) && (transaction.getStatus() == Status.STATUS_MARKED_ROLLBACK)) {
                        // Transaction is marked for rollback: attach the business exception and throw
                        throw new TransportException(metadata.getResponseMessage(), exBizProp.getProperty());
                    }
                }
                else if (transaction != null) {
                    // Fault without a recorded exception. Mark tx for rollback.
                    transaction.setRollbackOnly();
                    throw new TransportException(metadata.getResponseMessage());
                }
            }
            else
                metadata.setResponseCode(0);

            // Each response context gets a new message id; the URI comes from the options and the
            // payload is the SAAJ reply.
            final EjbOutboundMessageContext outCtx = new EjbOutboundMessageContext(options.getURI(), metadata, response);

            // Work that notifies the listener about the response
            work = new Runnable() {
                public void run() {
                    if (metadata.getResponseCode() == 0)
                        listener.onReceiveResponse(outCtx);
                    else
                        listener.onError(outCtx, "BEA-380000", metadata.getResponseMessage());
                }
            };
        }
        catch (SystemException e) {
            throw new TransportException(e.getMessage(), e); }
        catch (NotSupportedException e) {
            throw new TransportException(e.getMessage(), e); }
        finally {
            // At most one of suspendedTx and createdTx is set, because the branches above exclude
            // each other. An exception thrown here replaces any exception already leaving the try
            // block.
            if (suspendedTx != null) {
                try {
                    _txManager.resume(suspendedTx); }
                catch (Exception ex) {
                    throw new TransportException(ex.getMessage(), ex); }
            }
            if (createdTx != null) {
                try {
                    // If the status cannot be read it stays STATUS_UNKNOWN, and the transaction is
                    // committed.
                    int status = Status.STATUS_UNKNOWN;
                    try { status = createdTx.getStatus(); } catch (SystemException ex) {}
                    // Rolls back a transaction marked rollback-only, for example by
                    // setRollbackOnly above; in all other cases it commits.
                    if (status == Status.STATUS_MARKED_ROLLBACK) {
                        _txManager.rollback(); }
                    else {
                        _txManager.commit(); }
                }
                catch (Exception ex) {
                    throw new TransportException(ex.getMessage(), ex);
                }
            }
        }

        // Schedule work to notify listener about response, after the transaction
        // created above has been completed.
        assert(work != null);
        // Runs after the finally block, so the listener sees the response only once the
        // transaction begun here has been committed or rolled back.
        TransportManagerHelper.schedule(work, null);
    }

    /**
     * The same props map is registered first and filled later, so entries added by
     * addContextProperties are visible through the context property.
     */
    private SoapMessageContext createSoapContext(TransportSender sender, TransportOptions options) throws TransportException {
        SoapMessageContext soapCtx = new SoapMessageContext();

        // Create local invoke context
        Map props  = new HashMap();
        soapCtx.setProperty("weblogic.wsee.local.invoke.request", props);

        // Populate SOAP message
        SOAPMessage message = createSoapMessage(sender);
        soapCtx.setMessage(message);

        // Populate EJB context properties
        addContextProperties(props, sender, options);

        return soapCtx;
    }

    /**
     * A SAAJSource payload is used directly. Any other payload goes through the transport
     * manager's transformer, using the request's character encoding if both the metadata and its
     * encoding are non-null.
     */
    private SOAPMessage createSoapMessage(TransportSender sender) throws TransportException {
        // First transform to SAAJSource
        RequestMetaData metadata;
        Source payload;

        try {
            metadata = sender.getMetaData();
            payload  = sender.getPayload(); }
        catch (Exception e) {
            // Failures while reading metadata or payload from the sender are wrapped with their
            // message and cause.
            String msg = EjbText.ERROR_SENDER_DATA_ACCESS.toString(e.getMessage());
            throw new TransportException(msg, e); }

        // A null payload is rejected before any transformation is tried.
        if (payload == null)
            throw new TransportException(EjbText.ERROR_SENDER_NO_PAYLOAD.toString());

        SAAJSource saajSource;
        if (payload instanceof SAAJSource) {
            saajSource = (SAAJSource)payload; }
        else {
            TransformOptions options = new TransformOptions();
            if (metadata != null) {
                if (metadata.getCharacterEncoding() != null)
                    options.setCharacterEncoding(metadata.getCharacterEncoding()); }

            try {
                Transformer transformer = ALSBTransportManager.getInstance().getTransformer();
                saajSource = (SAAJSource)transformer.transform(payload, SAAJSource.class, options); }
            catch (Exception e) {
                String msg = EjbText.ERROR_SENDER_TRF_PAYLOAD.toString(e.getMessage());
                throw new TransportException(msg, e); }
        }

        return saajSource.getSOAPMessage();
    }

    /**
     * Fills the props map with the JNDI name and provider from the URI, plus credentials and
     * service account when configured, and adds empty exception holders for the call to fill.
     */
    private void addContextProperties(Map props, TransportSender sender, TransportOptions options) throws TransportException {
        // Validate uri, collect EJB reference info
        URI uri = options.getURI();
        // The URI is checked before any lookup, so no JNDI provider is fetched for an invalid
        // address.
        if (!EjbConstants.isURIValid(uri)) {
            String msg = EjbText.ERROR_SENDER_URI_INVALID.toString(uri);
            throw new TransportException(msg); }

        // Jndi name is from the URI
        String jndiName = EjbConstants.getJndiName(uri);
        props.put(BaseJwsService.KEY_JNDI_NAME, jndiName);

        // JNDI ref from URI
        try {
            // The provider reference is parsed from the URI and resolved through the JNDI provider
            // manager. A ResourceException and a NotFoundException give the same
            // ERROR_SENDER_JNDI_CTX_ERROR message.
            Ref providerRef = EjbConstants.getJndiRef(uri);
            IJndiProvider provider = ResourceHelper.getJndiProviderManager().getJndiProvider(providerRef);
            props.put(BaseJwsService.KEY_JNDI_PROVIDER, provider); }
        catch (ResourceException e) {
            String msg = EjbText.ERROR_SENDER_JNDI_CTX_ERROR.toString(e.getMessage());
            throw new TransportException(msg, e); }
        catch (NotFoundException e) {
            String msg = EjbText.ERROR_SENDER_JNDI_CTX_ERROR.toString(e.getMessage());
            throw new TransportException(msg, e); }

        // If service account props specified, retrieve and add to the soap context.
        if (_svcAccountRef != null) {
            // Credentials are required only when a service account is configured; without one,
            // neither key is added.
            CredentialCallback credentials = sender.getCredentialCallback();
            if (credentials == null) {
                String msg = EjbText.ERROR_SENDER_NO_CREDENTIALS.toString();
                throw new TransportException(msg); }

            props.put(BaseJwsService.KEY_CREDENTIAL,          credentials);
            props.put(BaseJwsService.KEY_SERVICE_ACCOUNT_REF, _svcAccountRef);
        }

        // Add stubs for retry, business exceptions
        props.put(BaseJwsService.KEY_RETRY_EXCEPTION,    new WrappedProperty<Exception>(null));
        props.put(BaseJwsService.KEY_BUSINESS_EXCEPTION, new WrappedProperty<Exception>(null));
    }

    private void invoke(SoapMessageContext context) throws TransportException {
        try {
            context.setProperty("javax.xml.rpc.service.endpoint.address", _address);
            // A "local" "SOAP11" client connection is created per call. Any failure in creating,
            // sending or receiving is wrapped in a TransportException with its message and cause.
            Connection conn = ConnectionFactory.instance().createClientConnection("local", "SOAP11");
            conn.send(context);
            conn.receive(context); }
        catch (Exception ex) {
            throw new TransportException(ex.getMessage(), ex);
        }
    }

    /**
     * Holds the values of one response. The fields are set once in the constructor and only read
     * afterwards.
     */
    private class EjbOutboundMessageContext implements OutboundTransportMessageContext {
        private URI                               _uri;
        private String                            _msgId;
        private ResponseMetaData                  _respMetadata;
        private Source                            _payload;

        public EjbOutboundMessageContext(
            URI uri,
            ResponseMetaData metdata,
            Source payload)
        {
            _uri          = uri;
            _msgId        = Guid.generateGuid();
            _respMetadata = metdata;
            _payload      = payload;
        }

        public ResponseMetaData getResponseMetaData() { return _respMetadata; }
        public Source           getResponsePayload()  { return _payload;      }
        public URI              getURI()              { return _uri;          }
        public String           getMessageId()        { return _msgId;        }
    }
}
