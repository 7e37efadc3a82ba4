/* Stand-in for the service-bus host's TransportWLSArtifactDeployer: a provider that changes the
   application server's domain (deployments) along with its endpoints. */
package com.bea.wli.sb.transports;

import weblogic.management.configuration.DomainMBean;

public interface TransportWLSArtifactDeployer
{
    void makeWLSChangesOnCreate(DomainMBean editableDomain, EndPointOperations.Create context)
        throws TransportException;

    void makeWLSChangesOnUpdate(DomainMBean editableDomain, EndPointOperations.Update context)
        throws TransportException;

    void makeWLSChangesOnDelete(DomainMBean editableDomain, EndPointOperations.Delete context)
        throws TransportException;

    void makeWLSChangesOnSuspend(DomainMBean editableDomain, EndPointOperations.Suspend context)
        throws TransportException;

    void makeWLSChangesOnResume(DomainMBean editableDomain, EndPointOperations.Resume context)
        throws TransportException;

    void sessionActivationSucceeded(EndPointOperations.CommonOperation context);

    void sessionActivationFailed(EndPointOperations.CommonOperation context);
}
