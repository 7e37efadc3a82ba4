/*
 * Drives the provider through endpoint creation, update and deletion in the host's order, with the
 * deployment change first and the endpoint call second. It then checks the deployments listed by
 * DeploymentUtils and the contents of the generated EAR. ejbConfig builds a configuration the way
 * the console saves it, config wraps it with a URI, and create runs both activation steps.
 * Deployment names join the ref with the configuration id, so each test uses its own ref and ids.
 * Jars are compared as maps from entry name to ISO-8859-1 text, which maps each byte to one char,
 * so binary entries compare exactly.
 */
package com.bea.wli.sb.transports.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.EndPointOperations;
import com.bea.wli.sb.transports.ejb.jwsgeneration.AppClientJar;
import com.bea.wli.sb.transports.ejb.jwsgeneration.AppGenerator;
import com.bea.wli.sb.transports.ejb.sample.CalcException;
import com.bea.wli.sb.transports.ejb.sample.Calculator;
import com.bea.wli.sb.transports.ejb.sample.CalculatorHome;
import com.bea.wli.sb.transports.ejb.sample.conv.IntToText;
import com.bea.wli.sb.transports.ejb.sample.conv.TextToInt;
import com.bea.wli.sb.transports.util.DeploymentUtils;
import com.bea.wli.sb.util.Refs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.BeforeClass;
import org.junit.Test;

import weblogic.wsee.local.JwsService;
import weblogic.wsee.local.LocalServices;

/** Activation as the host drives it: deployment changes, then the endpoint life cycle. */
public class EjbActivationTest
{
    /**
     * An empty provider part, with the JNDI name sample/Calculator after the second colon.
     */
    private static final String URI = "ejb::sample/Calculator";

    private static EjbTransportProvider _provider;

    @BeforeClass
    public static void register() throws Exception
    {
        // Going through ConsoleFixture also stores the archives that the configurations below name
        // by full name.
        _provider = (EjbTransportProvider)ConsoleFixture.provider();
    }

    /** A valid configuration as the console saves it: the model's XML for the sample interfaces. */
    static EjbEndpointConfiguration ejbConfig(String id, boolean converters) throws Exception
    {
        EjbEndpointConfiguration ejb = EjbEndpointConfiguration.Factory.newInstance();
        ejb.setId(id);
        EjbServiceType service = ejb.addNewService();
        service.addNewClientJar().setRef(TestJars.CLIENT_JAR.getFullName());
        if (converters)
            service.addNewConverterJar().setRef(TestJars.CONVERTER_JAR.getFullName());
        service.addNewEjbHome().setClassname(CalculatorHome.class.getName());
        service.addNewEjbObject().setClassname(Calculator.class.getName());
        // createXmlConfig writes the model of the named home and object classes into the service,
        // as a console save does.
        EjbConstants.getEjbObjectModel(ejb, false, null).createXmlConfig(service);
        return ejb;
    }

    static EndPointConfiguration config(EjbEndpointConfiguration ejb, String uri)
    {
        EndPointConfiguration config = EndPointConfiguration.Factory.newInstance();
        config.setProviderId("ejb");
        config.addNewURI().setValue(uri);
        config.setProviderSpecific(ejb);
        return config;
    }

    private static DeploymentUtils.Deployment deployment(Ref ref, String id)
    {
        // For the ref default/ActCreate and id "101", encodeName gives "default_ActCreate101", the
        // key createDeploysTheGeneratedEar reads directly. Returns null when nothing is deployed
        // under that name.
        return DeploymentUtils.getDeployments().get("ALSB EJB - " + EjbConstants.encodeName(ref, id));
    }

    /** Activation as the host runs it: the deployment changes, then the endpoint. */
    static EjbEndpoint create(Ref ref, EjbEndpointConfiguration ejb, String uri, boolean enabled) throws Exception
    {
        EndPointOperations.Create create = new EndPointOperations.Create(ref, config(ejb, uri), enabled);
        EjbTransportProvider provider = (EjbTransportProvider)EjbTransportProviderTest.provider();
        // The deployment change runs before createEndPoint, as the method's comment gives the
        // host's order.
        provider.makeWLSChangesOnCreate(null, create);
        return (EjbEndpoint)provider.createEndPoint(create);
    }

