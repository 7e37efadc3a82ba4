package com.bea.wli.sb.transports.ejb;

import com.bea.wli.sb.transports.TransportLogger;
import com.bea.wli.sb.transports.TransportManager;
import com.bea.wli.sb.transports.TransportManagerHelper;
import com.bea.wli.sb.transports.TransportProvider;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The application listener obtains the transport manager 
 * and uses it to register the EJB transport provider.  
 *
 */
public class EjbAppListener implements ServletContextListener
{
	/**
	 *  Registers the provider with the transport manager.
	 */
	public void contextInitialized (ServletContextEvent sce)
	{
		// Registration failures are logged and swallowed, so the web application still deploys,
		// but without the EJB transport.
		try {
			TransportProvider provider = new EjbTransportProvider();
			TransportManager man = TransportManagerHelper.getTransportManager();
			man.registerProvider(provider, null);
		} catch (Exception e) {
			TransportLogger.exception("EjbAppListener.contextInitialized", e);
		}
	}
	
	// Empty method used to implement 'ServletContextListener' interface.
	public void contextDestroyed (ServletContextEvent sce)
	{
	}
}
