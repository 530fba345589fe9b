// Stand-in for the Kingdee Cosmic platform: JSON (de)serialization, done with fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type, com.alibaba.fastjson.parser.Feature.OrderedField);
    }
}
