package com.bea.wli.sb.transports.ejb.sample;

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

    /** A home whose remote interface takes an XBean. */
    public interface XmlHome extends EJBHome
    {
        XmlEcho create() throws CreateException, RemoteException;
    }

    public interface XmlEcho extends EJBObject
    {
        XmlObject echo(XmlObject any) throws RemoteException;
    }
}
