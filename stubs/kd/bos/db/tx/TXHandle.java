// Stand-in for the Kingdee Cosmic platform: a transaction handle; in memory a rollback is only marked.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
