/*
 * Holds the value of the EJB transport's encoding enumeration. The public constructor passes false
 * to the base holder, and the protected one lets subclasses choose that flag.
 */
package com.bea.wli.sb.transports.ejb.impl;

/**
 * An XML ServiceEncodingChoice(@http://www.bea.com/wli/sb/transports/ejb).
 *
 * This is a string enumeration type.
 */
public class ServiceEncodingChoiceImpl extends org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx implements com.bea.wli.sb.transports.ejb.ServiceEncodingChoice
{
    
    public ServiceEncodingChoiceImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType, false);
    }
    
    protected ServiceEncodingChoiceImpl(org.apache.xmlbeans.SchemaType sType, boolean b)
    {
        super(sType, b);
    }
}
