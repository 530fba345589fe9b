// Stand-in for the Kingdee Cosmic platform: checks before an assign operation on base data: the records must exist, be audited and share one control strategy.
package kd.bos.form.plugin.bdctrl.validator;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataAssignPreValidator {
    private final IFormView view;
    private final String entityNumber;
    private String assignQueryCtrlStrategy;

    public BaseDataAssignPreValidator(IFormView view, String entityNumber, String opType) {
        this.view = view;
        this.entityNumber = entityNumber;
    }

    public boolean validateDataWithSpecificOpType(String appId, Long orgId, List<Long> ids) {
        String strategy = null;
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, "id,status,ctrlstrategy", new QFilter("id", "in", ids).toArray())) {
            if (!"C".equals(row.getString("status"))) {
                view.showErrorNotification("未审核的数据不能分配。");
                return false;
            }
            if (strategy != null && !strategy.equals(row.getString("ctrlstrategy"))) {
                view.showErrorNotification("控制策略相同的数据才能批量分配。");
                return false;
            }
            strategy = row.getString("ctrlstrategy");
        }
        assignQueryCtrlStrategy = strategy;
        return strategy != null;
    }

    public String getAssignQueryCtrlStrategy() {
        return assignQueryCtrlStrategy;
    }
}
