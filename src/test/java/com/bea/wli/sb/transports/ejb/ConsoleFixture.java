/*
 * Gives the console tests one shared provider, set up on first use, and helpers that fill and read
 * the console's edit pages and the generated WSDL. provider() sets platform.home if it is absent,
 * stores the test jars and two more archives, then takes the provider from
 * EjbTransportProviderTest; later calls reuse it. The page helpers find fields by name through
 * TransportEditField.getObjectMap and cast them to the UI object kind they expect. The WSDL
 * helpers parse the binding info's WSDL with namespaces on and search it by namespace and local
 * name.
 */
package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.SelfDescribedTransportProvider;
import com.bea.wli.sb.transports.ejb.sample.CalcException;
import com.bea.wli.sb.transports.ejb.sample.Calculator;
import com.bea.wli.sb.transports.ejb.sample.CalculatorHome;
import com.bea.wli.sb.transports.ejb.sample.ConsoleSamples;
import com.bea.wli.sb.transports.ui.SelfDescribedTransportUIBinding;
import com.bea.wli.sb.transports.ui.TransportEditField;
import com.bea.wli.sb.transports.ui.TransportUIContext;
import com.bea.wli.sb.transports.ui.TransportUIError;
import com.bea.wli.sb.transports.ui.TransportUIFactory;
import com.bea.wli.sb.util.Refs;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The host's side of the tests: the registered provider with the jars stored, and the pages as the console fills them. */
final class ConsoleFixture
{
    /** CalculatorHome and a home whose create() gives no remote interface. */
    static final Ref TWO_HOMES_JAR = Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "twohomes");
    /** A home whose remote interface takes an XBean. */
    static final Ref XML_JAR = Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "xmlecho");

    /**
     * declared() uses this namespace to print XML Schema types as "xsd:local" and every other type
     * as "{namespace}local".
     */
    static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

    /**
     * Cached by the synchronized provider(), so concurrent first calls cannot run the setup twice.
     */
    private static SelfDescribedTransportProvider _provider;

    private ConsoleFixture()
    {
    }

    /** The provider as the listener registered it, with the jars stored and platform.home set. */
    static synchronized SelfDescribedTransportProvider provider() throws Exception
    {
        // If any setup step throws, _provider stays null and the next call runs the whole setup
        // again.
        if (_provider == null) {
            // An existing platform.home is kept; only a missing one is set, to a new temporary
            // directory.
            if (System.getProperty("platform.home") == null)
                System.setProperty("platform.home", Files.createTempDirectory("platform").toString());
            TestJars.store();
            // Bundles the calculator classes with ConsoleSamples and its BrokenHome, so this one
            // archive offers both homes that TWO_HOMES_JAR describes.
            ResourceHelper.getArchiveManager().putArchive(TWO_HOMES_JAR, TestJars.jar(CalculatorHome.class,
                Calculator.class, CalcException.class, ConsoleSamples.class, ConsoleSamples.BrokenHome.class));
            ResourceHelper.getArchiveManager().putArchive(XML_JAR, TestJars.jar(ConsoleSamples.class,
                ConsoleSamples.XmlHome.class, ConsoleSamples.XmlEcho.class));
            // The cast gives the self-described provider calls these tests use: getUIBinding,
            // getBindingInfo and validateEndPointConfiguration.
            _provider = (SelfDescribedTransportProvider)EjbTransportProviderTest.provider();
        }
        return _provider;
    }

    static SelfDescribedTransportUIBinding binding() throws Exception
    {
        // A new binding from the shared provider for each call, with an English UI context.
        return provider().getUIBinding(new TransportUIContext(Locale.ENGLISH));
    }

    /** A new service's edit page once the user has picked the client jar, then the converter jar. */
    static TransportEditField[] page(SelfDescribedTransportUIBinding binding, Ref clientJar, Ref convJar)
        throws Exception
    {
        // Setting a value does not rebuild the page; each updateEditPage call names the field that
        // changed, and its returned array replaces fields for the next step.
        TransportEditField[] fields = binding.getEditPage(null, null);
        text(fields, "ifc_client_jar").setValue(clientJar.getFullName());
        fields = binding.updateEditPage(fields, "ifc_client_jar");
        // With a null converter jar the page stays as the client jar alone made it.
        if (convJar != null) {
            text(fields, "ifc_converter_jar").setValue(convJar.getFullName());
            fields = binding.updateEditPage(fields, "ifc_converter_jar");
        }
        return fields;
    }

    /** The endpoint configuration the host saves for the calculator page with renamed add parameters. */
    static EndPointConfiguration savedCalculator(String uri) throws Exception
    {
        // The same binding lays out the page and reads the configuration back from it.
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, TestJars.CLIENT_JAR, TestJars.CONVERTER_JAR);
        // Parameters 0 and 1 of add become a and b, and a gets TextToInt;
        // EjbEndPointValidationTest later reads this back from the WSDL as "a xsd:string" and "b
        // xsd:int".
        paramName(fields, "add", 0).setValue("a");
        paramName(fields, "add", 1).setValue("b");
        converter(fields, "add", 0).setSelectedValue("com.bea.wli.sb.transports.ejb.sample.conv.TextToInt");
        // Wrapped with provider id "ejb" and the given URI by EjbActivationTest.config.
        return EjbActivationTest.config((EjbEndpointConfiguration)binding.getProviderSpecificConfiguration(fields), uri);
    }

    static List<String> fieldNames(TransportEditField[] fields)
    {
        List<String> names = new ArrayList<String>();
        for (TransportEditField field : fields)
            names.add(field.getName());
        return names;
    }

    static TransportUIFactory.TextBoxObject text(TransportEditField[] fields, String name)
    {
        // A field of another kind fails this cast with a ClassCastException.
        return (TransportUIFactory.TextBoxObject)TransportEditField.getObjectMap(fields).get(name);
    }

    static TransportUIFactory.SelectObject select(TransportEditField[] fields, String name)
    {
        return (TransportUIFactory.SelectObject)TransportEditField.getObjectMap(fields).get(name);
    }

    static List<String> optionValues(TransportUIFactory.SelectObject select)
    {
        List<String> values = new ArrayList<String>();
        for (TransportUIFactory.Option option : select.getOptions())
            values.add(option.getValue());
        return values;
    }

    /** The row of a business method in the page's method table. */
    static TransportUIFactory.ExpandableRowObject method(TransportEditField[] fields, String name)
    {
        // The business methods live in the expandable table of the "wsdl_ifc" field, one row per
        // method.
        TransportUIFactory.ExpandableTableObject table =
            (TransportUIFactory.ExpandableTableObject)TransportEditField.getObjectMap(fields).get("wsdl_ifc");
        for (TransportUIFactory.ExpandableRowObject row : table.getRows()) {
            if (row.getName().equals(name))
                return row;
        }
        // A missing row fails the test here rather than returning null to the caller.
        throw new AssertionError("No method row " + name);
    }

    static TransportUIFactory.TextBoxObject operation(TransportEditField[] fields, String method)
    {
        // The operation name box is the first field of the method's row.
        return (TransportUIFactory.TextBoxObject)method(fields, method).getFields().get(0).getObject();
    }

    /** The cells (type, name, converter) of a parameter, or of the return for index -1. */
    static TransportUIFactory.SimpleCell[] cells(TransportEditField[] fields, String method, int index)
    {
        TransportEditField[] rowFields = method(fields, method).getFields().toArray(new TransportEditField[0]);
        TransportUIFactory.SimpleTableObject table = (TransportUIFactory.SimpleTableObject)
            TransportEditField.getObjectMap(rowFields).get(index < 0 ? "wsdl_ifc_return" : "wsdl_ifc_params");
        // Math.max sends -1 to row 0 of "wsdl_ifc_return"; other indexes pick that parameter's
        // row, so cells(fields, "add", 1) reads row 1 of "wsdl_ifc_params".
        return table.getRows().get(Math.max(index, 0)).getCells();
    }

    static TransportUIFactory.TextBoxObject paramName(TransportEditField[] fields, String method, int index)
    {
        // Cell 1 is the name box; converter() reads cell 2, the select.
        return (TransportUIFactory.TextBoxObject)cells(fields, method, index)[1].getUIObject();
    }

    static TransportUIFactory.SelectObject converter(TransportEditField[] fields, String method, int index)
    {
        return (TransportUIFactory.SelectObject)cells(fields, method, index)[2].getUIObject();
    }

    static List<String> messages(TransportUIError[] errors)
    {
        List<String> messages = new ArrayList<String>();
        for (TransportUIError error : errors)
            messages.add(error.getFieldName() + ": " + error.getMessage());
        return messages;
    }

    /** The WSDL that the binding info describes. */
    static Document wsdl(SelfDescribedBindingTypeInfo info) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // getElementsByTagNameNS below matches namespace URIs, which a parser without namespace
        // awareness does not set on elements.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(info.getWsdlDescription().getWsdlSource());
    }

    /** The first element in the WSDL (schemas included) with this namespace, local name and name. */
    static Element named(Document wsdl, String ns, String localName, String name)
    {
        // The search covers the whole document in document order, so elements inside embedded
        // schemas count and the first one with a matching name wins.
        NodeList list = wsdl.getElementsByTagNameNS(ns, localName);
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element)list.item(i);
            if (element.getAttribute("name").equals(name))
                return element;
        }
        throw new AssertionError("No " + localName + " named " + name);
    }

    /** The names of the elements in the WSDL with this namespace and local name, in order. */
    static List<String> names(Document wsdl, String ns, String localName)
    {
        List<String> names = new ArrayList<String>();
        NodeList list = wsdl.getElementsByTagNameNS(ns, localName);
        for (int i = 0; i < list.getLength(); i++)
            names.add(((Element)list.item(i)).getAttribute("name"));
        return names;
    }

    /** The elements declared inside an element of the WSDL's schema: "name type", an XML Schema type as "xsd:local". */
    static List<String> declared(Element parent)
    {
        List<String> declared = new ArrayList<String>();
        NodeList list = parent.getElementsByTagNameNS(XSD, "element");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element)list.item(i);
            String type = e.getAttribute("type");
            int colon = type.indexOf(':');
            // An unprefixed type looks up the default namespace, because lookupNamespaceURI(null)
            // asks for it.
            String ns = e.lookupNamespaceURI(colon < 0 ? null : type.substring(0, colon));
            // With colon at -1, substring(0) keeps the whole type; "xsd:int" with xsd bound to XSD
            // prints "b xsd:int", and an unbound prefix prints "{null}" before the local name.
            declared.add(e.getAttribute("name") + " " + (XSD.equals(ns) ? "xsd:" : "{" + ns + "}") + type.substring(colon + 1));
        }
        return declared;
    }
}
