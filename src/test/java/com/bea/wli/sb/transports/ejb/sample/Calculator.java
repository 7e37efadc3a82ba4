package com.bea.wli.sb.transports.ejb.sample;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** Sample EJB remote interface for the tests' client jar. */
public interface Calculator extends EJBObject
{
    int add(int a, int b) throws RemoteException;

    String greet(String name) throws RemoteException;

    /** Throws CalcException (a business exception) when b is 0. */
    int divide(int a, int b) throws CalcException, RemoteException;
}
