// Stand-in for the Kingdee Cosmic platform: string checks of the early-warning kit.
package kd.bos.entity.earlywarn.kit;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
