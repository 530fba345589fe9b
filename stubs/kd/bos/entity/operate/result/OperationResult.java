// Stand-in for the Kingdee Cosmic platform: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message = "";
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The errors and validation messages: the message of a failed operation. */
    public List<Object> getAllErrorOrValidateInfo() {
        List<Object> infos = new ArrayList<>();
        if (!success) {
            infos.add(message);
        }
        return infos;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
