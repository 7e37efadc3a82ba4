/* Stand-in for the service-bus host's XBeanUtils: re-reads an XML bean as a given schema type. */
package com.bea.wli.sb.util;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class XBeanUtils
{
    /** The bean's content and attributes parsed as the type, with the type's own type loader. */
    public static XmlObject parse(XmlObject xbean, SchemaType type)
        throws XmlException
    {
        ClassLoader loader = type.getJavaClass().getClassLoader();
        return XmlBeans.typeLoaderForClassLoader(loader).parse(xbean.xmlText(), type, null);
    }
}
