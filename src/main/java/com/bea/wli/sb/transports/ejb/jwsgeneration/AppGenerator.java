/*
 * Builds a fresh temporary working directory per call, holding the EJB client jar, an optional
 * converter jar, generated JWS source and three bundled classpath resources. It then configures an
 * Ant Project over the copied build.xml and runs one target in it. generateWsdl runs
 * "generate_wsdl" and returns the WSDL found under the build.dir.ear property. generate runs
 * "build" and returns the EAR it asked Ant to write under build/dist. Error-priority Ant messages
 * are collected by ErrorListener and folded into the TransportException message; with debug
 * enabled, the full Ant log goes to build_log.txt in the working directory and its path is added
 * to failure messages. prepareProject must run before any target is executed, and the
 * platform.home system property must be set.
 */
package com.bea.wli.sb.transports.ejb.jwsgeneration;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.ejb.EjbConstants;
import com.bea.wli.sb.transports.ejb.EjbEndpointConfiguration;
import com.bea.wli.sb.transports.ejb.EjbText;
import com.bea.wli.sb.transports.ejb.model.EjbClassloader;
import com.bea.wli.sb.transports.ejb.model.EjbObjectModel;
import com.bea.wli.sb.transports.logger.WliSbTransportsDebug;
import com.bea.wli.sb.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.input.DefaultInputHandler;

import sun.security.action.GetPropertyAction;

/**
 * This class is used to generate the WLS application (containing JWS) to access
 * the remote EJB.
 * 
 * The generated application will be used:
 * - environment preparation for the JWS compilation during generation of the JWS wsdl
 * - environment preparation for the JWS compilation during run-time invocation
 */
public class AppGenerator extends WliSbTransportsDebug {

	/**
	 * Absolute resource paths, resolved against the classpath root by getResourceAsStream;
	 * copyToTmpDir copies each one into the working directory under a plain file name.
	 */
	private static final String ANT_BUILD_FILE = "/com/bea/wli/sb/transports/ejb/jwsgeneration/build.xml";
	private static final String WEB_APP_FILE = "/com/bea/wli/sb/transports/ejb/jwsgeneration/weblogic-application.xml";
	private static final String JWS_SERVICE_FILE = "/com/bea/wli/sb/transports/ejb/jwsgeneration/BaseJwsService.class";
	/**
	 * Passed to Ant as jws.src.filename and also used to locate the WSDL, e.g. "Jws" gives
	 * Jws/JwsService.wsdl.
	 */
	private static final String JWS_CLASSNAME = "Jws";
	private static final String PACKAGE_NAME = "com.bea.wli.sb.transports.ejb";
	/**
	 * Slash form of the package, e.g. com/bea/wli/sb/transports/ejb, used both as the source
	 * subdirectory and as the jws.package.name Ant property.
	 */
	private static final String PACKAGE_PATH = PACKAGE_NAME.replace('.', '/');
	/**
	 * Written by DebugLogger into the working directory and named in failure messages only when
	 * debug is enabled.
	 */
	private static final String BUILD_LOG_NAME = "build_log.txt";

