/*
 * Turns an auxiliary-property record id into a list holding that record's name, loading the record
 * through BusinessDataServiceHelper.
 */
package kd.bd.mpdm.business.helper.auxpty;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 辅助属性工具
 */
public class AuxptyHelper {
    /** 辅助属性记录的显示文本；无辅助属性（0）时为空列表 */
    public static List<String> getAuxptyNameList(Long auxPropertyId) {
        List<String> names = new ArrayList<>();
        // Null or 0 means no auxiliary property, so no load is attempted.
        if (auxPropertyId == null || auxPropertyId == 0L) {
            return names;
        }
        DynamicObject auxProperty = BusinessDataServiceHelper.loadSingle(auxPropertyId, "bd_auxproperty");
        // An id with no stored record also yields an empty list.
        if (auxProperty != null) {
            names.add(auxProperty.getString("name"));
        }
        return names;
    }
}
