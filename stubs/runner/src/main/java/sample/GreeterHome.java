/* The runner's sample EJB (home interface). */
package sample;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GreeterHome extends EJBHome
{
    Greeter create() throws CreateException, RemoteException;
}
