/*
 * Stand-in for the application server's own XMLBeans API (com.bea.xml): the base type of its
 * beans. The transport only tests classes against it.
 */
package com.bea.xml;

public interface XmlObject
{
}
