/*
 * Loads classes listed in an in-memory EJB client jar, and optionally a separate converter jar,
 * and sorts them into EJB home interfaces and type converters. Each constructor stores the jar
 * bytes, lists class entries with readJar, and loads each name through loadClass, quietly skipping
 * any that fail. Converters are registered in two maps keyed by objectified type:
 * _returnConverters by convert's argument type, which is the EJB value they accept, and
 * _paramConverters by convert's result type, which is the EJB value they produce. JwsGenerator
 * uses a converter's convert method to pick the exposed web type.
 */
package com.bea.wli.sb.transports.ejb.model;

import com.bea.wli.sb.transports.ejb.EjbConstants;
import com.bea.wli.sb.transports.ejb.ITypeConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

public class EjbClassloader extends ClassLoader {

  /**
   * Raw jar bytes kept only to be handed back through the getters; _convJar stays null with the
   * one-jar constructor.
   */
  private byte[] _clientJar;
  private byte[] _convJar;

  /**
   * Filled by loadClasses; getEjbHomeClasses returns this list itself, not a copy.
   */
  private List<Class> _ejbHomes;
  private Map<Class, List<Class>> _paramConverters;
  private Map<Class, List<Class>> _returnConverters;

  /**
   * With one jar, converters can come only from the client jar.
   */
  public EjbClassloader(byte[] bytes, ClassLoader parent) throws IOException {

    super(parent);

    // Now build our classloader

    _clientJar = bytes;

    List<String> classnames = readJar(bytes);
    loadClasses(classnames);
  }

  /**
   * Client classes are loaded first because loadClasses resets all lists and maps; converter-jar
   * classes are added afterwards.
   */
  public EjbClassloader(byte[] clientJar, byte[] convJar, ClassLoader parent)
      throws IOException {

    super(parent);

    // Now build our classloader

    _clientJar = clientJar;
    _convJar = convJar;

    List<String> clientClassnames = readJar(clientJar);
    List<String> convClassnames = readJar(convJar);

    loadClasses(clientClassnames);
    addConverterClasses(clientClassnames, convClassnames);
  }

  public byte[] getClientJar() {
    return (_clientJar);
  }

  public byte[] getConvJar() {
    return (_convJar);
  }

  public List<Class> getEjbHomeClasses() {
    return (_ejbHomes);
  }

  /**
   * Takes the return type of the no-argument create method. It returns null if that type is not an
   * EJBObject interface, or if the lookup throws, for example when there is no such method.
   */
  public Class getEjbObjectClass(Class homeClass) {
    try {
      Method m = homeClass.getMethod("create");
      Class clazz = m.getReturnType();
      return (isEJBObject(clazz) ? clazz : null);
    } catch (Throwable t) {
      return (null);
    }
  }

  /**
   * Gives a list of candidate converters for the objectified type, or null when none is
   * registered. asParam chooses the map keyed by convert's result (parameters) or by its argument
   * (return values).
   */
  public List<Class> getTypeConverters(Class type, boolean asParam) {
    type = EjbConstants.objectify(type);
    if (asParam) {
      return (_paramConverters.get(type));
    } else {
      return (_returnConverters.get(type));
    }
  }

  public static boolean isEJBHome(Class clazz) {
    if (!clazz.isInterface()) {
      return (false);
    }
    return (EJBHome.class.isAssignableFrom(clazz));
  }

  public static boolean isEJBObject(Class clazz) {
    if (!clazz.isInterface()) {
      return (false);
    }
    return (EJBObject.class.isAssignableFrom(clazz));
  }

  /**
   * A converter must implement ITypeConverter, be a public concrete class, and have a convert
   * method that getTypeConversionMethod accepts.
   */
  public static boolean isTypeConverter(Class clazz) {
    if (!ITypeConverter.class.isAssignableFrom(clazz)) {
      return (false);
    }
    int modifiers = clazz.getModifiers();
    if (Modifier.isInterface(modifiers) || Modifier.isAbstract(modifiers)
        || !Modifier.isPublic(modifiers)) {
      return (false);
    }
    Method method = getTypeConversionMethod(clazz);
    if (method == null) {
      return (false);
    }
    return (true);
  }

