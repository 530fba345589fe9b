// Stand-in for the Kingdee Cosmic platform: a logger writing to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + ": " + message);
    }

    public void error(Throwable e) {
        System.err.println("ERROR " + name + ": " + e);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + ": " + message);
    }
}
