package com.bea.wli.sb.transports.ejb.sample.conv;

import com.bea.wli.sb.transports.ejb.ITypeConverter;

/** Sample converter: an int return given as text, or an int parameter taken as text. */
public class IntToText implements ITypeConverter
{
    public static String convert(int value)
    {
        return "#" + value;
    }
}
