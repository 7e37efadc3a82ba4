package com.bea.wli.sb.transports.ejb.sample;

import com.bea.wli.sb.transports.EndpointConfigurationDocument;
import com.bea.wli.sb.transports.URIType;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

import org.apache.xmlbeans.XmlObject;

/** More EJB interfaces for the console tests' client jars. */
public final class ConsoleSamples
{
    private ConsoleSamples()
    {
    }

    /** A home whose create() gives no remote interface. */
    public interface BrokenHome extends EJBHome
    {
        Object create() throws CreateException, RemoteException;
    }

    /** A home whose remote interface takes and returns XBeans. */
    public interface XmlHome extends EJBHome
    {
        XmlEcho create() throws CreateException, RemoteException;
    }

    public interface XmlEcho extends EJBObject
    {
        URIType echo(EndpointConfigurationDocument config, XmlObject any) throws RemoteException;
    }
}
