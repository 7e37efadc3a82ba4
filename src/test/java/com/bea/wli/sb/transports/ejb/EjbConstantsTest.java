package com.bea.wli.sb.transports.ejb;

import static org.junit.Assert.*;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.URIType;
import com.bea.wli.sb.util.Refs;

import java.net.URI;
import java.util.Map;

import org.junit.Test;

/** The URI and name rules of EjbConstants, edge cases as the code's comments give them. */
public class EjbConstantsTest
{
    private static URIType uri(String value)
    {
        URIType uri = URIType.Factory.newInstance();
        uri.setValue(value);
        return uri;
    }

    @Test
    public void validUrisNeedTheSchemeAndAJndiNameAfterTheProvider()
    {
        assertTrue(EjbConstants.isURIValid(URI.create("ejb::name")));
        for (String invalid : new String[] { "ejb:prov:", "ejb:name", "http:prov:name" })
            assertFalse(invalid, EjbConstants.isURIValid(URI.create(invalid)));
    }

    @Test
    public void jndiNameProviderRefAndProviderUpdateOfAUri()
    {
        // Both forms: everything after the colon that ends the provider name.
        assertEquals("x:y", EjbConstants.getJndiName(URI.create("ejb:p:x:y")));
        assertEquals("x:y", EjbConstants.getJndiName(uri("ejb:p:x:y")));
        // Without a provider part the URI form drops the scheme, the URIType form keeps all.
        assertEquals("name", EjbConstants.getJndiName(URI.create("ejb:name")));
        assertEquals("ejb:name", EjbConstants.getJndiName(uri("ejb:name")));

        Ref prov = new Ref(Refs.JNDI_PROVIDER_TYPE, "prov");
        assertEquals(prov, EjbConstants.getJndiRef(URI.create("ejb:prov:a:b")));
        assertEquals(prov, EjbConstants.getJndiRef(uri("ejb:prov:a:b")));

        // updateJndiUri replaces the provider and keeps the JNDI name.
        String[][] cases = { { "ejb::x:y", "p", "ejb:p:x:y" }, { "ejb:old:name", null, "ejb::name" } };
        for (String[] c : cases) {
            URIType uri = uri(c[0]);
            EjbConstants.updateJndiUri(uri, c[1]);
            assertEquals(c[2], uri.getValue());
        }
    }

    @Test
    public void encodedNamesAndEndpointUri()
    {
        Ref svc = new Ref(Refs.BUSINESS_SERVICE_TYPE, "proj/svc");
        assertEquals("proj_svc", EjbConstants.encodeName(svc, null));
        assertEquals("proj_svc_1-x", EjbConstants.encodeName(svc, "_1-x"));
        // Other characters, or a run of them, collapse to one '_' and add the name's hash.
        assertEquals("proj_svc_h" + "proj/svc.h".hashCode() % 10000, EjbConstants.encodeName(svc, ".h"));
        assertEquals("proj_svc_h" + "proj/svc//h".hashCode() % 10000, EjbConstants.encodeName(svc, "//h"));
        // Longer than 40: cut to 35 and the hash added.
        Ref longRef = new Ref(Refs.BUSINESS_SERVICE_TYPE, "project/folder/a-business-service-name");
        String name = longRef.getFullName() + "hash";
        assertEquals("project_folder_a-business-service-n" + name.hashCode() % 10000,
                     EjbConstants.encodeName(longRef, "hash"));

        assertEquals("/alsb/internal/transports/ejb/proj_svch/service.jws", EjbConstants.getEndpointURI(svc, "h"));
    }

    @Test
    public void javaNamesAndObjectClasses()
    {
        assertEquals("String[][]", EjbConstants.getJavaName(String[][].class, false));
        assertEquals("int[]", EjbConstants.getJavaName(int[].class, false));
        assertEquals("Entry", EjbConstants.getJavaName(Map.Entry.class, false));
        assertEquals("java.util.Map.Entry", EjbConstants.getJavaName(Map.Entry.class, true));

        assertSame(Integer.class, EjbConstants.objectify(int.class));
        assertSame(String.class, EjbConstants.objectify(String.class));
        assertNull(EjbConstants.objectify(void.class));
    }
}
