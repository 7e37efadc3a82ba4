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

import javax.xml.namespace.QName;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The console's jobs on the UI binding: pages, field updates, validation, saved configuration. */
public class EjbUIBindingTest
{
    static final String TEXT_TO_INT = "com.bea.wli.sb.transports.ejb.sample.conv.TextToInt";
    static final String INT_TO_TEXT = "com.bea.wli.sb.transports.ejb.sample.conv.IntToText";
    static final String CALC = "com.bea.wli.sb.transports.ejb.sample.Calculator";
    static final String[] FULL_PAGE = { "sec_account", "tx_support", "ifc_client_jar", "ifc_converter_jar",
        "ifc_home_class", "ifc_object_class", "wsdl_tns", "wsdl_style", "wsdl_encoding", "wsdl_ifc" };

    @Test
    public void genericInfoAndNewServicePage() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportUIGenericInfo info = binding.getGenericInfo();
        assertEquals("ejb:<provider>:jndi_name", info.getUriFormat());
        assertEquals("ejb:", info.getUriAutofill());
        assertFalse(info.isSupportWSIcompliance());

        TransportEditField[] fields = binding.getEditPage(null, null);
        assertEquals(Arrays.asList("sec_account", "tx_support", "ifc_client_jar", "ifc_home_class", "ifc_object_class"),
                     fieldNames(fields));
        assertTrue(((TransportUIFactory.CheckBoxObject)TransportEditField.getObjectMap(fields).get("tx_support")).isChecked());
        assertEquals("", text(fields, "ifc_client_jar").getValue());
        assertEquals(0, select(fields, "ifc_home_class").getOptions().length);
    }

    @Test
    public void clientJarListsHomesRemoteInterfaceAndMethods() throws Exception
    {
        TransportEditField[] fields = page(binding(), TWO_HOMES_JAR, null);
        assertEquals(Arrays.asList(FULL_PAGE), fieldNames(fields));
        assertEquals(Arrays.asList(CALC + "Home", "com.bea.wli.sb.transports.ejb.sample.ConsoleSamples$BrokenHome"),
                     optionValues(select(fields, "ifc_home_class")));
        assertEquals(CALC + "Home", select(fields, "ifc_home_class").getSelectedValue());
        assertEquals(CALC, text(fields, "ifc_object_class").getValue());
        assertEquals("http://www.openuri.org/", text(fields, "wsdl_tns").getValue());
        assertEquals("doc_wrap", select(fields, "wsdl_style").getSelectedValue());
        assertEquals("literal", select(fields, "wsdl_encoding").getSelectedValue());

        List<String> rows = new ArrayList<String>();
        for (String m : new String[] { "add", "divide", "greet" }) {
            assertTrue(method(fields, m).isSelected());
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
        select(fields, "ifc_home_class").setSelectedValue("com.bea.wli.sb.transports.ejb.sample.ConsoleSamples$BrokenHome");
        fields = binding.updateEditPage(fields, "ifc_home_class");
        assertEquals(Arrays.asList(FULL_PAGE).subList(0, 6), fieldNames(fields));
        assertEquals("", text(fields, "ifc_object_class").getValue());

        select(fields, "ifc_home_class").setSelectedValue(CALC + "Home");
        fields = binding.updateEditPage(fields, "ifc_home_class");
        assertEquals(Arrays.asList(FULL_PAGE), fieldNames(fields));
        assertEquals(CALC, text(fields, "ifc_object_class").getValue());

        fields = page(binding, Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "missing"), null);
        assertEquals(Arrays.asList("sec_account", "tx_support", "ifc_client_jar", "ifc_home_class", "ifc_object_class"),
                     fieldNames(fields));
        assertEquals("default/missing", text(fields, "ifc_client_jar").getValue());
    }

    @Test
    public void converterJarOffersItsConvertersPerParameterAndReturn() throws Exception
    {
        TransportEditField[] fields = page(binding(), TestJars.CLIENT_JAR, TestJars.CONVERTER_JAR);
        assertEquals(TestJars.CONVERTER_JAR.getFullName(), text(fields, "ifc_converter_jar").getValue());
        assertEquals(Arrays.asList("", TEXT_TO_INT), optionValues(converter(fields, "add", 1)));
        assertEquals(Arrays.asList("", INT_TO_TEXT), optionValues(converter(fields, "add", -1)));
        assertEquals(Arrays.asList("", INT_TO_TEXT), optionValues(converter(fields, "greet", 0)));
        assertEquals(Arrays.asList("", TEXT_TO_INT), optionValues(converter(fields, "greet", -1)));
        assertNull(converter(fields, "add", 0).getSelectedValue());
    }

    @Test
    public void validFormGivesBindingInfoFromTheGeneratedWsdl() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, TestJars.CLIENT_JAR, TestJars.CONVERTER_JAR);
        try {
            binding.getBindingInfo();
            fail("binding info before validation");
        } catch (TransportException e) {
            assertEquals(EjbText.ERROR_WSDL_NO_MODEL.get(), e.getMessage());
        }
        text(fields, "wsdl_tns").setValue("urn:calc");
        paramName(fields, "add", 0).setValue("a");
        paramName(fields, "add", 1).setValue("b");
        converter(fields, "add", 0).setSelectedValue(TEXT_TO_INT);
        converter(fields, "add", -1).setSelectedValue(INT_TO_TEXT);
        paramName(fields, "add", -1).setValue("sum");
        operation(fields, "greet").setValue("hello");
        method(fields, "divide").setSelected(false);

        assertEquals(0, binding.validateProviderSpecificForm(fields).length);
        SelfDescribedBindingTypeInfo info = binding.getBindingInfo();
        assertEquals(new QName("urn:calc", "JwsServiceSoapBinding"), info.getWsdlDescription().getBindingName());
        Document wsdl = wsdl(info);
        assertEquals(0, wsdl.getElementsByTagNameNS(WSDL, "service").getLength());
        assertEquals(Arrays.asList("a xsd:string", "b xsd:int"), declared(named(wsdl, XSD, "element", "add")));
        assertEquals(Arrays.asList("sum xsd:string"), declared(named(wsdl, XSD, "element", "addResponse")));
        assertEquals(Arrays.asList("arg0 xsd:string"), declared(named(wsdl, XSD, "element", "hello")));
        assertEquals(Arrays.asList("parameters {urn:calc}helloResponse"), declared(named(wsdl, WSDL, "message", "helloResponse")));
        // divide is excluded: the port type and the binding have add and hello
        assertEquals(Arrays.asList("add", "hello", "add", "hello"), names(wsdl, WSDL, "operation"));
        Element soapBinding = (Element)wsdl.getElementsByTagNameNS(SOAP, "binding").item(0);
        assertEquals("document", soapBinding.getAttribute("style"));
        assertEquals("literal", ((Element)wsdl.getElementsByTagNameNS(SOAP, "body").item(0)).getAttribute("use"));
    }

    @Test
    public void rpcEncodedAndXBeanWsdls() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, TestJars.CLIENT_JAR, null);
        select(fields, "wsdl_style").setSelectedValue("rpc");
        select(fields, "wsdl_encoding").setSelectedValue("encoded");
        assertEquals(0, binding.validateProviderSpecificForm(fields).length);
        Document wsdl = wsdl(binding.getBindingInfo());
        assertEquals(Arrays.asList("arg0 xsd:int", "arg1 xsd:int"), declared(named(wsdl, WSDL, "message", "divide")));
        assertEquals(Arrays.asList("return xsd:string"), declared(named(wsdl, WSDL, "message", "greetResponse")));
        assertEquals("rpc", ((Element)wsdl.getElementsByTagNameNS(SOAP, "binding").item(0)).getAttribute("style"));
        Element body = (Element)wsdl.getElementsByTagNameNS(SOAP, "body").item(0);
        assertEquals("encoded", body.getAttribute("use"));
        assertEquals("http://schemas.xmlsoap.org/soap/encoding/", body.getAttribute("encodingStyle"));
        assertEquals("http://www.openuri.org/", body.getAttribute("namespace"));

        fields = page(binding, XML_JAR, null);
        assertEquals(0, binding.validateProviderSpecificForm(fields).length);
        wsdl = wsdl(binding.getBindingInfo());
        String host = "{http://www.bea.com/wli/sb/transports}";
        assertEquals(Arrays.asList("arg0", "ref " + host + "endpoint-configuration", "arg1 xsd:anyType"),
                     declared(named(wsdl, XSD, "element", "echo")));
        assertEquals(Arrays.asList("return " + host + "URIType"), declared(named(wsdl, XSD, "element", "echoResponse")));
        // the schema of the XBeans' types is embedded
        named(wsdl, XSD, "complexType", "URIType");
        named(wsdl, XSD, "element", "endpoint-configuration");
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
        assertTrue(errors.get(0), errors.get(0).startsWith("wsdl_ifc: " + EjbText.ERROR_GENERATE_WSDL.get(null, "")));
        assertTrue(errors.get(0), errors.get(0).contains("\n- Jws.java:"));
    }

    @Test
    public void validateMainFormChecksTheUris() throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        assertEquals(0, binding.validateMainForm(uris("ejb:calcjndi:ejb/Calculator", "ejb::ejb/Calculator")).length);
        assertEquals(Arrays.asList("uri: " + EjbText.ERROR_URI_EMPTY.get(), "uri: " + EjbText.ERROR_URI_INV_FORMAT.get(),
                                   "uri: " + EjbText.ERROR_URI_INV_FORMAT.get(), "uri: " + EjbText.ERROR_URI_EMPTY_JNDI.get()),
                     messages(binding.validateMainForm(uris(" ", "http://host/x", "ejb:ejb/Calculator", "ejb:calcjndi:"))));
        assertEquals(Arrays.asList("uri: " + EjbText.ERROR_URI_NONE.get()),
                     messages(binding.validateMainForm(new TransportEditField[0])));
    }

    /** The host's uri field: a table with one text box per URI. */
    private static TransportEditField[] uris(String... values)
    {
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
        text(fields, "sec_account").setValue(" default/calcAccount ");
        ((TransportUIFactory.CheckBoxObject)TransportEditField.getObjectMap(fields).get("tx_support")).setChecked(false);
        paramName(fields, "add", 0).setValue("a");
        converter(fields, "add", 0).setSelectedValue(TEXT_TO_INT);
        operation(fields, "greet").setValue("hello");
        method(fields, "divide").setSelected(false);

        EjbEndpointConfiguration saved = (EjbEndpointConfiguration)binding.getProviderSpecificConfiguration(fields);
        assertEquals("default/calcAccount", saved.getSecurity().getServiceAccount().getRef());
        assertFalse(saved.getTransaction().getSupports());
        EjbServiceType service = saved.getService();
        assertEquals(TestJars.CLIENT_JAR.getFullName(), service.getClientJar().getRef());
        assertEquals(TestJars.CONVERTER_JAR.getFullName(), service.getConverterJar().getRef());
        assertEquals(CALC + "Home", service.getEjbHome().getClassname());
        assertEquals(CALC, service.getEjbObject().getClassname());
        List<String> methods = new ArrayList<String>();
        for (EjbMethodType m : service.getEjbObject().getMethodArray())
            methods.add(m.getSignature() + " " + m.getOperation() + " " + m.getExclude() + " "
                        + m.getParamArray(0).getName() + " " + m.getParamArray(0).getConverter());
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

        fields = binding().getEditPage(config, null);
        assertEquals(Arrays.asList(FULL_PAGE), fieldNames(fields));
        assertEquals("default/calcAccount", text(fields, "sec_account").getValue());
        assertEquals("a", paramName(fields, "add", 0).getValue());
        assertEquals(TEXT_TO_INT, converter(fields, "add", 0).getSelectedValue());
        assertEquals("hello", operation(fields, "greet").getValue());
        assertFalse(method(fields, "divide").isSelected());
    }
}
