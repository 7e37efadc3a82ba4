/*
 * Gives generated JWS code the steps to call a remote EJB: the constructor reads a JNDI provider
 * and JNDI name from the message context, connect opens a JNDI context, lookup narrows the home
 * object, invoke runs the call, and close releases everything. connect must precede lookup,
 * because lookup uses the context that connect stores. invoke runs the action as the anonymous
 * user, or through a secured context opened with the service account's credentials. Before
 * rethrowing, each failure is stored in the message context as a retry or business exception, and
 * the provider's cached state is reset or cleared depending on the kind of error.
 */
package com.bea.wli.sb.transports.ejb.jwsgeneration;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.resources.jndi.IJndiProvider;
import com.bea.wli.sb.transports.CredentialCallback;
import com.bea.wli.sb.util.WrappedProperty;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.rmi.PortableRemoteObject;
import javax.xml.rpc.handler.MessageContext;

import weblogic.security.Security;
import weblogic.security.SubjectUtils;
import weblogic.wsee.jws.JwsContext;

/**
 * This class is the base class used to invoke the remote EJB in the
 * generated JWS. 
 */
public final class BaseJwsService {

    static final long serialVersionUID = 1L;

    /**
     * Message-context property names; the retry and business keys must already hold
     * WrappedProperty objects, since the setters cast the value and call setProperty on it
     * directly.
     */
    public static final String KEY_JNDI_PROVIDER = "com.bea.wli.sb.transports.ejb.jndi.provider";
    public static final String KEY_JNDI_NAME = "com.bea.wli.sb.transports.ejb.jndi.name";
    public static final String KEY_CREDENTIAL = "com.bea.wli.sb.transports.ejb.credential";
    public static final String KEY_SERVICE_ACCOUNT_REF = "com.bea.wli.sb.transports.ejb.service.account.ref";
    public static final String KEY_RETRY_EXCEPTION = "com.bea.wli.sb.transports.ejb.retry.exception";
    public static final String KEY_BUSINESS_EXCEPTION = "com.bea.wli.sb.transports.ejb.business.exception";

    private MessageContext _msgCtx;
    private Context _jndiCtx;
    private IJndiProvider _provider;
    private String _jndiName;

    /**
     * Only reads properties; no JNDI connection is made until connect.
     */
    public BaseJwsService(JwsContext context) {
        _msgCtx = context.getMessageContext();
        _provider = (IJndiProvider) _msgCtx.getProperty(KEY_JNDI_PROVIDER);
        _jndiName = (String) _msgCtx.getProperty(KEY_JNDI_NAME);
    }

    /**
     * Open a connection to the JNDI provider.
     * @throws Exception
     */
    public final void connect() throws Exception {
        try {
            _jndiCtx = _provider.getContext(true);
        }
        catch (NamingException ne) {
            try {
                // Failures of reset are swallowed so the original NamingException is what the
                // caller sees.
                _provider.reset();
            } catch (Throwable ignore) {}
            setRetryException(ne);
            throw wrapNamingException(ne);
        }
    }

    /**
     * Perform a JNDI lookup of the EJBHome using the JNDI name found in the
     * message context. 
     * 
     * @throws Exception
     */
    public final <T> T lookup(Class<T> homeClass) throws Exception {
        try {
            // ////////////////////////////////////////////////////////////////
            // lookup the bean
            // ////////////////////////////////////////////////////////////////
            Object ref = _jndiCtx.lookup(_jndiName);
            // narrow throws ClassCastException when the bound object is not of homeClass; the last
            // catch handles that.
            return (T) PortableRemoteObject.narrow(ref, homeClass);
        }
        // ////////////////////////////////////////////////////////////////////
        // Case of security exception
        // ////////////////////////////////////////////////////////////////////
        catch (NamingSecurityException ne) {
            // NamingSecurityException extends NamingException, so this catch must come first; a
            // security failure resets the whole provider, while other naming errors only clear the
            // cached entry for this JNDI name.
            try {
                _provider.reset();
            } catch (Throwable ignore) {}
            setRetryException(ne);
            throw wrapNamingException(ne);
        }
        // ////////////////////////////////////////////////////////////////////
        // Case of naming exception
        // ////////////////////////////////////////////////////////////////////
        catch (NamingException ne) {
            try {
                _provider.clearValue(_jndiName);
            } catch (Throwable ignore) {}
            setRetryException(ne);
            throw wrapNamingException(ne);
        }
        // ////////////////////////////////////////////////////////////////////
        // Case of narrowing exception
        // ////////////////////////////////////////////////////////////////////
        catch (ClassCastException ex) {
            try {
                _provider.clearValue(_jndiName);
            } catch (Throwable ignore) {}
            setRetryException(ex);
            // Rethrown as is, not wrapped, unlike the naming cases.
            throw ex;
        }
    }

