/* Stand-in for the service-bus host's TransportLogger: logs what transports report. */
package com.bea.wli.sb.transports;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TransportLogger
{
    private static final Logger LOG = Logger.getLogger("com.bea.wli.sb.transports");

    public static void exception(String where, Throwable t)
    {
        LOG.log(Level.SEVERE, where, t);
    }
}
