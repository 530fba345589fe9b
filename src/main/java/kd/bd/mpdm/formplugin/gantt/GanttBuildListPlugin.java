/*
 * Drives a gantt on a list form. createNewData loads the mpdm_ganttsource record for the list's
 * entity and caches it per page. Each list query then rebuilds the gantt from the list filters
 * plus a version filter, runs the registered after-build decorators, caches rows, bars and
 * context, and sends the result to ganttctl. Control events work from that cache: selectRows
 * updates selection flags and link candidates, and other events go to command classes registered
 * by event, entity and bill form.
 */
package kd.bd.mpdm.formplugin.gantt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttAfterBuildDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttAfterBuildSchemeDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCrossModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttEventSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttFilterArg;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttLinkTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttPageShowModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskMoveSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttToDoTaskViewSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttViewSchemModel;
import kd.bd.mpdm.common.gantt.ganttmodel.build.impl.GanttModelTaskViewDataBuild;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractAfterBuildDecorator;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 甘特图列表插件（排在业务的甘特图列表插件之前）：
 * 打开时取数据源，每次查询按过滤条件构建甘特图（行、横道、装饰者）并下发到甘特图控件，
 * 控件事件交给按事件与列表单据登记的命令。
 */
public class GanttBuildListPlugin extends AbstractListPlugin {
    /**
     * customEvent ignores events from any other control.
     */
    private static final String GANTT_CTL = "ganttctl";
    private static final String DATASOURCE = "datasource";

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        String pageId = getView().getPageId();
        String entity = getView().getEntityId();
        // A gantt source must exist for the list's entity; its versionfield names the field that
        // separates version copies from working objects.
        DynamicObject dataSource = BusinessDataServiceHelper.loadSingle("mpdm_ganttsource", "*", new QFilter("entity", "=", entity).toArray());
        GanttCacheUtils.cacheBigObject(pageId, DATASOURCE, dataSource);
        GanttCacheUtils.cacheBigObject(pageId, "taskEntityVersionField", dataSource.getString("versionfield"));
        getPageCache().put("verifyOrg", String.valueOf(RequestContext.get().getOrgId()));
        getPageCache().put("entryTag", entity);
        // A versionId custom parameter opens the gantt on that version's objects instead of the
        // working ones.
        Object versionId = ((ListShowParameter) getView().getFormShowParameter()).getCustomParam("versionId");
        if (versionId != null) {
            getPageCache().put("versionid", versionId.toString());
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The gantt is rebuilt each time the list creates its data provider, using the same
        // filters as the list.
        buildGantt(args.getQFilters());
    }

