/* Stand-in for the service-bus host's Guid: makes unique ids. */
package com.bea.wli.sb.util;

import java.util.UUID;

public class Guid
{
    public static String generateGuid()
    {
        return UUID.randomUUID().toString();
    }
}
