/*
 * Exercises the console's UI binding for the EJB transport. It covers the new-service and
 * client-jar edit pages, refreshing the page when the home class changes, and converter options
 * offered per parameter. It also covers form validation with the model's rules, the generated
 * WSDL, URI checks, and saving then reloading a configuration. Page building and field lookup come
 * from the statically imported ConsoleFixture. The binding keeps state between calls:
 * getBindingInfo answers only after a validateProviderSpecificForm that found no errors. Tests
 * therefore build a fresh binding rather than share one.
 */
package com.bea.wli.sb.transports.ejb;

import static com.bea.wli.sb.transports.ejb.ConsoleFixture.*;
import static org.junit.Assert.*;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.ui.SelfDescribedTransportUIBinding;
import com.bea.wli.sb.transports.ui.TransportEditField;
import com.bea.wli.sb.transports.ui.TransportUIFactory;
import com.bea.wli.sb.transports.ui.TransportUIGenericInfo;
import com.bea.wli.sb.transports.ui.TransportViewField;
import com.bea.wli.sb.util.Refs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The console's jobs on the UI binding (pages, field updates, validation, saved configuration) and the model's rules. */
public class EjbUIBindingTest
{
    /**
     * Must match the converter classes in TestJars.CONVERTER_JAR and the sample remote interface
     * in the client jars.
     */
    static final String TEXT_TO_INT = "com.bea.wli.sb.transports.ejb.sample.conv.TextToInt";
    static final String INT_TO_TEXT = "com.bea.wli.sb.transports.ejb.sample.conv.IntToText";
    static final String CALC = "com.bea.wli.sb.transports.ejb.sample.Calculator";
    /**
     * Field order of a full page; the first six are the page of a home without a remote interface.
     */
    static final String[] FULL_PAGE = { "sec_account", "tx_support", "ifc_client_jar", "ifc_converter_jar",
        "ifc_home_class", "ifc_object_class", "wsdl_tns", "wsdl_style", "wsdl_encoding", "wsdl_ifc" };
    /** A new service's page, and the page of a client jar that cannot be read. */
    static final List<String> NEW_PAGE =
        Arrays.asList("sec_account", "tx_support", "ifc_client_jar", "ifc_home_class", "ifc_object_class");

    @Test
    public void genericInfoAndNewServicePage() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportUIGenericInfo info = binding.getGenericInfo();
        // The format the host shows for this transport's URIs.
        assertEquals("ejb:<provider>:jndi_name", info.getUriFormat());