    /** 按列表的过滤条件构建甘特图，缓存并下发到控件 */
    private void buildGantt(List<QFilter> listFilters) {
        String pageId = getView().getPageId();
        DynamicObject dataSource = (DynamicObject) GanttCacheUtils.getCacheBigObject(pageId, DATASOURCE);
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        String entity = dataSource.getString("entity");
        // A copy, so the version filter added below stays out of the list's own filters and out of
        // filterStr.
        List<QFilter> filters = new ArrayList<>(listFilters);
        String versionKey = dataSource.getString("versionfield") + ".id";
        String versionId = getPageCache().get("versionid");
        // Versionid "123" gives versionfield.id = 123; without one, working objects with an empty
        // or 0 version are shown.
        if (StringUtils.isNotBlank(versionId)) {
            filters.add(new QFilter(versionKey, "=", Long.parseLong(versionId)));
        } else {
            QFilter working = new QFilter(versionKey, "is null", null);
            working.or(versionKey, "=", 0L);
            filters.add(working);
        }
        String times = getPageCache().get("buildTimes");
        // Counts builds per page: the first build is 1, and the third gives request id prefix
        // "R3-".
        int buildTimes = times == null ? 1 : Integer.parseInt(times) + 1;
        getPageCache().put("buildTimes", String.valueOf(buildTimes));

        GanttBuildContext context = new GanttBuildContext();
        context.setPageId(pageId);
        context.setRequestId("R" + buildTimes + "-");
        context.setBillFormId(billFormId);
        context.setFilterArg(new GanttFilterArg(filters, null));
        DynamicObject viewScheme = dataSource.getDynamicObject("viewscheme");
        context.setmJobViewSchemObj(viewScheme);
        context.setmGanttSourceObj(dataSource);
        context.setmGanttViewSchemModel(GanttUtils.getSchemViewPara(viewScheme));
        GanttPageShowModel pageShow = (GanttPageShowModel) GanttCacheUtils.getCacheBigObject(pageId, "defaultPageShowSet");
        // No cached page settings means risks are hidden.
        context.setShowRisk(pageShow != null && Boolean.TRUE.equals(pageShow.getShowRisk()));
        context.setDataModelType(entity);
        String filterStr = filterStr(listFilters);
        GanttCacheUtils.cacheBigObject(pageId, "filterStr", filterStr);

        Map<String, Object> data = new GanttModelTaskViewDataBuild().getTaskViewData(context, getPageCache().get("entryTag"));
        GanttViewSchemModel scheme = context.getmGanttViewSchemModel();
        Long[] range = context.getGlobalTime();
        // The scheme's timeline is set to the global range only when both start and end are known.
        if (range[0] != null && range[1] != null) {
            scheme.changeStart(range[0]);
            scheme.changeEnd(range[1]);
        }
        // Scheme decorators run first, then the plain ones; each class is newly created, given the
        // context, and may change the data map before it is cached.
        List<String> afterBuild = new ArrayList<>(GanttAfterBuildSchemeDecoratorSingleton.getSingleInstance().getDecoratorClass(entity, billFormId));
        afterBuild.addAll(GanttAfterBuildDecoratorSingleton.getSingleInstance().getDecoratorClass(entity, billFormId));
        for (String className : afterBuild) {
            AbstractAfterBuildDecorator decorator = newInstance(className);
            decorator.setContext(context);
            decorator.decorator(data);
        }
        // customEvent, selectRows and the version service later read these entries; link
        // candidates reset to empty on every build.
        GanttCacheUtils.cacheBigObject(pageId, "dataList", data.get("dataList"));
        GanttCacheUtils.cacheBigObject(pageId, "taskDataList", data.get("taskDataList"));
        GanttCacheUtils.cacheBigObject(pageId, "ganttBuildContext", context);
        GanttCacheUtils.cacheBigObject(pageId, "ganttLinkTaskModels", new ArrayList<GanttLinkTaskModel>());

        Map<String, Object> result = GanttUtils.getReResult("gtRefreshGanttData");
        result.put("success", Boolean.TRUE);
        result.put("ganttType", "pageData");
        result.put("viewSchem", scheme);
        result.put("pageShowSet", pageShow);
        result.put("pageData", data);
        CustomControl ganttctl = getView().getControl(GANTT_CTL);
        ganttctl.setData(result);
    }

    /** 过滤条件转为 {字段: {"value": [...], "compare": 比较符}} */
    private static String filterStr(List<QFilter> filters) {
        // LinkedHashMap keeps filter order; a second filter on the same property replaces the
        // first.
        JSONObject json = new JSONObject(new LinkedHashMap<>());
        for (QFilter filter : filters) {
            Object value = filter.getValue();
            // A List is copied, an array wrapped and a single value made a one-element list, so
            // status = "C" gives {"status": {"value": ["C"], "compare": "="}}.
            List<Object> values = value instanceof List ? new ArrayList<>((List<?>) value)
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
            JSONObject field = new JSONObject(new LinkedHashMap<>());
            field.put("value", values);
            field.put("compare", filter.getCP());
            json.put(filter.getProperty(), field);
        }
        return json.toJSONString();
    }

