/*
 * Stand-in for the application server's SOAP engine: runs a deployed JWS for the requests that the
 * local connection sends to its address. The operation element in the SOAP 1.1 body names the JWS
 * method; its unqualified child elements, named after the method's parameters, carry the
 * arguments (simple types or XBeans). The reply is <operation>Response with one part named by
 * @WebResult (or "return"); an exception becomes a SOAP fault and the context's fault.
 */
package weblogic.wsee.local;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import weblogic.jws.Context;
import weblogic.wsee.message.soap.SoapMessageContext;

public class JwsService implements LocalService {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The XML Schema type (local name) of each simple Java type a part may have; jwsc uses it too. */
    public static final Map<Class<?>, String> XSD_TYPES = new HashMap<Class<?>, String>();
    static {
        XSD_TYPES.put(String.class, "string");
        XSD_TYPES.put(char.class, "string");
        XSD_TYPES.put(Character.class, "string");
        XSD_TYPES.put(int.class, "int");
        XSD_TYPES.put(Integer.class, "int");
        XSD_TYPES.put(long.class, "long");
        XSD_TYPES.put(Long.class, "long");
        XSD_TYPES.put(short.class, "short");
        XSD_TYPES.put(Short.class, "short");
        XSD_TYPES.put(byte.class, "byte");
        XSD_TYPES.put(Byte.class, "byte");
        XSD_TYPES.put(boolean.class, "boolean");
        XSD_TYPES.put(Boolean.class, "boolean");
        XSD_TYPES.put(float.class, "float");
        XSD_TYPES.put(Float.class, "float");
        XSD_TYPES.put(double.class, "double");
        XSD_TYPES.put(Double.class, "double");
        XSD_TYPES.put(BigDecimal.class, "decimal");
        XSD_TYPES.put(BigInteger.class, "integer");
        XSD_TYPES.put(Calendar.class, "dateTime");
        XSD_TYPES.put(Date.class, "dateTime");
        XSD_TYPES.put(byte[].class, "base64Binary");
    }

    private final Class<?> _jwsClass;

    public JwsService(Class<?> jwsClass) {
        _jwsClass = jwsClass;
    }

