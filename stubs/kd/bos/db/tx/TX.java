// Stand-in for the Kingdee Cosmic platform: opens a transaction handle (single user, in memory: a plain handle).
package kd.bos.db.tx;

public class TX {
    public static TXHandle required(String name) {
        return new TXHandle();
    }
}