    /** 甘特图控件的事件：选择行，横道调整/拖拽，待办子任务查看，其余交给登记的命令 */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        if (!GANTT_CTL.equals(e.getKey())) {
            return;
        }
        String pageId = getView().getPageId();
        // Events rely on an earlier build, since the context and rows come from the cache it
        // filled.
        GanttBuildContext context = (GanttBuildContext) GanttCacheUtils.getCacheBigObject(pageId, "ganttBuildContext");
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        JSONObject args = StringUtils.isBlank(e.getEventArgs()) ? new JSONObject() : JSON.parseObject(e.getEventArgs());
        // Row selection is handled here and never reaches a command.
        if ("selectRows".equals(e.getEventName())) {
            selectRows(pageId, args.getJSONArray("selectedArr").toJavaList(String.class));
            return;
        }
        String className;
        String entity = context.getmGanttSourceObj().getString("entity");
        // Adjust, drag and sub-task view commands are looked up by entity and bill form; other
        // event names by event and bill form.
        if ("adjustTask".equals(e.getEventName())) {
            className = GanttTaskMoveSingleton.getSingleInstance().getAdjustCommand(entity, billFormId);
        } else if ("dragTask".equals(e.getEventName())) {
            className = GanttTaskMoveSingleton.getSingleInstance().getDragCommand(entity, billFormId);
        } else if ("subTaskView".equals(e.getEventName())) {
            className = GanttToDoTaskViewSingleton.getSingleInstance().getSubTaskViewCommand(entity, billFormId);
        } else {
            className = GanttEventSingleton.getSingleInstance().getEventCommand(e.getEventName(), billFormId);
        }
        // Events with no registered command are ignored.
        if (className == null) {
            return;
        }
        // The row named by rowId is passed as JSON in the filter argument, or null when no cached
        // row matches.
        GanttRowDataModel row = findRow(pageId, args.getString("rowId"));
        GanttFilterArg filterArg = new GanttFilterArg(GanttUtils.getQFilterList(context.getFilterArg()), row == null ? null : JSON.toJSONString(row));
        AbstractGanttCommand command = TypesContainer.getOrRegisterSingletonInstance(className);
        command.execute(new GanttCommandContext(getView(), e.getEventName(), filterArg, e.getEventArgs()));
    }

    @SuppressWarnings("unchecked")
    private static GanttRowDataModel findRow(String pageId, String rowId) {
        // Linear search of the cached dataList by row id; nothing cached or no match gives null.
        List<GanttRowDataModel> dataList = (List<GanttRowDataModel>) GanttCacheUtils.getCacheBigObject(pageId, "dataList");
        if (dataList != null) {
            for (GanttRowDataModel row : dataList) {
                if (row.getId().equals(rowId)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** 选中行（前端勾选）：更新行的选中状态，选中任务依次两两连线作为待连线的候选 */
    @SuppressWarnings("unchecked")
    private void selectRows(String pageId, List<String> rowIds) {
        List<GanttRowDataModel> dataList = (List<GanttRowDataModel>) GanttCacheUtils.getCacheBigObject(pageId, "dataList");
        List<GanttTaskModel> taskDataList = (List<GanttTaskModel>) GanttCacheUtils.getCacheBigObject(pageId, "taskDataList");
        GanttBuildContext context = (GanttBuildContext) GanttCacheUtils.getCacheBigObject(pageId, "ganttBuildContext");
        Map<String, GanttCrossModel> crosses = context.getmGanttViewSchemModel().getCorssSet();
        List<String> selectIds = new ArrayList<>();
        List<GanttTaskModel> lineBars = new ArrayList<>();
        // Walks rowIds in order, so link candidates follow the selection order.
        for (String rowId : rowIds) {
            for (GanttRowDataModel row : dataList) {
                if (row.getId().equals(rowId)) {
                    selectIds.add(row.getObjId());
                    for (GanttTaskModel bar : taskDataList) {
                        GanttCrossModel cross = crosses.get(bar.getCrossId());
                        // Takes the first bar of the row's object whose cross is a line bar, and
                        // only for rows of the source entity.
                        if (row.getObjId().equals(bar.getParentObjId()) && cross != null && cross.getIsline()
                                && context.getmGanttSourceObj().getString("entity").equals(row.getEntityFlag())) {
                            lineBars.add(bar);
                            break;
                        }
                    }
                }
            }
        }
        // Every cached row's flag is reset, so rows not in rowIds become unselected; partial
        // version generation reads this flag.
        for (GanttRowDataModel row : dataList) {
            row.setIsSelect(rowIds.contains(row.getId()));
        }
        List<GanttLinkTaskModel> links = new ArrayList<>();
        // Consecutive bars are chained: T1, T2, T3 give links T1 to T2 and T2 to T3, and fewer
        // than two bars give none.
        for (int i = 1; i < lineBars.size(); i++) {
            links.add(new GanttLinkTaskModel(lineBars.get(i - 1).getTaskId(), lineBars.get(i).getTaskId(), null, null));
        }
        GanttCacheUtils.cacheBigObject(pageId, "dataList", dataList);
        // Holds object ids, not row ids.
        GanttCacheUtils.cacheBigObject(pageId, "selectDataListId", selectIds);
        GanttCacheUtils.cacheBigObject(pageId, "ganttLinkTaskModels", links);
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        try {
            // Needs an accessible no-argument constructor; any reflection failure is rethrown
            // unchecked with the class name as message.
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
