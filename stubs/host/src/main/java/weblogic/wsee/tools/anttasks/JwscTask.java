/* Stand-in for the application server's jwsc Ant task: compiles a JWS source file (keeping the
   parameter names) against the application's jars and the server's own APIs (the JVM's class
   path), and writes the SOAP 1.1 WSDL of the service it declares: document-wrapped or rpc,
   literal or encoded, with parts of simple types or XBeans. For <jws file="p/Name.java"/> the
   classes go under destdir/Name and the WSDL to destdir/Name/NameService.wsdl. Compile errors and
   unsupported types are logged as "[ERROR] - ..." errors and fail the task. */
package weblogic.wsee.tools.anttasks;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import weblogic.jws.WLLocalTransport;
import weblogic.wsee.local.JwsService;

public class JwscTask extends Task
{
    /** A nested &lt;jws file="..."/&gt;: a JWS source file, relative to srcdir. */
    public static class Jws
    {
        private String _file;

        public void setFile(String file)
        {
            _file = file;
        }
    }

    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    private static final String ENCODING_STYLE = "http://schemas.xmlsoap.org/soap/encoding/";

    /** Classes of the server's APIs that a JWS and the EJB interfaces it calls compile against. */
    private static final String[] SERVER_CLASSES = {
        "javax.jws.WebService", "javax.ejb.EJBHome", "javax.xml.rpc.handler.MessageContext",
        "org.apache.xmlbeans.XmlObject", "weblogic.jws.Context"
    };

