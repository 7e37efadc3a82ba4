/*
 * Maps the EJB transport's service description XML onto Java accessors, where each accessor pair
 * reads or writes one child element of this complex type: client and converter archive references,
 * home and object class descriptions, a target namespace string, and style and encoding
 * enumerations. Every method locks the shared monitor, checks that the object is still attached,
 * and then works on the underlying store through the element's qualified name. Getters look up the
 * first matching element and return null when it is absent. Setters reuse that first element or
 * append one, so repeated set calls never add duplicates. The addNew methods always append, and
 * only converterJar can be tested for and removed.
 */
package com.bea.wli.sb.transports.ejb.impl;

/**
 * An XML EjbServiceType(@http://www.bea.com/wli/sb/transports/ejb).
 *
 * This is a complex type.
 */
public class EjbServiceTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.bea.wli.sb.transports.ejb.EjbServiceType
{
    
    public EjbServiceTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Every accessor of an element looks it up by this one constant, so its local name must match
     * the schema element exactly; otherwise getters return null and setters create an element
     * under the wrong name.
     */
    private static final javax.xml.namespace.QName CLIENTJAR$0 = 
        new javax.xml.namespace.QName("http://www.bea.com/wli/sb/transports/ejb", "clientJar");
    private static final javax.xml.namespace.QName CONVERTERJAR$2 = 
        new javax.xml.namespace.QName("http://www.bea.com/wli/sb/transports/ejb", "converterJar");
    private static final javax.xml.namespace.QName EJBHOME$4 = 
        new javax.xml.namespace.QName("http://www.bea.com/wli/sb/transports/ejb", "ejbHome");
    private static final javax.xml.namespace.QName EJBOBJECT$6 = 
        new javax.xml.namespace.QName("http://www.bea.com/wli/sb/transports/ejb", "ejbObject");
    private static final javax.xml.namespace.QName TARGETNAMESPACE$8 = 
        new javax.xml.namespace.QName("http://www.bea.com/wli/sb/transports/ejb", "targetNamespace");
    private static final javax.xml.namespace.QName STYLE$10 = 
        new javax.xml.namespace.QName("http://www.bea.com/wli/sb/transports/ejb", "style");
    private static final javax.xml.namespace.QName ENCODING$12 = 
        new javax.xml.namespace.QName("http://www.bea.com/wli/sb/transports/ejb", "encoding");
    
    
    /**
     * Gets the "clientJar" element
     */
    public com.bea.wli.sb.reference.ArchiveRef getClientJar()
    {
        // Holds the store's monitor for the whole lookup and cast, so the read sees a consistent
        // tree even if another thread is editing the same document.
        synchronized (monitor())
        {
            // Throws if this object is no longer attached to a document, so no read or write goes
            // to a detached store.
            check_orphaned();
            com.bea.wli.sb.reference.ArchiveRef target = null;
            // Index 0 selects the first clientJar child, so any further clientJar elements
            // appended through addNewClientJar are ignored by this getter and by setClientJar.
            target = (com.bea.wli.sb.reference.ArchiveRef)get_store().find_element_user(CLIENTJAR$0, 0);
            if (target == null)
            {
                // An absent element yields null rather than an empty ArchiveRef, so callers must
                // null-check before reading from it.
                return null;
            }
            // The returned object is the element held in the store, so changes made through it
            // alter this document directly.
            return target;
        }
    }
    
