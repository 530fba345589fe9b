// Stand-in for the Kingdee Cosmic platform: JSON (de)serialization, done with fastjson (map keys written as strings).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.WriteNonStringKeyAsString);
    }

    public static <T> java.util.List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type, com.alibaba.fastjson.parser.Feature.OrderedField);
    }
}
