/*
 * Sets up and saves the header of a gantt version, and leaves producing the version's data to
 * subclasses. setVersion copies number, name, version type and filter tag from the parameter map
 * onto the version. It fills the creation time and creating org only when they are still empty,
 * then saves. Subclasses copy the data through createVersion or setVersionPlans.
 */
package kd.bd.mpdm.common.gantt.service;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 甘特图版本生成服务：版本头的设置与保存，版本数据（甘特图对象的副本）由实现类生成
 */
public abstract class GanttVersionCreateService {

    /**
     * 按参数（number、name、versiontype、filterstr_tag）设置版本并保存
     */
    public static void setVersion(Map<String, Object> params, DynamicObject version) {
        version.set("number", params.get("number"));
        version.set("name", params.get("name"));
        version.set("versiontype", params.get("versiontype"));
        version.set("filterstr_tag", params.get("filterstr_tag"));
        // Creation time and org are set only once, so calling setVersion again on an existing
        // version keeps its original values.
        if (version.get("createtime") == null) {
            version.set("createtime", new Date());
        }
        if (version.get("createorg") == null) {
            version.set("createorg", BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), "bos_org"));
        }
        SaveServiceHelper.save(new DynamicObject[]{version});
    }

    /**
     * 把当前甘特图的数据生成到版本中
     */
    public abstract void createVersion(DynamicObject version, IFormView view);

    /**
     * 把给定的各实体对象（实体编码 → 对象）生成到版本中
     */
    public abstract void setVersionPlans(Map<String, DynamicObject[]> plans, IFormView view, DynamicObject version);
}
