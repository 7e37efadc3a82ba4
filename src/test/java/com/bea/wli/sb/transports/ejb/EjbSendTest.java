package com.bea.wli.sb.transports.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.resources.jndi.JndiProvider;
import com.bea.wli.sb.sources.ByteArraySource;
import com.bea.wli.sb.sources.SAAJSource;
import com.bea.wli.sb.sources.Source;
import com.bea.wli.sb.transports.CredentialCallback;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.EndPointOperations;
import com.bea.wli.sb.transports.EndpointConfigurationDocument;
import com.bea.wli.sb.transports.OutboundTransportMessageContext;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.ServiceTransportSender;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportManagerHelper;
import com.bea.wli.sb.transports.TransportOptions;
import com.bea.wli.sb.transports.TransportSendListener;
import com.bea.wli.sb.transports.ejb.sample.CalcException;
import com.bea.wli.sb.transports.ejb.sample.CalculatorBean;
import com.bea.wli.sb.transports.ejb.sample.Calculator;
import com.bea.wli.sb.transports.ejb.sample.CalculatorHome;
import com.bea.wli.sb.transports.ejb.sample.Describer;
import com.bea.wli.sb.transports.ejb.sample.DescriberHome;
import com.bea.wli.sb.transports.ejb.sample.conv.IntToText;
import com.bea.wli.sb.transports.ejb.sample.conv.TextToInt;
import com.bea.wli.sb.util.Refs;

import ejbserver.EjbServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.security.auth.Subject;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import weblogic.security.Security;
import weblogic.transaction.TransactionManager;
import weblogic.transaction.TxHelper;

/**
 * Sends as the host does, through provider.sendMessageAsync, to endpoints that the provider
 * created and deployed, calling beans bound in the stand-in EJB server.
 */
public class EjbSendTest
{
    private static final String TNS = "urn:calc";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String CALC = "ejb:sendtest:calc/Calculator";
    private static final String FAILING = "ejb:sendtest:calc/Failing";
    private static final TransactionManager TM = TxHelper.getTransactionManager();

    private static EjbTransportProvider _provider;
    /** Transactional, document/literal, converters on add. */
    private static EjbEndpoint _calc;
    /** Not transactional, rpc/encoded, calls as a service account. */
    private static EjbEndpoint _secured;
    /** XBeans in and out. */
    private static EjbEndpoint _describer;

    /** The bean calls made, and the transaction and subject the last one ran in. */
    private static int _calls;
    private static Transaction _beanTx;
    private static Subject _beanSubject;

