package com.bea.wli.sb.transports.ejb;

/**
 * Lazily cached Class objects for the generated configuration types. The unsynchronized
 * check-then-assign is harmless because Class.forName returns the same Class every time.
 */
class ClassLiterals {
    static Class endpointConfigurationClass;
    static Class securityClass;
    static Class transactionClass;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original cause
     * kept, so the call can be used in static field initializers.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }
}
