package com.bea.wli.sb.transports.ejb;

/**
 * Marks a type converter in a converter (or client) jar. The interface has no methods: a
 * converter is a public, concrete class that implements it and declares one public static,
 * non-void method named <code>convert</code> taking a single argument, for example
 * <pre>
 *   public class DateConverter implements ITypeConverter {
 *       public static String convert(java.util.Date date) { ... }
 *   }
 * </pre>
 * Such a converter offers two conversions: for a return value of the argument's type (the EJB
 * result is converted into the returned type), and for a parameter of the returned type (the
 * service's argument, of the argument's type, is converted into it).
 */
public interface ITypeConverter
{
}