    /** Entry name → content (as ISO-8859-1 text) of a jar or EAR. */
    private static Map<String, String> entries(InputStream in) throws Exception
    {
        Map<String, String> entries = new TreeMap<String, String>();
        // A TreeMap sorts the entries by name, so two maps compare equal whatever order the jars
        // store their entries in.
        try (JarInputStream jar = new JarInputStream(in)) {
            // A manifest at the start of the jar is read by JarInputStream itself and is not
            // returned as an entry.
            for (JarEntry e; (e = jar.getNextJarEntry()) != null; )
                entries.put(e.getName(), new String(jar.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        return entries;
    }

    /** A file next to AppGenerator, as ISO-8859-1 text. */
    private static String resource(String name) throws Exception
    {
        // The name resolves relative to AppGenerator's package; a missing file gives a null stream
        // and then a NullPointerException.
        try (InputStream in = AppGenerator.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The entries of a jar as AppClientJar writes it. */
    private static Map<String, String> written(byte[] jar) throws Exception
    {
        File out = File.createTempFile("client", ".jar");
        new AppClientJar(jar).write(out);
        // Closing the JarInputStream in entries() also closes this file stream, so the delete that
        // follows is not blocked by an open handle.
        Map<String, String> entries = entries(Files.newInputStream(out.toPath()));
        out.delete();
        return entries;
    }

    @Test
    public void createDeploysTheGeneratedEar() throws Exception
    {
        Ref ref = Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "ActCreate");
        // enabled is true, so the deployment is expected to be started.
        create(ref, ejbConfig("101", true), URI, true);

        assertTrue(_provider.getEndPoints().contains(_provider.getEndPoint(ref)));
        DeploymentUtils.Deployment deployment = DeploymentUtils.getDeployments().get("ALSB EJB - default_ActCreate101");
        assertTrue(deployment.isStarted());
        // The generated JWS answers at the endpoint's address.
        assertTrue(LocalServices.find("local:/" + EjbConstants.getEndpointURI(ref, "101")) instanceof JwsService);

        File ear = new File(deployment.getPath());
        // The EAR is named after the ref alone, without the id, and is placed in a "dist"
        // directory.
        assertEquals("default_ActCreate.ear", ear.getName());
        assertEquals("dist", ear.getParentFile().getName());
        Map<String, String> entries = entries(Files.newInputStream(ear.toPath()));
        // These two entries must match the files next to AppGenerator byte for byte.
        assertEquals(resource("weblogic-application.xml"), entries.get("META-INF/weblogic-application.xml"));
        assertEquals(resource("BaseJwsService.class"),
                     entries.get("APP-INF/classes/com/bea/wli/sb/transports/ejb/jwsgeneration/BaseJwsService.class"));
        assertNotNull(entries.get("Jws/com/bea/wli/sb/transports/ejb/Jws.class"));
        // The client jar in the EAR is compared with what AppClientJar writes for the same
        // classes, not with the jar as stored.
        assertEquals(written(TestJars.jar(CalculatorHome.class, Calculator.class, CalcException.class)),
                     entries(new ByteArrayInputStream(entries.get("APP-INF/lib/client_jar.jar").getBytes(StandardCharsets.ISO_8859_1))));
        assertEquals(written(TestJars.jar(TextToInt.class, IntToText.class)),
                     entries(new ByteArrayInputStream(entries.get("APP-INF/lib/converter_jar.jar").getBytes(StandardCharsets.ISO_8859_1))));
    }

    @Test
    public void updateReplacesTheDeployment() throws Exception
    {
        Ref ref = Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "ActUpdate");
        create(ref, ejbConfig("301", false), URI, true);

        // The new id 302 changes the deployment name, so the 301 deployment must go and the 302
        // one must start.
        EndPointOperations.Update update = new EndPointOperations.Update(ref, config(ejbConfig("302", false), URI), true);
        _provider.makeWLSChangesOnUpdate(null, update);
        EjbEndpoint endpoint = (EjbEndpoint)_provider.updateEndPoint(update);

        assertNull(deployment(ref, "301"));
        assertTrue(deployment(ref, "302").isStarted());
        // The provider now holds the endpoint that updateEndPoint returned, with the new
        // configuration.
        assertSame(endpoint, _provider.getEndPoint(ref));
        assertEquals("302", _provider.getEndPoint(ref).getEjbConfig().getId());
    }

    @Test
    public void deleteUndeploys() throws Exception
    {
        Ref ref = Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "ActDelete");
        // enabled is false, so the EAR is deployed but not started.
        create(ref, ejbConfig("401", false), URI, false);
        EjbEndpoint endpoint = _provider.getEndPoint(ref);
        // Deployed, not started, as the disabled service asks.
        assertFalse(deployment(ref, "401").isStarted());

        EndPointOperations.Delete delete = new EndPointOperations.Delete(ref);
        // As with create, the deployment change runs before the endpoint call.
        _provider.makeWLSChangesOnDelete(null, delete);
        _provider.deleteEndPoint(delete);

        assertNull(deployment(ref, "401"));
        assertNull(_provider.getEndPoint(ref));
        assertFalse(_provider.getEndPoints().contains(endpoint));
    }

    @Test
    public void clientJarDropsStubsAndCopiesSchemas() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            // Each entry holds its own name as content, so a copy of an entry can be traced to
            // where it came from.
            for (String name : new String[] {"a/Calc.class", "a/Calc_WLStub.class", "schema/src/calc.xsd"}) {
                jar.putNextEntry(new ZipEntry(name));
                jar.write(name.getBytes("UTF-8"));
            }
        }
        Map<String, String> entries = written(bytes.toByteArray());
        assertTrue(entries.containsKey("a/Calc.class"));
        assertFalse(entries.containsKey("a/Calc_WLStub.class"));
        assertEquals("schema/src/calc.xsd", entries.get("schema/src/calc.xsd"));
        // The schema is also copied under schemacom_bea_xml with the same content, while the
        // _WLStub class is dropped.
        assertEquals("schema/src/calc.xsd", entries.get("schemacom_bea_xml/src/calc.xsd"));
    }
}
