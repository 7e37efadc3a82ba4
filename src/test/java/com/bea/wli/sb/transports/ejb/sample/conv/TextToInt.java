package com.bea.wli.sb.transports.ejb.sample.conv;

import com.bea.wli.sb.transports.ejb.ITypeConverter;

/** Sample converter: an int parameter taken as text, or an int return given as text. */
public class TextToInt implements ITypeConverter
{
    public static int convert(String text)
    {
        return Integer.parseInt(text.trim());
    }
}
