/*
 * Checks how the EJB provider gets registered and what it reports to the host. provider() is the
 * entry point the other tests in the package use. It registers through EjbAppListener only when
 * the transport manager has no "ejb" provider yet, so tests can run in any order against one
 * manager. Further tests cover a second registration being logged rather than thrown, the
 * provider's direction flags and schema types, and the endpoint configuration surviving a round
 * trip through the host's document as untyped XML.
 */
package com.bea.wli.sb.transports.ejb;

import static org.junit.Assert.*;

import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.EndpointConfigurationDocument;
import com.bea.wli.sb.transports.RequestMetaDataXML;
import com.bea.wli.sb.transports.ResponseMetaDataXML;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportManager;
import com.bea.wli.sb.transports.TransportManagerHelper;
import com.bea.wli.sb.transports.TransportProvider;
import com.bea.wli.sb.transports.TransportProviderConfiguration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

/** Registration through the listener, the provider's configuration and schema types. */
public class EjbTransportProviderTest
{
    /**
     * Target namespace of the provider's schema types and elements, used to build the expected
     * QNames.
     */
    static final String NS = "http://www.bea.com/wli/sb/transports/ejb";

    /** The provider that the listener registered, registering it first if no test did yet. */
    static TransportProvider provider()
    {
        TransportManager manager = TransportManagerHelper.getTransportManager();
        // A second listener start would fail to register, as the duplicate test shows, so
        // registration happens only when the manager has no "ejb" provider.
        if (manager.getProvider("ejb") == null)
            new EjbAppListener().contextInitialized(startEvent());
        return manager.getProvider("ejb");
    }

    /** The event the servlet container sends; the listener reads nothing from its context. */
    static ServletContextEvent startEvent()
    {
        // Every call on the proxy returns null, which is enough because the listener reads nothing
        // from the context.
        return new ServletContextEvent((ServletContext)Proxy.newProxyInstance(
            ServletContext.class.getClassLoader(), new Class[] { ServletContext.class }, (p, m, a) -> null));
    }

    @Test
    public void listenerRegistersTheProviderAndLogsADuplicate() throws Exception
    {
        TransportProvider provider = provider();
        assertTrue(provider instanceof EjbTransportProvider);

        // A second start fails to register; the failure is logged and swallowed.
        List<LogRecord> logged = new ArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record); }
            public void flush() { }
            public void close() { }
        };
        // The handler captures records on this logger; turning off parent handlers keeps the
        // expected error out of the console.
        Logger log = Logger.getLogger("com.bea.wli.sb.transports");
        log.addHandler(handler);
        log.setUseParentHandlers(false);
        try {
            new EjbAppListener().contextInitialized(startEvent());
        } finally {
            log.removeHandler(handler);
            log.setUseParentHandlers(true);
        }
        // The provider from the first registration stays in place.
        assertSame(provider, TransportManagerHelper.getTransportManager().getProvider("ejb"));
        assertEquals(1, logged.size());
        // The record's message is the method name, and the registration failure is attached as its
        // thrown exception.
        assertEquals("EjbAppListener.contextInitialized", logged.get(0).getMessage());
        assertTrue(logged.get(0).getThrown() instanceof TransportException);
    }

    @Test
    public void providerConfigurationAndSchemaTypes() throws Exception
    {
        TransportProvider provider = provider();
        TransportProviderConfiguration config = provider.getProviderConfiguration();
        // Outbound only, and self-described, so the binding supplies its own service description.
        assertFalse(config.getInboundDirectionSupported());
        assertTrue(config.getOutboundDirectionSupported());
        assertTrue(config.getSelfDescribed());

        SchemaType endpoint = provider.getEndPointConfigurationSchemaType();
        assertEquals(new QName(NS, "EjbEndpointConfiguration"), endpoint.getName());
        // The handles of the nested types resolve in the compiled type system.
        assertSame(EjbEndpointConfiguration.Security.type,
                   endpoint.getElementProperty(new QName(NS, "security")).getType());
        assertSame(EjbEndpointConfiguration.Transaction.type,
                   endpoint.getElementProperty(new QName(NS, "transaction")).getType());
        assertSame(EjbServiceType.type, endpoint.getElementProperty(new QName(NS, "service")).getType());

        SchemaType request = provider.getRequestMetaDataSchemaType();
        SchemaType response = provider.getResponseMetaDataSchemaType();
        assertEquals(new QName(NS, "EjbRequestMetaData"), request.getName());
        assertEquals(new QName(NS, "EjbResponseMetaData"), response.getName());
        // The metadata types must extend the host's base metadata types.
        assertTrue(RequestMetaDataXML.type.isAssignableFrom(request));
        assertTrue(ResponseMetaDataXML.type.isAssignableFrom(response));
    }

    @Test
    public void endpointConfigurationGoesToXmlAndBack() throws Exception
    {
        EjbEndpointConfiguration ejb = EjbEndpointConfiguration.Factory.newInstance();
        ejb.setId("calc-1");
        ejb.addNewTransaction().setSupports(true);
        ejb.addNewSecurity().addNewServiceAccount().setRef("default/accounts/calc");
        EjbServiceType service = ejb.addNewService();
        service.addNewClientJar().setRef("default/calculator");
        service.addNewEjbHome().setClassname("sample.CalculatorHome");
        EjbMethodType method = service.addNewEjbObject().addNewMethod();
        method.setName("add");
        method.setSignature("add(int,int)");
        method.addNewParam().setType("int");
        service.setTargetNamespace("urn:calc");
        service.setStyle(ServiceStyleChoice.RPC);
        service.setEncoding(ServiceEncodingChoice.ENCODED);

        EndPointConfiguration epConfig = EndPointConfiguration.Factory.newInstance();
        epConfig.setProviderId("ejb");
        // With no provider-specific part, getConfig returns null.
        assertNull(EjbConstants.getConfig(epConfig));
        // As the host keeps it: the provider-specific part as a generic bean.
        epConfig.setProviderSpecific(XmlObject.Factory.parse(ejb.xmlText()));
        EndpointConfigurationDocument doc = EndpointConfigurationDocument.Factory.newInstance();
        doc.setEndpointConfiguration(epConfig);

        // Serialising and parsing the host's document gives back a generic part again, so
        // getConfig must convert it.
        EndPointConfiguration back =
            EndpointConfigurationDocument.Factory.parse(doc.xmlText()).getEndpointConfiguration();
        assertFalse(back.getProviderSpecific() instanceof EjbEndpointConfiguration);
        EjbEndpointConfiguration read = EjbConstants.getConfig(back);
        // The same content; only the host's namespace declaration comes along from the enclosing element.
        assertEquals(ejb.xmlText(), read.xmlText().replace(" xmlns:tran=\"http://www.bea.com/wli/sb/transports\"", ""));
        assertEquals(ServiceStyleChoice.RPC, read.getService().getStyle());

        // A part that is already typed is taken as it is.
        back.setProviderSpecific(read);
        // Once the part is already typed, getConfig returns that same object rather than a copy.
        assertSame(back.getProviderSpecific(), EjbConstants.getConfig(back));
    }
}
