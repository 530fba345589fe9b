// Stand-in for the Kingdee Cosmic platform: what to show, how, with which custom parameters and close callback.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.list.ListShowParameter;

public class FormShowParameter {
    private String formId;
    private String pageId;
    private String parentPageId;
    private String caption;
    private String appId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private boolean hasRight;
    private boolean showTitle = true;
    private boolean showClose = true;

    /**
     * This value is only stored in this stub; in the platform, true skips the permission check
     * when the form opens.
     */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    private final List<String> custPlugins = new ArrayList<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    /** A plug-in added to the shown form for this showing only. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public List<String> getCustPlugins() {
        return custPlugins;
    }

    /** The parameter as a map with the keys createFormShowParameter reads. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "form");
        map.put("formId", formId);
        map.put("pageId", pageId);
        map.put("caption", caption);
        map.put("appId", appId);
        map.put("showType", openStyle.getShowType().name());
        map.put("customParams", customParams);
        map.put("custPlugins", custPlugins);
        return map;
    }

    @SuppressWarnings("unchecked")
    protected void fromMap(Map<String, Object> map) {
        formId = (String) map.get("formId");
        pageId = (String) map.get("pageId");
        caption = (String) map.get("caption");
        appId = (String) map.get("appId");
        if (map.get("showType") != null) {
            openStyle.setShowType(ShowType.valueOf(map.get("showType").toString()));
        }
        if (map.get("customParams") instanceof Map) {
            customParams.putAll((Map<String, Object>) map.get("customParams"));
        }
        if (map.get("custPlugins") instanceof List) {
            for (Object name : (List<?>) map.get("custPlugins")) {
                custPlugins.add(name.toString());
            }
        }
    }

    public static String toJsonString(FormShowParameter parameter) {
        return JSON.toJSONString(parameter.toMap());
    }

    /** A show parameter from a map (a menu's parameters or a serialized one): type "list" is a list of billFormId, others a form of formId. */
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter parameter = "list".equals(map.get("type")) ? new ListShowParameter()
                : map.get("pkId") != null ? new kd.bos.bill.BillShowParameter() : new FormShowParameter();
        parameter.fromMap(map);
        if (map.get("pkId") != null) {
            ((kd.bos.bill.BillShowParameter) parameter).setPkId(map.get("pkId"));
        }
        return parameter;
    }
}
