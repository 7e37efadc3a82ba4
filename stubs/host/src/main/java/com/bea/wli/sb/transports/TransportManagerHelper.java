/* Stand-in for the service-bus host's TransportManagerHelper: static access to the host's transport
   manager and service registry, and the host's scheduling of transport work. */
package com.bea.wli.sb.transports;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.services.ServiceInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TransportManagerHelper
{
    /** Runs scheduled work on daemon threads; the runner or a test may set another executor. */
    private static volatile Executor _executor = Executors.newCachedThreadPool(work -> {
        Thread thread = new Thread(work, "transport-work");
        thread.setDaemon(true);
        return thread;
    });

    public static TransportManager getTransportManager()
    {
        return ALSBTransportManager.getInstance();
    }

    public static ServiceInfo getServiceInfo(Ref serviceRef)
        throws NotFoundException
    {
        return ALSBTransportManager.getInstance().getServiceInfo(serviceRef);
    }

    /** The host here is a single server, which is its own admin server. */
    public static boolean isAdmin()
    {
        return true;
    }

    /**
     * @param workManagerName the work manager to run it in; null (the only one here) for the
     *                        default
     */
    public static void schedule(Runnable work, String workManagerName)
    {
        _executor.execute(work);
    }

    public static void setExecutor(Executor executor)
    {
        _executor = executor;
    }
}
