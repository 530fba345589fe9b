// Stand-in for the Kingdee Cosmic platform: gives a logger per class.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
        };
    }
}
