// Stand-in for the Kingdee Cosmic platform: the kind of a bill conversion (a push).
package kd.bos.entity.botp;

public enum ConvertOpType {
    Push
}
