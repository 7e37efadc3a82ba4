/*
 * Stand-in for the application server's own XMLBeans API (com.bea.xml): finds the schema type of
 * a bean class from the class's public static "type" field, as generated beans declare it.
 */
package com.bea.xml;

public final class XmlBeans
{
    /** The class's schema type; null when it declares none. */
    public static SchemaType typeForClass(Class c)
    {
        try {
            return (SchemaType) c.getField("type").get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
