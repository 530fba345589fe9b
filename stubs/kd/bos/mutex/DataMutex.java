// Stand-in for the Kingdee Cosmic platform: data locks (entity, id, operation) held by the one user of the host.
package kd.bos.mutex;

import java.io.Closeable;
import java.util.HashSet;
import java.util.Set;

import standin.Out;

public class DataMutex implements Closeable {
    static final Set<String> LOCKS = new HashSet<>();

    public static void reset() {
        LOCKS.clear();
    }

    public boolean require(String dataObjId, String entityKey, String operationKey) {
        boolean got = LOCKS.add(entityKey + "/" + dataObjId + "/" + operationKey);
        Out.println("  lock " + entityKey + " " + dataObjId + " " + operationKey + (got ? "" : ": already locked"));
        return got;
    }

    public boolean release(String dataObjId, String entityKey, String operationKey) {
        boolean had = LOCKS.remove(entityKey + "/" + dataObjId + "/" + operationKey);
        Out.println("  unlock " + entityKey + " " + dataObjId + " " + operationKey + (had ? "" : ": not locked"));
        return had;
    }

    public void close() throws java.io.IOException {
    }
}