	/**
	 * Prepare the generation process of the EAR file for the given service.
	 * 
	 * @param tmpDirFile
	 * @param jndiName
	 * @param ejbObjectModel
	 * @param serviceRef
	 * @param earFile
	 * @return
	 * @throws IOException
	 * @throws TransportException
	 */
	public Project prepareProject(final File tmpDirFile, String jndiName, EjbObjectModel ejbObjectModel,
								  Ref serviceRef, File earFile)
	throws IOException, TransportException {

		// The canonical path is the base for the JWS source path, the copied resources and the
		// workingdir Ant property.
		String tmpDir = tmpDirFile.getCanonicalPath();

		// Generate the client jar and write it inside a temp directory
		final File clientJarFile = new File(tmpDirFile, "client_jar.jar");
		// Stays null when the class loader has no converter jar, which also leaves the
		// ejb.conv.jar property unset for the build.
		File convJarFile = null;
		EjbClassloader ejbClassloader = ejbObjectModel.getClassLoader();
		byte[] clientJar = ejbClassloader.getClientJar();
		writeClientJarFile(clientJar, clientJarFile);
		// Generate the converter jar and write it inside a temp directory
		byte[] convJar = ejbClassloader.getConvJar();
		if (convJar != null) {
			convJarFile = new File(tmpDirFile, "converter_jar.jar");
			writeClientJarFile(convJar, convJarFile);
		}

		// Generate the JWS class and write it inside a temp directory
		String jws  = new JwsGenerator().generateJWS(serviceRef, PACKAGE_NAME, JWS_CLASSNAME, ejbObjectModel);
		// For example, <tmpDir>/src/jws/com/bea/wli/sb/transports/ejb/Jws.java.
		File   file = new File(tmpDir + "/src/jws/" + PACKAGE_PATH, JWS_CLASSNAME + ".java");
		debugIfEnabled("Prepare Project: JWS file location, " + file.getAbsolutePath());
		// The package directories must exist before FileOutputStream opens the file, or
		// writeToFile fails with FileNotFoundException.
		file.getParentFile().mkdirs();
		// getBytes() encodes the source with the platform default charset.
		writeToFile(jws.getBytes(), file);

		// Write ant build and others files inside the temp directory
		copyToTmpDir(ANT_BUILD_FILE, tmpDir, "build.xml");
		copyToTmpDir(WEB_APP_FILE, tmpDir, "weblogic-application.xml");
		copyToTmpDir(JWS_SERVICE_FILE, tmpDir, "BaseJwsService.class");

		Project project = new Project(); 
		// Ant resolves its core classes and tasks through this loader, so the build sees the same
		// classes as the calling thread.
		project.setCoreLoader(Thread.currentThread().getContextClassLoader());

		// Make sure Ant will never prompt interactively
        project.setInputHandler(new DefaultInputHandler()); 

		// init loads Ant's default task and type definitions, and must come before the build file
		// is configured.
		project.init();
		if (isDebugEnabled()) {
			// The debug logger opens build_log.txt immediately, so a failure to create it aborts
			// preparation with an IOException.
			project.addBuildListener(new DebugLogger(tmpDirFile));
		}

		// Set ant properties
		String platformHome = System.getProperty("platform.home");
		// This check runs after all files are written, so a missing property still leaves the
		// working directory populated; callers turn the IOException into a TransportException.
		if (platformHome == null) {
			debugIfEnabled("Prepare Project: platform.home property is null");
			throw new IOException("Make sure the platform.home property is set correctly");
		}
		// User properties take precedence over properties of the same name defined inside the
		// build file.
		project.setUserProperty("weblogic.home", platformHome);

		String clientJarPath = clientJarFile.getAbsolutePath();
		project.setUserProperty("ejb.client.jar", clientJarPath );
		if (convJarFile != null) {
			String convJarPath = convJarFile.getAbsolutePath();
			project.setUserProperty("ejb.conv.jar", convJarPath );
		}

		project.setUserProperty("jws.src.filename", JWS_CLASSNAME );
		project.setUserProperty("jws.package.name", PACKAGE_PATH  );

		project.setUserProperty("workingdir", tmpDir  );

		// generateWsdl passes null here, so ear.file is set only when an EAR is being built.
		if (earFile != null) {
			project.setUserProperty("ear.file", earFile.getAbsolutePath());
		}

		File buildFile = new File(tmpDir, "build.xml");
		// Set before parsing so the build file can refer to its own location.
		project.setUserProperty("ant.file", buildFile.getAbsolutePath());
		ProjectHelper.configureProject(project, buildFile);

		return project;
	}

	/**
	 * Generate the wsdl for the jws built for the given service.
	 * @param jndiName
	 * @param ejbConfig
	 * @param serviceRef
	 * @return
	 * @throws TransportException
	 */
	public File generateWsdl(String jndiName, EjbEndpointConfiguration ejbConfig, Ref serviceRef)
	throws TransportException {

		EjbObjectModel ejbObjectModel = EjbConstants.getEjbObjectModel(ejbConfig, true, null);
		return generateWsdl(jndiName, ejbObjectModel, serviceRef, null);
	}

