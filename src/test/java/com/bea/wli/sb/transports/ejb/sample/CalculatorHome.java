package com.bea.wli.sb.transports.ejb.sample;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** Sample EJB home for the tests' client jar. */
public interface CalculatorHome extends EJBHome
{
    Calculator create() throws CreateException, RemoteException;
}
