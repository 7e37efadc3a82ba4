/* Stand-in for the service-bus host's transport debug switch: debug output is on when the system
   property "com.bea.wli.sb.transports.debug" is "true". */
package com.bea.wli.sb.transports.logger;

import java.util.logging.Logger;

public class WliSbTransportsDebug
{
    private static final Logger LOG = Logger.getLogger("com.bea.wli.sb.transports.debug");

    public boolean isDebugEnabled()
    {
        return Boolean.getBoolean("com.bea.wli.sb.transports.debug");
    }

    public void debugIfEnabled(String message)
    {
        if (isDebugEnabled())
            LOG.info(message);
    }
}