    private static final Pattern IMPORT = Pattern.compile("^\\s*import\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);

    private File _srcdir;
    private File _destdir;
    private Path _classpath;
    private Jws _jws;

    /* The WSDL being written: its document (and the builder of documents), types, schema of the
       target namespace, and the prefixes given to the namespaces of XBean types. */
    private DocumentBuilder _builder;
    private Document _doc;
    private Element _types;
    private Element _schema;
    private String _tns;
    private final Map<String, String> _prefixes = new HashMap<String, String>();

    public void setSrcdir(File srcdir)
    {
        _srcdir = srcdir;
    }

    public void setDestdir(File destdir)
    {
        _destdir = destdir;
    }

    public void setClasspathref(Reference ref)
    {
        _classpath = new Path(getProject());
        _classpath.setRefid(ref);
    }

    /** The one &lt;jws&gt; that build.xml nests. */
    public Jws createJws()
    {
        // Each call replaces the single stored jws element, so only the last nested one is built,
        // whereas the real jwsc task accepts several jws elements in one run.
        _jws = new Jws();
        return _jws;
    }

    public void execute() throws BuildException
    {
        String[] appPath = _classpath.list();
        String className = _jws._file.substring(0, _jws._file.length() - ".java".length()).replace('/', '.');
        String name = className.substring(className.lastIndexOf('.') + 1);
        File src = new File(_srcdir, _jws._file);
        File outDir = new File(_destdir, name);
        outDir.mkdirs();
        // Only the compiled classes and the WSDL are produced here; the real jwsc also generates
        // the deployment descriptors and lays the service out as a deployable module.
        try {
            compile(src, outDir, classPath(src, appPath));
            writeWsdl(className, name, outDir, getProject().getCoreLoader(), appPath);
        }
        catch (BuildException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * The application's jars, then the places the server's API classes and the classes the JWS
     * imports were loaded from, then the JVM's class path: so the compile does not depend on how
     * the JVM was launched.
     */
    private String classPath(File src, String[] appPath) throws Exception
    {
        Set<String> entries = new LinkedHashSet<String>(Arrays.asList(appPath));
        List<String> classNames = new ArrayList<String>(Arrays.asList(SERVER_CLASSES));
        Matcher imports = IMPORT.matcher(new String(Files.readAllBytes(src.toPath())));
        while (imports.find())
            classNames.add(imports.group(1));
        for (String className : classNames) {
            CodeSource source = Class.forName(className, false, getProject().getCoreLoader())
                .getProtectionDomain().getCodeSource();
            if (source != null)
                entries.add(new File(source.getLocation().toURI()).getPath());
        }
        entries.add(System.getProperty("java.class.path"));
        return String.join(File.pathSeparator, entries);
    }

    private void compile(File src, File outDir, String classPath) throws Exception
    {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        try (StandardJavaFileManager files = javac.getStandardFileManager(diagnostics, null, null)) {
            List<String> options = Arrays.asList("-parameters", "-proc:none", "-d", outDir.getPath(),
                                                 "-classpath", classPath);
            boolean compiled = javac.getTask(null, files, diagnostics, options, null,
                                             files.getJavaFileObjects(src)).call();
            for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
                if (d.getKind() == Diagnostic.Kind.ERROR)
                    log("[ERROR] - " + src.getName() + ":" + d.getLineNumber() + ": " + d.getMessage(null),
                        Project.MSG_ERR);
            }
            if (!compiled)
                throw new BuildException("Compilation of " + src.getName() + " failed");
        }
    }

    private void writeWsdl(String className, String name, File outDir, ClassLoader parent, String[] appPath)
        throws Exception
    {
        URL[] urls = new URL[appPath.length + 1];
        urls[0] = outDir.toURI().toURL();
        for (int i = 0; i < appPath.length; i++)
            urls[i + 1] = new File(appPath[i]).toURI().toURL();
        try (URLClassLoader loader = new URLClassLoader(urls, parent)) {
            buildWsdl(loader.loadClass(className), name);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(_doc), new StreamResult(new File(outDir, name + "Service.wsdl")));
    }

    private void buildWsdl(Class<?> jws, String name) throws Exception
    {
        // The JWS must carry @SOAPBinding here, since a missing one gives null; JSR 181 makes it
        // optional, defaulting to document style, literal use and wrapped parameters. Its
        // parameterStyle is never read, so document style is always written wrapped, unlike jwsc,
        // which also writes bare messages.
        SOAPBinding soapBinding = jws.getAnnotation(SOAPBinding.class);
        boolean rpc = soapBinding.style() == SOAPBinding.Style.RPC;
        boolean encoded = soapBinding.use() == SOAPBinding.Use.ENCODED;
        _tns = jws.getAnnotation(WebService.class).targetNamespace();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        _builder = factory.newDocumentBuilder();
        _doc = _builder.newDocument();
        Element definitions = _doc.createElementNS(WSDL_NS, "wsdl:definitions");
        _doc.appendChild(definitions);
        definitions.setAttribute("name", name + "Service");
        definitions.setAttribute("targetNamespace", _tns);
        declare("wsdl", WSDL_NS);
        declare("soap", SOAP_NS);
        declare("xsd", XSD_NS);
        declare("tns", _tns);
        _types = add(definitions, WSDL_NS, "types");
        _schema = add(_types, XSD_NS, "schema");
        _schema.setAttribute("targetNamespace", _tns);

        Element portType = _doc.createElementNS(WSDL_NS, "wsdl:portType");
        portType.setAttribute("name", name);
        Element binding = _doc.createElementNS(WSDL_NS, "wsdl:binding");
        binding.setAttribute("name", name + "ServiceSoapBinding");
        binding.setAttribute("type", "tns:" + name);
        Element soap = add(binding, SOAP_NS, "binding");
        soap.setAttribute("style", rpc ? "rpc" : "document");
        soap.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");

        for (Method method : operations(jws)) {
            // The operation is always named after the Java method; @WebMethod(operationName) is
            // not read, while JSR 181 lets it rename the operation.
            String operation = method.getName();
            Class<?> returnType = method.getReturnType();
            WebResult result = method.getAnnotation(WebResult.class);
            String returnName = result == null ? "return" : result.name();
            Element input = message(definitions, operation);
            Element output = message(definitions, operation + "Response");
            if (rpc) {
                // Part and child element names come from the compiled parameter names, which is
                // why compile passes -parameters; @WebParam is not read, whereas JSR 181 lets its
                // name attribute set them.
                for (Parameter param : method.getParameters())
                    part(input, param.getName(), "type", typeName(param.getType(), operation));
                if (returnType != void.class)
                    part(output, returnName, "type", typeName(returnType, operation));
            }
            else {
                Element request = wrapper(operation);
                for (Parameter param : method.getParameters())
                    request.appendChild(element(param.getName(), param.getType(), operation));
                Element response = wrapper(operation + "Response");
                if (returnType != void.class)
                    response.appendChild(element(returnName, returnType, operation));
                part(input, "parameters", "element", "tns:" + operation);
                part(output, "parameters", "element", "tns:" + operation + "Response");
            }

            Element portOperation = add(portType, WSDL_NS, "operation");
            portOperation.setAttribute("name", operation);
            add(portOperation, WSDL_NS, "input").setAttribute("message", "tns:" + operation);
            add(portOperation, WSDL_NS, "output").setAttribute("message", "tns:" + operation + "Response");

            Element bindingOperation = add(binding, WSDL_NS, "operation");
            bindingOperation.setAttribute("name", operation);
            add(bindingOperation, SOAP_NS, "operation").setAttribute("soapAction",
                method.getAnnotation(WebMethod.class).action());
            for (String direction : new String[] { "input", "output" }) {
                Element body = add(add(bindingOperation, WSDL_NS, direction), SOAP_NS, "body");
                body.setAttribute("use", encoded ? "encoded" : "literal");
                if (encoded)
                    body.setAttribute("encodingStyle", ENCODING_STYLE);
                if (rpc)
                    body.setAttribute("namespace", _tns);
            }
        }
        definitions.appendChild(portType);
        definitions.appendChild(binding);

        Element port = add(add(definitions, WSDL_NS, "service"), WSDL_NS, "port");
        ((Element)port.getParentNode()).setAttribute("name", name + "Service");
        port.setAttribute("name", name + "SoapPort");
        port.setAttribute("binding", "tns:" + binding.getAttribute("name"));
        WLLocalTransport local = jws.getAnnotation(WLLocalTransport.class);
        add(port, SOAP_NS, "address").setAttribute("location", "local:/" + local.contextPath() + "/" + local.serviceUri());
    }

    /** The public methods the JWS class declares, by name. */
    private static List<Method> operations(Class<?> jws)
    {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : jws.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !method.isSynthetic())
                methods.add(method);
        }
        methods.sort(Comparator.comparing(Method::getName));
        return methods;
    }

