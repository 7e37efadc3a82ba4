package com.bea.wli.sb.transports.ejb;

import com.bea.wli.sb.reference.ServiceAccountRef;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * XML-Bean for the EJB endpoint configuration: optional "security" and
 * "transaction" elements, a "service" element and an "id" attribute.
 */
public interface EjbEndpointConfiguration extends XmlObject {
    /**
     * The schema type is resolved through the class loader that loaded this interface. The handle
     * string must match a type in the compiled schema system, or resolution fails when the class
     * initializes.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(
                EjbEndpointConfiguration.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sE2026C214316FBC8EFC54355EE2BEC5B").resolveHandle(
                "ejbendpointconfigurationdac9type");

    /**
     * Gets the "security" element.
     */
    public EjbEndpointConfiguration.Security getSecurity();

    /**
     * True if has "security" element.
     */
    public boolean isSetSecurity();

    /**
     * Sets the "security" element.
     */
    public void setSecurity(EjbEndpointConfiguration.Security security);

    /**
     * Adds and returns the "security" element.
     */
    public EjbEndpointConfiguration.Security addNewSecurity();

    /**
     * Unsets the "security" element.
     */
    public void unsetSecurity();

    /**
     * Gets the "transaction" element.
     */
    public EjbEndpointConfiguration.Transaction getTransaction();

    /**
     * True if has "transaction" element.
     */
    public boolean isSetTransaction();

    /**
     * Sets the "transaction" element.
     */
    public void setTransaction(EjbEndpointConfiguration.Transaction transaction);

    /**
     * Adds and returns the "transaction" element.
     */
    public EjbEndpointConfiguration.Transaction addNewTransaction();

    /**
     * Unsets the "transaction" element.
     */
    public void unsetTransaction();

    /**
     * Gets the "service" element.
     */
    public EjbServiceType getService();

    /**
     * Sets the "service" element.
     */
    public void setService(EjbServiceType service);

    /**
     * Adds and returns the "service" element.
     */
    public EjbServiceType addNewService();

    /**
     * Gets the "id" attribute.
     */
    public java.lang.String getId();

    /**
     * Gets (as xml) the "id" attribute.
     */
    public XmlString xgetId();

    /**
     * True if has "id" attribute.
     */
    public boolean isSetId();

    /**
     * Sets the "id" attribute.
     */
    public void setId(java.lang.String id);

    /**
     * Sets (as xml) the "id" attribute.
     */
    public void xsetId(XmlString id);

    /**
     * Unsets the "id" attribute.
     */
    public void unsetId();

    /**
     * The "security" element.
     *
     * This is a complex type.
     */
    public static interface Security extends XmlObject {
        /**
         * Resolved from the same schema type system as the enclosing configuration type.
         */
        public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
                Security.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sE2026C214316FBC8EFC54355EE2BEC5B").resolveHandle("security14a5elemtype");

        /**
         * Gets the "serviceAccount" element.
         */
        public ServiceAccountRef getServiceAccount();

        /**
         * Sets the "serviceAccount" element.
         */
        public void setServiceAccount(ServiceAccountRef serviceAccount);

        /**
         * Adds and returns the "serviceAccount" element.
         */
        public ServiceAccountRef addNewServiceAccount();

        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory {
            /**
             * Creates an empty "security" element that belongs to no document.
             */
            public static EjbEndpointConfiguration.Security newInstance() {
                return (EjbEndpointConfiguration.Security) XmlBeans.getContextTypeLoader().newInstance(
                        EjbEndpointConfiguration.Security.type, null);
            }

            public static EjbEndpointConfiguration.Security newInstance(XmlOptions options) {
                return (EjbEndpointConfiguration.Security) XmlBeans.getContextTypeLoader().newInstance(
                        EjbEndpointConfiguration.Security.type, options);
            }

            /**
             * Never instantiated; only the static methods are used.
             */
            private Factory() {
            } // No instance of this class allowed
        }
    }

    /**
     * The "transaction" element.
     *
     * This is a complex type.
     */
    public static interface Transaction extends XmlObject {
        /**
         * Resolved from the same schema type system. The "supports" attribute of this element
         * decides whether the EJB endpoint begins or suspends transactions.
         */
        public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
                Transaction.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sE2026C214316FBC8EFC54355EE2BEC5B").resolveHandle("transactiond113elemtype");

        /**
         * Gets the "supports" attribute.
         */
        public boolean getSupports();

        /**
         * Gets (as xml) the "supports" attribute.
         */
        public XmlBoolean xgetSupports();

        /**
         * Sets the "supports" attribute.
         */
        public void setSupports(boolean supports);