  /**
   * Returns the first public static convert method with exactly one parameter and a non-void
   * return. getMethods also includes inherited public methods and has no fixed order, so which one
   * is found is not defined when several match.
   */
  public static Method getTypeConversionMethod(Class clazz) {
    for (Method m : clazz.getMethods()) {
      if (!"convert".equals(m.getName())) {
        continue;
      }
      if (m.getReturnType() == void.class) {
        continue;
      }
      if (m.getParameterTypes().length != 1) {
        continue;
      }
      int modifiers = m.getModifiers();
      if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
        continue;
      }
      return (m);
    }
    return (null);
  }

  /**
   * Starts from empty collections, so calling it replaces everything registered earlier.
   */
  private void loadClasses(List<String> classnames) {

    // Reset our known classes

    _ejbHomes = new ArrayList<Class>();
    _paramConverters = new HashMap<Class, List<Class>>();
    _returnConverters = new HashMap<Class, List<Class>>();

    // Now that we have our various classes, start loading type information

    for (String name : classnames) {

      try {
        Class clazz = loadClass(name);

        if (isEJBHome(clazz)) {

          _ejbHomes.add(clazz);

        } else if (isTypeConverter(clazz)) {

          Method m = getTypeConversionMethod(clazz);

          // A converter with convert(X) returning Y is stored under X as a return converter,
          // meaning it turns an EJB result X into Y. It is stored under Y as a parameter
          // converter, meaning it produces the EJB argument Y.
          addConversionClass(_returnConverters, EjbConstants
              .objectify(m.getParameterTypes()[0]), clazz);
          addConversionClass(_paramConverters, EjbConstants
              .objectify(m.getReturnType()), clazz);
        }
      } catch (Throwable t) {

        // Continue on to the next class if this one cannot be
        // loaded
      }
    }
  }

  private void addConverterClasses(List<String> clientClassnames,
      List<String> convClassnames) {

    // Okay - now run through all of the classes in the converter jar
    // (the list we got in the parameter list)

    for (String name : convClassnames) {

      try {
        Class clazz = loadClass(name);

        // Names also present in the client jar were already registered by loadClasses and are
        // skipped so they are not listed twice.
        if (isTypeConverter(clazz) && !clientClassnames.contains(name)) {

          Method m = getTypeConversionMethod(clazz);

          addConversionClass(_returnConverters, EjbConstants
              .objectify(m.getParameterTypes()[0]), clazz);
          addConversionClass(_paramConverters, EjbConstants
              .objectify(m.getReturnType()), clazz);
        }
      } catch (Throwable t) {

        // Continue on to the next class if this one cannot be
        // loaded
      }
    }
  }

  /**
   * Appends to the list for key, creating it on first use; duplicates are not filtered.
   */
  private void addConversionClass(Map<Class, List<Class>> map, Class key,
      Class converter) {
    List<Class> list = map.get(key);
    if (list == null) {
      list = new ArrayList<Class>();
      map.put(key, list);
    }

    list.add(converter);
  }

  /**
   * Returns binary class names for every non-directory .class entry outside WEB-INF, APP-INF and
   * META-INF, in jar order.
   */
  private List<String> readJar(byte[] bytes) throws IOException {

    List<String> classnames = new ArrayList<String>();

    // Find which classes are included in this jar so that we can
    // build up the classloader

    JarInputStream jarInputStream = new JarInputStream(new ByteArrayInputStream(
        bytes));

    for (;;) {
      JarEntry entry = jarInputStream.getNextJarEntry();
      if (entry == null) {
        break;
      }

      // Skip anything that isn't a class

      String name = entry.getName();
      if (entry.isDirectory() || !name.endsWith(".class")) {
        continue;
      }

      // Skip classes under WEB-INF, APP-INF and META-INF

      String prefix = name.substring(0, Math.min(8, name.length()))
          .toUpperCase();
      if (prefix.startsWith("WEB-INF") || prefix.startsWith("APP-INF")
          || prefix.startsWith("META-INF")) {
        continue;
      }

      // Removes the 6-character ".class" suffix and turns path separators into dots, so
      // "com/x/Foo$Bar.class" becomes "com.x.Foo$Bar".
      name = name.substring(0, name.length() - 6).replace('/', '.');
      classnames.add(name);
    }

    jarInputStream.close();
    return (classnames);
  }
}
