package kd.pmc.pmts.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;

/**
 * 打开单据的参数
 */
public class ShowFormUtils {

    private ShowFormUtils() {
    }

    public static BillShowParameter assembleShowBillParam(String formId, Object pkId, Map<String, Object> customParams, CloseCallBack closeCallBack, ShowType showType) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setCloseCallBack(closeCallBack);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }
}