        /**
         * Sets (as xml) the "supports" attribute.
         */
        public void xsetSupports(XmlBoolean supports);

        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory {
            /**
             * Creates an empty "transaction" element. Its "supports" value should be set
             * explicitly, because the endpoint reads it whenever the element is present.
             */
            public static EjbEndpointConfiguration.Transaction newInstance() {
                return (EjbEndpointConfiguration.Transaction) XmlBeans.getContextTypeLoader().newInstance(
                        EjbEndpointConfiguration.Transaction.type, null);
            }

            public static EjbEndpointConfiguration.Transaction newInstance(XmlOptions options) {
                return (EjbEndpointConfiguration.Transaction) XmlBeans.getContextTypeLoader().newInstance(
                        EjbEndpointConfiguration.Transaction.type, options);
            }

            private Factory() {
            } // No instance of this class allowed
        }
    }

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory {
        /**
         * Creates an empty configuration document of this type with default options.
         */
        public static EjbEndpointConfiguration newInstance() {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().newInstance(EjbEndpointConfiguration.type,
                    null);
        }

        /**
         * Passing null options gives the same result as the no-argument form.
         */
        public static EjbEndpointConfiguration newInstance(XmlOptions options) {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().newInstance(EjbEndpointConfiguration.type,
                    options);
        }

        /** @param xmlAsString the string value to parse */
        public static EjbEndpointConfiguration parse(java.lang.String xmlAsString) throws XmlException {
            // Parses the text against this schema type and casts the result to the configuration
            // interface.
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(xmlAsString,
                    EjbEndpointConfiguration.type, null);
        }

        public static EjbEndpointConfiguration parse(java.lang.String xmlAsString, XmlOptions options)
                throws XmlException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(xmlAsString,
                    EjbEndpointConfiguration.type, options);
        }

        /** @param file the file from which to load an xml document */
        public static EjbEndpointConfiguration parse(File file) throws XmlException, IOException {
            // The File and URL overloads can also fail with IOException while reading the source.
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(file, EjbEndpointConfiguration.type,
                    null);
        }

        public static EjbEndpointConfiguration parse(File file, XmlOptions options)
                throws XmlException, IOException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(file, EjbEndpointConfiguration.type,
                    options);
        }

        public static EjbEndpointConfiguration parse(URL u) throws XmlException, IOException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(u, EjbEndpointConfiguration.type,
                    null);
        }

        public static EjbEndpointConfiguration parse(URL u, XmlOptions options)
                throws XmlException, IOException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(u, EjbEndpointConfiguration.type,
                    options);
        }

        /**
         * The stream is read by XMLBeans; the caller still owns it and closes it.
         */
        public static EjbEndpointConfiguration parse(InputStream is) throws XmlException, IOException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(is, EjbEndpointConfiguration.type,
                    null);
        }

        public static EjbEndpointConfiguration parse(InputStream is, XmlOptions options)
                throws XmlException, IOException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(is, EjbEndpointConfiguration.type,
                    options);
        }

        /**
         * The reader is read by XMLBeans; the caller still owns it and closes it.
         */
        public static EjbEndpointConfiguration parse(Reader r) throws XmlException, IOException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(r, EjbEndpointConfiguration.type,
                    null);
        }

        public static EjbEndpointConfiguration parse(Reader r, XmlOptions options)
                throws XmlException, IOException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(r, EjbEndpointConfiguration.type,
                    options);
        }

        public static EjbEndpointConfiguration parse(XMLStreamReader sr) throws XmlException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(sr, EjbEndpointConfiguration.type,
                    null);
        }

        public static EjbEndpointConfiguration parse(XMLStreamReader sr, XmlOptions options)
                throws XmlException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(sr, EjbEndpointConfiguration.type,
                    options);
        }

        /**
         * Parses an existing DOM node as this type without reading any text.
         */
        public static EjbEndpointConfiguration parse(Node node) throws XmlException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(node, EjbEndpointConfiguration.type,
                    null);
        }

        public static EjbEndpointConfiguration parse(Node node, XmlOptions options)
                throws XmlException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(node, EjbEndpointConfiguration.type,
                    options);
        }

        public static EjbEndpointConfiguration parse(XMLInputStream xis)
                throws XmlException, XMLStreamException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(xis, EjbEndpointConfiguration.type,
                    null);
        }

        public static EjbEndpointConfiguration parse(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException {
            return (EjbEndpointConfiguration) XmlBeans.getContextTypeLoader().parse(xis, EjbEndpointConfiguration.type,
                    options);
        }

        /**
         * Wraps the stream so that its events are validated against this schema type as they are
         * read.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, EjbEndpointConfiguration.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis,
                                                                 XmlOptions options)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, EjbEndpointConfiguration.type,
                    options);
        }

        /**
         * Never instantiated; only the static methods are used.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
