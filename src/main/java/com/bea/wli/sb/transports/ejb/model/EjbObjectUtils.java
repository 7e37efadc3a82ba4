/*
 * Static helpers for the EJB object model that build a method's text signature, leaving
 * RemoteException out of the throws clause, and check XML names and namespace URIs.
 */
package com.bea.wli.sb.transports.ejb.model;

import com.bea.wli.sb.transports.ejb.EjbConstants;

import java.lang.reflect.Method;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.impl.common.XMLChar;

/**
 * Utility class 
 */
public class EjbObjectUtils extends EjbConstants {
	
	/**
	 * Returns the list of exceptions declared in the throw clause of
	 * this method without the <code>RemoteException</code>.
	 */
	public static List<Class> getDeclaredExceptions(Method method) {
	    Class[] exceptions = method.getExceptionTypes();
	    // The zero- and one-exception cases return immutable lists, so callers must not modify the
	    // result.
	    switch (exceptions.length) {
		    case 0: 
		        return Collections.<Class>emptyList();
		        
		    case 1:
		        if (RemoteException.class == exceptions[0])
		            return Collections.<Class>emptyList();
		        return Collections.<Class>singletonList(exceptions[0]);
		        
		    default:
		        List<Class> result = new ArrayList<Class>();
		        for (int i=0; i<exceptions.length; i++) {
		            if (RemoteException.class != exceptions[i])
		                result.add(exceptions[i]);
		        }
		        return result;
	    }
	}
	
	/** Returns the full textual signature of the specified method */
	public static String getSignature(Method method) {
		// For int sum(int,long) throws RemoteException, IOException the result is "int
		// sum(int,long) throws java.io.IOException"; array types appear in Class.getName form,
		// such as "[I".
		StringBuilder strbuf = new StringBuilder(256);
		strbuf.append(method.getReturnType().getName());
		strbuf.append(' ').append(method.getName()).append('(');
		Class[] params = method.getParameterTypes();
		for (int i=0; i<params.length; i++) {
			if (i>0)
				strbuf.append(',');
			strbuf.append(params[i].getName());
		}
		strbuf.append(')');
		List<Class> exceptions = EjbObjectUtils.getDeclaredExceptions(method);
		if (!exceptions.isEmpty()) {
			strbuf.append(" throws ");
			for (int i=0; i<exceptions.size(); i++) {
				if (i>0)
					strbuf.append(',');
				strbuf.append(exceptions.get(i).getName());
			}
		}
		return strbuf.toString();
	}
	
    public static boolean isValidNCName(String name) { 
    	// A null name returns false instead of reaching XMLChar.
    	return (name != null && XMLChar.isValidNCName(name));
    }
    
    public static boolean isValidNamespace(String ns) {
    	// The URI constructor throws on bad syntax and on null, and both are caught, so any
    	// syntactically valid URI, relative ones included, is accepted.
    	try {
    		new URI(ns);
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
    }

}
