/*
 * Builds the predecessor link lines between Gantt task bars after the base model exists.
 * createGanttModel lets the parent build the task models, then decorateMethod walks them. For each
 * task whose cross setting in the view scheme has lines enabled, it asks getCrossTaskLink for that
 * task's links. getCrossTaskLink filters segmented tasks and delegates to setTaskLinks, which
 * reads the source record's predecessor entries and turns each usable one into a
 * GanttLinkTaskModel. Both ends of a link are addressed by composed task ids, and the type part of
 * the related task's id comes from getCrosObjectAndType.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttCrossModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttLinkTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttViewSchemModel;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractGanttDecorator;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;

/**
 * @description: 任务跨阶段关系装饰者
 */
public class TaskLinkDecorator extends AbstractGanttDecorator {
    /**
     * Relation codes read from a predecessor entry: codes 1 and 2 are drawn only from a bar with a
     * right line, and codes 3 and 4 only from a bar with a left line. Codes 1 and 3 attach to the
     * related task's first segment, while 2 and 4 attach to its last.
     */
    private static final String TASKRELATION_ONE = "1";
    private static final String TASKRELATION_TWO = "2";
    private static final String TASKRELATION_THREE = "3";
    private static final String TASKRELATION_FOUR = "4";

    @Override
    public void createGanttModel() {
        // The parent must build the task models first, because decorateMethod reads them from the
        // component and attaches links to them in place.
        super.createGanttModel();
        decorateMethod();
    }

    /**
     * 看板任务任务跨阶段连线并设置到看板模型上
     **/
    private void decorateMethod() {
        List<GanttTaskModel> tasks = getComponent().getGanttTaskModel();
        DynamicObject mJobViewSchemObj = getComponent().getContext().getmJobViewSchemObj();
        GanttViewSchemModel schemModel = GanttUtils.getSchemViewPara(mJobViewSchemObj);
        Map<String, GanttCrossModel> ganttCrossModels = schemModel.getCorssSet();
        for (GanttTaskModel task : tasks) {
            // The lookup result is dereferenced directly, so every task's cross id has to be a key
            // of the scheme's cross settings.
            GanttCrossModel ganttCrossModel = ganttCrossModels.get(task.getCrossId());
            if (!ganttCrossModel.getIsline()) {
                continue;
            }
            // Object type and type, each followed by an underscore; setTaskLinks puts this between
            // the request id and the record id when composing this task's id.
            String type = ganttCrossModel.getCrossObjType() + "_" + ganttCrossModel.getCrossType() + "_";
            List<GanttLinkTaskModel> models = getCrossTaskLink(type, ganttCrossModels, task);
            task.setTaskLink(models);
        }
    }

    /**
     * 获取任务的跨阶段连线
     *
     * @param type             当前任务的对象类型和类型前缀
     * @param ganttCrossModels 视图方案中的阶段设置
     */
    private List<GanttLinkTaskModel> getCrossTaskLink(String type, Map<String, GanttCrossModel> ganttCrossModels,
                                                      GanttTaskModel taskModel) {

        // 源甘特对象获取源单字段
        DynamicObject dataSource = getComponent().getContext().getmGanttSourceObj();

        // 获取源单数据
        DynamicObject work = getComponent().getDynobj();
        // A set, so repeated links collapse as far as GanttLinkTaskModel's equality allows before
        // the result is copied into a list.
        Set<GanttLinkTaskModel> taskLink = new HashSet();

        // 判断是否分段任务 1、当前是被分段的任务 2：用旧的方式设置任务关联关系
        if (taskModel.isSubcross()) {
            // A segment with neither border line is never a link end, so it gets an empty list.
            if (!taskModel.isLeftLine() && !taskModel.isRightLine()) {
                return new ArrayList<>(taskLink);
            }
            DynamicObjectCollection postpositiontaskentrys = work
                    .getDynamicObjectCollection(dataSource.getString("postralationflag"));
            // 当前任务有前置关系时，在匹配的分段上设置前置关系
            if (!postpositiontaskentrys.isEmpty()) {
                // Links are built only when the record has predecessor entries and this segment's
                // sub entry id matches one of its subsection entries; the break keeps setTaskLinks
                // to a single run.
                DynamicObjectCollection subsectionentry = work.getDynamicObjectCollection("subsectionentry");
                for (DynamicObject object : subsectionentry) {
                    if (StringUtils.equals(object.getString("id"), taskModel.getTaskSubEntryId())) {
                        setTaskLinks(ganttCrossModels, type, taskLink, taskModel);
                        break;
                    }
                }
            }
        } else {
            setTaskLinks(ganttCrossModels, type, taskLink, taskModel);
        }

        return new ArrayList<>(taskLink);

    }

