// Stand-in for the Kingdee Cosmic platform: serializes data objects to text and back (a JSON array of data entities).
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DataEntitySerializer;

public class DynamicObjectSerializeUtil {
    public static String serialize(Object[] objs, DynamicObjectType type) {
        JSONArray array = new JSONArray();
        for (Object o : objs) {
            array.add(JSON.parse(DataEntitySerializer.serializerToString(o)));
        }
        return array.toJSONString();
    }

    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray array = JSON.parseArray(text);
        Object[] objs = new Object[array.size()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = DataEntitySerializer.deSerializerFromString(array.getString(i), type);
        }
        return objs;
    }
}
