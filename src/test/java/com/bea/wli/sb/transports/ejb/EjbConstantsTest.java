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
        for (String valid : new String[] { "ejb:prov:name", "ejb::name", "ejb:prov:a/b:c" })
            assertTrue(valid, EjbConstants.isURIValid(URI.create(valid)));
        for (String invalid : new String[] { "ejb:prov:", "ejb:name", "http:prov:name" })
            assertFalse(invalid, EjbConstants.isURIValid(URI.create(invalid)));
    }

    @Test
    public void jndiNameAndProviderRefOfAUri()
    {
        // Both forms: everything after the colon that ends the provider name.
        String[][] cases = { { "ejb:prov:a/b", "a/b" }, { "ejb::name", "name" }, { "ejb:p:x:y", "x:y" } };
        for (String[] c : cases) {
            assertEquals(c[0], c[1], EjbConstants.getJndiName(URI.create(c[0])));
            assertEquals(c[0], c[1], EjbConstants.getJndiName(uri(c[0])));
        }
        // Without a provider part the URI form drops the scheme, the URIType form keeps all.
        assertEquals("name", EjbConstants.getJndiName(URI.create("ejb:name")));
        assertEquals("ejb:name", EjbConstants.getJndiName(uri("ejb:name")));

        Ref prov = new Ref(Refs.JNDI_PROVIDER_TYPE, "prov");
        assertEquals(prov, EjbConstants.getJndiRef(URI.create("ejb:prov:a:b")));
        assertEquals(prov, EjbConstants.getJndiRef(uri("ejb:prov:a:b")));
        // An empty provider name is the server's own JNDI tree: no ref.
        assertNull(EjbConstants.getJndiRef(URI.create("ejb::name")));
        assertNull(EjbConstants.getJndiRef(uri("ejb::name")));
        try {
            EjbConstants.getJndiRef(uri("ejb:name"));
            fail("a URI without provider part has no provider");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void updateJndiUriReplacesTheProviderAndKeepsTheJndiName()
    {
        String[][] cases = { { "ejb:old:a/b", "new", "ejb:new:a/b" }, { "ejb::x:y", "p", "ejb:p:x:y" },
                             { "ejb:old:name", null, "ejb::name" } };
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
        assertEquals("proj_svc", EjbConstants.encodeName(svc, ""));
        assertEquals("proj_svc_1-x", EjbConstants.encodeName(svc, "_1-x"));
        // Other characters, or a run of them, collapse to one '_' and add the name's hash.
        assertEquals("proj_svc_h" + "proj/svc.h".hashCode() % 10000, EjbConstants.encodeName(svc, ".h"));
        assertEquals("proj_svc_h" + "proj/svc//h".hashCode() % 10000, EjbConstants.encodeName(svc, "//h"));
        // Longer than 40: cut to 35 and the hash added.
        Ref longRef = new Ref(Refs.BUSINESS_SERVICE_TYPE, "project/folder/a-business-service-name");
        String name = longRef.getFullName() + "hash";
        assertEquals("project_folder_a-business-service-n" + name.hashCode() % 10000,
                     EjbConstants.encodeName(longRef, "hash"));
        try {
            EjbConstants.encodeName(null, "h");
            fail("a null ref has no name");
        } catch (NullPointerException expected) {
        }

        assertEquals("/alsb/internal/transports/ejb/proj_svc/service.jws", EjbConstants.getEndpointURI(svc, null));
        assertEquals("/alsb/internal/transports/ejb/proj_svch/service.jws", EjbConstants.getEndpointURI(svc, "h"));
    }

    @Test
    public void javaNamesAndObjectClasses()
    {
        assertEquals("String[][]", EjbConstants.getJavaName(String[][].class, false));
        assertEquals("java.lang.String[][]", EjbConstants.getJavaName(String[][].class, true));
        assertEquals("int[]", EjbConstants.getJavaName(int[].class, true));
        assertEquals("Entry", EjbConstants.getJavaName(Map.Entry.class, false));
        assertEquals("java.util.Map.Entry", EjbConstants.getJavaName(Map.Entry.class, true));

        Class[][] pairs = { { int.class, Integer.class }, { boolean.class, Boolean.class },
                            { byte.class, Byte.class }, { short.class, Short.class }, { long.class, Long.class },
                            { float.class, Float.class }, { double.class, Double.class },
                            { char.class, Character.class }, { String.class, String.class },
                            { Integer.class, Integer.class } };
        for (Class[] pair : pairs)
            assertSame(pair[0].getName(), pair[1], EjbConstants.objectify(pair[0]));
        assertNull(EjbConstants.objectify(void.class));
    }
}