    private void setTaskLinks(Map<String, GanttCrossModel> ganttCrossModels, String type, Set<GanttLinkTaskModel> taskLink, GanttTaskModel taskModel) {
        String requestId = getComponent().getContext().getRequestId();
        // 源甘特对象获取源单字段
        DynamicObject dataSource = getComponent().getContext().getmGanttSourceObj();
        // 获取源单数据
        DynamicObject work = getComponent().getDynobj();
        // 任务的前置关系
        DynamicObjectCollection postpositiontaskentrys = work
                .getDynamicObjectCollection(dataSource.getString("postralationflag"));
        // A non-segmented task uses the record id as its own entry part, so its id ends in
        // "<id>_<id>"; a segmented task replaces this with its sub entry id below.
        String taskEntryId = work.getString("id");
        for (DynamicObject postpositiontaskentry : postpositiontaskentrys) {
            // 任务一对多前置关系
            String postralation = postpositiontaskentry.getString(dataSource.getString("postralation"));
            // Example: relation 2 on a task whose right line is off leaves both flags false, so
            // the entry is skipped below.
            boolean flagone = (StringUtils.equals(postralation, TASKRELATION_ONE) || StringUtils.equals(postralation, TASKRELATION_TWO)) && taskModel.isRightLine();
            boolean flagtwo = (StringUtils.equals(postralation, TASKRELATION_THREE) || StringUtils.equals(postralation, TASKRELATION_FOUR)) && taskModel.isLeftLine();
            // Start and end line positions for the relation; an entry missing either is skipped.
            Map<String, String> map = GanttUtils.convertRelationsToString(postralation);
            // 与之关联的任务和节点
            DynamicObject entryWork = postpositiontaskentry.getDynamicObject(dataSource.getString("postentity"));
            if (entryWork == null || StringUtils.isEmpty(map.get("startLinePosType"))
                    || StringUtils.isEmpty(map.get("endLinePosType"))
                    || StringUtils.isEmpty(entryWork.getString("id"))) {
                continue;
            }
            if (!(flagone || flagtwo)) {
                continue;
            }
            String taskLinkEntryId = entryWork.getString("id");
            if (StringUtils.isNotBlank(taskModel.getTaskSubEntryId())) {
                taskEntryId = taskModel.getTaskSubEntryId();
            }
            // 检查连线的分段任务行数据 分段entry
            DynamicObjectCollection subsectionentry = entryWork.getDynamicObjectCollection("subsectionentry");
            // With two or more segments on the related task, the link targets its first or last
            // segment's entry id by relation code; for example, code 4 on three segments picks the
            // third. With fewer segments the related record id stays the target.
            if (!subsectionentry.isEmpty() && subsectionentry.size() > 1) {
                String taskrelation = postpositiontaskentry.getString(dataSource.getString("postralation"));
                if (StringUtils.equals(taskrelation, TASKRELATION_ONE) || StringUtils.equals(taskrelation, TASKRELATION_THREE)) {
                    taskLinkEntryId = subsectionentry.get(0).getString("id");
                } else if (StringUtils.equals(taskrelation, TASKRELATION_TWO) || StringUtils.equals(taskrelation, TASKRELATION_FOUR)) {
                    taskLinkEntryId = subsectionentry.get(subsectionentry.size() - 1).getString("id");
                }
            }
            // The related task's type part comes from its own schedule type, not from this task's
            // cross model.
            String typeTwo = getCrosObjectAndType(ganttCrossModels, entryWork.getString("scheduletype"));
            // Example: request id "R", type "A_B_", record id "7" and entry id "7" give
            // "RA_B_7_7".
            String taskIdPrefix = requestId.concat(type).concat(work.getString("id")).concat("_");
            String linkTaskIdPrefix = requestId.concat(typeTwo).concat(entryWork.getString("id")).concat("_");
            GanttLinkTaskModel ganttLinkTaskModel = new GanttLinkTaskModel(taskIdPrefix.concat(taskEntryId),
                    linkTaskIdPrefix.concat(taskLinkEntryId), map.get("startLinePosType"), map.get("endLinePosType"));
            taskLink.add(ganttLinkTaskModel);
        }
    }

    /**
     * 获取不同的对象和类型
     */
    public static String getCrosObjectAndType(Map<String, GanttCrossModel> ganttCrossModels,
                                              String scheduletypeValue) {
        // Schedule types 3 and 4 map to the landmarks cross object; any other value is looked up
        // under the empty string.
        String scheduletype = "";
        if (StringUtils.equals(scheduletypeValue, "3") || StringUtils.equals(scheduletypeValue, "4")) {
            scheduletype = "landmarks";
        }
        Map<String, GanttCrossModel> ganttCrossModelMap = new HashMap<>(16);
        // Only line-enabled settings are indexed, keyed by cross object; a later setting with the
        // same cross object replaces an earlier one.
        for (Map.Entry<String, GanttCrossModel> entry : ganttCrossModels.entrySet()) {
            GanttCrossModel ganttCrossModel = ganttCrossModels.get(entry.getKey());
            if (ganttCrossModel.getIsline()) {
                ganttCrossModelMap.put(ganttCrossModel.getCrossObj(), ganttCrossModel);
            }
        }
        GanttCrossModel ganttCrossModel = ganttCrossModelMap.get(scheduletype);
        // The fallback takes the first non-landmark key in HashMap iteration order, which is not
        // defined. With several line-enabled non-landmark settings, the chosen one is therefore
        // not fixed by this code.
        if (ganttCrossModel == null) {
            // 取任意一个非里程碑的类型
            ganttCrossModelMap.remove("landmarks");
            if (ganttCrossModelMap.keySet().iterator().hasNext()) {
                ganttCrossModel = ganttCrossModelMap.get(ganttCrossModelMap.keySet().iterator().next());
            }
        }
        // When nothing is found the type part is empty, and the id becomes request id, record id,
        // "_" and entry id.
        if (ganttCrossModel == null) {
            return "";
        } else {
            return ganttCrossModel.getCrossObjType().concat("_").concat(ganttCrossModel.getCrossType()).concat("_");
        }
    }
}
