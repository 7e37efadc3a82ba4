/*
 * Runs the provider's validation on saved configurations and collects the diagnostics' messages in
 * order. A valid service comes back with binding info, and an invalid one with none. Setup
 * registers a JNDI provider named consolejndi and an archive that holds only IntToText, so URIs
 * can name a known provider and a converter jar can lack a converter. Each invalid case copies the
 * calculator configuration saved by ConsoleFixture, changes one part of the copy, and compares the
 * messages with EjbText in the default locale.
 */
package com.bea.wli.sb.transports.ejb;

import static com.bea.wli.sb.transports.ejb.ConsoleFixture.*;
import static org.junit.Assert.*;

import com.bea.wli.config.Ref;
import com.bea.wli.config.resource.Diagnostic;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.resources.jndi.IJndiProvider;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.services.ServiceInfo;
import com.bea.wli.sb.transports.ALSBTransportManager;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportValidationContext;
import com.bea.wli.sb.transports.ejb.sample.conv.IntToText;
import com.bea.wli.sb.util.Refs;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.xml.namespace.QName;

import org.junit.BeforeClass;
import org.junit.Test;

/** The host's validation of a service (provider.validateEndPointConfiguration) and its binding info by ref. */
public class EjbEndPointValidationTest
{
    /**
     * Lacks TextToInt, the converter that the saved add parameter uses.
     */
    static final Ref INT_TO_TEXT_JAR = Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "intToTextOnly");

    @BeforeClass
    public static void registerJndiProviderAndJar() throws Exception
    {
        // Each call on the proxy returns null; a method with a primitive return type would throw
        // NullPointerException on that null.
        IJndiProvider jndi = (IJndiProvider)Proxy.newProxyInstance(IJndiProvider.class.getClassLoader(),
            new Class[] { IJndiProvider.class }, (proxy, method, args) -> null);
        ResourceHelper.getJndiProviderManager().putJndiProvider(ResourceHelper.getRef("consolejndi"), jndi);
        ResourceHelper.getArchiveManager().putArchive(INT_TO_TEXT_JAR, TestJars.jar(IntToText.class));
    }

    /** The diagnostics of validating the service; its binding info is what the provider set. */
    private static List<String> validate(ServiceInfo service) throws Exception
    {
        TransportValidationContext context = new TransportValidationContext(service, Locale.ENGLISH);
        // The provider reports problems into the context's diagnostics and, when there are none,
        // sets the service's binding info.
        provider().validateEndPointConfiguration(context);
        List<String> messages = new ArrayList<String>();
        for (Diagnostic diagnostic : context.getDiagnostics().getAll())
            messages.add(diagnostic.getMessage());
        return messages;
    }

    @Test
    public void validServiceGetsBindingInfoAndTheHostsServiceByRefToo() throws Exception
    {
        ServiceInfo service = new ServiceInfo(savedCalculator("ejb:consolejndi:ejb/Calculator"));
        assertEquals(Arrays.asList(), validate(service));
        SelfDescribedBindingTypeInfo info = (SelfDescribedBindingTypeInfo)service.getBindingTypeInfo();
        assertEquals(new QName("http://www.openuri.org/", "JwsServiceSoapBinding"),
                     info.getWsdlDescription().getBindingName());

        Ref ref = Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "consoleCalculator");
        // Once the service is stored under a ref, getBindingInfo can regenerate the WSDL;
        // parameter a shows as xsd:string because TextToInt turns the service's argument into the
        // EJB's int.
        ALSBTransportManager.getInstance().putServiceInfo(ref, service);
        // Generated again from the stored configuration, its converter included.
        info = provider().getBindingInfo(ref);
        assertEquals(Arrays.asList("a xsd:string", "b xsd:int"), declared(named(wsdl(info), XSD, "element", "add")));

        try {
            // A ref with no stored service raises a TransportException carrying
            // ERROR_BINDING_NO_ENDPOINT.
            provider().getBindingInfo(Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "unknown"));
            fail("binding info of an unknown service");
        } catch (TransportException e) {
            assertEquals(EjbText.ERROR_BINDING_NO_ENDPOINT.get(), e.getMessage());
        }
    }

    @Test
    public void invalidServicesGetDiagnosticsAndNoBindingInfo() throws Exception
    {
        EndPointConfiguration config = savedCalculator("ejb:nowhere:ejb/Calculator");
        // This second URI has an empty JNDI name, so the three messages come in order: unknown
        // provider for the first URI, empty JNDI name for the second, then the mismatched
        // interface.
        config.addNewURI().setValue("ejb:consolejndi:");
        // A stored converter that the converter jar no longer holds: the stored interface no longer matches.
        assertEquals(Arrays.asList(EjbText.ERROR_URI_PROVIDER_UNKNOWN.get(null, "nowhere"),
                                   EjbText.ERROR_URI_EMPTY_JNDI.get(), EjbText.ERROR_WSDL_TAMPERED.get()),
                     invalid(config, s -> s.getConverterJar().setRef(INT_TO_TEXT_JAR.getFullName())));

        config = savedCalculator("ejb:consolejndi:ejb/Calculator");
        assertEquals(Arrays.asList(EjbText.ERROR_JAR_NOT_EXIST.get(null, "default/gone")),
                     invalid(config, s -> s.getClientJar().setRef("default/gone")));
        // Each change below alone yields exactly one message.
        assertEquals(Arrays.asList(EjbText.ERROR_CLASS_NOT_EXIT.get()),
                     invalid(config, s -> s.getEjbHome().setClassname("sample.Missing")));
        assertEquals(Arrays.asList(EjbText.ERROR_CLASS_INVALID_HOME.get()),
                     invalid(config, s -> s.getEjbHome().setClassname(EjbUIBindingTest.CALC)));
        assertEquals(Arrays.asList(EjbText.ERROR_WSDL_TAMPERED.get()),
                     invalid(config, s -> s.getEjbObject().getMethodArray(0).setSignature("int add(long,int)")));
    }

    /** The diagnostics for the saved configuration changed as given; the service gets no binding info. */
    private static List<String> invalid(EndPointConfiguration config, Consumer<EjbServiceType> change) throws Exception
    {
        // Both configurations are copied, so the config shared by the cases above stays unchanged
        // between calls.
        EjbEndpointConfiguration ejbConfig = (EjbEndpointConfiguration)EjbConstants.getConfig(config).copy();
        change.accept(ejbConfig.getService());
        EndPointConfiguration changed = (EndPointConfiguration)config.copy();
        changed.setProviderSpecific(ejbConfig);
        ServiceInfo service = new ServiceInfo(changed);
        List<String> messages = validate(service);
        // A failed validation leaves the binding info unset.
        assertNull(service.getBindingTypeInfo());
        return messages;
    }
}
