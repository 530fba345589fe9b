// Stand-in for the Kingdee Cosmic platform: hands out loggers by class.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type);
    }
}
