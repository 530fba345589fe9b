// Stand-in for the Kingdee Cosmic platform: serializes data objects to text (their values as JSON).
package kd.bos.servicehelper.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializeUtil {
    public static String serialize(Object[] objs, DynamicObjectType type) {
        StringBuilder sb = new StringBuilder("[");
        for (Object o : objs) {
            sb.append(sb.length() > 1 ? "," : "").append(o);
        }
        return sb.append(']').toString();
    }
}
