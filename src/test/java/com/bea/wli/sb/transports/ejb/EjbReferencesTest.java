/*
 * Checks that the registered EJB transport provider reports the resources an endpoint
 * configuration depends on, and rewrites them when the host remaps references. The config helper
 * builds the configuration the way the host stores it, with the provider-specific part held as
 * untyped XML. The provider therefore has to read that part back itself. One test compares the
 * reference lists for a minimal and a full configuration. The other remaps each of the four
 * references in turn on a fresh configuration, then checks the reported list, both URIs and, for
 * the JNDI provider case, the stored XML.
 */
package com.bea.wli.sb.transports.ejb;

import static org.junit.Assert.*;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportProvider;
import com.bea.wli.sb.util.Refs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

/** The references the host exports, imports and renames through the registered provider. */
public class EjbReferencesTest
{
    /**
     * The expected lists put these four in the same order: client jar, converter jar, service
     * account, JNDI provider.
     */
    private static final Ref CLIENT = new Ref(Refs.ARCHIVE_TYPE, "default/calculator");
    private static final Ref CONVERTER = new Ref(Refs.ARCHIVE_TYPE, "default/converters");
    private static final Ref ACCOUNT = new Ref(Refs.SERVICE_ACCOUNT_TYPE, "default/accounts/calc");
    /**
     * Matches the provider segment of the first URI built in config; the second URI has an empty
     * provider segment and adds no reference, as the expected lists show.
     */
    private static final Ref PROVIDER = new Ref(Refs.JNDI_PROVIDER_TYPE, "prov");

    /**
     * A configuration as the host keeps it (the provider-specific part as a generic bean), with one
     * URI through the JNDI provider "prov" and one on the server's own JNDI tree.
     */
    private static EndPointConfiguration config(boolean converter, boolean account) throws Exception
    {
        EjbEndpointConfiguration ejb = EjbEndpointConfiguration.Factory.newInstance();
        // The security element exists only when account is set, so config(false, false) carries no
        // service account reference.
        if (account)
            ejb.addNewSecurity().addNewServiceAccount().setRef(ACCOUNT.getFullName());
        EjbServiceType service = ejb.addNewService();
        service.addNewClientJar().setRef(CLIENT.getFullName());
        if (converter)
            service.addNewConverterJar().setRef(CONVERTER.getFullName());

        EndPointConfiguration epConfig = EndPointConfiguration.Factory.newInstance();
        epConfig.setProviderId("ejb");
        epConfig.addNewURI().setValue("ejb:prov:calc/Home");
        epConfig.addNewURI().setValue("ejb::calc/Local");
        // Parsing the text gives a generic XmlObject rather than an EjbEndpointConfiguration,
        // which is how the host hands the part to the provider.
        epConfig.setProviderSpecific(XmlObject.Factory.parse(ejb.xmlText()));
        return epConfig;
    }

    @Test
    public void referencesOfAConfiguration() throws Exception
    {
        TransportProvider provider = EjbTransportProviderTest.provider();
        // With neither flag set, only the client jar and the JNDI provider "prov" remain.
        assertEquals(Arrays.asList(CLIENT, PROVIDER),
                     new ArrayList<Ref>(provider.getExternalReferences(config(false, false))));
        assertEquals(Arrays.asList(CLIENT, CONVERTER, ACCOUNT, PROVIDER),
                     new ArrayList<Ref>(provider.getExternalReferences(config(true, true))));
    }

    @Test
    public void remapOfEachKind() throws Exception
    {
        TransportProvider provider = EjbTransportProviderTest.provider();
        // from and to are parallel arrays; index 3 is the JNDI provider, the only case that
        // touches a URI.
        Ref[] from = { CLIENT, CONVERTER, ACCOUNT, PROVIDER };
        Ref[] to = { new Ref(Refs.ARCHIVE_TYPE, "other/jars/calculator"),
                     new Ref(Refs.ARCHIVE_TYPE, "other/jars/converters"),
                     new Ref(Refs.SERVICE_ACCOUNT_TYPE, "other/calc"),
                     new Ref(Refs.JNDI_PROVIDER_TYPE, "remote") };
        for (int i = 0; i < from.length; i++) {
            // A fresh configuration on each pass, so only one mapping is applied at a time.
            EndPointConfiguration epConfig = config(true, true);
            // Snapshot taken before the remap, to check that a provider-only remap leaves the
            // stored XML untouched.
            String before = epConfig.getProviderSpecific().xmlText();
            provider.setExternalReferences(Collections.singletonMap(from[i], to[i]), epConfig);

            // The full list with only slot i replaced; for i = 1 that is CLIENT,
            // other/jars/converters, ACCOUNT, PROVIDER.
            List<Ref> expected = new ArrayList<Ref>(Arrays.asList(from));
            expected.set(i, to[i]);
            assertEquals(expected, new ArrayList<Ref>(provider.getExternalReferences(epConfig)));
            // The provider name changes in the mapped URI only; the JNDI names stay.
            assertEquals(i == 3 ? "ejb:remote:calc/Home" : "ejb:prov:calc/Home", epConfig.getURIArray(0).getValue());
            // The second URI names no provider, so no mapping changes it.
            assertEquals("ejb::calc/Local", epConfig.getURIArray(1).getValue());
            // The provider-specific part is stored back only when a jar or the account changed.
            if (i == 3)
                assertEquals(before, epConfig.getProviderSpecific().xmlText());
        }
    }
}
