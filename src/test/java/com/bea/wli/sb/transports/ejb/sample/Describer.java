package com.bea.wli.sb.transports.ejb.sample;

import com.bea.wli.sb.transports.EndpointConfigurationDocument;
import com.bea.wli.sb.transports.ejb.EjbParamType;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** Sample EJB remote interface with XBeans: a document parameter and a typed return. */
public interface Describer extends EJBObject
{
    EjbParamType describe(EndpointConfigurationDocument config) throws RemoteException;
}