    private Element message(Element definitions, String name)
    {
        Element message = add(definitions, WSDL_NS, "message");
        message.setAttribute("name", name);
        return message;
    }

    private void part(Element message, String name, String kind, String value)
    {
        Element part = add(message, WSDL_NS, "part");
        part.setAttribute("name", name);
        part.setAttribute(kind, value);
    }

    /** Declares the wrapper element of a document-wrapped message; returns its sequence. */
    private Element wrapper(String name)
    {
        Element element = add(_schema, XSD_NS, "element");
        element.setAttribute("name", name);
        return add(add(element, XSD_NS, "complexType"), XSD_NS, "sequence");
    }

    /** An unqualified child of a wrapper; an XBean document is held as its document element. */
    private Element element(String name, Class<?> type, String operation) throws Exception
    {
        Element element = _doc.createElementNS(XSD_NS, "xsd:element");
        element.setAttribute("name", name);
        SchemaType schemaType = schemaType(type);
        if (schemaType != null && schemaType.isDocumentType()) {
            QName documentElement = schemaType.getDocumentElementName();
            Element ref = add(add(add(element, XSD_NS, "complexType"), XSD_NS, "sequence"), XSD_NS, "element");
            ref.setAttribute("ref", prefix(documentElement.getNamespaceURI(), schemaType) + ":"
                             + documentElement.getLocalPart());
        }
        else {
            element.setAttribute("type", typeName(type, operation));
        }
        if (!type.isPrimitive())
            element.setAttribute("nillable", "true");
        return element;
    }

    private String typeName(Class<?> type, String operation) throws Exception
    {
        String simple = JwsService.XSD_TYPES.get(type);
        if (simple != null)
            return "xsd:" + simple;
        SchemaType schemaType = schemaType(type);
        if (schemaType == null || schemaType.isDocumentType())
            throw fail("The type " + type.getName() + " of operation " + operation + " is not supported"
                       + (schemaType == null ? "" : " in the rpc style"));
        QName name = schemaType.getName();
        if (name == null)
            return "xsd:anyType";
        return prefix(name.getNamespaceURI(), schemaType) + ":" + name.getLocalPart();
    }

    private static SchemaType schemaType(Class<?> type)
    {
        return XmlObject.class.isAssignableFrom(type) ? XmlBeans.typeForClass(type) : null;
    }

    /**
     * The prefix of an XBean type's namespace. On first use the namespace is declared and imported,
     * and the schema source of the type is embedded when its type system holds it.
     */
    private String prefix(String namespace, SchemaType schemaType) throws Exception
    {
        if (XSD_NS.equals(namespace))
            return "xsd";
        if (namespace.equals(_tns))
            return "tns";
        String prefix = _prefixes.get(namespace);
        if (prefix != null)
            return prefix;
        prefix = "ns" + (_prefixes.size() + 1);
        _prefixes.put(namespace, prefix);
        declare(prefix, namespace);
        Element imported = _doc.createElementNS(XSD_NS, "xsd:import");
        imported.setAttribute("namespace", namespace);
        _schema.insertBefore(imported, _schema.getFirstChild());
        String source = schemaType.getSourceName();
        try (InputStream in = source == null ? null : schemaType.getTypeSystem().getSourceAsStream(source)) {
            if (in != null)
                _types.appendChild(_doc.importNode(_builder.parse(in).getDocumentElement(), true));
        }
        return prefix;
    }

    private void declare(String prefix, String namespace)
    {
        _doc.getDocumentElement().setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
    }

    private Element add(Element parent, String namespace, String localName)
    {
        String prefix = WSDL_NS.equals(namespace) ? "wsdl" : SOAP_NS.equals(namespace) ? "soap" : "xsd";
        Element element = _doc.createElementNS(namespace, prefix + ":" + localName);
        parent.appendChild(element);
        return element;
    }

    private BuildException fail(String message)
    {
        log("[ERROR] - " + message, Project.MSG_ERR);
        return new BuildException(message);
    }
}