    /**
     * Sets the "clientJar" element
     */
    public void setClientJar(com.bea.wli.sb.reference.ArchiveRef clientJar)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.reference.ArchiveRef target = null;
            // Looking up first makes a second call overwrite the same element instead of appending
            // another.
            target = (com.bea.wli.sb.reference.ArchiveRef)get_store().find_element_user(CLIENTJAR$0, 0);
            if (target == null)
            {
                // Created only when no clientJar exists yet, which gives set its insert-or-replace
                // behavior.
                target = (com.bea.wli.sb.reference.ArchiveRef)get_store().add_element_user(CLIENTJAR$0);
            }
            // Copies the argument's content into the stored element, so the caller's object stays
            // separate from this document afterwards.
            target.set(clientJar);
        }
    }
    
    /**
     * Appends and returns a new empty "clientJar" element
     */
    public com.bea.wli.sb.reference.ArchiveRef addNewClientJar()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.reference.ArchiveRef target = null;
            // Unlike setClientJar, this appends even when one already exists; calling it twice
            // leaves two clientJar elements, and the getter sees only the first.
            target = (com.bea.wli.sb.reference.ArchiveRef)get_store().add_element_user(CLIENTJAR$0);
            return target;
        }
    }
    
    /**
     * Gets the "converterJar" element
     */
    public com.bea.wli.sb.reference.ArchiveRef getConverterJar()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.reference.ArchiveRef target = null;
            // Uses the same first-match lookup as getClientJar; null means the optional
            // converterJar is not present.
            target = (com.bea.wli.sb.reference.ArchiveRef)get_store().find_element_user(CONVERTERJAR$2, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "converterJar" element
     */
    public boolean isSetConverterJar()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts every converterJar child rather than fetching one, so the result is true
            // whenever at least one exists, including duplicates added by addNewConverterJar.
            return get_store().count_elements(CONVERTERJAR$2) != 0;
        }
    }
    
    /**
     * Sets the "converterJar" element
     */
    public void setConverterJar(com.bea.wli.sb.reference.ArchiveRef converterJar)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.reference.ArchiveRef target = null;
            target = (com.bea.wli.sb.reference.ArchiveRef)get_store().find_element_user(CONVERTERJAR$2, 0);
            if (target == null)
            {
                target = (com.bea.wli.sb.reference.ArchiveRef)get_store().add_element_user(CONVERTERJAR$2);
            }
            target.set(converterJar);
        }
    }
    
    /**
     * Appends and returns a new empty "converterJar" element
     */
    public com.bea.wli.sb.reference.ArchiveRef addNewConverterJar()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.reference.ArchiveRef target = null;
            // Appends a new empty converterJar, which isSetConverterJar reports from then on.
            target = (com.bea.wli.sb.reference.ArchiveRef)get_store().add_element_user(CONVERTERJAR$2);
            return target;
        }
    }
    
    /**
     * Unsets the "converterJar" element
     */
    public void unsetConverterJar()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first converterJar, so with two present the count goes from 2 to 1
            // and isSetConverterJar still returns true afterwards.
            get_store().remove_element(CONVERTERJAR$2, 0);
        }
    }
    
    /**
     * Gets the "ejbHome" element
     */
    public com.bea.wli.sb.transports.ejb.EjbClassType getEjbHome()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.EjbClassType target = null;
            // Cast to EjbClassType, the type shared by ejbHome and ejbObject; it differs from the
            // ArchiveRef used for the two jar elements.
            target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().find_element_user(EJBHOME$4, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "ejbHome" element
     */
    public void setEjbHome(com.bea.wli.sb.transports.ejb.EjbClassType ejbHome)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.EjbClassType target = null;
            target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().find_element_user(EJBHOME$4, 0);
            if (target == null)
            {
                target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().add_element_user(EJBHOME$4);
            }
            // Replaces the content of the existing ejbHome in place, which keeps its position
            // among the sibling elements.
            target.set(ejbHome);
        }
    }
    
    /**
     * Appends and returns a new empty "ejbHome" element
     */
    public com.bea.wli.sb.transports.ejb.EjbClassType addNewEjbHome()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.EjbClassType target = null;
            // Always appends, so any earlier ejbHome stays first and remains the one that
            // getEjbHome returns.
            target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().add_element_user(EJBHOME$4);
            return target;
        }
    }
    
    /**
     * Gets the "ejbObject" element
     */
    public com.bea.wli.sb.transports.ejb.EjbClassType getEjbObject()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.EjbClassType target = null;
            // ejbObject follows the same find-first, insert-or-replace and append pattern as
            // ejbHome, under its own qualified name.
            target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().find_element_user(EJBOBJECT$6, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "ejbObject" element
     */
    public void setEjbObject(com.bea.wli.sb.transports.ejb.EjbClassType ejbObject)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.EjbClassType target = null;
            target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().find_element_user(EJBOBJECT$6, 0);
            if (target == null)
            {
                target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().add_element_user(EJBOBJECT$6);
            }
            target.set(ejbObject);
        }
    }
    
    /**
     * Appends and returns a new empty "ejbObject" element
     */
    public com.bea.wli.sb.transports.ejb.EjbClassType addNewEjbObject()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.EjbClassType target = null;
            target = (com.bea.wli.sb.transports.ejb.EjbClassType)get_store().add_element_user(EJBOBJECT$6);
            return target;
        }
    }
    
    /**
     * Gets the "targetNamespace" element
     */
    public java.lang.String getTargetNamespace()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Read through SimpleValue so the text can be returned as a plain String;
            // xgetTargetNamespace reads the same element as a typed XmlString instead.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TARGETNAMESPACE$8, 0);
            if (target == null)
            {
                return null;
            }
            // Returns the element's text, so a non-null result means the element is present and
            // null means it is missing.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "targetNamespace" element
     */
    public org.apache.xmlbeans.XmlString xgetTargetNamespace()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(TARGETNAMESPACE$8, 0);
            // No null check is needed here, because a missing element already comes back as null
            // and is returned as such.
            return target;
        }
    }
    
    /**
     * Sets the "targetNamespace" element
     */
    public void setTargetNamespace(java.lang.String targetNamespace)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TARGETNAMESPACE$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TARGETNAMESPACE$8);
            }
            // Writes the string as the element's text through the same find-or-append path as the
            // other setters.
            target.setStringValue(targetNamespace);
        }
    }
    
    /**
     * Sets (as xml) the "targetNamespace" element
     */
    public void xsetTargetNamespace(org.apache.xmlbeans.XmlString targetNamespace)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(TARGETNAMESPACE$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(TARGETNAMESPACE$8);
            }
            // Copies the XmlString's value into the stored element; this is the typed counterpart
            // of setTargetNamespace, and both write the same element.
            target.set(targetNamespace);
        }
    }
    
    /**
     * Gets the "style" element
     */
    public com.bea.wli.sb.transports.ejb.ServiceStyleChoice.Enum getStyle()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(STYLE$10, 0);
            if (target == null)
            {
                return null;
            }
            // getEnumValue maps the stored text onto the style enumeration, and the cast narrows
            // it to the ServiceStyleChoice.Enum type this getter declares.
            return (com.bea.wli.sb.transports.ejb.ServiceStyleChoice.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "style" element
     */
    public com.bea.wli.sb.transports.ejb.ServiceStyleChoice xgetStyle()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.ServiceStyleChoice target = null;
            target = (com.bea.wli.sb.transports.ejb.ServiceStyleChoice)get_store().find_element_user(STYLE$10, 0);
            // Returns the typed ServiceStyleChoice element itself, or null when it is absent, so
            // callers can work with the XML value instead of the Enum constant.
            return target;
        }
    }
    
    /**
     * Sets the "style" element
     */
    public void setStyle(com.bea.wli.sb.transports.ejb.ServiceStyleChoice.Enum style)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(STYLE$10, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(STYLE$10);
            }
            // Stores the enum as the element's text; setStyle and xsetStyle write the same
            // element, so the last call wins.
            target.setEnumValue(style);
        }
    }
    
    /**
     * Sets (as xml) the "style" element
     */
    public void xsetStyle(com.bea.wli.sb.transports.ejb.ServiceStyleChoice style)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.ServiceStyleChoice target = null;
            target = (com.bea.wli.sb.transports.ejb.ServiceStyleChoice)get_store().find_element_user(STYLE$10, 0);
            if (target == null)
            {
                target = (com.bea.wli.sb.transports.ejb.ServiceStyleChoice)get_store().add_element_user(STYLE$10);
            }
            // Copies the given style value into the first style element and does not keep a
            // reference to the argument.
            target.set(style);
        }
    }
    
    /**
     * Gets the "encoding" element
     */
    public com.bea.wli.sb.transports.ejb.ServiceEncodingChoice.Enum getEncoding()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(ENCODING$12, 0);
            if (target == null)
            {
                return null;
            }
            // Follows the same pattern as getStyle: the text is mapped to the encoding
            // enumeration, and null is returned only when no encoding element exists.
            return (com.bea.wli.sb.transports.ejb.ServiceEncodingChoice.Enum)target.getEnumValue();
        }
    }
    
    /**
     * Gets (as xml) the "encoding" element
     */
    public com.bea.wli.sb.transports.ejb.ServiceEncodingChoice xgetEncoding()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.ServiceEncodingChoice target = null;
            target = (com.bea.wli.sb.transports.ejb.ServiceEncodingChoice)get_store().find_element_user(ENCODING$12, 0);
            return target;
        }
    }
    
    /**
     * Sets the "encoding" element
     */
    public void setEncoding(com.bea.wli.sb.transports.ejb.ServiceEncodingChoice.Enum encoding)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(ENCODING$12, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(ENCODING$12);
            }
            // Stores the enum as the element's text, creating the element only on the first call.
            target.setEnumValue(encoding);
        }
    }
    
    /**
     * Sets (as xml) the "encoding" element
     */
    public void xsetEncoding(com.bea.wli.sb.transports.ejb.ServiceEncodingChoice encoding)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.bea.wli.sb.transports.ejb.ServiceEncodingChoice target = null;
            target = (com.bea.wli.sb.transports.ejb.ServiceEncodingChoice)get_store().find_element_user(ENCODING$12, 0);
            if (target == null)
            {
                target = (com.bea.wli.sb.transports.ejb.ServiceEncodingChoice)get_store().add_element_user(ENCODING$12);
            }
            // Copies the typed encoding value into the stored element; this writes the same
            // element as setEncoding.
            target.set(encoding);
        }
    }
}
