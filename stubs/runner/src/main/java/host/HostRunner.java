/* Host-side runner, a stand-in for the service-bus host and the servlet container under it: starts
   the transport as the host does (the listeners that WEB-INF/web.xml names; the descriptor ships
   in the transport jar) and prints the provider that the host's transport manager then holds. */
package host;

import com.bea.wli.sb.transports.ALSBTransportManager;
import com.bea.wli.sb.transports.TransportProvider;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class HostRunner
{
    public static void main(String[] args) throws Exception
    {
        startWebApp();
        TransportProvider provider = ALSBTransportManager.getInstance().getProvider("ejb");
        System.out.println("provider " + provider.getId());
        System.out.println(provider.getProviderConfiguration().xmlText());
        System.out.println("sent greet(World), the EJB replied: " + BusinessService.run("World"));
    }

    /**
     * As the servlet container deploys the web application: each listener class that the
     * descriptor names is loaded, made and told that the context is initialized. A failure to
     * register is the listener's to log (it logs through TransportLogger).
     */
    static void startWebApp() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList classNames;
        try (InputStream in = HostRunner.class.getClassLoader().getResourceAsStream("WEB-INF/web.xml")) {
            classNames = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "listener-class");
        }
        // The listener reads nothing from its context, so no method of it answers.
        ServletContext context = (ServletContext)Proxy.newProxyInstance(HostRunner.class.getClassLoader(),
            new Class[] { ServletContext.class }, (proxy, method, methodArgs) -> null);
        for (int i = 0; i < classNames.getLength(); i++) {
            Class<?> listenerClass = Class.forName(classNames.item(i).getTextContent().trim());
            ServletContextListener listener =
                (ServletContextListener)listenerClass.getDeclaredConstructor().newInstance();
            listener.contextInitialized(new ServletContextEvent(context));
        }
    }
}
