/*
 * Returns the ids of warehouses whose im_warehousesetup record belongs to the given org and has
 * initialization status B. The ids come as an array in query order; no match gives an empty array.
 */
package kd.bd.mpdm.common.mftorder.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 仓库帮助类
 */
public class WarehouseHelper {

    /**
     * 获取库存组织下初始化完成的仓库（库存启用设置 im_warehousesetup 初始化状态为已完成）
     * @param orgId 库存组织id
     * @return 仓库ids
     */
    public static Long[] getAllFinishInitWarehouseIDs(Long orgId) {
        QFilter orgFilter = new QFilter("org.id", "=", orgId);
        QFilter initFilter = new QFilter("initstatus", "=", "B");
        DynamicObjectCollection col = QueryServiceHelper.query("im_warehousesetup", "warehouse.id",
                new QFilter[]{orgFilter, initFilter});
        // The array is sized to the result count, so every slot is filled.
        Long[] ids = new Long[col.size()];
        for (int i = 0; i < col.size(); i++) {
            ids[i] = col.get(i).getLong("warehouse.id");
        }
        return ids;
    }
}
