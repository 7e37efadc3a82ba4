/* Stand-in for the service-bus host's WrappedProperty: a holder whose value can be set by whoever
   the holder is passed to. */
package com.bea.wli.sb.util;

public class WrappedProperty<T>
{
    private T _property;

    public WrappedProperty(T property)
    {
        _property = property;
    }

    public T getProperty()
    {
        return _property;
    }

    public void setProperty(T property)
    {
        _property = property;
    }
}
