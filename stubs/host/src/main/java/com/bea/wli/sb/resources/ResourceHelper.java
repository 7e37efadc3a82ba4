/* Stand-in for the service-bus host's ResourceHelper: the host's archive manager and JNDI
   provider manager, and the refs of JNDI providers. */
package com.bea.wli.sb.resources;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.resources.archive.ArchiveManager;
import com.bea.wli.sb.resources.jndi.JndiProviderManager;
import com.bea.wli.sb.util.Refs;

public class ResourceHelper
{
    private static final ArchiveManager ARCHIVES = new ArchiveManager();
    private static final JndiProviderManager JNDI_PROVIDERS = new JndiProviderManager();

    public static ArchiveManager getArchiveManager()
    {
        return ARCHIVES;
    }

    public static JndiProviderManager getJndiProviderManager()
    {
        return JNDI_PROVIDERS;
    }

    /**
     * The ref of the JNDI provider with this name; null for a null or empty name, which stands
     * for the server's own JNDI tree.
     */
    public static Ref getRef(String providerName)
    {
        if (providerName == null || providerName.length() == 0)
            return null;
        return new Ref(Refs.JNDI_PROVIDER_TYPE, providerName);
    }
}
