/*
 * Compares the planned tasks of two projects on a Gantt custom control inside a report form. When
 * a new form opens, the organization is defaulted from the orgs the user may use and an empty,
 * hidden Gantt is pushed to the control. When a query runs, verifyQuery first requires an
 * organization and both projects. afterQuery then loads the tasks and turns each row into a
 * TaskCompareModel whose dates are shifted to a common origin. It groups those models by task
 * name, folding identical schedules from both projects into one row, and sends a full Gantt model
 * of page data, columns and view scheme to the control. The F7 pickers keep the two projects
 * distinct and limit the organization picker to the permitted orgs.
 */
package kd.pmc.pmpd.formplugin.rpt;

import com.alibaba.fastjson.JSONObject;

import java.awt.Font;
import java.awt.FontMetrics;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JLabel;

import kd.bd.mpdm.common.gantt.enums.GanttRowTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCellModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttColModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCrossModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttGlobalModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttHolidayModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttOtherDateLineMoel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttOtherHLineModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttOtherLLineModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttOtherModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowNumModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttViewSchemModel;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmc.pmpd.common.model.TaskCompareModel;

/**
 * Serves both as the report plugin and as the F7 listener. registerListener attaches this same
 * instance to the three base-data fields.
 */
