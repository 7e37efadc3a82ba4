/*
 * Stand-in for the application server's own XMLBeans API (com.bea.xml): finds the schema type of
 * a bean class from the class's public static "type" field, as generated beans declare it.
 */
package com.bea.xml;

public final class XmlBeans
{
    private XmlBeans()
    {
    }

    public static SchemaType typeForClass(Class c)
    {
        try {
            Object type = c.getField("type").get(null);
            return type instanceof SchemaType ? (SchemaType) type : null;
        } catch (Exception e) {
            return null;
        }
    }
}
