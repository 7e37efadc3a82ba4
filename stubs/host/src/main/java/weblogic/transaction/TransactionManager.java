/*
 * Stand-in for the application server's weblogic.transaction.TransactionManager: the JTA
 * transaction manager with a begin that names the transaction.
 */
package weblogic.transaction;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

public interface TransactionManager extends javax.transaction.TransactionManager {
    void begin(String name) throws NotSupportedException, SystemException;
}
