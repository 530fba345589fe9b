// Stand-in for the Kingdee Cosmic platform: turns a data entity into text and back (JSON: base data by pk, entries as arrays).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.Store;

public class DataEntitySerializer {
    public static String serializerToString(Object dataEntity) {
        return toJson((DynamicObject) dataEntity).toJSONString();
    }

    public static Object deSerializerFromString(String text, IDataEntityType type) {
        return Store.copy(Store.fromJson((DynamicObjectType) type, JSON.parseObject(text)), 3);
    }

    private static JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyList()) {
            Object v = obj.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(toJson(row));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            json.put(p.getName(), v);
        }
        return json;
    }
}
