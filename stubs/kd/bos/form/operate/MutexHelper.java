// Stand-in for the Kingdee Cosmic platform: takes a data lock for an operation on a record.
package kd.bos.form.operate;

import kd.bos.mutex.DataMutex;
import kd.bos.mutex.MutexFactory;

public class MutexHelper {
    public static boolean require(String entityKey, Object dataObjId, String operationKey, StringBuilder message) {
        DataMutex mutex = MutexFactory.createDataMutex();
        boolean got = mutex.require(String.valueOf(dataObjId), entityKey, operationKey);
        if (!got) {
            message.append("数据已被锁定");
        }
        return got;
    }
}
