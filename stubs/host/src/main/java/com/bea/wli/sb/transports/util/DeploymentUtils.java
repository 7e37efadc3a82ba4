/* Stand-in for the service-bus host's DeploymentUtils: deploys and undeploys applications on the
   application server. Here it keeps the deployments by name (the application's file and whether
   it was started); the runner reads them from getDeployments. */
package com.bea.wli.sb.transports.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeploymentUtils
{
    public static class Deployment
    {
        private final String _path;
        private final boolean _started;

        Deployment(String path, boolean started)
        {
            _path = path;
            _started = started;
        }

        public String getPath()
        {
            return _path;
        }

        public boolean isStarted()
        {
            return _started;
        }
    }

    private static final Map<String, Deployment> DEPLOYMENTS = new LinkedHashMap<String, Deployment>();

    /**
     * @param path    the application's file
     * @param name    the deployment name, unique on the server
     * @param targets the servers to deploy to; null for the server itself (the only one here)
     * @param start   whether the application is started
     * @param wait    whether the call waits for the deployment to finish (it always does here)
     */
    public static synchronized void deploy(String path, String name, String targets, boolean start, boolean wait)
        throws Exception
    {
        if (DEPLOYMENTS.containsKey(name))
            throw new IllegalStateException("Already deployed: " + name);
        DEPLOYMENTS.put(name, new Deployment(path, start));
    }

    /** @param targets the servers to undeploy from; null for all */
    public static synchronized void undeploy(String name, String targets)
        throws Exception
    {
        if (DEPLOYMENTS.remove(name) == null)
            throw new IllegalStateException("Not deployed: " + name);
    }

    public static synchronized Map<String, Deployment> getDeployments()
    {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Deployment>(DEPLOYMENTS));
    }
}
