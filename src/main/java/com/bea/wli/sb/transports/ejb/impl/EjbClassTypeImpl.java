/*
 * Exposes an XML element holding a repeated "method" child sequence and an optional "classname"
 * attribute through typed Java getters and setters. No values are kept in Java fields: every read
 * and write goes to the XMLBeans store behind the object. Each accessor holds the monitor() lock
 * while it calls check_orphaned() and then reaches get_store(), so callers sharing one document
 * take turns. Elements are found by the METHOD$0 qualified name and a zero-based position, and the
 * attribute by the unqualified CLASSNAME$2 name.
 */
package com.bea.wli.sb.transports.ejb.impl;

import com.bea.wli.sb.transports.ejb.EjbClassType;
import com.bea.wli.sb.transports.ejb.EjbMethodType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML type (@http://www.bea.com/wli/sb/transports/ejb) holding "method" elements and a "classname" attribute.
 *
 * This is a complex type.
 */
public class EjbClassTypeImpl extends XmlComplexContentImpl implements EjbClassType
{
	public EjbClassTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * The element name carries the transport namespace while CLASSNAME$2 has an empty namespace,
     * because an unprefixed XML attribute is unqualified; a wrong namespace here makes every
     * lookup miss existing content.
     */
    private static final QName METHOD$0 = 
        new QName("http://www.bea.com/wli/sb/transports/ejb", "method");
    private static final QName CLASSNAME$2 = 
        new QName("", "classname");
    

    /**
     * Gets array of all "method" elements
     */
    public EjbMethodType[] getMethodArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The store fills this list with every "method" child in document order. The array is
            // new on each call, but its entries are the live element objects, so editing one
            // changes the document.
            List targetList = new ArrayList();
            get_store().find_all_element_users(METHOD$0, targetList);
            EjbMethodType[] result = new EjbMethodType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "method" element
     */
    public EjbMethodType getMethodArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            EjbMethodType target = null;
            target = (EjbMethodType)get_store().find_element_user(METHOD$0, i);
            // find_element_user returns null when no child exists at position i, such as index 2
            // when there are two methods, and that null is reported as IndexOutOfBoundsException
            // rather than returned.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "method" element
     */
    public int sizeOfMethodArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(METHOD$0);
        }
    }
    
    /**
     * Sets array of all "method" element
     */
    public void setMethodArray(EjbMethodType[] methodArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The whole "method" sequence is replaced to match the given array, so the child count
            // afterwards equals the array's length.
            arraySetterHelper(methodArray, METHOD$0);
        }
    }
    
    /**
     * Sets ith "method" element
     */
    public void setMethodArray(int i, EjbMethodType method)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Unlike the whole-array setter, this only overwrites an existing child: an index
            // equal to the current size fails instead of appending, and set copies the given
            // value's content into the child at i.
            EjbMethodType target = null;
            target = (EjbMethodType)get_store().find_element_user(METHOD$0, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.set(method);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "method" element
     */
    public EjbMethodType insertNewMethod(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            EjbMethodType target = null;
            // The new empty child goes in at position i; use addNewMethod to append after the last
            // one.
            target = (EjbMethodType)get_store().insert_element_user(METHOD$0, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "method" element
     */
    public EjbMethodType addNewMethod()
    {
        synchronized (monitor())
        {
            check_orphaned();
            EjbMethodType target = null;
            target = (EjbMethodType)get_store().add_element_user(METHOD$0);
            return target;
        }
    }
    
    /**
     * Removes the ith "method" element
     */
    public void removeMethod(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(METHOD$0, i);
        }
    }
    
    /**
     * Gets the "classname" attribute
     */
    public java.lang.String getClassname()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(CLASSNAME$2);
            // An absent attribute reads as null, which tells "not set" apart from a set value.
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "classname" attribute
     */
    public org.apache.xmlbeans.XmlString xgetClassname()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Returns the live attribute object, or null when the attribute is absent; writes
            // through it go straight into the document.
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(CLASSNAME$2);
            return target;
        }
    }
    
    /**
     * Sets the "classname" attribute
     */
    public void setClassname(java.lang.String classname)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(CLASSNAME$2);
            // The attribute is created on first write, so this setter works whether or not it was
            // present before.
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(CLASSNAME$2);
            }
            target.setStringValue(classname);
        }
    }
    
    /**
     * Sets (as xml) the "classname" attribute
     */
    public void xsetClassname(org.apache.xmlbeans.XmlString classname)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(CLASSNAME$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(CLASSNAME$2);
            }
            // set copies the given XmlString's value into the attribute node rather than attaching
            // the caller's object.
            target.set(classname);
        }
    }
}
