/* Stand-in for the service-bus host's TransportEditField: a named field of a console edit page and
   the UI object that holds its value. */
package com.bea.wli.sb.transports.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransportEditField
{
    private final String _name;
    private final TransportUIFactory.TransportUIObject _object;

    TransportEditField(String name, TransportUIFactory.TransportUIObject object)
    {
        _name = name;
        _object = object;
    }

    public String getName()
    {
        return _name;
    }

    public TransportUIFactory.TransportUIObject getObject()
    {
        return _object;
    }

    /** The fields' UI objects keyed by field name. */
    public static Map<String, TransportUIFactory.TransportUIObject> getObjectMap(TransportEditField[] fields)
    {
        Map<String, TransportUIFactory.TransportUIObject> map =
            new LinkedHashMap<String, TransportUIFactory.TransportUIObject>();
        for (TransportEditField field : fields) {
            map.put(field.getName(), field.getObject());
        }
        return map;
    }
}
