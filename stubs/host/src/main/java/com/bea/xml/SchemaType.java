/*
 * Stand-in for the application server's own XMLBeans API (com.bea.xml): a bean's schema type.
 */
package com.bea.xml;

public interface SchemaType
{
    boolean isDocumentType();
}
