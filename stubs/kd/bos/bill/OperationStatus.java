// Stand-in for the Kingdee Cosmic platform: whether a bill is opened new, for edit or for view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}
