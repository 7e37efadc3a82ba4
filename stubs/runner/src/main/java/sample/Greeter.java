/* The runner's sample EJB (remote interface): what the EJB server serves and the client jar
   describes. */
package sample;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Greeter extends EJBObject
{
    String greet(String name) throws RemoteException;
}
