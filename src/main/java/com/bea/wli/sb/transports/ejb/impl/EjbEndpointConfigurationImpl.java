/*
 * Exposes an endpoint configuration element through typed Java accessors: optional "security" and
 * "transaction" children, a "service" child and an optional "id" attribute. Two nested types give
 * the security element its "serviceAccount" child and the transaction element its "supports"
 * attribute. All data lives in the XMLBeans store. Each accessor locks monitor(), calls
 * check_orphaned(), then finds, adds or removes a node by qualified name. The single-child getters
 * and setters use position 0, so a set* method updates the first such child or creates it, while
 * an addNew* method always appends another. Getters return live nodes of the same document, so
 * getSecurity().setServiceAccount(...) changes this configuration.
 */
package com.bea.wli.sb.transports.ejb.impl;

import com.bea.wli.sb.reference.ServiceAccountRef;
import com.bea.wli.sb.transports.ejb.EjbEndpointConfiguration;
import com.bea.wli.sb.transports.ejb.EjbServiceType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML endpoint configuration type (@http://www.bea.com/wli/sb/transports/ejb).
 *
 * This is a complex type.
 */
public class EjbEndpointConfigurationImpl extends XmlComplexContentImpl implements EjbEndpointConfiguration {
	/**
     * An XML security(@http://www.bea.com/wli/sb/transports/ejb).
     * 
     * This is a complex type.
     */
    public static class SecurityImpl extends XmlComplexContentImpl implements EjbEndpointConfiguration.Security {
		public SecurityImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Qualified with the transport namespace like the outer child elements, unlike the
         * unqualified attribute names.
         */
        private static final QName SERVICEACCOUNT$0 = new QName(
                "http://www.bea.com/wli/sb/transports/ejb", "serviceAccount");

        /**
         * Gets the "serviceAccount" element
         */
        public ServiceAccountRef getServiceAccount() {
            synchronized (monitor()) {
                check_orphaned();
                ServiceAccountRef target = null;
                // Reads position 0 only, so a second serviceAccount child appended by
                // addNewServiceAccount is not reachable from this getter; null means there is
                // none.
                target = (ServiceAccountRef) get_store().find_element_user(
                        SERVICEACCOUNT$0, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "serviceAccount" element
         */
        public void setServiceAccount(ServiceAccountRef serviceAccount) {
            synchronized (monitor()) {
                check_orphaned();
                ServiceAccountRef target = null;
                target = (ServiceAccountRef) get_store().find_element_user(
                        SERVICEACCOUNT$0, 0);
                // The child is created on first write, then set copies serviceAccount's content
                // into it, so the caller's object does not join this document.
                if (target == null) {
                    target = (ServiceAccountRef) get_store().add_element_user(
                            SERVICEACCOUNT$0);
                }
                target.set(serviceAccount);
            }
        }

        /**
         * Appends and returns a new empty "serviceAccount" element
         */
        public ServiceAccountRef addNewServiceAccount() {
            synchronized (monitor()) {
                check_orphaned();
                ServiceAccountRef target = null;
                // Appends without looking for an existing child, so calling this when one is
                // present leaves two, and getServiceAccount still returns the first.
                target = (ServiceAccountRef) get_store().add_element_user(
                        SERVICEACCOUNT$0);
                return target;
            }
        }
    }

    /**
     * An XML transaction(@http://www.bea.com/wli/sb/transports/ejb).
     * 
     * This is a complex type.
     */
    public static class TransactionImpl extends XmlComplexContentImpl implements EjbEndpointConfiguration.Transaction {
		public TransactionImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Unqualified, as any unprefixed attribute is.
         */
        private static final QName SUPPORTS$0 = new QName("", "supports");

        /**
         * Gets the "supports" attribute
         */
        public boolean getSupports() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(
                        SUPPORTS$0);
                // A missing "supports" attribute reads as false, so this getter cannot tell absent
                // from an explicit false; xgetSupports returns null in the absent case.
                if (target == null) {
                    return false;
                }
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "supports" attribute
         */
        public XmlBoolean xgetSupports() {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(
                        SUPPORTS$0);
                return target;
            }
        }

        /**
         * Sets the "supports" attribute
         */
        public void setSupports(boolean supports) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(
                        SUPPORTS$0);
                // Created on first write: after setSupports(false) the attribute exists, so
                // xgetSupports stops returning null even though getSupports still gives false.
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(
                            SUPPORTS$0);
                }
                target.setBooleanValue(supports);
            }
        }

        /**
         * Sets (as xml) the "supports" attribute
         */
        public void xsetSupports(XmlBoolean supports) {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(
                        SUPPORTS$0);
                if (target == null) {
                    target = (XmlBoolean) get_store().add_attribute_user(
                            SUPPORTS$0);
                }
                // Copies the given XmlBoolean's value into the attribute node rather than keeping
                // the passed object.
                target.set(supports);
            }
        }
    }

    /**
     * The schema type handed to the XMLBeans base decides which type this instance stands for.
     */
    public EjbEndpointConfigurationImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * The three element names share the transport namespace, while ID$6 has an empty namespace
     * because it names an attribute.
     */
    private static final QName SECURITY$0 = new QName(
            "http://www.bea.com/wli/sb/transports/ejb", "security");
    private static final QName TRANSACTION$2 = new QName(
            "http://www.bea.com/wli/sb/transports/ejb", "transaction");
    private static final QName SERVICE$4 = new QName(
            "http://www.bea.com/wli/sb/transports/ejb", "service");
    private static final QName ID$6 = new QName("", "id");

    /**
     * Gets the "security" element
     */
    public EjbEndpointConfiguration.Security getSecurity() {
        synchronized (monitor()) {
            check_orphaned();
            EjbEndpointConfiguration.Security target = null;
            target = (EjbEndpointConfiguration.Security) get_store().find_element_user(
                    SECURITY$0, 0);
            // find_element_user gives null when there is no security child, so callers must handle
            // null or check isSetSecurity first.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "security" element
     */
    public boolean isSetSecurity() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts children instead of fetching one, so true means at least one security child
            // exists.
            return get_store().count_elements(SECURITY$0) != 0;
        }
    }

    /**
     * Sets the "security" element
     */
    public void setSecurity(EjbEndpointConfiguration.Security security) {
        synchronized (monitor()) {
            check_orphaned();
            EjbEndpointConfiguration.Security target = null;
            target = (EjbEndpointConfiguration.Security) get_store().find_element_user(
                    SECURITY$0, 0);
            // Creates the child only when none is present, then copies the given value into it, so
            // repeated calls keep a single security child.
            if (target == null) {
                target = (EjbEndpointConfiguration.Security) get_store().add_element_user(
                        SECURITY$0);
            }
            target.set(security);
        }
    }

    /**
     * Appends and returns a new empty "security" element
     */
    public EjbEndpointConfiguration.Security addNewSecurity() {
        synchronized (monitor()) {
            check_orphaned();
            EjbEndpointConfiguration.Security target = null;
            // Appends even when a security child already exists; getSecurity and setSecurity keep
            // working on the first one.
            target = (EjbEndpointConfiguration.Security) get_store().add_element_user(
                    SECURITY$0);
            return target;
        }
    }

    /**
     * Unsets the "security" element
     */
    public void unsetSecurity() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the child at position 0; a second one left by an extra addNewSecurity
            // call would stay and become the first.
            get_store().remove_element(SECURITY$0, 0);
        }
    }

    /**
     * Gets the "transaction" element
     */
    public EjbEndpointConfiguration.Transaction getTransaction() {
        synchronized (monitor()) {
            check_orphaned();
            EjbEndpointConfiguration.Transaction target = null;
            target = (EjbEndpointConfiguration.Transaction) get_store().find_element_user(
                    TRANSACTION$2, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "transaction" element
     */
    public boolean isSetTransaction() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(TRANSACTION$2) != 0;
        }
    }

    /**
     * Sets the "transaction" element
     */
    public void setTransaction(EjbEndpointConfiguration.Transaction transaction) {
        synchronized (monitor()) {
            check_orphaned();
            EjbEndpointConfiguration.Transaction target = null;
            // Same find-or-create pattern as setSecurity: the first transaction child is
            // overwritten by copying, or created if missing.
            target = (EjbEndpointConfiguration.Transaction) get_store().find_element_user(
                    TRANSACTION$2, 0);
            if (target == null) {
                target = (EjbEndpointConfiguration.Transaction) get_store().add_element_user(
                        TRANSACTION$2);
            }
            target.set(transaction);
        }
    }

    /**
     * Appends and returns a new empty "transaction" element
     */
    public EjbEndpointConfiguration.Transaction addNewTransaction() {
        synchronized (monitor()) {
            check_orphaned();
            EjbEndpointConfiguration.Transaction target = null;
            // Appends without checking, so two calls leave two transaction children, and the
            // getter reads the first.
            target = (EjbEndpointConfiguration.Transaction) get_store().add_element_user(
                    TRANSACTION$2);
            return target;
        }
    }

    /**
     * Unsets the "transaction" element
     */
    public void unsetTransaction() {
        synchronized (monitor()) {
            check_orphaned();
            // After this removes the first transaction child, isSetTransaction is false again
            // unless another one was appended.
            get_store().remove_element(TRANSACTION$2, 0);
        }
    }

    /**
     * Gets the "service" element
     */
    public EjbServiceType getService() {
        synchronized (monitor()) {
            check_orphaned();
            EjbServiceType target = null;
            // "service" has no isSet or unset accessor, unlike security and transaction, yet this
            // getter still returns null when the child is missing.
            target = (EjbServiceType) get_store().find_element_user(SERVICE$4,
                    0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "service" element
     */
    public void setService(EjbServiceType service) {
        synchronized (monitor()) {
            check_orphaned();
            EjbServiceType target = null;
            target = (EjbServiceType) get_store().find_element_user(SERVICE$4,
                    0);
            if (target == null) {
                // Created on first write so that setService works on a configuration that has no
                // service child yet.
                target = (EjbServiceType) get_store().add_element_user(
                        SERVICE$4);
            }
            target.set(service);
        }
    }

    /**
     * Appends and returns a new empty "service" element
     */
    public EjbServiceType addNewService() {
        synchronized (monitor()) {
            check_orphaned();
            EjbServiceType target = null;
            // Appends another service child; getService and setService keep using position 0.
            target = (EjbServiceType) get_store().add_element_user(SERVICE$4);
            return target;
        }
    }

    /**
     * Gets the "id" attribute
     */
    public java.lang.String getId() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ID$6);
            // An absent id reads as null, which tells "not set" apart from any set value.
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "id" attribute
     */
    public org.apache.xmlbeans.XmlString xgetId() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Returns the live attribute node or null; writing through it updates the document
            // directly.
            target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(
                    ID$6);
            return target;
        }
    }

    /**
     * True if has "id" attribute
     */
    public boolean isSetId() {
        synchronized (monitor()) {
            check_orphaned();
            // Checks whether the attribute node exists, not what it holds.
            return get_store().find_attribute_user(ID$6) != null;
        }
    }

    /**
     * Sets the "id" attribute
     */
    public void setId(java.lang.String id) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ID$6);
            if (target == null) {
                // Created on first write, so a following isSetId returns true.
                target = (SimpleValue) get_store().add_attribute_user(ID$6);
            }
            target.setStringValue(id);
        }
    }

    /**
     * Sets (as xml) the "id" attribute
     */
    public void xsetId(org.apache.xmlbeans.XmlString id) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(
                    ID$6);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlString) get_store().add_attribute_user(
                        ID$6);
            }
            // set copies the given XmlString's value into the attribute rather than attaching the
            // passed object.
            target.set(id);
        }
    }

    /**
     * Unsets the "id" attribute
     */
    public void unsetId() {
        synchronized (monitor()) {
            check_orphaned();
            // After removal getId and xgetId return null and isSetId returns false.
            get_store().remove_attribute(ID$6);
        }
    }
}
