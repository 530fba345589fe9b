// Stand-in for the Kingdee Cosmic platform: a logger (messages go to log4j).
package kd.bos.logging;

public class Log {
    private final org.apache.log4j.Logger logger;

    Log(Class<?> type) {
        logger = org.apache.log4j.Logger.getLogger(type);
    }

    public void error(Throwable e) {
        logger.error(e);
    }

    public void error(String message) {
        logger.error(message);
    }
}
