package com.bea.wli.sb.transports.ejb.sample;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** Sample EJB home of Describer. */
public interface DescriberHome extends EJBHome
{
    Describer create() throws CreateException, RemoteException;
}
