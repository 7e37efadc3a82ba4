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
    private final Map<Ref, File> _files = new HashMap<Ref, File>();

    public synchronized void putArchive(Ref ref, byte[] jar)
    {
        _archives.put(ref, jar);
        _files.remove(ref);
    }

    public synchronized void removeArchive(Ref ref)
    {
        _archives.remove(ref);
        _files.remove(ref);
    }

    public synchronized ArchiveData getArchiveData(Ref ref)
        throws NotFoundException
    {
        return new ArchiveData(getBytes(ref));
    }

    public ClassLoader getClassLoader(Ref ref)
        throws NotFoundException, UserException
    {
        return getClassLoader(new Ref[] { ref });
    }

    /**
     * A class loader over the jars in the given order, with the host's class loader as parent.
     */
    public synchronized ClassLoader getClassLoader(Ref[] refs)
        throws NotFoundException, UserException
    {
        URL[] urls = new URL[refs.length];
        for (int i = 0; i < refs.length; i++) {
            urls[i] = toUrl(refs[i]);
        }
        return new URLClassLoader(urls, ArchiveManager.class.getClassLoader());
    }

    private byte[] getBytes(Ref ref)
        throws NotFoundException
    {
        byte[] jar = _archives.get(ref);
        if (jar == null)
            throw new NotFoundException("Archive not found: " + ref);
        return jar;
    }

    /** The jar is written to a temporary file once, and checked to be a jar. */
    private URL toUrl(Ref ref)
        throws NotFoundException, UserException
    {
        byte[] jar = getBytes(ref);
        File file = _files.get(ref);
        try {
            if (file == null) {
                file = File.createTempFile("archive", ".jar");
                file.deleteOnExit();
                Files.write(file.toPath(), jar);
                new JarFile(file).close();
                _files.put(ref, file);
            }
            return file.toURI().toURL();
        }
        catch (IOException e) {
            throw new UserException("Not a valid jar: " + ref.getFullName() + ": " + e.getMessage(), e);
        }
    }
}
