/*
 * Drives the EJB provider's outbound path end to end. Class setup binds two homes in an in-process
 * EjbServer and registers that server as the JNDI provider "sendtest". It then creates two
 * endpoints with different transaction, binding-style and security settings, both pointing at the
 * same calculator URI. Each test builds a SOAP request and sends it through sendMessageAsync with
 * a Listener. It then checks the reply or error the listener captured, or the TransportException
 * thrown from the send itself. The bean classes record calls, the transaction and the subject into
 * static fields, which clear() resets before each test, so tests can assert what happened inside
 * the bean.
 */
package com.bea.wli.sb.transports.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.bea.wli.sb.transports.ejb.sample.conv.IntToText;
import com.bea.wli.sb.transports.ejb.sample.conv.TextToInt;
import com.bea.wli.sb.util.Refs;

import ejbserver.EjbServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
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

import weblogic.security.Security;
import weblogic.transaction.TransactionManager;
import weblogic.transaction.TxHelper;

/**
 * Sends as the host does, through provider.sendMessageAsync, to endpoints that the provider
 * created and deployed, calling beans bound in the stand-in EJB server.
 */
public class EjbSendTest
{
    /** The model's default target namespace. */
    private static final String TNS = "http://www.openuri.org/";
    /**
     * URIs take the form ejb:<provider>:<jndi name>; "sendtest" is the JNDI provider registered in
     * deploy, and the two names are the homes bound there.
     */
    private static final String CALC = "ejb:sendtest:calc/Calculator";
    private static final String FAILING = "ejb:sendtest:calc/Failing";
    /**
     * One transaction manager, used by the tests to begin and roll back caller transactions and by
     * current() to read the thread's transaction.
     */
    private static final TransactionManager TM = TxHelper.getTransactionManager();

    private static EjbTransportProvider _provider;
    /** Transactional, document/literal, converters on add. */
    private static EjbEndpoint _calc;
    /** Not transactional, rpc/encoded, calls as a service account. */
    private static EjbEndpoint _secured;

    /** The bean calls made, and the transaction and subject the last one ran in. */
    private static int _calls;
    /**
     * Static because the server creates the bean instances; the Listener also reads _beanTx to see
     * its status at notice time.
     */
    private static Transaction _beanTx;
    private static Subject _beanSubject;

    /**
     * Wraps the checked SystemException so that bean methods and listener callbacks can call it;
     * it returns null when the thread has no transaction, which several tests assert.
     */
    private static Transaction current()
    {
        try {
            return TM.getTransaction();
        }
        catch (SystemException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps CalculatorBean's behaviour and overrides greet only to record the call count,
     * transaction and subject.
     */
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

    /**
     * Bound under calc/Failing, where each method fails differently: add with a runtime exception,
     * greet with a RemoteException, and divide with a business exception after marking the
     * transaction rollback-only.
     */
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
            // Marking rollback-only before throwing is what turns this business exception into a
            // thrown TransportException, unlike divide on CalcBean, which reaches onError.
            _beanTx.setRollbackOnly();
            throw new CalcException("rolled back");
        }
    }

    @BeforeClass
    public static void deploy() throws Exception
    {
        _provider = (EjbTransportProvider)ConsoleFixture.provider();
        // Runs submitted work on the calling thread; the tests rely on this when they read the
        // listener right after send returns.
        TransportManagerHelper.setExecutor(Runnable::run);

        EjbServer server = new EjbServer();
        server.bindHome("calc/Calculator", CalculatorHome.class, Calculator.class, CalcBean::new);
        server.bindHome("calc/Failing", CalculatorHome.class, Calculator.class, FailingBean::new);
        server.addUser("clerk", "secret");
        // The JNDI provider name "sendtest" must match the provider segment of CALC and FAILING.
        ResourceHelper.getJndiProviderManager().putJndiProvider(ResourceHelper.getRef("sendtest"), new JndiProvider(server));

        EjbEndpointConfiguration calc = EjbActivationTest.ejbConfig("c1", true);
        // Converters on add: parameter 0 is converted from text and the return into text, so a
        // send with " 40 " and "2" gives "#42".
        method(calc, "add").getParamArray(0).setConverter(TextToInt.class.getName());
        method(calc, "add").getReturn().setConverter(IntToText.class.getName());
        _calc = EjbActivationTest.create(Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "SendCalc"), calc, CALC, true);

