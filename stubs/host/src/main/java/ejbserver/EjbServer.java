/*
 * Stand-in for the remote EJB server and its JNDI tree: the host-side runner or a test deploys a
 * bean with bindHome, which binds a home whose create() gives a remote object running the bean's
 * method of the same signature; its users log in through a secured context (authenticate).
 */
package ejbserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.naming.AuthenticationException;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class EjbServer extends InitialContext {
    static {
        // javax.rmi.PortableRemoteObject narrows through the delegate this property names; it
        // reads it once, on the first narrow, which follows a lookup here.
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", NarrowingDelegate.class.getName());
    }

    private final Map<String, Object> _bindings = new ConcurrentHashMap<String, Object>();
    private final Map<String, String> _users = new ConcurrentHashMap<String, String>();

    public EjbServer() throws NamingException {
        super(true);
    }

    public Object lookup(String name) throws NamingException {
        Object value = _bindings.get(name);
        if (value == null)
            throw new NameNotFoundException(name + " is not bound");
        return value;
    }

    /**
     * Deploys a bean: binds under jndiName a home of the given interface whose create() makes a
     * bean with the factory and returns a remote object of the given interface for it. The remote
     * object runs the bean's method of the same signature; what it throws reaches the caller as is.
     */
    public void bindHome(String jndiName, Class<?> homeInterface, Class<?> remoteInterface, Supplier<?> beanFactory) {
        InvocationHandler home = (homeProxy, create, noArgs) -> {
            Object bean = beanFactory.get();
            InvocationHandler remote = (proxy, method, args) -> {
                try {
                    return bean.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(bean, args);
                }
                catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            };
            return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class<?>[] { remoteInterface }, remote);
        };
        _bindings.put(jndiName, Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class<?>[] { homeInterface }, home));
    }

    public void addUser(String name, String password) {
        _users.put(name, password);
    }

    /** Checks a user's login; a wrong name or password is an AuthenticationException. */
    public void authenticate(String name, char[] password) throws AuthenticationException {
        if (!new String(password).equals(_users.get(name)))
            throw new AuthenticationException("Invalid user name or password for " + name);
    }
}