    private static Transaction current()
    {
        try {
            return TM.getTransaction();
        }
        catch (SystemException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class CalcBean extends CalculatorBean
    {
        public String greet(String name)
        {
            _calls++;
            _beanTx = current();
            _beanSubject = Security.getCurrentSubject();
            return super.greet(name);
        }
    }

    public static class FailingBean
    {
        public int add(int a, int b)
        {
            _beanTx = current();
            throw new IllegalStateException("add failed");
        }

        public String greet(String name) throws RemoteException
        {
            throw new RemoteException("server down");
        }

        public int divide(int a, int b) throws CalcException, SystemException
        {
            _beanTx = current();
            _beanTx.setRollbackOnly();
            throw new CalcException("rolled back");
        }
    }

    public static class DescriberBean
    {
        public EjbParamType describe(EndpointConfigurationDocument config)
        {
            EjbParamType param = EjbParamType.Factory.newInstance();
            param.setName(config.getEndpointConfiguration().getProviderId());
            param.setType(config.getEndpointConfiguration().getURIArray(0).getValue());
            return param;
        }
    }

    @BeforeClass
    public static void deploy() throws Exception
    {
        System.setProperty("platform.home", Files.createTempDirectory("platform").toString());
        TestJars.store();
        Ref describerJar = Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "describer");
        ResourceHelper.getArchiveManager().putArchive(describerJar, TestJars.jar(DescriberHome.class, Describer.class));
        _provider = (EjbTransportProvider)EjbTransportProviderTest.provider();
        TransportManagerHelper.setExecutor(Runnable::run);

        EjbServer server = new EjbServer();
        server.bindHome("calc/Calculator", CalculatorHome.class, Calculator.class, CalcBean::new);
        server.bindHome("calc/Failing", CalculatorHome.class, Calculator.class, FailingBean::new);
        server.bindHome("calc/Describer", DescriberHome.class, Describer.class, DescriberBean::new);
        server.addUser("clerk", "secret");
        ResourceHelper.getJndiProviderManager().putJndiProvider(ResourceHelper.getRef("sendtest"), new JndiProvider(server));

        EjbEndpointConfiguration calc = ejbConfig("c1", TestJars.CLIENT_JAR, CalculatorHome.class, Calculator.class,
                                                  ServiceStyleChoice.DOCUMENT_WRAPPED, ServiceEncodingChoice.LITERAL);
        method(calc, "greet").getParamArray(0).setName("name");
        method(calc, "add").getParamArray(0).setName("text");
        method(calc, "add").getParamArray(0).setConverter(TextToInt.class.getName());
        method(calc, "add").getParamArray(1).setName("b");
        method(calc, "add").getReturn().setConverter(IntToText.class.getName());
        method(calc, "divide").getParamArray(0).setName("a");
        method(calc, "divide").getParamArray(1).setName("b");
        _calc = create("SendCalc", calc, CALC);

        EjbEndpointConfiguration secured = ejbConfig("s1", TestJars.CLIENT_JAR, CalculatorHome.class, Calculator.class,
                                                     ServiceStyleChoice.RPC, ServiceEncodingChoice.ENCODED);
        method(secured, "greet").getParamArray(0).setName("name");
        secured.addNewTransaction().setSupports(false);
        secured.addNewSecurity().addNewServiceAccount().setRef("default/calcAccount");
        _secured = create("SendSecured", secured, CALC);

        EjbEndpointConfiguration describer = ejbConfig("d1", describerJar, DescriberHome.class, Describer.class,
                                                       ServiceStyleChoice.DOCUMENT_WRAPPED, ServiceEncodingChoice.LITERAL);
        method(describer, "describe").getParamArray(0).setName("config");
        method(describer, "describe").getReturn().setName("param");
        _describer = create("SendDescriber", describer, "ejb:sendtest:calc/Describer");
    }

    @Before
    public void clear()
    {
        _calls = 0;
        _beanTx = null;
        _beanSubject = null;
    }

    /** The model's XML for a client jar's interfaces (converter jar included), with a target namespace and binding. */
    private static EjbEndpointConfiguration ejbConfig(String id, Ref clientJar, Class home, Class remote,
        ServiceStyleChoice.Enum style, ServiceEncodingChoice.Enum encoding) throws Exception
    {
        EjbEndpointConfiguration ejb = EjbEndpointConfiguration.Factory.newInstance();
        ejb.setId(id);
        EjbServiceType service = ejb.addNewService();
        service.addNewClientJar().setRef(clientJar.getFullName());
        service.addNewConverterJar().setRef(TestJars.CONVERTER_JAR.getFullName());
        service.addNewEjbHome().setClassname(home.getName());
        service.addNewEjbObject().setClassname(remote.getName());
        EjbConstants.getEjbObjectModel(ejb, false, null).createXmlConfig(service);
        service.setTargetNamespace(TNS);
        service.setStyle(style);
        service.setEncoding(encoding);
        return ejb;
    }

    private static EjbMethodType method(EjbEndpointConfiguration ejb, String name)
    {
        for (EjbMethodType m : ejb.getService().getEjbObject().getMethodArray()) {
            if (m.getName().equals(name))
                return m;
        }
        throw new AssertionError("No method " + name);
    }

    /** Activation as the host runs it: the deployment changes, then the endpoint. */
    private static EjbEndpoint create(String name, EjbEndpointConfiguration ejb, String uri) throws Exception
    {
        EndPointConfiguration config = EndPointConfiguration.Factory.newInstance();
        config.setProviderId("ejb");
        config.addNewURI().setValue(uri);
        config.setProviderSpecific(ejb);
        EndPointOperations.Create create = new EndPointOperations.Create(
            Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, name), config, true);
        _provider.makeWLSChangesOnCreate(null, create);
        return (EjbEndpoint)_provider.createEndPoint(create);
    }