	/**
	 * Generate the wsdl for the jws built for the given service
	 * @param jndiName
	 * @param ejbObjectModel
	 * @param serviceRef
	 * @param locale
	 * @return
	 * @throws TransportException
	 */
	public File generateWsdl(String jndiName, EjbObjectModel ejbObjectModel, Ref serviceRef, Locale locale)
	throws TransportException {

		// Prepare generator and generator settings
		String tmpDir = createTempDir();
		// Each call gets its own directory because createTempDir appends System.nanoTime().
		final File tmpDirFile = new File(tmpDir);
		tmpDirFile.mkdirs();
		Project project = null;
		try {
			project = prepareProject(tmpDirFile, jndiName, ejbObjectModel, serviceRef, null);
		} catch (IOException ex) {
			String message = EjbText.ERROR_GENERATE_WSDL.get(locale, ex.getMessage());
			throw new TransportException(message, ex);
		}

		// Added after prepareProject, so it records only messages from the target run below.
		ErrorListener errorListener = new ErrorListener();
		project.addBuildListener(errorListener);

		// Generate the WSDL
		try {
			project.executeTarget("generate_wsdl");
			// Signals build end to every listener; DebugLogger closes build_log.txt here, which is
			// why the failure path fires it too.
			project.fireBuildFinished(null);
		}
		catch (Throwable t) {
			project.fireBuildFinished(t);
			// handleException returns the exception rather than throwing it, so the throw keeps
			// the compiler satisfied that project is set afterwards.
			throw handleException(t, errorListener, true, tmpDirFile, locale);
		}

        // Retrieve wsdl in the build directory
		String workingdir = project.getProperty("build.dir.ear");
		String jwsName    = project.getProperty("jws.src.filename");
        
        File wsdlFile = new File(workingdir + "/" +  jwsName + "/" + jwsName + "Service.wsdl");
		// A target that completes without producing the WSDL is still reported as a failure, with
		// an empty detail text.
		if (!wsdlFile.exists()) {
			String message = EjbText.ERROR_GENERATE_WSDL.get(locale, "");
			if (isDebugEnabled()) {
				message += '\n';
				message += EjbText.ERROR_GENERATE_DEBUG.get(locale, tmpDirFile.getAbsolutePath() + "/" + BUILD_LOG_NAME);
			}
			throw new TransportException(message);
		}
		return wsdlFile;
	}

	/**
	 * Generate the EAR file built for the given service.
	 * @param jndiName
	 * @param ejbConfig
	 * @param serviceRef
	 * @return
	 * @throws TransportException
	 */
	public File generate(String jndiName, EjbEndpointConfiguration ejbConfig, Ref serviceRef)
	throws TransportException {

		// Prepare generator and generator settings
		Project project = null;
		File earFile = null;

		String tmpDir = createTempDir();
		final File tmpDirFile = new File(tmpDir);
		tmpDirFile.mkdirs();

		try {
			// For example, <tmpDir>/build/dist/<encoded service name>.ear; this path is passed to
			// Ant as ear.file and checked after the build.
			String destination = getEarFileName(tmpDirFile, serviceRef);
			earFile = new File(destination);
			earFile = earFile.getCanonicalFile();

			EjbObjectModel ejbObjectModel = EjbConstants.getEjbObjectModel(ejbConfig, true, null);
			project = prepareProject(tmpDirFile, jndiName, ejbObjectModel, serviceRef, earFile);
		}
		catch (IOException ex) {
			// Unlike generateWsdl, this message uses toString and no locale.
			String message = EjbText.ERROR_GENERATE_EJB_BIZ_SERV.toString(ex.getMessage());
			throw new TransportException(message, ex);
		}

		ErrorListener errorListener = new ErrorListener();
		project.addBuildListener(errorListener);

		// Generate the Ear file
		try {
			project.executeTarget("build");
			project.fireBuildFinished(null);
		}
		catch (Throwable t) {
			project.fireBuildFinished(t);
			throw handleException(t, errorListener, false, tmpDirFile, null);
		}

		// Validate the generated EAR
		if (!earFile.exists()) {
			String message = EjbText.ERROR_GENERATE_EJB_BIZ_SERV.toString("");
			if (isDebugEnabled()) {
				message += '\n';
				message += EjbText.ERROR_GENERATE_DEBUG.toString(tmpDirFile.getAbsolutePath() + "/" + BUILD_LOG_NAME);
			}
			throw new TransportException(message);
		}
		return earFile;
	}

	/**
	 * Builds the failure message from the unwrapped cause, then one "- " line per collected Ant
	 * error, then the log location in debug mode; for errors ["a", "b"] the result is "<text>\n-
	 * a\n- b".
	 */
	private TransportException handleException(Throwable t, ErrorListener errorListener, boolean isWsdl, File buildDir, Locale locale) {

		StringBuilder message = new StringBuilder();
		// Unwrap the nested exception, if the build exception carries one
		if (t instanceof BuildException && ((BuildException)t).getException() != null) {
			t = ((BuildException)t).getException();
		}

		EjbText text = isWsdl ? EjbText.ERROR_GENERATE_WSDL : EjbText.ERROR_GENERATE_EJB_BIZ_SERV;
		message.append(text.get(locale, t.getMessage()));

		List<String> errors = errorListener.getErrors();
		if (errors.size() > 0) {
			for (String error : errors) {
				message.append('\n');
				message.append("- ").append(error);
			}
		}

		if (isDebugEnabled()) {
			message.append('\n');
			message.append(EjbText.ERROR_GENERATE_DEBUG.get(locale, buildDir.getAbsolutePath() + "/" + BUILD_LOG_NAME));
		}
		return new TransportException(message.toString(), t);
	}

