/*
 * Builds one schema type system when this class initializes and publishes it through a public
 * static field. The implementation class is found by reflection with the holder's class loader,
 * then constructed with the holder class as its only argument. Checked failures are rethrown as
 * unchecked exceptions.
 */
package schemaorg_apache_xmlbeans.system.sE2026C214316FBC8EFC54355EE2BEC5B;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder
{
    /**
     * Private, so the class is never instantiated and is used only through its static field.
     */
    private TypeSystemHolder() { }

    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    private static final SchemaTypeSystem loadTypeSystem()
    {
        SchemaTypeSystem result = null;
        try
        {
            // Loads the precompiled type system through the
            // SchemaTypeSystemImpl(Class holderClass) constructor, found by reflection.

            // Resolved on first use: typeSystem is initialized before these fields.
            if (holderClass == null)
                holderClass = classForName("schemaorg_apache_xmlbeans.system.sE2026C214316FBC8EFC54355EE2BEC5B.TypeSystemHolder");
            if (classClass == null)
                classClass = classForName("java.lang.Class");
    
            // Using the holder's class loader looks up the implementation where this holder was
            // loaded.
            result = (SchemaTypeSystem) Class.forName(
                "org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl",
                true,
                holderClass.getClassLoader())
                .getConstructor(new Class[] { classClass })
                .newInstance(new Object[] { holderClass });
            
            return result;
        }
        catch (ClassNotFoundException e) 
        {
            // A missing implementation class gets its own message, separate from constructor
            // failures.
            throw new RuntimeException(
                "Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", 
                e);
        } 
        catch (Exception e) 
        {
            throw new RuntimeException(
                "Could not instantiate SchemaTypeSystemImpl (" + e.toString() + "): is the version of xbean.jar correct?", 
                e);
        }
    }

    static Class holderClass;
    
    static Class classClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked lookup failure as an Error, keeping the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
