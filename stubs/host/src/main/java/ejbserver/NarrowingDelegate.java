/*
 * Stand-in for the ORB's javax.rmi.PortableRemoteObject delegate on the EJB client side: narrow
 * checks that a looked-up reference is of the asked type. Set by EjbServer as the delegate class.
 */
package ejbserver;

import java.rmi.Remote;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

public class NarrowingDelegate implements PortableRemoteObjectDelegate {
    public Object narrow(Object from, Class to) throws ClassCastException {
        if (!to.isInstance(from))
            throw new ClassCastException("Cannot narrow " + (from == null ? null : from.getClass().getName()) + " to " + to.getName());
        return from;
    }

    public void exportObject(Remote obj) {
        throw new UnsupportedOperationException("exportObject");
    }

    public Remote toStub(Remote obj) {
        throw new UnsupportedOperationException("toStub");
    }

    public void unexportObject(Remote obj) {
        throw new UnsupportedOperationException("unexportObject");
    }

    public void connect(Remote target, Remote source) {
        throw new UnsupportedOperationException("connect");
    }
}
