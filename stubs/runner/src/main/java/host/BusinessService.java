/* Host-side runner, continued: one business service on the runner's sample EJB, as the host runs
   it: the EJB server with the bean deployed and the JNDI provider resource that reaches it, the
   client jar uploaded, the console's edit page and forms, the saved and validated configuration,
   the activation, and one message sent through the transport. */
package host;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.resources.jndi.JndiProvider;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.services.ServiceInfo;
import com.bea.wli.sb.sources.SAAJSource;
import com.bea.wli.sb.transports.ALSBTransportManager;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.EndPointOperations;
import com.bea.wli.sb.transports.OutboundTransportMessageContext;
import com.bea.wli.sb.transports.SelfDescribedTransportProvider;
import com.bea.wli.sb.transports.ServiceTransportSender;
import com.bea.wli.sb.transports.TransportEndPoint;
import com.bea.wli.sb.transports.TransportOptions;
import com.bea.wli.sb.transports.TransportSendListener;
import com.bea.wli.sb.transports.TransportValidationContext;
import com.bea.wli.sb.transports.TransportWLSArtifactDeployer;
import com.bea.wli.sb.transports.ui.SelfDescribedTransportUIBinding;
import com.bea.wli.sb.transports.ui.TransportEditField;
import com.bea.wli.sb.transports.ui.TransportUIContext;
import com.bea.wli.sb.transports.ui.TransportUIError;
import com.bea.wli.sb.transports.ui.TransportUIFactory;
import com.bea.wli.sb.util.Refs;

import ejbserver.EjbServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import sample.Greeter;
import sample.GreeterBean;
import sample.GreeterHome;

class BusinessService
{
    static final String URI_VALUE = "ejb:sampleServer:sample/Greeter";

    /** Runs the service and returns the text of the EJB's reply to a greet of the given name. */
    static String run(String name) throws Exception
    {
        EjbServer server = new EjbServer();
        server.bindHome("sample/Greeter", GreeterHome.class, Greeter.class, GreeterBean::new);
        ResourceHelper.getJndiProviderManager().putJndiProvider(ResourceHelper.getRef("sampleServer"), new JndiProvider(server));
        Ref clientJar = Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "greeter_client");
        ResourceHelper.getArchiveManager().putArchive(clientJar, jar(GreeterHome.class, Greeter.class));
        System.setProperty("platform.home", Files.createTempDirectory("platform").toString());

        // The console: a new service's edit page, the client jar picked, both forms checked.
        SelfDescribedTransportProvider provider =
            (SelfDescribedTransportProvider)ALSBTransportManager.getInstance().getProvider("ejb");
        SelfDescribedTransportUIBinding binding = provider.getUIBinding(new TransportUIContext(Locale.ENGLISH));
        TransportEditField[] fields = binding.getEditPage(null, null);
        ((TransportUIFactory.TextBoxObject)TransportEditField.getObjectMap(fields).get("ifc_client_jar"))
            .setValue(clientJar.getFullName());
        fields = binding.updateEditPage(fields, "ifc_client_jar");
        System.out.println("edit page: " + fields.length + " fields, home "
            + ((TransportUIFactory.SelectObject)TransportEditField.getObjectMap(fields).get("ifc_home_class")).getSelectedValue());
        check(binding.validateMainForm(uriField()));
        check(binding.validateProviderSpecificForm(fields));

        // Saved, then validated as the host does before activation.
        EndPointConfiguration config = EndPointConfiguration.Factory.newInstance();
        config.setProviderId(provider.getId());
        config.addNewURI().setValue(URI_VALUE);
        config.setProviderSpecific(binding.getProviderSpecificConfiguration(fields));
        System.out.println("saved configuration: " + config.xmlText());
        Ref serviceRef = Refs.makeBusinessSvcRef(Ref.DEFAULT_PROJECT_REF, "Greeter");
        ServiceInfo info = new ServiceInfo(config);
        ALSBTransportManager.getInstance().putServiceInfo(serviceRef, info);
        TransportValidationContext validation = new TransportValidationContext(info, Locale.ENGLISH);
        provider.validateEndPointConfiguration(validation);
        if (!validation.getDiagnostics().getAll().isEmpty())
            throw new IllegalStateException("Validation: " + validation.getDiagnostics().getAll());
        QName wsdlBinding = ((SelfDescribedBindingTypeInfo)info.getBindingTypeInfo()).getWsdlDescription().getBindingName();
        System.out.println("validated: WSDL binding " + wsdlBinding);

        // Activation.
        EndPointOperations.Create create = new EndPointOperations.Create(serviceRef, config, true);
        ((TransportWLSArtifactDeployer)provider).makeWLSChangesOnCreate(null, create);
        TransportEndPoint endpoint = provider.createEndPoint(create);
        System.out.println("activated: " + endpoint.getServiceRef());

        // One message, built from the service's WSDL names: {tns}greet with the part arg0.
        SOAPMessage request = MessageFactory.newInstance().createMessage();
        request.getSOAPBody().addBodyElement(new QName(wsdlBinding.getNamespaceURI(), "greet", "g"))
            .addChildElement("arg0").addTextNode(name);
        CompletableFuture<OutboundTransportMessageContext> reply = new CompletableFuture<OutboundTransportMessageContext>();
        TransportSendListener listener = new TransportSendListener() {
            public void onReceiveResponse(OutboundTransportMessageContext context) {
                reply.complete(context);
            }

            public void onError(OutboundTransportMessageContext context, String code, String message) {
                reply.completeExceptionally(new IllegalStateException(code + ": " + message));
            }
        };
        provider.sendMessageAsync(
            new ServiceTransportSender(endpoint, endpoint.createRequestMetaData(), new SAAJSource(request), null),
            listener, new TransportOptions(new URI(URI_VALUE), TransportOptions.QoSEnum.BEST_EFFORT));
        SOAPMessage response = ((SAAJSource)reply.get(60, TimeUnit.SECONDS).getResponsePayload()).getSOAPMessage();
        return response.getSOAPBody().getTextContent();
    }

    private static void check(TransportUIError[] errors)
    {
        if (errors.length > 0)
            throw new IllegalStateException(errors[0].getFieldName() + ": " + errors[0].getMessage());
    }

    /** The console's uri field: a table with one text box per URI. */
    private static TransportEditField[] uriField()
    {
        TransportUIFactory.SimpleRowObject row = new TransportUIFactory.SimpleRowObject(new TransportUIFactory.SimpleCell[] {
            new TransportUIFactory.SimpleCell(TransportUIFactory.createTextBox(URI_VALUE)) });
        return new TransportEditField[] { TransportUIFactory.createEditField("uri", "URI", "",
            TransportUIFactory.createSimpleTableObject(new String[] { "URI" }, Collections.singletonList(row))) };
    }

    /** The client jar the user uploads: the class files of the EJB's interfaces. */
    private static byte[] jar(Class<?>... classes) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (Class<?> c : classes) {
                String entry = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(entry));
                try (InputStream in = c.getClassLoader().getResourceAsStream(entry)) {
                    in.transferTo(out);
                }
            }
        }
        return bytes.toByteArray();
    }
}
