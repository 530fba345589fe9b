/*
 * Builds a bill show parameter from a form id, optional key, custom parameters, close callback and
 * show type. The parameter is returned without being shown.
 */
package kd.pmc.pmts.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;

/**
 * 描述： 打开表单参数组装工具
 */
public class ShowFormUtils {

    private ShowFormUtils() {
    }

    /**
     * 组装单据打开参数：有主键时打开该单据，否则新增
     */
    public static BillShowParameter assembleShowBillParam(String formId, Object pkId, Map<String, Object> customParams,
                                                          CloseCallBack closeCallBack, ShowType showType) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        // Each optional argument that is null is skipped, so the parameter keeps its own default
        // instead of being set to null.
        if (pkId != null) {
            showParameter.setPkId(pkId);
        }
        if (customParams != null) {
            showParameter.setCustomParams(customParams);
        }
        if (closeCallBack != null) {
            showParameter.setCloseCallBack(closeCallBack);
        }
        showParameter.getOpenStyle().setShowType(showType);
        return showParameter;
    }
}
