/* Stand-in for the service-bus host's TransportUIContext: the console session a UI binding works
   for (its locale). */
package com.bea.wli.sb.transports.ui;

import java.util.Locale;

public class TransportUIContext
{
    private final Locale _locale;

    public TransportUIContext(Locale locale)
    {
        _locale = locale;
    }

    public Locale getLocale()
    {
        return _locale;
    }
}
