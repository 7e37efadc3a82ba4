/* Stand-in for the service-bus host's archive manager: keeps the jars registered by ref (the
   runner or a test fills it with putArchive) and gives their bytes and class loaders over them. */
package com.bea.wli.sb.resources.archive;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.common.UserException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

public class ArchiveManager
{
    private final Map<Ref, byte[]> _archives = new HashMap<Ref, byte[]>();

    public synchronized void putArchive(Ref ref, byte[] jar)
    {
        _archives.put(ref, jar);
    }

    public synchronized ArchiveData getArchiveData(Ref ref)
        throws NotFoundException
    {
        byte[] jar = _archives.get(ref);
        if (jar == null)
            throw new NotFoundException("Archive not found: " + ref);
        return new ArchiveData(jar);
    }

    public ClassLoader getClassLoader(Ref ref)
        throws NotFoundException, UserException
    {
        return getClassLoader(new Ref[] { ref });
    }

    /**
     * A class loader over the jars in the given order, with the host's class loader as parent.
     * Each jar is written to a temporary file; one that is not a jar is a UserException.
     */
    public ClassLoader getClassLoader(Ref[] refs)
        throws NotFoundException, UserException
    {
        URL[] urls = new URL[refs.length];
        for (int i = 0; i < refs.length; i++) {
            byte[] jar = getArchiveData(refs[i]).getContents();
            try {
                File file = File.createTempFile("archive", ".jar");
                file.deleteOnExit();
                Files.write(file.toPath(), jar);
                new JarFile(file).close();
                urls[i] = file.toURI().toURL();
            }
            catch (IOException e) {
                throw new UserException(e.getMessage(), e);
            }
        }
        return new URLClassLoader(urls, ArchiveManager.class.getClassLoader());
    }
}
