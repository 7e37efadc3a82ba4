/*
 * Stand-in for the application server's weblogic.transaction.TxHelper: hands out the one
 * transaction manager. Its transactions are per thread and have no resources: begin makes the
 * new transaction current on the thread, commit and rollback complete the current one, suspend
 * and resume move it off and back onto a thread.
 */
package weblogic.transaction;

import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

public final class TxHelper {
    private static final TransactionManager _manager = new ThreadTxManager();

    private TxHelper() {
    }

    public static TransactionManager getTransactionManager() {
        return _manager;
    }

    private static final class ThreadTxManager implements TransactionManager {
        private final ThreadLocal<Tx> _current = new ThreadLocal<Tx>();

        public void begin() throws NotSupportedException, SystemException {
            begin(null);
        }

        public void begin(String name) throws NotSupportedException, SystemException {
            if (_current.get() != null)
                throw new NotSupportedException("The thread already has a transaction: " + _current.get());
            _current.set(new Tx(name));
        }

        public void commit() throws RollbackException, SystemException {
            Tx tx = current();
            try {
                tx.commit(); }
            finally {
                _current.remove(); }
        }

        public void rollback() throws SystemException {
            Tx tx = current();
            try {
                tx.rollback(); }
            finally {
                _current.remove(); }
        }

        public void setRollbackOnly() throws SystemException {
            current().setRollbackOnly();
        }

        public int getStatus() throws SystemException {
            Tx tx = _current.get();
            return (tx == null) ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
        }

        public Transaction getTransaction() {
            return _current.get();
        }

        public Transaction suspend() {
            Tx tx = _current.get();
            _current.remove();
            return tx;
        }

        public void resume(Transaction tx) throws InvalidTransactionException {
            if (_current.get() != null)
                throw new IllegalStateException("The thread already has a transaction: " + _current.get());
            if (!(tx instanceof Tx) || ((Tx)tx).isCompleted())
                throw new InvalidTransactionException("Cannot resume transaction " + tx);
            _current.set((Tx)tx);
        }

        public void setTransactionTimeout(int seconds) throws SystemException {
            throw new SystemException("Transaction timeouts are not supported");
        }

        private Tx current() {
            Tx tx = _current.get();
            if (tx == null)
                throw new IllegalStateException("The thread has no transaction");
            return tx;
        }
    }

    private static final class Tx implements Transaction {
        private final String _name;
        private int          _status = Status.STATUS_ACTIVE;

        Tx(String name) {
            _name = name;
        }

        boolean isCompleted() {
            return (_status == Status.STATUS_COMMITTED) || (_status == Status.STATUS_ROLLEDBACK);
        }

        public synchronized void commit() throws RollbackException {
            if (_status == Status.STATUS_MARKED_ROLLBACK) {
                _status = Status.STATUS_ROLLEDBACK;
                throw new RollbackException("Transaction " + this + " was marked for rollback and has been rolled back");
            }
            if (_status != Status.STATUS_ACTIVE)
                throw new IllegalStateException("Transaction " + this + " is already completed");
            _status = Status.STATUS_COMMITTED;
        }

        public synchronized void rollback() {
            if (isCompleted())
                throw new IllegalStateException("Transaction " + this + " is already completed");
            _status = Status.STATUS_ROLLEDBACK;
        }

        public synchronized void setRollbackOnly() {
            if (isCompleted())
                throw new IllegalStateException("Transaction " + this + " is already completed");
            _status = Status.STATUS_MARKED_ROLLBACK;
        }

        public synchronized int getStatus() {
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

        public String toString() {
            return "Tx@" + Integer.toHexString(System.identityHashCode(this))
                + ((_name == null) ? "" : " '" + _name + "'");
        }
    }
}
