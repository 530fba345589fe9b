// Stand-in for the Kingdee Cosmic platform: a business error whose message the user sees.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
