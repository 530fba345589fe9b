// Stand-in for the Kingdee Cosmic platform: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message = "";
    private final List<Object> successPkIds = new ArrayList<>();

    /** The errors of a failed operation: its message; none when it succeeded. */
    public java.util.List<Object> getAllErrorOrValidateInfo() {
        java.util.List<Object> infos = new java.util.ArrayList<>();
        if (!isSuccess() && getMessage() != null) {
            infos.add(getMessage());
        }
        return infos;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    private String sponsor;

    /** Who started the operation: the page of the form it ran on; none for a service call. */
    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