public class ProjectPlanCompareRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    /**
     * 数据模型:
     * Key 为模型字段 Value 为界面名称
     */
    public final static Map<String,String> COLS = new LinkedHashMap<>();
    static {
        // The insertion order here fixes the column order. getCells and buildColumns both walk
        // COLS and number the columns 0 to 7 in this order, so a cell's index matches its column.
        // getCells looks values up by these keys, so each key must equal a TaskCompareModel
        // property name.
        COLS.put("taskNumber",ResManager.loadKDString("任务编码","ProjectPlanCompareRptPlugin_4","mmc-fmm-formplugin"));
        COLS.put("taskName",ResManager.loadKDString("任务名称","ProjectPlanCompareRptPlugin_5","mmc-fmm-formplugin"));
        COLS.put("projectPlanType",ResManager.loadKDString("项目计划类型","ProjectPlanCompareRptPlugin_6","mmc-fmm-formplugin"));
        COLS.put("planPeriod",ResManager.loadKDString("计划工期","ProjectPlanCompareRptPlugin_7","mmc-fmm-formplugin"));
        COLS.put("startIndex",ResManager.loadKDString("第几天开始","ProjectPlanCompareRptPlugin_8","mmc-fmm-formplugin"));
        COLS.put("endIndex",ResManager.loadKDString("第几天完成","ProjectPlanCompareRptPlugin_9","mmc-fmm-formplugin"));
        COLS.put("planStartTime",ResManager.loadKDString("计划开始时间","ProjectPlanCompareRptPlugin_11","mmc-fmm-formplugin"));
        COLS.put("planEndTime",ResManager.loadKDString("计划完成时间","ProjectPlanCompareRptPlugin_10","mmc-fmm-formplugin"));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three fields go to beforeF7Select, which tells them apart by property name.
        BasedataEdit projectone = this.getControl("projectone");
        projectone.addBeforeF7SelectListener(this);

        BasedataEdit projecttwo = this.getControl("projecttwo");
        projecttwo.addBeforeF7SelectListener(this);

        BasedataEdit projectorg = this.getControl("projectorg");
        projectorg.addBeforeF7SelectListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // These are org ids from the project-management structure, already narrowed to the orgs
        // the user has permission for.
        Set<Long> ids = getOrgIds();
        long orgId = RequestContext.get().getOrgId();
        //设置组织
        if(!ids.isEmpty()){
            // The session org is preferred when it is in the set. Otherwise the first id from the
            // HashSet iterator is used, and that iterator has no defined order. When the set is
            // empty, no org is set at all.
            if(ids.contains(orgId)){
                this.getModel().setValue("projectorg",orgId);
            }else{
                this.getModel().setValue("projectorg",ids.iterator().next());
            }
        }
        //初始化甘特图
        CustomControl custCtl = (CustomControl) this.getView().getControl("ganttctl");
        // An empty global model gives the control data before any query has run. The control stays
        // hidden until initGanttDatas shows it.
        JSONObject result = (JSONObject) JSONObject.toJSON(new GanttGlobalModel());
        custCtl.setData(result);
        //不显示甘特图
        this.getView().setVisible(Boolean.FALSE,"ganttctl");
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        FilterItemInfo projectorg = filter.getFilterItem("projectorg");
        // The checks run in order: org, then project 1, then project 2. The first empty one shows
        // its tip and stops the query. getQFilters adds the project filter only when both projects
        // are present.
        if(projectorg.getValue() == null){
            this.getView().showTipNotification(ResManager.loadKDString("项目组织不能为空。","ProjectPlanCompareRptPlugin_0","mmc-fmm-formplugin"));
            return false;
        }

        FilterItemInfo projectone = filter.getFilterItem("projectone");
        if(projectone.getValue() == null){
            this.getView().showTipNotification(ResManager.loadKDString("项目1不能为空。","ProjectPlanCompareRptPlugin_1","mmc-fmm-formplugin"));
            return false;
        }

        FilterItemInfo projecttwo = filter.getFilterItem("projecttwo");
        if(projecttwo.getValue() == null){
            this.getView().showTipNotification(ResManager.loadKDString("项目2不能为空。","ProjectPlanCompareRptPlugin_2","mmc-fmm-formplugin"));
            return false;
        }

        return super.verifyQuery(queryParam);
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        List<QFilter> qFilters = getQFilters(queryParam);
        // Only tasks whose version id is null or 0 are kept. The two conditions are OR-ed into one
        // filter, which is AND-ed with the report filters. Rows with schedule type 3 are excluded.
        QFilter filter  = new QFilter("version.id", "is null",null);
        filter.or("version.id", "=", 0);
        qFilters.add(filter);
        qFilters.add(new QFilter("scheduletype","!=","3"));
        //查询数据
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName() + "_QueryTask",
                "pmts_task",
                getSelectProperty(),
                qFilters.toArray(new QFilter[0]),
                "projectnum.number,name")) {
            // Rows become models with day indexes and shifted times, then are grouped by name with
            // cross-project merges, then rendered. Sorting by project number and then task name
            // decides the order in which names first enter mergeTaskByName's LinkedHashMap, and so
            // the row order. try-with-resources closes the DataSet after this block.
            List<TaskCompareModel> modelList = handleQueryDatas(dataSet);
            Map<String, List<TaskCompareModel>> mergeMap = mergeTaskByName(modelList);
            initGanttDatas(mergeMap);

        }
    }


    protected List<QFilter> getQFilters(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        FilterItemInfo projectorg = filter.getFilterItem("projectorg");
        FilterItemInfo projectplan = filter.getFilterItem("projectplan");
        FilterItemInfo planarea = filter.getFilterItem("planarea");
        FilterItemInfo profession = filter.getFilterItem("profession");
        FilterItemInfo projectone = filter.getFilterItem("projectone");
        FilterItemInfo projecttwo = filter.getFilterItem("projecttwo");


        // Each optional filter is added only when its field has a value, and the query AND-s them
        // all.
        List<QFilter> qFilters = new ArrayList<>(8);
        Object projectorgValue = projectorg.getValue();
        if(projectorgValue != null){
            // The filter values are base-data DynamicObjects, and only their primary keys go into
            // the filters.
            qFilters.add(new QFilter("createorg", "=",((DynamicObject) projectorgValue).getPkValue()));
        }
        Object projectplanValue = projectplan.getValue();
        if(projectplanValue != null){
            qFilters.add(new QFilter("plantype", "=",((DynamicObject) projectplanValue).getPkValue()));
        }
        Object planareaValue = planarea.getValue();
        if(planareaValue != null){
            qFilters.add(new QFilter("planarea", "=",((DynamicObject) planareaValue).getPkValue()));
        }
        Object professionValue = profession.getValue();
        if(professionValue != null){
            qFilters.add(new QFilter("trade", "=",((DynamicObject) professionValue).getPkValue()));
        }

        Object projectoneValue = projectone.getValue();
        Object projecttwoValue = projecttwo.getValue();
        // This limits the query to exactly the two compared projects. If either is empty, no
        // project condition is added.
        if(projectoneValue != null && projecttwoValue != null){
            qFilters.add(new QFilter("projectnum", "in",new Object[]{((DynamicObject) projectoneValue).getPkValue(),((DynamicObject) projecttwoValue).getPkValue()}));
        }

        return qFilters;
    }

    protected String getSelectProperty(){
        // handleQueryDatas reads the rows by these exact aliases, so a rename here must be matched
        // there.
        return "id,number,name,projectnum.id,projectnum.number,projectnum.name,projectnum.expstartdate,plantype.name,plantime,planstartdate,planenddate";
    }

    protected List<TaskCompareModel> handleQueryDatas(DataSet dataSet) {
        List<TaskCompareModel> modelList = new ArrayList<>(8);
        //当前时间
        long currentTime = new Date().getTime();
        Map<String, String> colorMap = getColorMap();
        //项目ID
        Object projectOnePkValue  = ((DynamicObject) this.getModel().getValue("projectone")).getPkValue();
        Object projectTwoPkValue  = ((DynamicObject) this.getModel().getValue("projecttwo")).getPkValue();
        //任务索引
        Map<Long, Map<String, Object>> projectTaskMap = (Map<Long, Map<String, Object>>) DispatchServiceHelper.invokeBizService("mmc","fmm", "ProjectService", "getTaskDateIndex", new Object[]{projectOnePkValue});
        Map<Long, Map<String, Object>> projectTwoTaskMap = (Map<Long, Map<String, Object>>) DispatchServiceHelper.invokeBizService("mmc","fmm", "ProjectService", "getTaskDateIndex", new Object[]{projectTwoPkValue});
        projectTaskMap.putAll(projectTwoTaskMap);

        Map<Object, Date> projectDayOneMap = new HashMap<>(2);
        // Day one of each project is keyed by its primary key. Any row whose project finds no day
        // one here is skipped in the loop.
        projectDayOneMap.put(projectOnePkValue, (Date) DispatchServiceHelper.invokeBizService("mmc","fmm", "ProjectService", "getProjectDayOne", new Object[]{projectOnePkValue}));
        projectDayOneMap.put(projectTwoPkValue, (Date) DispatchServiceHelper.invokeBizService("mmc","fmm", "ProjectService", "getProjectDayOne", new Object[]{projectTwoPkValue}));
        while (dataSet.hasNext()){
            Row row = dataSet.next();
            Date projectStartDate = projectDayOneMap.get(row.getLong("projectnum.id"));
            if(projectStartDate == null){
                continue;
            }
            Date taskStartDate = row.getDate("planstartdate");
            Date taskEndDate = row.getDate("planenddate");
            // Tasks without both a planned start and a planned end are left out of the comparison.
            if(taskStartDate == null || taskEndDate == null){
                continue;
            }
            Map<String, Object> taskMap = projectTaskMap.get(row.getLong("id"));

            TaskCompareModel taskCompareModel = new TaskCompareModel();
            taskCompareModel.setTaskId(row.getString("id"));
            taskCompareModel.setTaskNumber(row.getString("number"));
            taskCompareModel.setTaskName(row.getString("name"));
            taskCompareModel.setProjectNumber(row.getString("projectnum.number"));
            taskCompareModel.setProjectPlanType(row.getString("plantype.name"));
            taskCompareModel.setPlanPeriod(row.getBigDecimal("plantime"));
            taskCompareModel.setPlanStartTime(taskStartDate);
            taskCompareModel.setPlanEndTime(taskEndDate);
            // The day indexes come from the service map for this task id and are later used by
            // mergeTaskByName to decide merges.
            taskCompareModel.setStartIndex((Integer) taskMap.get("start"));
            taskCompareModel.setEndIndex((Integer)taskMap.get("end"));
            // The bar color is looked up by the project number, so it uses the default or
            // configured color of that project.
            taskCompareModel.setColor(colorMap.get(row.getString("projectnum.number")));
            // Each task is shifted so that its project's day one falls on "now". For example, a
            // task starting 3 days after day one gets startCurrent = now + 259,200,000 ms. This
            // lines the two projects' bars up on one axis whatever their real calendar dates are.
            taskCompareModel.setStartCurrent(currentTime + (taskStartDate.getTime() - projectStartDate.getTime()));
            taskCompareModel.setEndCurrent(currentTime + (taskEndDate.getTime() - projectStartDate.getTime()));

            modelList.add(taskCompareModel);
        }
       return modelList;
    }

    protected Map<String,String> getColorMap(){
        // Project numbers map to their bar colors. "Merge" is a reserved key holding the color for
        // merged rows.
        Map<String, String> colorMap = new HashMap<>(3);
        DynamicObject projectOne = (DynamicObject)this.getModel().getValue("projectone");
        if(projectOne != null){
            colorMap.put(projectOne.getString("number"),"rgba(104,146,233,1)");
        }
        DynamicObject projectTwo = (DynamicObject)this.getModel().getValue("projecttwo");
        if(projectTwo != null){
            colorMap.put(projectTwo.getString("number"),"rgba(60,182,252,1)");
        }
        colorMap.put("Merge","rgba(90,186,192,1)");
        //查询自定义配置
        QFilter qFilter = new QFilter("creator","=",RequestContext.get().getCurrUserId());
        DynamicObjectCollection settings = QueryServiceHelper.query("fmm_plancompare_setting", "id,entryentity.type,entryentity.colorvalue",qFilter.toArray());
        if(settings.isEmpty()){
            qFilter = new QFilter("number","=","DEFAULT");
            settings = QueryServiceHelper.query("fmm_plancompare_setting", "id,entryentity.type,entryentity.colorvalue",qFilter.toArray());
        }

        for(DynamicObject setting : settings){
            // Each returned row carries one entry's type and color. Rows with a blank color keep
            // the default chosen above.
            String type = setting.getString("entryentity.type");
            String colorValue = setting.getString("entryentity.colorvalue");
            if(StringUtils.isBlank(colorValue)){
                continue;
            }
            //项目A 要与当前 ProjectOne 一致才赋予颜色
            if(StringUtils.equals("A",type) && projectOne != null){
                colorMap.put(projectOne.getString("number"), colorValue);
            }else if(StringUtils.equals("B",type) && projectTwo != null){
                colorMap.put(projectTwo.getString("number"), colorValue);
                //合并颜色读取直接赋值
            }else if(StringUtils.equals("C",type)){
                colorMap.put("Merge", colorValue);
            }

        }

        return colorMap;
    }

    /**
     * 相同名称任务处理
     * @param modelList
     */
    protected Map<String, List<TaskCompareModel>> mergeTaskByName(List<TaskCompareModel> modelList){
        //一个任务名称对应多个编码
        Map<String, List<TaskCompareModel>> mergeMap = new LinkedHashMap<>(16);
        // This is a second color lookup, and only its "Merge" value is used in this method.
        Map<String, String> colorMap = getColorMap();

        for(TaskCompareModel taskCompareModel : modelList){
            String taskName = taskCompareModel.getTaskName();
            // Tasks are grouped by name. Each group's list holds one entry per distinct schedule
            // seen so far.
            List<TaskCompareModel> mergeList = mergeMap.get(taskName);
            if(mergeList == null){
                mergeList = new ArrayList<>();
            }
            boolean isMerge = false;
            // An incoming task merges into an existing entry from a different project that has the
            // same name, plan period, start index and end index. For example, task T1 of P1 and
            // task T7 of P2 become one entry with project "P1/P2", task number "T1/T7" and the
            // merge color. The incoming model itself is then dropped.
            for(TaskCompareModel model : mergeList){
                String projectNumber = model.getProjectNumber();
                String taskNumber = model.getTaskNumber();
                //相同名称、天数、开始时间、结束时间、项目不一致 合并处理
                if(!StringUtils.equals(taskCompareModel.getProjectNumber(),projectNumber)
                        && StringUtils.equals(taskCompareModel.getTaskName(),model.getTaskName())
                        && taskCompareModel.getPlanPeriod().compareTo(model.getPlanPeriod())==0
                        && taskCompareModel.getStartIndex()==model.getStartIndex()
                        && taskCompareModel.getEndIndex()==model.getEndIndex()
                ){
                    isMerge = true;
                    model.setProjectNumber(projectNumber +"/"+taskCompareModel.getProjectNumber());
                    model.setTaskNumber(taskNumber +"/"+taskCompareModel.getTaskNumber());
                    model.setColor(colorMap.get("Merge"));
                    model.setMerge(true);
                }

            }
            // A task with no match is appended. A name in both projects with different schedules
            // therefore ends up as a list of two rows.
            if(!isMerge){
                mergeList.add(taskCompareModel);
            }
            mergeMap.put(taskName,mergeList);

        }

        Map<String, List<TaskCompareModel>> compareMap = new LinkedHashMap<>();
        Map<String, List<TaskCompareModel>> onlyMergeMap = new LinkedHashMap<>();
        Map<String, List<TaskCompareModel>> singleMap = new LinkedHashMap<>();
        // The groups are reordered into three buckets. First come names with several rows
        // (schedules that differ), then names with one merged row (identical in both projects),
        // then names with one unmerged row. Each bucket keeps first-seen order.
        for(Map.Entry<String, List<TaskCompareModel>> entry : mergeMap.entrySet()){
            String key = entry.getKey();
            List<TaskCompareModel> value = entry.getValue();
            if(value.size() > 1){
                compareMap.put(key,value);
            }else{
                // get(0) cannot fail, because a group is only stored after a model is either added
                // to it or merged into an entry it already holds.
                TaskCompareModel taskCompareModel = value.get(0);
                if(taskCompareModel.isMerge()){
                    onlyMergeMap.put(key,value);
                }else{
                    singleMap.put(key,value);
                }
            }
        }
        // putAll appends the buckets in turn, so the LinkedHashMap keeps their order.
        compareMap.putAll(onlyMergeMap);
        compareMap.putAll(singleMap);
        return compareMap;
    }

    /**
     * 初始化甘特图数据
     * @param mergeMap
     */
    protected void initGanttDatas( Map<String, List<TaskCompareModel>> mergeMap) {
        //全局模型
        GanttGlobalModel model = new GanttGlobalModel();
        //全局todo
        model.setTodo(new HashMap<>());
        //汇总信息
        model.setSummary(new HashMap<>());
        //PageData数据预填充
        model.setPageData(buildPageDatas(mergeMap));
        //列配置信息
        model.setColumns(buildColumns(model));
        //甘特图参数配置
        model.setViewSchem(buildGanttViewSchemModel(model));
        // The parts are set in dependency order: buildColumns reads pageData, and
        // buildGanttViewSchemModel reads both pageData and columns.
        model.setMethodName("gtRefreshIniControlGanttData");
        //设置数据
        CustomControl custCtl = (CustomControl) this.getView().getControl("ganttctl");
        // The whole model is converted to a fastjson object, handed to the custom control, and the
        // control is then shown.
        JSONObject result = (JSONObject) JSONObject.toJSON(model);
        custCtl.setData(result);
        //显示甘特图
        this.getView().setVisible(Boolean.TRUE,"ganttctl");
    }
    /**
     * 构建列信息
     * @return
     */
    protected List<GanttColModel> buildColumns(GanttGlobalModel model){
        List<GanttColModel> colModels = new ArrayList<>(8);
        int colIndex = 0;
        Map<String, Object> pageData = model.getPageData();
        // dataList includes the padding rows. Their blank cells still measure 44 px, the padding
        // that getPixelOfStr always adds.
        List<GanttRowDataModel> dataList = (List<GanttRowDataModel>)pageData.get("dataList");
        Map<Integer, Integer> colWidthMap = new LinkedHashMap<>(8);
        // The first pass records the widest rendered cell text for each column index.
        for(GanttRowDataModel dataModel : dataList){
            List<GanttCellModel> cellList = dataModel.getCellList();
            for (GanttCellModel cellModel : cellList){
                int index = cellModel.getColIndex();
                int pixelOfStr = getPixelOfStr(cellModel.getVal());
                Integer width = colWidthMap.get(index);
                if(width == null){
                    colWidthMap.put(index, pixelOfStr);
                    continue;
                }
                if(pixelOfStr > width){
                    colWidthMap.put(index, pixelOfStr);
                }

            }

        }
        //遍历字段构建列信息
        for(Map.Entry<String, String> entry : COLS.entrySet()){
            String key = entry.getKey();
            GanttColModel ganttColModel = new GanttColModel();
            // Each build gives every column a fresh random id.
            ganttColModel.setId(UUID.randomUUID().toString());
            ganttColModel.setColIndex(colIndex);
            ganttColModel.setColName(key);
            ganttColModel.setColCaption(entry.getValue());
            ganttColModel.setVisible(true);
            ganttColModel.setColAlign("center");

            int pixelOfStr = getPixelOfStr(entry.getValue());
            //取内容最大宽度，无内容时为100，标题更宽则使用标题宽度
            int colWidth = colWidthMap.get(colIndex) == null ? 100 : colWidthMap.get(colIndex);
            if(pixelOfStr > colWidth){
                colWidth = pixelOfStr;
            }
            //特殊字段
            if("planStartTime".equals(key) || "planEndTime".equals(key)){
                colWidth = 170;
            }else if("planPeriod".equals(key) || "startIndex".equals(key) || "endIndex".equals(key)){
                colWidth = 100;
            }else if("projectPlanType".equals(key)){
                colWidth = 120;
            }else if("taskName".equals(key)){
                colWidth = colWidth < 100 ? 100 : colWidth;
            }
            ganttColModel.setColWidth(colWidth);
            ganttColModel.setFontSize(12);
            colModels.add(ganttColModel);
            colIndex++;
        }
        return colModels;
    }

    protected Map<String, Object> buildPageDatas(Map<String, List<TaskCompareModel>> mergeMap){
        Map<String,Object> model = new LinkedHashMap<>();
        List<GanttTaskModel> taskDataList = new ArrayList<>();
        List<GanttRowDataModel> dataList = new ArrayList<>();
        //requestId
        String requestId = UUID.randomUUID().getMostSignificantBits()+"&";
        //行 id 索引值
        int requestIndex = 0;
        for(Map.Entry<String, List<TaskCompareModel>> entry : mergeMap.entrySet()){
            List<TaskCompareModel> value = entry.getValue();
            // One table row and one task bar are made per model, in mergeMap's bucket order.
            for(TaskCompareModel taskCompareModel : value){
                String rowModelId = requestId.concat(Integer.toString(requestIndex));
                dataList.add(createGanttRowDataModel(rowModelId,taskCompareModel));
                taskDataList.add(createGanttTaskModel(rowModelId, taskCompareModel));
                requestIndex++;
            }
        }
        int size = dataList.size();
        //界面前端增加空行行数
        if(size > 0 && size < 27){
            for(int i=size;i < 27;i++){
                String addId = requestId.concat("add").concat(Integer.toString(i));
                GanttRowDataModel ganttRowDataModel = new GanttRowDataModel(addId, null, "", null, Boolean.TRUE, Boolean.TRUE, 0, new ArrayList(), null, null, "0",null);
                // Cells from an empty model keep the same column layout, and every value is then
                // forced to an empty string.
                List<GanttCellModel> cells = getCells(new TaskCompareModel());
                for(GanttCellModel cell : cells){
                    cell.setVal("");
                }
                ganttRowDataModel.setCellList(cells);
                ganttRowDataModel.setDropable(false);
                ganttRowDataModel.setRowType(GanttRowTypeEnum.NORMAL.getValue());
                ganttRowDataModel.setDataModelType("");
                ganttRowDataModel.setBorderBottom(true);
                ganttRowDataModel.setBorderRight(true);
                ganttRowDataModel.setRowCount(1);
                dataList.add(ganttRowDataModel);
            }
        }
        // The map is built after padding, so it covers the blank rows and totalRow counts them.
        Map<String,Object> dataListMap = createDataListMap(dataList);
        model.put("dataList",dataList);
        model.put("dataListMap",dataListMap);
        model.put("taskDataList",taskDataList);
        model.put("yLines",new ArrayList<>());
        model.put("emptyBarsList",new ArrayList<>());
        model.put("height","");
        return model;
    }

    protected GanttRowDataModel createGanttRowDataModel(String id, TaskCompareModel taskCompareModel){
        // The row name is the project number, "/"-joined for merged rows. buildGanttViewSchemModel
        // measures these names to size the tree column.
        GanttRowDataModel ganttRowDataModel = new GanttRowDataModel();
        ganttRowDataModel.setId(id);
        ganttRowDataModel.setDropable(false);
        ganttRowDataModel.setRowType(GanttRowTypeEnum.NORMAL.getValue());
        ganttRowDataModel.setDataModelType("");
        ganttRowDataModel.setCellList(getCells(taskCompareModel));
        ganttRowDataModel.setLevel(0);
        ganttRowDataModel.setColor(taskCompareModel.getColor());
        ganttRowDataModel.setName(taskCompareModel.getProjectNumber());
        ganttRowDataModel.setIsSealf(true);
        ganttRowDataModel.setBorderBottom(true);
        ganttRowDataModel.setBorderRight(true);
        return ganttRowDataModel;
    }

    protected GanttTaskModel createGanttTaskModel(String groupId,TaskCompareModel taskCompareModel){
        // The bar runs from the shifted startCurrent to endCurrent, with the dashed bounds set
        // equal to them. crossId is the task id, which becomes the key of the view scheme's cross
        // set. A merged row keeps the task id of the entry that absorbed the others.
        GanttTaskModel ganttTaskModel = new GanttTaskModel();
        ganttTaskModel.setTaskId(taskCompareModel.getTaskId());
        ganttTaskModel.setGroupId(groupId);
        ganttTaskModel.setCrossId(taskCompareModel.getTaskId());
        ganttTaskModel.setCrossObjName("task");
        ganttTaskModel.setCrossHeightVal(20);
        ganttTaskModel.setPosition("left");
        ganttTaskModel.setStartDate(taskCompareModel.getStartCurrent());
        ganttTaskModel.setDashedStartDate(taskCompareModel.getStartCurrent());
        ganttTaskModel.setEndDate(taskCompareModel.getEndCurrent());
        ganttTaskModel.setDashedEndDate(taskCompareModel.getEndCurrent());
        ganttTaskModel.setBarColor(taskCompareModel.getColor());
        return ganttTaskModel;
    }

    protected Map<String, Object> createDataListMap(List<GanttRowDataModel> dataList) {
        // Each row id maps to its position. Row i gets realRow i, startRow i+1 and task indexes i
        // to i+1, so the third row gets realRow 2 and startRow 3.
        Map<String,Object> dataListMap = new HashMap<>(dataList.size());
        dataListMap.put("totalRow",dataList.size());
        for(int i=0;i<dataList.size();i++){
            GanttRowDataModel rowDataModel = dataList.get(i);
            GanttRowNumModel ganttRowNumModel = new GanttRowNumModel();
            ganttRowNumModel.setRealRow(i);
            ganttRowNumModel.setStartRow(i+1);
            ganttRowNumModel.setRowCount(1);
            ganttRowNumModel.setTaskStartIndex(i);
            ganttRowNumModel.setTaskEndIndex(i+1);
            ganttRowNumModel.setName(rowDataModel.getName());
            dataListMap.put(rowDataModel.getId(),ganttRowNumModel);
        }
        return dataListMap;
    }

    protected List<GanttCellModel> getCells(TaskCompareModel taskCompareModel){
        List<GanttCellModel> cellList = new ArrayList<>(COLS.size());
        // The model is serialized to JSON and read back as a map, so each COLS key reads the
        // property of the same name. A missing or null value becomes an empty string.
        Map<String,Object> modelMap = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(taskCompareModel), Map.class);
        int colIndex = 0;
        for(Map.Entry<String, String> col : COLS.entrySet()){
            String key = col.getKey();
            Object value = modelMap.get(key) == null ? "" : modelMap.get(key);
            String val = value.toString();
            // The plan period is shown with two decimals, rounded half up, when the map yields a
            // BigDecimal, so 2.345 becomes "2.35". Other value types keep their toString text.
            if("planPeriod".equals(key) && value instanceof BigDecimal){
                val = ((BigDecimal) value).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }

            GanttCellModel cellModel = new GanttCellModel();
            cellModel.setColIndex(colIndex);
            cellModel.setFieldFlag(col.getKey());
            cellModel.setVal(val);
            cellModel.setCellTag(val);
            cellModel.setEnable(true);
            cellModel.setDesc("");
            cellList.add(cellModel);
            colIndex++;
        }
        return cellList;
    }

    protected GanttViewSchemModel buildGanttViewSchemModel(GanttGlobalModel model){
        Map<String, Object> pageData = model.getPageData();
        List<GanttTaskModel> taskDataList = (List<GanttTaskModel>)pageData.get("taskDataList");
        //设置任务栏
        LinkedHashMap<String, GanttCrossModel> corssSet = new LinkedHashMap<>();
        // The time window starts at "now" and widens to the earliest bar start and the latest bar
        // end. Because startCurrent is now plus the offset from day one, a task planned before day
        // one pulls the start earlier.
        long start = new Date().getTime();
        long end = new Date().getTime();
        for(GanttTaskModel taskModel : taskDataList){
            //任务最小开始时间 最大结束时间
            if(taskModel.getStartDate() < start){
                start = taskModel.getStartDate();
            }
            if(taskModel.getEndDate() > end){
                end = taskModel.getEndDate();
            }

            GanttCrossModel ganttCrossModel = new GanttCrossModel();
            ganttCrossModel.setCrossShap("3");
            ganttCrossModel.setCrossLevel(4);
            ganttCrossModel.setPosition("left");
            ganttCrossModel.setCrossObjType("1");
            ganttCrossModel.setLimitvalue(0);
            ganttCrossModel.setCrossObj(taskModel.getCrossObj());
            ganttCrossModel.setCrossHeightVal(20);
            ganttCrossModel.setCrossType("3");
            ganttCrossModel.setCrossId(taskModel.getCrossId());
            ganttCrossModel.setLabelisshow(true);
            ganttCrossModel.setIsline(false);
            ganttCrossModel.setCrossColorVal(taskModel.getBarColor());

            // The set is keyed by crossId, so two bars with the same task id share one entry and
            // the later one wins.
            corssSet.put(taskModel.getCrossId(),ganttCrossModel);
        }

        GanttViewSchemModel viewSchemModel = new GanttViewSchemModel();
        viewSchemModel.setCellScale(new BigDecimal("1.4"));
        viewSchemModel.setCellUnitType("day");
        viewSchemModel.setCorssSet(corssSet);
        viewSchemModel.setDropTargetType(1);
        viewSchemModel.setEmptyBarsShow(false);
        viewSchemModel.setRankStart(new Date().getTime());
        viewSchemModel.setStart(start);
        // The end is padded by 10 days: 24*60*60*1000*10 = 864,000,000 ms past the latest bar end.
        viewSchemModel.setEnd(end + 24*60*60*1000L*10);
        viewSchemModel.setGanttName(ResManager.loadKDString("项目号","ProjectPlanCompareRptPlugin_3","mmc-fmm-formplugin"));
        viewSchemModel.setGanttNums(1);
        viewSchemModel.setHighlightColor("");
        viewSchemModel.setHoliday(new GanttHolidayModel());
        viewSchemModel.setInitTableWidthFlag("config");
        viewSchemModel.setIsBarContentShow(false);
        viewSchemModel.setIsIndexMode(true);
        viewSchemModel.setIsRankMode(false);
        viewSchemModel.setIsRowCheckBoxShow(false);
        viewSchemModel.setIsRowIconShow(false);
        viewSchemModel.setIsTaskBorderShow(false);
        viewSchemModel.setIsVerticalMode(false);
        viewSchemModel.setIsWeekCodeMode(false);
        viewSchemModel.setNoTaskBorderRadiusShow(false);
        viewSchemModel.setNormalBarsShow(true);
        GanttOtherModel ganttOtherModel = new GanttOtherModel();
        //设置水平分割
        GanttOtherHLineModel ganttOtherHLineModel = new GanttOtherHLineModel();
        ganttOtherHLineModel.setOtherAssishlinetype("solid");
        ganttOtherHLineModel.setOtherInternalcol(1);
        ganttOtherHLineModel.setOtherShowhline(true);
        ganttOtherModel.setHline(ganttOtherHLineModel);
        //设置垂直分割
        GanttOtherLLineModel ganttOtherLLineModel = new GanttOtherLLineModel();
        ganttOtherLLineModel.setOtherAssislinetype("solid");
        ganttOtherLLineModel.setOtherInternalrow(1);
        ganttOtherLLineModel.setOtherShowlvlline(true);
        ganttOtherModel.setLline(ganttOtherLLineModel);
        ganttOtherModel.setDateline(new GanttOtherDateLineMoel());
        //设置树宽度
        List<GanttRowDataModel> dataList = (List<GanttRowDataModel>)pageData.get("dataList");
        // The tree width is the wider of 100 and the widest row name, and it is used for both the
        // table width and the tree width.
        int treeWidth = 100;
        for (GanttRowDataModel dataModel : dataList) {
            String name = dataModel.getName();
            int pixelOfStr = getPixelOfStr(name);
            treeWidth = pixelOfStr > treeWidth ? pixelOfStr : treeWidth;
        }
        viewSchemModel.setTableWidth(treeWidth);
        viewSchemModel.setTreeWidth(treeWidth);

        List<GanttColModel> columns = model.getColumns();

        //设置table宽度
        int initTableWidth = 800;
        // With more than two columns, which always holds for the eight entries in COLS, the
        // initial width is the first two columns plus the tree width. Otherwise it is 800.
        if(columns.size() > 2){
            initTableWidth =  columns.get(0).getColWidth() + columns.get(1).getColWidth() + treeWidth;
        }
        viewSchemModel.setInitTableWidth(initTableWidth);

        viewSchemModel.setOtherSet(ganttOtherModel);
        viewSchemModel.setProjectTimeShow(false);
        viewSchemModel.setRankStart(new Date().getTime());
        viewSchemModel.setShcemPlugin("");
        viewSchemModel.setShowIndex(false);
        viewSchemModel.setShowPercentValue(false);
        viewSchemModel.setShowRisk(false);
        viewSchemModel.setSummaryShow(false);
        viewSchemModel.setTaskFilter3(false);
        viewSchemModel.setTaskFilter6(false);
        viewSchemModel.setTimelineFillType(2);
        viewSchemModel.setTimelineRows(2);
        viewSchemModel.setTimelineShowRows(2);
        viewSchemModel.setTodoShow(false);
        viewSchemModel.setViewID("");
        viewSchemModel.setViewName("");
        viewSchemModel.setViewNumber("");
        viewSchemModel.setyLinesList(new ArrayList<>());
        return viewSchemModel;
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        // Each project picker hides the project already chosen in the other, so the two compared
        // projects can never be the same. The org picker only lists getOrgIds.
        if(StringUtils.equals("projectone", name)){
            DynamicObject projecttwo = (DynamicObject)this.getModel().getValue("projecttwo");
            if(projecttwo != null){
                QFilter qFilter = new QFilter("id","!=",projecttwo.getPkValue());
                ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
            }

        }else if(StringUtils.equals("projecttwo", name)){
            DynamicObject projectone = (DynamicObject)this.getModel().getValue("projectone");
            if(projectone != null){
                QFilter qFilter = new QFilter("id","!=",projectone.getPkValue());
                ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
            }
        }else if(StringUtils.equals("projectorg", name)){
            // When getOrgIds is empty, the "in" filter is given an empty set.
            QFilter qFilter = new QFilter("id","in",getOrgIds());
            ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
        }


    }

    private Set getOrgIds() {
        // The four filters select structure records for enabled control-unit orgs that are not
        // frozen, within the structure view numbered ProjectManageSchemeDefault.
        QFilter[] filters = new QFilter[4];
        filters[0] = new QFilter("org.enable", "=", Boolean.TRUE);
        filters[1] = new QFilter("isctrlunit", "=", Boolean.TRUE);
        filters[2] = new QFilter("isfreeze", "=", Boolean.FALSE);
        filters[3] = new QFilter("view.number", "=", "ProjectManageSchemeDefault");
        Map<Object, DynamicObject> structureMap = BusinessDataServiceHelper.loadFromCache("bos_org_structure", "org", filters);
        if(!structureMap.isEmpty()){
            Set<Object> ids = new HashSet<Object>(structureMap.size());
            for(Map.Entry<Object, DynamicObject> entry : structureMap.entrySet()){
                // The result collects the org_id of each structure record.
                ids.add(entry.getValue().get("org_id"));
            }
            ReportShowParameter reportShowParameter = (ReportShowParameter)this.getView().getFormShowParameter();
            String appNumber = reportShowParameter.getAppId();
            String entityNumber = reportShowParameter.getFormId();
            Set<Object> orgIds = new HashSet<>(8);
            // Without all-org permission, the result is the intersection of the structure orgs
            // with the user's permitted orgs for this app and form. With all-org permission, every
            // structure org is returned.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appNumber, entityNumber, "47150e89000000ac");
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                for(Long orgId : hasPermOrgResult.getHasPermOrgs()){
                    if(ids.contains(orgId)){
                        orgIds.add(orgId);
                    }
                }
                return orgIds;
            }
            return ids;
        }
        // With no structure records the result is empty. afterCreateNewData then leaves the org
        // unset.
        return new HashSet<>();
    }

    private int getPixelOfStr(String text){
        // The text is measured in a fixed 12-point plain font through a throwaway Swing label, and
        // 44 px of padding is added. A string 56 px wide therefore yields 100.
        Font font = new Font("Microsoft YaHei",Font.PLAIN,12);
        JComponent label = new JLabel();

        FontMetrics metrics = label.getFontMetrics(font);
        return metrics.stringWidth(text) + 44;
    }

    private Date getProjectDayOne(DynamicObject project){
        // Day one is the planned start of the project's task flagged isdayone. When no such task
        // exists, the project's own planned start is used.
        DynamicObject pmpd_project = QueryServiceHelper.queryOne("pmpd_project", "id,planstartdate", new QFilter("id","=",project.getPkValue()).toArray());
        DynamicObject dayOne = QueryServiceHelper.queryOne("pmts_task", "id,planstartdate", new QFilter[]{new QFilter("projectnum","=",project.getPkValue()), new QFilter("isdayone","=",true)});
        if(dayOne != null){
            return dayOne.getDate("planstartdate");
        }
        return pmpd_project.getDate("planstartdate");
    }
}