	/**
	 * Reads java.io.tmpdir inside doPrivileged so a security manager on the caller's stack does
	 * not block it; the directory is only named here, and callers create it with mkdirs.
	 */
	private static String createTempDir() {
		GetPropertyAction propertyAction = new GetPropertyAction("java.io.tmpdir");
		String tmpdir = AccessController.doPrivileged(propertyAction);
		return tmpdir+"/alsbejbtransport/"+System.nanoTime();
	}

	private String getEarFileName(File rootDir, Ref serviceRef) throws IOException{
		String dir = rootDir.getCanonicalPath();
		return dir + "/build/dist/" + EjbConstants.encodeName(serviceRef, null) + ".ear";
	}

	/**
	 * Creates or overwrites the file; the stream is closed in finally even when write fails.
	 */
	private void writeToFile(byte[] bytes, File file) throws IOException {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
		}
		finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Reads a whole classpath resource into memory, closing the stream when it was opened.
	 */
	private byte[] getRessourceAsBytes(String name) throws IOException {

		InputStream is = null;
		try {
			is = AppGenerator.class.getResourceAsStream(name);
			return IOUtils.getBytes(is, true);
		}
		finally {
			if (is != null) {
				is.close();
			}
		}
	}

	private void copyToTmpDir(String srcFile, String tmpDir, String destinationFile) throws IOException {

		byte[] bytes = getRessourceAsBytes(srcFile);
		File   file  = new File(tmpDir, destinationFile);
		writeToFile(bytes, file);
	}

	/**
	 * Serves both the client jar and the converter jar; AppClientJar does the actual writing.
	 */
	private void writeClientJarFile(byte[] clientJar, File destFile) throws IOException {

		AppClientJar jar = new AppClientJar(clientJar);
		jar.write(destFile);
	}

	/**
	 * Only messageLogged does any work; the other callbacks are required by BuildListener and
	 * ignore their events.
	 */
	private static class ErrorListener implements BuildListener {

		private static final String ERROR_MARKER = "[ERROR] - ";
		/**
		 * Created lazily on the first error, so it is null until one is logged.
		 */
		public List<String> _errors;

		@Override
		public void messageLogged(BuildEvent event) {

			if (event.getPriority() != Project.MSG_ERR) {
				return;
			}

			String msg = event.getMessage();

			// Drops everything up to and including the marker, e.g. "[javac] [ERROR] - cannot find
			// symbol" becomes "cannot find symbol"; blank results are dropped after trimming.
			int index = msg.indexOf(ERROR_MARKER);
			if (index != -1) {
				msg = msg.substring(index + ERROR_MARKER.length());
			}
			msg = msg.trim();
			if (msg.length() == 0) {
				return;
			}

			if (_errors == null) {
				_errors = new ArrayList<String>();
			}
			_errors.add(msg);
		}

		public List<String> getErrors() {
			// Returns an empty list when nothing was recorded, so callers can iterate without a
			// null check.
			return _errors==null? Collections.<String>emptyList() : _errors;
		}

		@Override
		public void buildStarted(BuildEvent event) {
		}

		@Override
		public void buildFinished(BuildEvent event) {
		}

		@Override
		public void targetStarted(BuildEvent event) {  
		}

		@Override
		public void targetFinished(BuildEvent event) {
		}

		@Override
		public void taskStarted(BuildEvent event) {
		}

		@Override
		public void taskFinished(BuildEvent event) {
		}
	}

	/**
	 * Logs every priority down to MSG_DEBUG, sending normal and error output to the same
	 * build_log.txt stream.
	 */
	private static class DebugLogger extends DefaultLogger {

		public DebugLogger(File buildDir) throws IOException {
			setMessageOutputLevel(Project.MSG_DEBUG);
			// PrintStream(File) creates or truncates the file and throws FileNotFoundException,
			// which reaches callers of prepareProject as an IOException.
			PrintStream stream = new PrintStream(new File(buildDir, BUILD_LOG_NAME));
			setOutputPrintStream(stream);
			setErrorPrintStream(stream);
		}

		// The build's end closes build_log.txt.
		@Override
		public void buildFinished(BuildEvent event) {
			// The parent writes the final build result first, so that line still reaches the file
			// before the stream is closed.
			super.buildFinished(event);
			out.close();
		}
	}
}