    /**
     * Runs the operation with the application's class loader as the thread's context loader; an
     * exception becomes a Server fault.
     */
    public void invoke(SoapMessageContext ctx) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(_jwsClass.getClassLoader());
        try {
            Element operation = firstElement(ctx.getMessage().getSOAPBody());
            Method method = findMethod(operation.getLocalName());
            Object result = method.invoke(newJws(ctx), readParts(operation, method));
            ctx.setMessage(reply(operation.getLocalName(), method, result));
        }
        catch (InvocationTargetException e) {
            fault(ctx, e.getCause());
        }
        catch (Exception e) {
            fault(ctx, e);
        }
        finally {
            thread.setContextClassLoader(previous);
        }
    }

    private Method findMethod(String operation) throws NoSuchMethodException {
        for (Method m : _jwsClass.getMethods()) {
            // Operations are matched on the Java method name alone, whereas under JSR-181 a
            // @WebMethod that sets operationName is reached by that name instead.
            if (m.getName().equals(operation) && m.isAnnotationPresent(WebMethod.class))
                return m;
        }
        throw new NoSuchMethodException("No operation " + operation + " in " + _jwsClass.getName());
    }

    private static Object[] readParts(Element operation, Method method) throws Exception {
        Parameter[] params = method.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Node part = operation.getFirstChild();
            // Parts are matched to the parameter names that reflection reports, and @WebParam is
            // not read, unlike JSR-181, where the name given in @WebParam is the part's name.
            while (!params[i].getName().equals(part.getLocalName()))
                part = part.getNextSibling();
            args[i] = fromXml((Element)part, params[i].getType());
        }
        return args;
    }

    /** A new instance of the JWS whose @Context field shows the local-invoke map of the call. */
    private Object newJws(SoapMessageContext ctx) throws Exception {
        Map<String, Object> entries = (Map<String, Object>)ctx.getProperty("weblogic.wsee.local.invoke.request");
        Object jws = _jwsClass.getDeclaredConstructor().newInstance();
        for (Field f : _jwsClass.getDeclaredFields()) {
            if (f.isAnnotationPresent(Context.class)) {
                f.setAccessible(true);
                f.set(jws, new LocalJwsContext(entries));
            }
        }
        return jws;
    }

    private SOAPMessage reply(String operation, Method method, Object result) throws Exception {
        // The use comes only from the class's own @SOAPBinding, with no default here, whereas
        // under JSR-181 a class without it gets document style with literal use.
        boolean encoded = _jwsClass.getAnnotation(SOAPBinding.class).use() == SOAPBinding.Use.ENCODED;

        SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
        // The namespace is the targetNamespace exactly as written in @WebService, so it is empty
        // when none is set, whereas JSR-181 then derives one from the class's package.
        SOAPBodyElement wrapper = message.getSOAPBody().addBodyElement(
            new QName(_jwsClass.getAnnotation(WebService.class).targetNamespace(), operation + "Response", "m"));
        wrapper.addNamespaceDeclaration("xsi", XSI);
        wrapper.addNamespaceDeclaration("xsd", XSD);
        if (encoded)
            wrapper.setEncodingStyle(SOAPConstants.URI_NS_SOAP_ENCODING);
        if (method.getReturnType() != void.class) {
            WebResult webResult = method.getAnnotation(WebResult.class);
            // A @WebResult that sets no name gives an empty part name here, whereas JSR-181 then
            // uses "return" outside document bare style.
            String name = (webResult == null) ? "return" : webResult.name();
            toXml(wrapper.addChildElement(name), method.getReturnType(), result, encoded);
        }
        message.saveChanges();
        return message;
    }

    private static void fault(SoapMessageContext ctx, Throwable t) throws Exception {
        SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
        String text = (t.getMessage() == null) ? t.toString() : t.getMessage();
        message.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server"), text);
        message.saveChanges();
        ctx.setMessage(message);
        ctx.setFault(t);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Element)n;
        }
        return null;
    }

    private static Object fromXml(Element part, Class<?> type) throws Exception {
        if ("true".equals(part.getAttributeNS(XSI, "nil")))
            return null;
        if (XmlObject.class.isAssignableFrom(type)) {
            // The part element is dropped; its content (a document's element, or a type's
            // attributes and children) becomes the bean.
            XmlOptions options = new XmlOptions().setLoadReplaceDocumentElement(null);
            Class<?> factory = Class.forName(type.getName() + "$Factory", true, type.getClassLoader());
            return factory.getMethod("parse", Node.class, XmlOptions.class).invoke(null, part, options);
        }
        String text = part.getTextContent();
        if (type == String.class)
            return text;
        if (type == char.class || type == Character.class)
            return text.charAt(0);
        text = text.trim();
        if (type == int.class || type == Integer.class)
            return Integer.valueOf(text);
        if (type == long.class || type == Long.class)
            return Long.valueOf(text);
        if (type == short.class || type == Short.class)
            return Short.valueOf(text);
        if (type == byte.class || type == Byte.class)
            return Byte.valueOf(text);
        if (type == boolean.class || type == Boolean.class)
            return "true".equals(text) || "1".equals(text);
        if (type == float.class || type == Float.class)
            return Float.valueOf(text);
        if (type == double.class || type == Double.class)
            return Double.valueOf(text);
        if (type == BigDecimal.class)
            return new BigDecimal(text);
        if (type == BigInteger.class)
            return new BigInteger(text);
        if (type == Calendar.class)
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(text).toGregorianCalendar();
        if (type == Date.class)
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(text).toGregorianCalendar().getTime();
        return Base64.getMimeDecoder().decode(text); // byte[], the last simple type
    }

    /** @param type the declared type of the value */
    private static void toXml(SOAPElement part, Class<?> type, Object value, boolean encoded) throws Exception {
        if (value == null) {
            part.setAttributeNS(XSI, "xsi:nil", "true");
            return;
        }
        if (value instanceof XmlObject) {
            XmlObject bean = (XmlObject)value;
            QName typeName = bean.schemaType().getName();
            if (encoded && typeName != null) {
                part.addNamespaceDeclaration("bt", typeName.getNamespaceURI());
                part.setAttributeNS(XSI, "xsi:type", "bt:" + typeName.getLocalPart());
            }
            // The bean's content (attributes and children) is moved into the part element.
            String xml = bean.xmlText(new XmlOptions().setSaveSyntheticDocumentElement(new QName("part")));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element content = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NamedNodeMap attributes = content.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr a = (Attr)attributes.item(i);
                part.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
            }
            for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling())
                part.appendChild(part.getOwnerDocument().importNode(n, true));
            return;
        }

        String text;
        if (value instanceof Calendar || value instanceof Date) {
            GregorianCalendar cal = new GregorianCalendar();
            if (value instanceof Calendar) {
                cal.setTimeZone(((Calendar)value).getTimeZone());
                cal.setTimeInMillis(((Calendar)value).getTimeInMillis());
            }
            else
                cal.setTime((Date)value);
            text = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal).toXMLFormat();
        }
        else if (value instanceof byte[])
            text = Base64.getEncoder().encodeToString((byte[])value);
        else
            text = String.valueOf(value);
        if (encoded)
            part.setAttributeNS(XSI, "xsi:type", "xsd:" + XSD_TYPES.get(type));
        part.addTextNode(text);
    }
}
