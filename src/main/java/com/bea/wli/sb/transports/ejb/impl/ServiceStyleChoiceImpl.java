/*
 * Holds the value of the EJB transport's style enumeration. The public constructor passes false to
 * the base holder, and the protected one lets subclasses choose that flag.
 */
package com.bea.wli.sb.transports.ejb.impl;

/**
 * An XML ServiceStyleChoice(@http://www.bea.com/wli/sb/transports/ejb).
 *
 * This is a string enumeration type.
 */
public class ServiceStyleChoiceImpl extends org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx implements com.bea.wli.sb.transports.ejb.ServiceStyleChoice
{
    
    public ServiceStyleChoiceImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType, false);
    }
    
    protected ServiceStyleChoiceImpl(org.apache.xmlbeans.SchemaType sType, boolean b)
    {
        super(sType, b);
    }
}
