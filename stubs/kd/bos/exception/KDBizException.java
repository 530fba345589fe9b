// Stand-in for the Kingdee Cosmic platform: a business error shown to the user.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null);
    }
}
