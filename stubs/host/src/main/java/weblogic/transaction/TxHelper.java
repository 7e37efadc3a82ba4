/*
 * Stand-in for the application server's weblogic.transaction.TxHelper: hands out the one
 * transaction manager. Its transactions are per thread and have no resources: begin makes the
 * new transaction current on the thread, commit and rollback complete the current one, suspend
 * and resume move it off and back onto a thread.
 */
package weblogic.transaction;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

public final class TxHelper {
    private static final TransactionManager _manager = new ThreadTxManager();

    public static TransactionManager getTransactionManager() {
        return _manager;
    }

    private static final class ThreadTxManager implements TransactionManager {
        private final ThreadLocal<Tx> _current = new ThreadLocal<Tx>();

        public void begin() {
            _current.set(new Tx());
        }

        /** @param name the transaction's name (not kept) */
        public void begin(String name) {
            begin();
        }

        public void commit() {
            suspend().commit();
        }

        public void rollback() {
            suspend().rollback();
        }

        public void setRollbackOnly() {
            _current.get().setRollbackOnly();
        }

        public int getStatus() {
            return _current.get().getStatus();
        }

        public Transaction getTransaction() {
            return _current.get();
        }

        public Tx suspend() {
            Tx tx = _current.get();
            _current.remove();
            return tx;
        }

        public void resume(Transaction tx) {
            _current.set((Tx)tx);
        }

        public void setTransactionTimeout(int seconds) throws SystemException {
            throw new SystemException("Transaction timeouts are not supported");
        }
    }

    private static final class Tx implements Transaction {
        private int _status = Status.STATUS_ACTIVE;

        public void commit() {
            _status = Status.STATUS_COMMITTED;
        }

        public void rollback() {
            _status = Status.STATUS_ROLLEDBACK;
        }

        public void setRollbackOnly() {
            _status = Status.STATUS_MARKED_ROLLBACK;
        }

        public int getStatus() {
            return _status;
        }

        public boolean enlistResource(XAResource resource) throws SystemException {
            throw new SystemException("Resources are not supported");
        }

        public boolean delistResource(XAResource resource, int flag) throws SystemException {
            throw new SystemException("Resources are not supported");
        }

        public void registerSynchronization(Synchronization sync) throws SystemException {
            throw new SystemException("Synchronizations are not supported");
        }
    }
}