    private static class Listener implements TransportSendListener
    {
        OutboundTransportMessageContext _response;
        OutboundTransportMessageContext _error;
        String _code;
        String _message;
        Transaction _txAtNotice;
        int _beanTxStatusAtNotice = -1;

        public void onReceiveResponse(OutboundTransportMessageContext context)
        {
            _response = context;
            notice();
        }

        public void onError(OutboundTransportMessageContext context, String code, String message)
        {
            _error = context;
            _code = code;
            _message = message;
            notice();
        }

        private void notice()
        {
            _txAtNotice = current();
            try {
                if (_beanTx != null)
                    _beanTxStatusAtNotice = _beanTx.getStatus();
            }
            catch (SystemException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Listener send(EjbEndpoint endpoint, String uri, TransportOptions.QoSEnum qos,
        CredentialCallback credentials, Source payload, String encoding) throws Exception
    {
        RequestMetaData metadata = endpoint.createRequestMetaData();
        if (encoding != null)
            metadata.setCharacterEncoding(encoding);
        Listener listener = new Listener();
        _provider.sendMessageAsync(new ServiceTransportSender(endpoint, metadata, payload, credentials),
                                   listener, new TransportOptions(new URI(uri), qos));
        return listener;
    }

    private static Listener send(EjbEndpoint endpoint, String uri, TransportOptions.QoSEnum qos,
        CredentialCallback credentials, Source payload) throws Exception
    {
        return send(endpoint, uri, qos, credentials, payload, null);
    }

    /** A request for an operation of TNS whose parts are the given name/text pairs. */
    private static SAAJSource request(String operation, String... parts) throws Exception
    {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPElement element = message.getSOAPBody().addBodyElement(new QName(TNS, operation, "c"));
        for (int i = 0; i < parts.length; i += 2)
            element.addChildElement(parts[i]).addTextNode(parts[i + 1]);
        return new SAAJSource(message);
    }

    private static TransportException sendFails(EjbEndpoint endpoint, String uri, TransportOptions.QoSEnum qos,
        CredentialCallback credentials, Source payload) throws Exception
    {
        try {
            send(endpoint, uri, qos, credentials, payload);
        }
        catch (TransportException e) {
            return e;
        }
        throw new AssertionError("The send did not fail");
    }

    private static CredentialCallback credentials(final String user, final String password)
    {
        return new CredentialCallback() {
            public String getUsername() { return user; }
            public char[] getPassword() { return password.toCharArray(); }
        };
    }

    private static Element child(Node parent, String localName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element)n;
        }
        throw new AssertionError("No element " + localName + " in " + parent.getNodeName());
    }

    /** The part of the reply to an operation: {TNS}operationResponse/part. */
    private static Element result(Listener listener, String operation, String part) throws Exception
    {
        assertNull(listener._message, listener._message);
        assertEquals(0, listener._response.getResponseMetaData().getResponseCode());
        SOAPMessage reply = ((SAAJSource)listener._response.getResponsePayload()).getSOAPMessage();
        Element wrapper = child(reply.getSOAPBody(), null);
        assertEquals(TNS, wrapper.getNamespaceURI());
        assertEquals(operation + "Response", wrapper.getLocalName());
        return child(wrapper, part);
    }

    @Test
    public void callReturnsTheBeansReply() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null, request("greet", "name", "World"));

