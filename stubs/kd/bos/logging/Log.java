// Stand-in for the Kingdee Cosmic platform: a logger.
package kd.bos.logging;

public interface Log {
}