        // A null configuration gives the page for a new service.
        TransportEditField[] fields = binding.getEditPage(null, null);
        assertEquals(NEW_PAGE, fieldNames(fields));
        // Transaction support starts checked.
        assertTrue(((TransportUIFactory.CheckBoxObject)TransportEditField.getObjectMap(fields).get("tx_support")).isChecked());
    }

    @Test
    public void clientJarListsHomesRemoteInterfaceAndMethods() throws Exception
    {
        // TWO_HOMES_JAR offers two homes; the first is selected, and its remote interface fills
        // ifc_object_class.
        TransportEditField[] fields = page(binding(), TWO_HOMES_JAR, null);
        assertEquals(Arrays.asList(FULL_PAGE), fieldNames(fields));
        assertEquals(Arrays.asList(CALC + "Home", "com.bea.wli.sb.transports.ejb.sample.ConsoleSamples$BrokenHome"),
                     optionValues(select(fields, "ifc_home_class")));
        assertEquals(CALC + "Home", select(fields, "ifc_home_class").getSelectedValue());
        assertEquals(CALC, text(fields, "ifc_object_class").getValue());

        List<String> rows = new ArrayList<String>();
        for (String m : new String[] { "add", "divide", "greet" }) {
            assertTrue(method(fields, m).isSelected());
            // Each row is operation(paramType paramName) returnType returnName converterOptions,
            // with index -1 addressing the return; without a converter jar there are no converter
            // options, hence 0.
            rows.add(operation(fields, m).getValue() + "(" + cells(fields, m, 0)[0].getText() + " "
                     + paramName(fields, m, 0).getValue() + ") " + cells(fields, m, -1)[0].getText() + " "
                     + paramName(fields, m, -1).getValue() + " " + converter(fields, m, 0).getOptions().length);
        }
        assertEquals(Arrays.asList("add(int arg0) int return 0", "divide(int arg0) int return 0",
                                   "greet(String arg0) String return 0"), rows);
    }

    @Test
    public void homeWithoutRemoteInterfaceOrMissingJarGivesTheShorterPage() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, TWO_HOMES_JAR, null);
        // Selecting the home without a remote interface and refreshing with the changed field's
        // name drops the four wsdl_ fields.
        select(fields, "ifc_home_class").setSelectedValue("com.bea.wli.sb.transports.ejb.sample.ConsoleSamples$BrokenHome");
        fields = binding.updateEditPage(fields, "ifc_home_class");
        assertEquals(Arrays.asList(FULL_PAGE).subList(0, 6), fieldNames(fields));

        select(fields, "ifc_home_class").setSelectedValue(CALC + "Home");
        // Selecting a valid home again restores the full page.
        fields = binding.updateEditPage(fields, "ifc_home_class");
        assertEquals(Arrays.asList(FULL_PAGE), fieldNames(fields));

        // An archive that cannot be read gives the same short page as a new service.
        fields = page(binding, Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "missing"), null);
        assertEquals(NEW_PAGE, fieldNames(fields));
    }

    @Test
    public void converterJarOffersItsConvertersPerParameterAndReturn() throws Exception
    {
        TransportEditField[] fields = page(binding(), TestJars.CLIENT_JAR, TestJars.CONVERTER_JAR);
        // Those that give an int parameter from text, those that give the int return as text.
        assertEquals(Arrays.asList("", TEXT_TO_INT), optionValues(converter(fields, "add", 1)));
        assertEquals(Arrays.asList("", INT_TO_TEXT), optionValues(converter(fields, "add", -1)));
    }

    @Test
    public void validFormGivesBindingInfoFromTheGeneratedWsdl() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, TestJars.CLIENT_JAR, TestJars.CONVERTER_JAR);
        text(fields, "wsdl_tns").setValue("urn:calc");
        paramName(fields, "add", 0).setValue("a");
        paramName(fields, "add", 1).setValue("b");
        converter(fields, "add", 0).setSelectedValue(TEXT_TO_INT);
        converter(fields, "add", -1).setSelectedValue(INT_TO_TEXT);
        paramName(fields, "add", -1).setValue("sum");
        operation(fields, "greet").setValue("hello");
        // Deselecting divide excludes it from the generated WSDL.
        method(fields, "divide").setSelected(false);

        // An empty array means the form is valid; only then does getBindingInfo have a model to
        // answer from.
        assertEquals(0, binding.validateProviderSpecificForm(fields).length);
        SelfDescribedBindingTypeInfo info = binding.getBindingInfo();
        assertEquals(new QName("urn:calc", "JwsServiceSoapBinding"), info.getWsdlDescription().getBindingName());
        Document wsdl = wsdl(info);
        // The generated WSDL has no service element.
        assertEquals(0, wsdl.getElementsByTagNameNS(WSDL, "service").getLength());
        // With TextToInt on a, the part is declared as xsd:string, while b keeps xsd:int; sum
        // becomes xsd:string through IntToText.
        assertEquals(Arrays.asList("a xsd:string", "b xsd:int"), declared(named(wsdl, XSD, "element", "add")));
        assertEquals(Arrays.asList("sum xsd:string"), declared(named(wsdl, XSD, "element", "addResponse")));
        // divide is excluded: the port type and the binding have add and hello
        assertEquals(Arrays.asList("add", "hello", "add", "hello"), names(wsdl, WSDL, "operation"));
        // Document style with literal use, as the page starts out.
        assertEquals("document literal", soapStyleAndUse(wsdl));

        // The other style and encoding reach the generated WSDL as well.
        select(fields, "wsdl_style").setSelectedValue("rpc");
        select(fields, "wsdl_encoding").setSelectedValue("encoded");
        assertEquals(0, binding.validateProviderSpecificForm(fields).length);
        assertEquals("rpc encoded", soapStyleAndUse(wsdl(binding.getBindingInfo())));
    }

    /** The SOAP binding's style and the use of its first body. */
    private static String soapStyleAndUse(Document wsdl)
    {
        // Reads the first soap:binding and the first soap:body only.
        return ((Element)wsdl.getElementsByTagNameNS(SOAP, "binding").item(0)).getAttribute("style") + " "
            + ((Element)wsdl.getElementsByTagNameNS(SOAP, "body").item(0)).getAttribute("use");
    }

    @Test
    public void modelRulesReachTheForm() throws Exception
    {
        assertEquals(Arrays.asList("wsdl_tns: " + EjbText.ERROR_WSDL_INVALID_TNS.get()),
                     errors(TestJars.CLIENT_JAR, f -> text(f, "wsdl_tns").setValue("http://bad name/")));
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_INVALID_OPERATION, "1add"),
                                   ifcError(EjbText.ERROR_WSDL_DUPLICATE_OPERATION, "divide")),
                     errors(TestJars.CLIENT_JAR, f -> {
                         // "1add" starts with a digit, and renaming greet to "divide" duplicates
                         // divide's operation name.
                         operation(f, "add").setValue("1add");
                         operation(f, "greet").setValue("divide");
                     }));
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_INVALID_ARG, "a b"),
                                   ifcError(EjbText.ERROR_WSDL_DUPLICATE_ARG, "x")),
                     errors(TestJars.CLIENT_JAR, f -> {
                         // "a b" is not a valid name; giving both divide parameters "x" is a
                         // duplicate within one operation.
                         paramName(f, "add", 0).setValue("a b");
                         paramName(f, "divide", 0).setValue("x");
                         paramName(f, "divide", 1).setValue("x");
                     }));
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_NO_OPERATION)),
                     errors(TestJars.CLIENT_JAR, f -> {
                         // Deselecting every method leaves no operation.
                         for (String m : new String[] { "add", "divide", "greet" })
                             method(f, m).setSelected(false);
                     }));
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_RPC_WITH_XBEAN)),
                     errors(XML_JAR, f -> select(f, "wsdl_style").setSelectedValue("rpc")));
    }

    /** The form's errors for the page of a client jar after the user's changes; the form then gives no binding info. */
    private static List<String> errors(Ref clientJar, Consumer<TransportEditField[]> change) throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, clientJar, null);
        change.accept(fields);
        // Each message is "field: text", the form that ifcError builds for the wsdl_ifc field.
        List<String> errors = messages(binding.validateProviderSpecificForm(fields));
        try {
            // After a failed validation the binding has no model, so getBindingInfo throws with
            // ERROR_WSDL_NO_MODEL.
            binding.getBindingInfo();
            fail("binding info despite errors " + errors);
        } catch (TransportException e) {
            assertEquals(EjbText.ERROR_WSDL_NO_MODEL.get(), e.getMessage());
        }
        return errors;
    }

    private static String ifcError(EjbText text, Object... args)
    {
        return "wsdl_ifc: " + text.get(null, args);
    }

    @Test
    public void buildErrorsOfTheWsdlGenerationReachTheForm() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, TestJars.CLIENT_JAR, null);
        // A valid XML name but a Java keyword: the generated JWS does not compile.
        paramName(fields, "greet", 0).setValue("class");
        List<String> errors = messages(binding.validateProviderSpecificForm(fields));
        assertEquals(1, errors.size());
        // Formatting the message with an empty argument gives its fixed prefix; the compiler's
        // lines for Jws.java follow it.
        assertTrue(errors.get(0), errors.get(0).startsWith("wsdl_ifc: " + EjbText.ERROR_GENERATE_WSDL.get(null, "")));
        assertTrue(errors.get(0), errors.get(0).contains("\n- Jws.java:"));
    }

    @Test
    public void validateMainFormChecksTheUris() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        // A named provider and an empty provider segment are both valid.
        assertEquals(0, binding.validateMainForm(uris("ejb:calcjndi:ejb/Calculator", "ejb::ejb/Calculator")).length);
        // One error per URI, in input order: blank, not an ejb URI, missing provider segment,
        // empty JNDI name.
        assertEquals(Arrays.asList("uri: " + EjbText.ERROR_URI_EMPTY.get(), "uri: " + EjbText.ERROR_URI_INV_FORMAT.get(),
                                   "uri: " + EjbText.ERROR_URI_INV_FORMAT.get(), "uri: " + EjbText.ERROR_URI_EMPTY_JNDI.get()),
                     messages(binding.validateMainForm(uris(" ", "http://host/x", "ejb:ejb/Calculator", "ejb:calcjndi:"))));
        // A form without the uri field reports that there are no URIs.
        assertEquals(Arrays.asList("uri: " + EjbText.ERROR_URI_NONE.get()),
                     messages(binding.validateMainForm(new TransportEditField[0])));
    }

    /** The host's uri field: a table with one text box per URI. */
    private static TransportEditField[] uris(String... values)
    {
        // One row with a single text cell per value, inside the table field named "uri".
        List<TransportUIFactory.SimpleRowObject> rows = new ArrayList<TransportUIFactory.SimpleRowObject>();
        for (String value : values)
            rows.add(new TransportUIFactory.SimpleRowObject(new TransportUIFactory.SimpleCell[] {
                new TransportUIFactory.SimpleCell(TransportUIFactory.createTextBox(value)) }));
        return new TransportEditField[] { TransportUIFactory.createEditField("uri", "URI", "",
            TransportUIFactory.createSimpleTableObject(new String[] { "URI" }, rows)) };
    }

    @Test
    public void savedConfigurationViewPageAndStoredEditPage() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, TestJars.CLIENT_JAR, TestJars.CONVERTER_JAR);
        // The padded account name appears trimmed on the view page.
        text(fields, "sec_account").setValue(" default/calcAccount ");
        ((TransportUIFactory.CheckBoxObject)TransportEditField.getObjectMap(fields).get("tx_support")).setChecked(false);
        paramName(fields, "add", 0).setValue("a");
        converter(fields, "add", 0).setSelectedValue(TEXT_TO_INT);
        operation(fields, "greet").setValue("hello");
        method(fields, "divide").setSelected(false);

        // Builds the typed configuration from the page's current fields.
        EjbEndpointConfiguration saved = (EjbEndpointConfiguration)binding.getProviderSpecificConfiguration(fields);
        List<String> methods = new ArrayList<String>();
        for (EjbMethodType m : saved.getService().getEjbObject().getMethodArray())
            methods.add(m.getSignature() + " " + m.getOperation() + " " + m.getExclude() + " "
                        + m.getParamArray(0).getName() + " " + m.getParamArray(0).getConverter());
        // Signatures include the return type and the throws clause; the deselected divide is kept
        // but marked excluded, and greet carries its renamed operation.
        assertEquals(Arrays.asList("int add(int,int) add false a " + TEXT_TO_INT,
            "int divide(int,int) throws com.bea.wli.sb.transports.ejb.sample.CalcException divide true arg0 null",
            "java.lang.String greet(java.lang.String) hello false arg0 null"), methods);

        EndPointConfiguration config = EndPointConfiguration.Factory.newInstance();
        config.setProviderId("ejb");
        config.setProviderSpecific(saved);
        List<String> view = new ArrayList<String>();
        for (TransportViewField field : binding.getViewPage(config))
            view.add(field.getLabel() + "=" + field.getValue());
        assertEquals(Arrays.asList("Service Account=default/calcAccount", "Supports Transaction=No",
            "Client Jar=default/calculator", "Converter Jar=default/converters", "Home Interface=" + CALC + "Home",
            "Remote Interface=" + CALC, "Target Namespace=http://www.openuri.org/", "Binding=Document Wrapped / Literal"), view);

        // A fresh binding rebuilds the edit page from the saved configuration alone and restores
        // names, converters, operations and exclusions.
        fields = binding().getEditPage(config, null);
        assertEquals(Arrays.asList(FULL_PAGE), fieldNames(fields));
        assertEquals("a", paramName(fields, "add", 0).getValue());
        assertEquals(TEXT_TO_INT, converter(fields, "add", 0).getSelectedValue());
        assertEquals("hello", operation(fields, "greet").getValue());
        assertFalse(method(fields, "divide").isSelected());
    }
}
