/*
 * Stand-in for the application server's local SOAP transport: the services deployed for local
 * calls, keyed by their address. The deployer registers and unregisters them; the "local"
 * connection finds them.
 */
package weblogic.wsee.local;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalServices {
    private static final Map<String, LocalService> _services = new ConcurrentHashMap<String, LocalService>();

    /**
     * Registers the service at the address, replacing any service registered there before.
     */
    public static void register(String address, LocalService svc) {
        _services.put(address, svc);
    }

    public static void unregister(String address) {
        _services.remove(address);
    }

    /**
     * The service registered at the address, or null.
     */
    public static LocalService find(String address) {
        return _services.get(address);
    }
}