        EjbEndpointConfiguration secured = EjbActivationTest.ejbConfig("s1", true);
        secured.getService().setStyle(ServiceStyleChoice.RPC);
        secured.getService().setEncoding(ServiceEncodingChoice.ENCODED);
        // Transactions not supported makes _secured non-transactional, so a caller's transaction
        // is suspended around its call.
        secured.addNewTransaction().setSupports(false);
        // With a service account set, sends through _secured need a CredentialCallback, and the
        // bean is looked up with those credentials.
        secured.addNewSecurity().addNewServiceAccount().setRef("default/calcAccount");
        // Both endpoints target CALC; only their configurations differ.
        _secured = EjbActivationTest.create(Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "SendSecured"), secured, CALC, true);
    }

    @Before
    public void clear()
    {
        // Static state carries over between tests otherwise, for example a _beanTx left from a
        // failed call.
        _calls = 0;
        _beanTx = null;
        _beanSubject = null;
    }

    /**
     * Looks the method up by name; throws AssertionError when the configuration has none, rather
     * than returning null.
     */
    private static EjbMethodType method(EjbEndpointConfiguration ejb, String name)
    {
        for (EjbMethodType m : ejb.getService().getEjbObject().getMethodArray()) {
            if (m.getName().equals(name))
                return m;
        }
        throw new AssertionError("No method " + name);
    }

    private static class Listener implements TransportSendListener
    {
        OutboundTransportMessageContext _response;
        OutboundTransportMessageContext _error;
        String _code;
        String _message;
        Transaction _txAtNotice;
        /**
         * -1 means no bean transaction had been recorded when the callback ran.
         */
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

        /**
         * Records the thread's transaction and the bean transaction's status at callback time, so
         * tests can tell whether the commit happened before the listener ran.
         */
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
        // The request encoding is overridden only when one is given; otherwise the endpoint's
        // metadata stays as created.
        RequestMetaData metadata = endpoint.createRequestMetaData();
        if (encoding != null)
            metadata.setCharacterEncoding(encoding);
        Listener listener = new Listener();
        // The URI in the options chooses the bean and may differ from the endpoint's own, as in
        // the sends to FAILING.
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
        // Parts come in name/text pairs at i and i + 1; request("add", "arg0", "1", "arg1", "2")
        // gives c:add with arg0 = 1 and arg1 = 2, and an odd count would fail on the missing text.
        for (int i = 0; i < parts.length; i += 2)
            element.addChildElement(parts[i]).addTextNode(parts[i + 1]);
        return new SAAJSource(message);
    }

    private static TransportException sendFails(EjbEndpoint endpoint, String uri, TransportOptions.QoSEnum qos,
        CredentialCallback credentials, Source payload) throws Exception
    {
        // Only a TransportException thrown from the send counts; a failure reported through
        // onError does not, and ends in the AssertionError below.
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
            // A new char array on each call.
            public char[] getPassword() { return password.toCharArray(); }
        };
    }

    /** The reply's text: that of the one part of {TNS}operationResponse. */
    private static String result(Listener listener) throws Exception
    {
        // The error message doubles as the assertion text, so an unexpected onError shows its
        // message on failure.
        assertNull(listener._message, listener._message);
        // A success carries response code 0; the business-exception test expects 1 on the error
        // context.
        assertEquals(0, listener._response.getResponseMetaData().getResponseCode());
        // getTextContent on the whole body joins all its text, which is the one part's text when
        // the reply has a single part.
        return ((SAAJSource)listener._response.getResponsePayload()).getSOAPMessage().getSOAPBody().getTextContent();
    }

    @Test
    public void callReturnsTheBeansReply() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null, request("greet", "arg0", "World"));

        assertEquals("Hello, World", result(listener));
        assertEquals(1, _calls);
        assertEquals(new URI(CALC), listener._response.getURI());
        // BEST_EFFORT starts no transaction, so greet recorded null.
        assertNull("BEST_EFFORT begins no transaction", _beanTx);
        // No credentials were given, so the bean ran as the anonymous subject.
        assertEquals("<anonymous>", _beanSubject.getPrincipals().iterator().next().getName());
    }

    @Test
    public void convertersApplyToAParameterAndTheReturn() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                 request("add", "arg0", " 40 ", "arg1", "2"));

        // The padded " 40 " still counts as 40; 40 + 2 = 42, and the return converter turns that
        // into "#42".
        assertEquals("#42", result(listener));
    }

    @Test
    public void businessExceptionReachesOnError() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                 request("divide", "arg0", "1", "arg1", "0"));

        assertNull(listener._response);
        // divide by zero on CalcBean is not under rollback-only, so it is reported through
        // onError, not thrown.
        assertEquals("BEA-380000", listener._code);
        assertEquals("division by zero", listener._message);
        assertEquals(1, listener._error.getResponseMetaData().getResponseCode());
    }

    @Test
    public void businessExceptionUnderRollbackOnlyIsThrownAsTransportException() throws Exception
    {
        // The _calc configuration sent to the FAILING URI, so FailingBean.divide runs inside a
        // transaction begun for EXACTLY_ONCE.
        TransportException e = sendFails(_calc, FAILING, TransportOptions.QoSEnum.EXACTLY_ONCE, null,
                                         request("divide", "arg0", "1", "arg1", "0"));

        assertTrue(e.getCause() instanceof CalcException);
        assertEquals("rolled back", e.getMessage());
        // The transaction the bean marked was rolled back and is no longer on the thread.
        assertEquals(Status.STATUS_ROLLEDBACK, _beanTx.getStatus());
        assertNull(current());
    }

    @Test
    public void retryExceptionsAreThrownAsTransportException() throws Exception
    {
        // A RemoteException thrown by the bean.
        assertTrue(sendFails(_calc, FAILING, TransportOptions.QoSEnum.BEST_EFFORT, null,
                             request("greet", "arg0", "World")).getCause() instanceof RemoteException);
        // Thrown by JNDI: an unbound name in the lookup, a wrong password for the service account's context.
        assertTrue(sendFails(_calc, "ejb:sendtest:calc/Unbound", TransportOptions.QoSEnum.BEST_EFFORT, null,
                             request("greet", "arg0", "World")).getCause() instanceof NameNotFoundException);
        // The account exists, but the wrong password fails when the context is created, before any
        // bean call.
        assertTrue(sendFails(_secured, CALC, TransportOptions.QoSEnum.BEST_EFFORT, credentials("clerk", "guess"),
                             request("greet", "arg0", "World")).getCause() instanceof AuthenticationException);
        // None of the three sends reached CalcBean.greet; FailingBean does not count calls.
        assertEquals(0, _calls);
    }

    @Test
    public void runtimeExceptionInCreatedTransactionIsThrownAndRolledBack() throws Exception
    {
        // A fault with no exception recorded: the transaction is marked rollback-only.
        TransportException e = sendFails(_calc, FAILING, TransportOptions.QoSEnum.EXACTLY_ONCE, null,
                                         request("add", "arg0", "1", "arg1", "2"));

        assertEquals("add failed", e.getMessage());
        assertEquals(Status.STATUS_ROLLEDBACK, _beanTx.getStatus());
        assertNull(current());
    }

    @Test
    public void transactionIsBegunAndCommittedBeforeTheListenerRuns() throws Exception
    {
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.EXACTLY_ONCE, null, request("greet", "arg0", "Tx"));

        assertEquals("Hello, Tx", result(listener));
        assertNotNull("the bean ran in a transaction", _beanTx);
        assertEquals(Status.STATUS_COMMITTED, _beanTx.getStatus());
        // The commit happened before onReceiveResponse ran, and the listener ran with no
        // transaction on the thread.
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
            // With a caller transaction active, the transactional endpoint joins it instead of
            // beginning its own.
            send(_calc, CALC, TransportOptions.QoSEnum.EXACTLY_ONCE, null, request("greet", "arg0", "Tx"));

            assertTrue(_calc.isTransactional());
            assertSame(caller, _beanTx);
            // The caller's transaction is still on the thread and still active; it is neither
            // committed nor rolled back by the send, and the finally block rolls it back.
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
                                     credentials("clerk", "secret"), request("greet", "arg0", "Rpc"));

            assertFalse(_secured.isTransactional());
            assertEquals("Hello, Rpc", result(listener));
            // Because _secured does not support transactions, the caller's transaction was
            // suspended while the bean ran.
            assertNull("the bean ran outside the caller's transaction", _beanTx);
            // After the send, the caller's transaction is back on the thread and still active.
            assertSame(caller, current());
            assertEquals(Status.STATUS_ACTIVE, caller.getStatus());
        }
        finally {
            TM.rollback();
        }
    }

    @Test
    public void serviceAccountNeedsACredentialCallback() throws Exception
    {
        TransportException e = sendFails(_secured, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                         request("greet", "arg0", "World"));

        // The check comes before any lookup, so no bean is called.
        assertEquals(EjbText.ERROR_SENDER_NO_CREDENTIALS.toString(), e.getMessage());
        assertEquals(0, _calls);
    }

    @Test
    public void invalidUriIsRefused() throws Exception
    {
        // "ejb:calc" has no provider segment and is refused before any lookup.
        TransportException e = sendFails(_calc, "ejb:calc", TransportOptions.QoSEnum.BEST_EFFORT, null,
                                         request("greet", "arg0", "World"));

        assertEquals(EjbText.ERROR_SENDER_URI_INVALID.toString("ejb:calc"), e.getMessage());
        assertEquals(0, _calls);
    }

    @Test
    public void bytePayloadIsReadInTheRequestEncoding() throws Exception
    {
        String envelope = "<e:Envelope xmlns:e='" + SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE + "'><e:Body>"
            + "<c:greet xmlns:c='" + TNS + "'><arg0>Zo\u00eb</arg0></c:greet></e:Body></e:Envelope>";
        Listener listener = send(_calc, CALC, TransportOptions.QoSEnum.BEST_EFFORT, null,
                                 new ByteArraySource(envelope.getBytes(StandardCharsets.ISO_8859_1)), "ISO-8859-1");

        assertEquals("Hello, Zo\u00eb", result(listener));
    }
}
