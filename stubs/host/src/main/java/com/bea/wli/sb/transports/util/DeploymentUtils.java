/* Stand-in for the service-bus host's DeploymentUtils, over the application server's deployer:
   deploys and undeploys applications (EARs) by name. A started application is staged (unpacked),
   loaded, and each of its JWS classes annotated @WLLocalTransport is served through the local SOAP
   transport at "local:/" + contextPath + "/" + serviceUri. Tests read the deployments from
   getDeployments. */
package com.bea.wli.sb.transports.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import weblogic.jws.WLLocalTransport;
import weblogic.wsee.local.JwsService;
import weblogic.wsee.local.LocalServices;

public class DeploymentUtils
{
    public static class Deployment
    {
        private final String _path;
        private final boolean _started;
        private Path _stagingDir;
        private URLClassLoader _loader;
        private final List<String> _addresses = new ArrayList<String>();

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
     * @param path    the application's file (an EAR)
     * @param name    the deployment name, unique on the server
     * @param targets the servers to deploy to; null for the server itself (the only one here)
     * @param start   whether the application is started (serves requests); a deployment that is
     *                not started is kept but not reachable
     * @param wait    whether the call waits for the deployment to finish (it always does here)
     */
    public static synchronized void deploy(String path, String name, String targets, boolean start, boolean wait)
        throws Exception
    {
        Deployment deployment = new Deployment(path, start);
        if (start)
            startApplication(deployment);
        DEPLOYMENTS.put(name, deployment);
    }

    /** @param targets the servers to undeploy from; null for all */
    public static synchronized void undeploy(String name, String targets)
        throws Exception
    {
        Deployment deployment = DEPLOYMENTS.remove(name);
        if (deployment.isStarted())
            stopApplication(deployment);
    }

    public static synchronized Map<String, Deployment> getDeployments()
    {
        return new LinkedHashMap<String, Deployment>(DEPLOYMENTS);
    }

    /** Stages the EAR, loads its classes and serves its local-transport JWS classes. */
    private static void startApplication(Deployment deployment)
        throws Exception
    {
        deployment._stagingDir = Files.createTempDirectory("deployment");
        unzip(new File(deployment._path), deployment._stagingDir);

        // The application's class path: APP-INF/classes, APP-INF/lib/*.jar and its JWS modules
        // (every other top-level directory but META-INF, holding the compiled JWS classes).
        Path dir = deployment._stagingDir;
        List<URL> urls = new ArrayList<URL>();
        urls.add(dir.resolve("APP-INF/classes").toUri().toURL());
        for (File jar : dir.resolve("APP-INF/lib").toFile().listFiles())
            urls.add(jar.toURI().toURL());
        List<String> jwsClassNames = new ArrayList<String>();
        File[] modules = dir.toFile().listFiles(f -> f.isDirectory()
            && !f.getName().equals("META-INF") && !f.getName().equals("APP-INF"));
        for (File module : modules) {
            urls.add(module.toURI().toURL());
            try (Stream<Path> files = Files.walk(module.toPath())) {
                files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                    String name = module.toPath().relativize(f).toString();
                    jwsClassNames.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
                });
            }
        }
        deployment._loader = new URLClassLoader(urls.toArray(new URL[0]), DeploymentUtils.class.getClassLoader());

        for (String className : jwsClassNames) {
            Class<?> jwsClass = Class.forName(className, false, deployment._loader);
            WLLocalTransport local = jwsClass.getAnnotation(WLLocalTransport.class);
            if (local == null)
                continue;
            String address = "local:/" + local.contextPath() + "/" + local.serviceUri();
            LocalServices.register(address, new JwsService(jwsClass));
            deployment._addresses.add(address);
        }
    }

    private static void stopApplication(Deployment deployment)
        throws IOException
    {
        for (String address : deployment._addresses)
            LocalServices.unregister(address);
        deployment._loader.close();
        try (Stream<Path> files = Files.walk(deployment._stagingDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    private static void unzip(File archive, Path dir)
        throws IOException
    {
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = dir.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, target);
                    }
                }
            }
        }
    }
}