        assertEquals("Hello, World", result(listener, "greet", "return").getTextContent());
        assertEquals(1, _calls);
        assertEquals(new URI(CALC), listener._response.getURI());
        assertNotNull(listener._response.getMessageId());
        assertNull("BEST_EFFORT begins no transaction", _beanTx);
        assertEquals("<anonymous>", _beanSubject.getPrincipals().iterator().next().getName());
    }

    @Test
    public void convertersApplyToAParameterAndTheReturn() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                 request("add", "text", " 40 ", "b", "2"));

        assertEquals("#42", result(listener, "add", "return").getTextContent());
    }

    @Test
    public void businessExceptionReachesOnError() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                 request("divide", "a", "1", "b", "0"));

        assertNull(listener._response);
        assertEquals("BEA-380000", listener._code);
        assertEquals("division by zero", listener._message);
        assertEquals(1, listener._error.getResponseMetaData().getResponseCode());
        SOAPMessage fault = ((SAAJSource)listener._error.getResponsePayload()).getSOAPMessage();
        assertEquals("division by zero", fault.getSOAPBody().getFault().getFaultString());
        assertEquals(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server"),
                     fault.getSOAPBody().getFault().getFaultCodeAsQName());
    }

    @Test
    public void businessExceptionUnderRollbackOnlyIsThrownAsTransportException() throws Exception
    {
        TransportException e = sendFails(_calc, FAILING, TransportOptions.QoSEnum.EXACTLY_ONCE, null,
                                         request("divide", "a", "1", "b", "0"));

        assertTrue(e.getCause() instanceof CalcException);
        assertEquals("rolled back", e.getMessage());
        assertEquals(Status.STATUS_ROLLEDBACK, _beanTx.getStatus());
        assertNull(current());
    }

    @Test
    public void remoteExceptionIsThrownAsTransportException() throws Exception
    {
        TransportException e = sendFails(_calc, FAILING, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                         request("greet", "name", "World"));

        assertTrue(e.getCause() instanceof RemoteException);
        assertEquals("server down", e.getMessage());
    }

    @Test
    public void unboundJndiNameIsThrownAsTransportException() throws Exception
    {
        TransportException e = sendFails(_calc, "ejb:sendtest:calc/Unbound", TransportOptions.QoSEnum.BEST_EFFORT, null,
                                         request("greet", "name", "World"));

        assertTrue(e.getCause() instanceof NameNotFoundException);
        assertEquals(0, _calls);
    }

    @Test
    public void runtimeExceptionInCreatedTransactionIsThrownAndRolledBack() throws Exception
    {
        TransportException e = sendFails(_calc, FAILING, TransportOptions.QoSEnum.EXACTLY_ONCE, null,
                                         request("add", "text", "1", "b", "2"));

        assertEquals("add failed", e.getMessage());
        assertNotNull(_beanTx);
        assertEquals(Status.STATUS_ROLLEDBACK, _beanTx.getStatus());
        assertNull(current());
    }

    @Test
    public void transactionIsBegunAndCommittedBeforeTheListenerRuns() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.EXACTLY_ONCE, null, request("greet", "name", "Tx"));

        assertEquals("Hello, Tx", result(listener, "greet", "return").getTextContent());
        assertNotNull("the bean ran in a transaction", _beanTx);
        assertEquals(Status.STATUS_COMMITTED, _beanTx.getStatus());
        assertEquals(Status.STATUS_COMMITTED, listener._beanTxStatusAtNotice);
        assertNull(listener._txAtNotice);
        assertNull(current());
    }

    @Test
    public void callerTransactionIsUsedByATransactionalEndpoint() throws Exception
    {
        TM.begin();
        Transaction caller = current();
        try {
            send(_calc, CALC, TransportOptions.QoSEnum.EXACTLY_ONCE, null, request("greet", "name", "Tx"));

            assertSame(caller, _beanTx);
            assertSame(caller, current());
            assertEquals(Status.STATUS_ACTIVE, caller.getStatus());
        }
        finally {
            TM.rollback();
        }
    }

    @Test
    public void callerTransactionIsSuspendedAndResumedByANonTransactionalEndpoint() throws Exception
    {
        TM.begin();
        Transaction caller = current();
        try {
            Listener listener = send(_secured, CALC, TransportOptions.QoSEnum.EXACTLY_ONCE,
                                     credentials("clerk", "secret"), request("greet", "name", "Rpc"));

            assertEquals(1, _calls);
            assertNull("the bean ran outside the caller's transaction", _beanTx);
            assertSame(caller, current());
            assertEquals(Status.STATUS_ACTIVE, caller.getStatus());
            // rpc/encoded: the part carries its xsi:type, the wrapper the encoding style.
            Element part = result(listener, "greet", "return");
            assertEquals("Hello, Rpc", part.getTextContent());
            assertEquals("xsd:string", part.getAttributeNS(XSI, "type"));
            assertEquals(SOAPConstants.URI_NS_SOAP_ENCODING,
                         ((Element)part.getParentNode()).getAttributeNS(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "encodingStyle"));
        }
        finally {
            TM.rollback();
        }
    }

    @Test
    public void serviceAccountNeedsACredentialCallback() throws Exception
    {
        TransportException e = sendFails(_secured, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                         request("greet", "name", "World"));

        assertEquals(EjbText.ERROR_SENDER_NO_CREDENTIALS.toString(), e.getMessage());
        assertEquals(0, _calls);
    }

    @Test
    public void serviceAccountWithAWrongPasswordIsRefused() throws Exception
    {
        TransportException e = sendFails(_secured, CALC, TransportOptions.QoSEnum.BEST_EFFORT,
                                         credentials("clerk", "guess"), request("greet", "name", "World"));

        assertTrue(e.getCause() instanceof AuthenticationException);
        assertEquals(0, _calls);
    }

    @Test
    public void invalidUriIsRefused() throws Exception
    {
        TransportException e = sendFails(_calc, "ejb:calc", TransportOptions.QoSEnum.BEST_EFFORT, null,
                                         request("greet", "name", "World"));

        assertEquals(EjbText.ERROR_SENDER_URI_INVALID.toString("ejb:calc"), e.getMessage());
        assertEquals(0, _calls);
    }

    @Test
    public void bytePayloadIsReadInTheRequestEncoding() throws Exception
    {
        String envelope = "<e:Envelope xmlns:e='" + SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE + "'><e:Body>"
            + "<c:greet xmlns:c='" + TNS + "'><name>Zo\u00eb</name></c:greet></e:Body></e:Envelope>";
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                 new ByteArraySource(envelope.getBytes(StandardCharsets.ISO_8859_1)), "ISO-8859-1");

        assertEquals("Hello, Zo\u00eb", result(listener, "greet", "return").getTextContent());
    }

    @Test
    public void xbeansTravelAsTheirXml() throws Exception
    {
        EndpointConfigurationDocument doc = EndpointConfigurationDocument.Factory.newInstance();
        EndPointConfiguration config = doc.addNewEndpointConfiguration();
        config.setProviderId("ejb");
        config.addNewURI().setValue("ejb::some/Name");
        SAAJSource request = request("describe", "config", "");
        Element part = child(child(request.getSOAPMessage().getSOAPBody(), "describe"), "config");
        part.appendChild(part.getOwnerDocument().importNode(((org.w3c.dom.Document)doc.newDomNode()).getDocumentElement(), true));

        Listener listener = send(_describer, "ejb:sendtest:calc/Describer", TransportOptions.QoSEnum.BEST_EFFORT, null, request);

        Element param = result(listener, "describe", "param");
        assertEquals("ejb", param.getAttribute("name"));
        assertEquals("ejb::some/Name", param.getAttribute("type"));
    }
}
