/*
 * Deploys and undeploys a generated application for each EJB transport endpoint. On create it
 * generates an application file from the first URI's JNDI name and the EJB configuration, then
 * deploys it under a name built from the service ref and the configuration id. Delete undeploys by
 * the same name, which is why it takes the old configuration. Update deletes with the old
 * configuration and then creates with the new one.
 */
package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.EndPointOperations;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportManagerHelper;
import com.bea.wli.sb.transports.ejb.jwsgeneration.AppGenerator;
import com.bea.wli.sb.transports.util.DeploymentUtils;

import java.io.File;

import weblogic.management.configuration.DomainMBean;

public class EjbTransportWLSArtifactDeployer 
{    
    public void makeWLSChangesOnCreate(DomainMBean domainMBean,
        EndPointOperations.Create context) throws TransportException {

        // Checked only when assertions are enabled; these changes are meant to run on the admin
        // server.
        assert TransportManagerHelper.isAdmin();

        EndPointConfiguration endPointConfiguration = context.getEndPointConfiguration();
        Ref serviceRef = context.getRef();
        boolean isEnabled = context.isEnabled();

        EjbEndpointConfiguration ejbepc = EjbConstants.getConfig(endPointConfiguration);

        AppGenerator generator = new AppGenerator();

        // Only the first URI's JNDI name goes into the generated application.
        String jndiName = EjbConstants.getJndiName(endPointConfiguration.getURIArray(0));
        File destinationFile = generator.generate(jndiName, ejbepc, serviceRef);

        String deploymentName = getDeploymentName(serviceRef, ejbepc.getId());

        try {
            // The deployment starts enabled or not according to the create context; any deployment
            // failure is wrapped in a TransportException.
            DeploymentUtils.deploy(
                destinationFile.getAbsolutePath(),
                deploymentName,
                null,
                isEnabled,
                true);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public void makeWLSChangesOnUpdate(DomainMBean editableDomain,
        EndPointOperations.Update context, EjbEndpointConfiguration oldEndpointConfiguration)
        throws TransportException {

        assert TransportManagerHelper.isAdmin();

        // The old deployment is removed before the new one is created, since an unchanged
        // configuration id yields the same deployment name.
        makeWLSChangesOnDelete(editableDomain,
                               EndPointOperations.getDeleteFromUpdate(context),
                               oldEndpointConfiguration);
        makeWLSChangesOnCreate(editableDomain,
                               EndPointOperations.getCreateFromUpdate(context));
    }

    public void makeWLSChangesOnSuspend(DomainMBean editableDomain,
        EndPointOperations.Suspend context) throws TransportException {
    }

    public void makeWLSChangesOnResume(DomainMBean editableDomain,
        EndPointOperations.Resume context) throws TransportException {
    }

    public void makeWLSChangesOnDelete(DomainMBean domainMBean,
        EndPointOperations.Delete context, EjbEndpointConfiguration endpoint)
        throws TransportException {

        Ref serviceRef = context.getRef();
        // The id must come from the configuration the deployment was created with, or the computed
        // name will not match.
        String deploymentName = getDeploymentName(serviceRef, endpoint.getId());
        try {
            DeploymentUtils.undeploy(deploymentName, null);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public void sessionActivationSucceeded(EndPointOperations.CommonOperation context) {
    }

    public void sessionActivationFailed(EndPointOperations.CommonOperation context) {
    }

    private static String getDeploymentName(Ref serviceRef, String hash) {
        // Deployment names combine a fixed prefix with EjbConstants.encodeName of the service ref
        // and configuration id.
        return "ALSB EJB - " + EjbConstants.encodeName(serviceRef, hash);
    }
}
