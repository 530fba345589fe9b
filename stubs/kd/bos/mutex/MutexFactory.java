// Stand-in for the Kingdee Cosmic platform: makes data mutexes.
package kd.bos.mutex;

public class MutexFactory {
    public static DataMutex createDataMutex() {
        return new DataMutex();
    }
}
