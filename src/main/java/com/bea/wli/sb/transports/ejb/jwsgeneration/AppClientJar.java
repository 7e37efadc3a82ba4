/*
 * Rewrites a client JAR held in memory to a file, copying its manifest and entries but dropping
 * every class whose name ends in _WLStub.class. XSD files found under schema/src/ are copied
 * unchanged and also queued under schemacom_bea_xml/src/. After the scan, those copies are
 * appended together with any missing directory entries. write drives the process: checkEntry
 * records which directories and schema names already exist while filtering, and addEntries relies
 * on that state, so it must run only after every entry has been read.
 */
package com.bea.wli.sb.transports.ejb.jwsgeneration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class AppClientJar
{
  private static final String BEA81_SCHEMA_SRC_DIR = "schema/src/";
  private static final String BEA_SCHEMA_DIR = "schemacom_bea_xml/";
  private static final String BEA_SCHEMA_SRC_DIR = "schemacom_bea_xml/src/";
  private byte[] _content;
  private boolean _hasBEASchemaDir;
  private boolean _hasBEASchemaSrcDir;
  private Set<String> _existingBEASchemaNames;
  private List<AppClientJarEntry> _BEASchemas;
  
  public AppClientJar(byte[] content)
  {
    this._content = content;
  }
  
  public void write(File destFile)
    throws IOException
  {
    // JarInputStream reads the manifest separately and does not return it as an entry, so it is
    // passed to the output constructor, which writes it first.
    JarInputStream jarInputStream = new JarInputStream(new ByteArrayInputStream(this._content));
    Manifest manifest = jarInputStream.getManifest();
    JarOutputStream jarOutputStream;
    if (manifest == null) {
      jarOutputStream = new JarOutputStream(new FileOutputStream(destFile));
    } else {
      jarOutputStream = new JarOutputStream(new FileOutputStream(destFile), manifest);
    }
    try
    {
      byte[] buf = new byte[4096];
      ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
      for (;;)
      {
        JarEntry entry = jarInputStream.getNextJarEntry();
        if (entry == null) {
          break;
        }
        // One buffer is reused for every entry, so it must be cleared before the next entry's
        // bytes are read.
        baos.reset();
        int n;
        while ((n = jarInputStream.read(buf, 0, buf.length)) != -1) {
          baos.write(buf, 0, n);
        }
        // The whole entry is buffered before this decision because checkEntry may keep a copy of
        // its bytes.
        if (checkEntry(entry, baos))
        {
          // Only the name and time are carried over; the output stream chooses the remaining entry
          // settings.
          JarEntry outEntry = new JarEntry(entry.getName());
          outEntry.setTime(entry.getTime());
          jarOutputStream.putNextEntry(outEntry);
          baos.writeTo(jarOutputStream);
        }
      }
      addEntries(jarOutputStream);
    }
    finally
    {
      jarInputStream.close();
      jarOutputStream.close();
    }
  }
  
  private boolean checkEntry(JarEntry entry, ByteArrayOutputStream baos)
  {
    String name = entry.getName();
    if (entry.isDirectory())
    {
      if (BEA_SCHEMA_DIR.equals(name)) {
        this._hasBEASchemaDir = true;
      } else if (BEA_SCHEMA_SRC_DIR.equals(name)) {
        this._hasBEASchemaSrcDir = true;
      }
      return true;
    }
    if (name.endsWith("_WLStub.class")) {
      return false;
    }
    if ((name.startsWith(BEA_SCHEMA_SRC_DIR)) && (name.endsWith(".xsd"))) {
      if (this._existingBEASchemaNames == null) {
        this._existingBEASchemaNames = new HashSet<>();
      }
      this._existingBEASchemaNames.add(name);
    }
    if ((name.startsWith(BEA81_SCHEMA_SRC_DIR)) && (name.endsWith(".xsd")))
    {
      // For example, schema/src/a/b.xsd becomes schemacom_bea_xml/src/a/b.xsd, with the
      // 11-character old prefix swapped for the new one.
      String newname = BEA_SCHEMA_SRC_DIR + name.substring(BEA81_SCHEMA_SRC_DIR.length());
      JarEntry newEntry = new JarEntry(newname);
      newEntry.setTime(entry.getTime());
      AppClientJarEntry appEntry = new AppClientJarEntry();
      appEntry._entry = newEntry;
      appEntry._data = baos.toByteArray();
      if (this._BEASchemas == null) {
        this._BEASchemas = new ArrayList<>();
      }
      this._BEASchemas.add(appEntry);
    }
    return true;
  }
  
  private void addEntries(JarOutputStream jarOutputStream)
    throws IOException
  {
    if (this._BEASchemas != null)
    {
      // Directory entries are added only when relocated schemas exist and the input lacked those
      // directories.
      if (!this._hasBEASchemaDir)
      {
        JarEntry entry = new JarEntry(BEA_SCHEMA_DIR);
        jarOutputStream.putNextEntry(entry);
      }
      if (!this._hasBEASchemaSrcDir)
      {
        JarEntry entry = new JarEntry(BEA_SCHEMA_SRC_DIR);
        jarOutputStream.putNextEntry(entry);
      }
      for (AppClientJarEntry entry : this._BEASchemas) {
        // A relocated schema is skipped when the input already held an entry with the same new
        // name, which keeps duplicate entry names out of the output.
        if ((this._existingBEASchemaNames == null) || 
          (!this._existingBEASchemaNames.contains(entry._entry.getName())))
        {
          jarOutputStream.putNextEntry(entry._entry);
          jarOutputStream.write(entry._data);
        }
      }
    }
  }
  
  private static class AppClientJarEntry
  {
    private JarEntry _entry;
    private byte[] _data;
  }
}