    /**
     * Perform an action under the permissions granted to either anonymous 
     * user or the configured service account user.
     * @throws Exception
     */
    public final <T> T invoke(PrivilegedExceptionAction<T> action)
    throws Exception {

        // Retrieve credential properties
        Ref svcAccountRef = (Ref) _msgCtx.getProperty(KEY_SERVICE_ACCOUNT_REF);
        CredentialCallback credentials = (CredentialCallback) _msgCtx
        .getProperty(KEY_CREDENTIAL);

        // ////////////////////////////////////////////////////////////////////
        // Invocation without user credentials
        // ////////////////////////////////////////////////////////////////////
        if (svcAccountRef == null) {
            try {
                // runAs wraps checked exceptions from the action in PrivilegedActionException;
                // getException recovers the original for classification and rethrow.
                return (T) Security.runAs(SubjectUtils.getAnonymousUser(), action);
            } catch (PrivilegedActionException e) {
                // record the exception for retry or business handling,
                // then rethrow it
                setInvocationException(e.getException());
                throw e.getException();
            }
        }

        // ////////////////////////////////////////////////////////////////////
        // Invocation with user credentials
        // ////////////////////////////////////////////////////////////////////

        // Context
        Context clientCtx;
        try {
            // The action below runs directly on this thread, not through Security.runAs; the
            // service account identity comes from this secured context.
            clientCtx = _provider.getSecuredContext(credentials, svcAccountRef);
        }
        catch (NamingException ne) {
            try {
                _provider.reset();
            } catch (Throwable ignore) {}
            setRetryException(ne);
            throw wrapNamingException(ne);
        }

        // run the call as the svcAccountRef user
        try {
            try {
                return action.run();
            }
            catch (Exception e) {
                // record the exception for retry or business handling,
                // then rethrow it
                setInvocationException(e);
                throw e;
            }
        }
        finally {
            // logout
            try {
                // If close fails, the wrapped naming exception thrown from this finally replaces
                // the action's result or exception.
                clientCtx.close();
            }
            catch (NamingException ne) {
                try {
                    _provider.reset();
                } catch (Throwable ignore) {}
                throw wrapNamingException(ne);
            }
        }
    }

    /**
     * Closes the connection
     */
    public final void close() throws Exception {
        try {
            _jndiCtx.close();
        } catch (NamingException ne) {
            try {
                _provider.reset();
            } catch (Throwable ignore) {}
            throw wrapNamingException(ne);
        } finally {
            // Clearing every field in finally means the instance cannot be reused after close,
            // even when closing fails.
            _jndiCtx = null;
            _msgCtx = null;
            _provider = null;
            _jndiName = null;
        }
    }

    /**
     * Sets an exception for retry purpose
     */
    @SuppressWarnings("unchecked")
    private void setRetryException(Exception ex) {
        // The holder is filled in place, so the caller that put it in the message context can read
        // the exception after the call.
        WrappedProperty<Exception> prop = (WrappedProperty<Exception>) _msgCtx
        .getProperty(KEY_RETRY_EXCEPTION);
        prop.setProperty(ex);
    }

    /**
     * Sets a business exception
     */
    @SuppressWarnings("unchecked")
    private void setBusinessException(Exception ex) {
        WrappedProperty<Exception> prop = (WrappedProperty<Exception>) _msgCtx
        .getProperty(KEY_BUSINESS_EXCEPTION);
        prop.setProperty(ex);
    }

    /**
     * Handles the exception that occurred during an application invocation (not
     * during naming or security)
     */
    private void setInvocationException(Exception ex) {
        // Classification: a RuntimeException resets the provider, a RemoteException clears only
        // the cached entry for this name, and both count as retryable; any other checked
        // exception, such as an application exception declared by the bean, is recorded as a
        // business exception.
        if (ex instanceof RuntimeException) {
            try {
                _provider.reset();
            } catch (Throwable ignore) {}
            setRetryException(ex);
        }
        else if (ex instanceof RemoteException) {
            try {
                _provider.clearValue(_jndiName);
            } catch (Throwable ignore) {}
            setRetryException(ex);
        }
        else {
            setBusinessException(ex);
        }
    }

    /**
     * Wraps a NamingException so the client can see the root error
     */
    private static Exception wrapNamingException(NamingException ne) {
        String msg = null;
        // Prefers the root cause: if it has a message, its toString is used, e.g.
        // "java.net.ConnectException: Connection refused"; otherwise the NamingException's own
        // message, and failing that Exception(ne), whose message is ne.toString().
        Throwable t = ne.getRootCause();
        if (t != null) {
            msg = t.getMessage();
            if (msg != null) {
                msg = t.toString();
                return new Exception(msg, ne);
            }
        }
        msg = ne.getMessage();
        if (msg != null) {
            return new Exception(msg, ne);
        }
        return new Exception(ne);
    }
}
