/*
 * Form plugin for a manufacturing BOM edit page that either locks an existing BOM or pre-fills a
 * new one. When the "dynamicObject" parameter is not "dynamicObjectNull", beforeBindData takes a
 * "modify" mutex on the "allNodeId" BOM and marks success in the page cache key "bomLocked";
 * pageRelease later frees the mutex only if that key is set. When the flag is "dynamicObjectNull",
 * afterCreateNewData picks a control strategy, then copies type, material, version and auxiliary
 * property from the parent BOM entry given by "nowNodeParentId" and "seq". afterBindData tells the
 * parent page this page's id and disables or clears fields according to "isMainProduct".
 */
package kd.mmc.fmm.formplugin.mftbom;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.bdctrl.CommonObject;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.MutexFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.impl.asyncexecutor.schedule.CleanMultiLangDirtyDataTask;

/**
 * 选中物料不是顶级的时候因为数据不存在所以数据携带过去
 * */
public class MFTBOMEditExtends extends AbstractFormPlugin {
    /**
     * 实体界面释放时，界面已被销毁时，且未断开和服务端连接时触发。该事件主要用于释放界面占用的资源。
     */
    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        BillView billView = (BillView) e.getSource();
        Long bomId = (Long) billView.getFormShowParameter().getCustomParam("allNodeId");
        // Release only when this page acquired the lock itself, so a page that opened read-only
        // because another user holds the lock does not free that user's lock.
        if(bomId != null && billView.getPageCache().get("bomLocked") != null){
            // The try-with-resources closes the mutex after release; an IOException from either
            // step is only logged.
            try (DataMutex mutex = MutexFactory.createDataMutex()) {
                mutex.release(String.valueOf(bomId), "pdm_mftbom", "modify");
            } catch (IOException ioException) {
                CleanMultiLangDirtyDataTask.log.error(ioException);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String dynamicObjectFlag = (String) getView().getFormShowParameter().getCustomParam("dynamicObject");
        if(!"dynamicObjectNull".equals(dynamicObjectFlag)){
            // dynamicObject不为空标记时，需要对BOM进行加锁
            Long bomId = (Long) getView().getFormShowParameter().getCustomParam("allNodeId");
            StringBuilder message = new StringBuilder();
            // On failure, require writes the reason into message; when bomId is null, neither the
            // lock nor the status change happens.
            if(bomId != null && MutexHelper.require("pdm_mftbom", String.valueOf(bomId), "modify", message)){
                getView().getPageCache().put("bomLocked", "true");
            }else if(bomId != null){
                // 已被他人锁定时只能查看
                getView().showTipNotification(message.toString());
                // Switching to view status keeps a user without the lock from editing the BOM.
                getView().setStatus(OperationStatus.VIEW);
            }
        }
    }
    /**
     * Used for nodes that are not the main product: each listed field is emptied and disabled,
     * while version and auxproperty are left untouched.
     */
    public void block(){
        ArrayList<String> strings = new ArrayList<>();
        strings.add("number");
        strings.add("type");
        strings.add("group");
        strings.add("createorg");
        strings.add("status");
        strings.add("enable");
        strings.add("ctrlstrategy");
        strings.add("datasource");
        strings.add("material");
        strings.add("yieldrate");
        strings.add("materialid");
        // 清空字段值，并且置灰不可用
        blockField(strings);
    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 设置子页面id给父页面，便于通过父页面找到子页面
        String pageId = getView().getPageId();
        // Storing childPageId in the parent's cache lets the parent page find this page later;
        // nothing is stored if the parent view is not found.
        IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        if(parentView != null){
            parentView.getPageCache().put("childPageId", pageId);
        }
        if(getView().getFormShowParameter().getCustomParam("nowNodeParentId") != null){
            String isMainProduct = (String) getView().getFormShowParameter().getCustomParam("isMainProduct");
            // Only the exact string "false" clears fields; null or any other value falls through
            // to disabling the five identity fields without clearing their values.
            if("false".equals(isMainProduct)){
                block();
                return;
            }
            // 锁定类型、物料、版本和辅助属性字段
            getView().setEnable(Boolean.valueOf(false), new String[]{"type"});
            getView().setEnable(Boolean.valueOf(false), new String[]{"material"});
            getView().setEnable(Boolean.valueOf(false), new String[]{"materialid"});
            getView().setEnable(Boolean.valueOf(false), new String[]{"version"});
            getView().setEnable(Boolean.valueOf(false), new String[]{"auxproperty"});
        }
    }
    /**
     * Each element is turned into a field key with String.valueOf, and its value is set to null
     * before the field is disabled.
     */
    public void blockField(ArrayList fields){
        for (Object element : fields) {
            String fieldKey = String.valueOf(element);
            getModel().setValue(fieldKey, null);
            getView().setEnable(Boolean.valueOf(false), new String[]{fieldKey});
        }
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String dynamicObjectFlag = (String) getView().getFormShowParameter().getCustomParam("dynamicObject");
        if("dynamicObjectNull".equals(dynamicObjectFlag)) {
            // 获取对应的基础数据视图id
            List<CommonObject> list = getControlStrategeByViewId(getBaseDataViewID("pdm_mftbom").getId());
            String nowStratege = "";
            // With no per-org rows, the default strategy is used, but only when exactly one
            // default row exists; otherwise nowStratege stays "".
            if(list.isEmpty()){
                // 如果中间表数据为空,就到默认策略的里面查询数据
                // 执行查询
                DynamicObjectCollection col = QueryServiceHelper.query("bd_bddefctrlstrtgy",
                    "defaultctrlstrategy",
                    new QFilter[]{new QFilter("basedataid", "=", "pdm_mftbom")});//生产BOM元数据
                // 检查结果
                if (col != null && col.size()==1) {
                    DynamicObject dObject = col.get(0);
                    nowStratege = dObject.getString("defaultctrlstrategy");
                }
            }else{
                for (CommonObject commonObject : list) {
                    // Rows are matched on the "newCreateOrg" parameter; if several rows match, the
                    // last one wins, and with no match the strategy stays "".
                    if(commonObject.getId().equals(getView().getFormShowParameter().getCustomParam("newCreateOrg"))){
                        nowStratege = commonObject.getName();
                    }
                }
                nowStratege = nowStratege.isEmpty() ? "":nowStratege;
            }
            String nowNodeParentId = (String) getView().getFormShowParameter().getCustomParam("nowNodeParentId");
            Long bomId;
            // The part before the first underscore is the BOM id, e.g. "1001_3" gives 1001 and
            // "1001" gives 1001; a non-numeric part throws NumberFormatException.
            if(nowNodeParentId.contains("_")){
                // 取下划线前的部分作为BOM id
                String[] idParts = nowNodeParentId.split("_");
                bomId = Long.parseLong(idParts[0]);
            }else{
                bomId = Long.parseLong(nowNodeParentId);
            }
            // "seq" arrives as a String and must parse as an int, or NumberFormatException is
            // thrown.
            int seq = Integer.parseInt((String) getView().getFormShowParameter().getCustomParam("seq"));
            // Filtering on both the BOM id and the entry seq makes queryOne return the fields of
            // that one parent entry.
            QFilter qFilter = new QFilter("id", "=", bomId).and("entry.seq", "=", seq);
            DynamicObject parentBomEntry = QueryServiceHelper.queryOne("pdm_mftbom", "type,entry.entryversion,entry.entryauxproperty,entry.entrymaterial", qFilter.toArray());
            // If no entry matches, the new BOM is left without any carried-over values.
            if(parentBomEntry != null){
                // 创建组织
                getModel().setValue("createorg", getView().getFormShowParameter().getCustomParam("newCreateOrg"));
                // 类型
                getModel().setValue("type", parentBomEntry.get("type"));
                // 控制策略根据创建组织带出
                getModel().setValue("ctrlstrategy", nowStratege.isEmpty() ? "" : nowStratege );
                // 物料
                getModel().setValue("material", parentBomEntry.get("entry.entrymaterial"));
                // 版本号
                getModel().setValue("version", parentBomEntry.get("entry.entryversion"));
                // 辅助属性
                getModel().setValue("auxproperty", parentBomEntry.get("entry.entryauxproperty"));
            }
        }
    }

    /**
     * 根据基础数据视图id查询各创建组织的控制策略
     *
     * @return id:创建组织id  name:控制策略 fentryId:策略分录id
     */
    private List<CommonObject> getControlStrategeByViewId(String bdbaseviewId) {
        // 查询中间表下的id-策略id-分录id
        String sql = "select  a.fcuid ,l.FCtrlStrategy ,l.FENTRYID from  T_BD_CtrlStrategyDetail l ,t_bd_ctrlstrategy a where a.fid=l.fid and a.fcuid=l.FCREATEORGID and  a.FBASEDATAVIEWID=?";
        // The single placeholder in the SQL is bound to the view id. The query joins strategy
        // headers to their detail rows on the same creation org.
        String[] filters = { bdbaseviewId };
        List<CommonObject> returnList = DB.query(DBRoute.basedata, sql, filters,new ResultSetHandler<List<CommonObject>>() {
            @Override
            public List<CommonObject> handle(ResultSet rs) throws SQLException {
                // Each result row becomes one CommonObject: id is the creation org, name is the
                // strategy, and "fentryId" holds the detail entry id.
                ArrayList strategeList = new ArrayList(16);
                while (rs.next()) {
                    CommonObject cObject = new CommonObject();
                    // id
                    cObject.setId(rs.getString("fcuid"));
                    // 控制策略名
                    cObject.setName(rs.getString("FCtrlStrategy"));
                    // 分录id
                    cObject.putObject("fentryId", rs.getString("FENTRYID"));
                    strategeList.add(cObject);
                }
                return strategeList;
            }
        });
        return returnList;
    }

    private CommonObject getBaseDataViewID(String dataNumber) {
        // Only the first row is read; the id is the view's fid, and the name is its control view.
        String sql = "select a.fid,a.FCTRLVIEW from t_bd_basedataview a  where a.FBASEDATAID=? ";
        String[] filters = { dataNumber };
        CommonObject commonObject = DB.query(DBRoute.basedata, sql, filters,new ResultSetHandler<CommonObject>() {
            @Override
            public CommonObject handle(ResultSet rs) throws SQLException {
                CommonObject cObject = null;
                if (rs.next()) {
                    cObject = new CommonObject();
                    // id
                    cObject.setId(rs.getString("fid"));
                    // FCTRLVIEW控制视图
                    cObject.setName(rs.getString("FCTRLVIEW"));
                }
                // Null is returned when no view row exists for the data number.
                return cObject;
            }
        });
        return commonObject;
    }
}
