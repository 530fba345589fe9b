/*
 * Returns a model field's value only if it is a DynamicObject; a null model or any other value
 * gives null.
 */
package kd.bd.mpdm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 数据包取值工具
 */
public class DynamicObjDataUtil {
    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key) {
        Object value = (model == null ? null : model.getValue(key));
        return (value instanceof DynamicObject ? (DynamicObject) value : null);
    }
}
