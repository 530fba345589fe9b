/*
 * Reshapes the gantt bars that the parent decorator built for one work record. createGanttModel
 * runs the parent build first, then decorateMethod edits the component's bar list in place. A
 * first pass drops either the milestone bars or the duration bars, depending on scheduletype. A
 * second loop fills dates per cross type through a strategy service, splits the actual bar at
 * pause records and lets registered subsection decorators add pieces. A final pass removes the
 * bars those pieces replace and appends the pieces, using the static listMap to pick which task
 * bars give way to subsection pieces.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bd.mpdm.common.gantt.enums.GanttContentLocationEnum;
import kd.bd.mpdm.common.gantt.enums.GanttCrossObjectEnum;
import kd.bd.mpdm.common.gantt.enums.GanttCrossTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCrossModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttViewSchemModel;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractGanttDecorator;
import kd.bd.mpdm.common.gantt.util.GanttDataUtils;
import kd.bd.mpdm.common.gantt.util.GanttDealDataUtils;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.pmc.pmpd.common.util.TimeUnitUtils;
import kd.pmc.pmts.business.task.CrossSetSerive;
import kd.pmc.pmts.business.task.CrossSetServiceFactroy;
import kd.pmc.pmts.business.task.TaskSubBuildDecoratorSingleton;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 处理甘特图的日期
 */
public class TaskCrossDecorator extends AbstractGanttDecorator {

    /**
     * Used only to log the message of a failure raised by a subsection decorator.
     */
    private static final Log logger = LogFactory.getLog(TaskCrossDecorator.class);

    /**
     * Maps a cross object value to the cross types whose bars are removed when subsection pieces
     * exist; filled once in the static block and shared by all instances.
     */
    private static Map<String, List<String>> listMap = new HashMap<>(16);

    /**
     * Task cross types (plan, percent, target) that subsection pieces stand in for.
     */
    private static List<String> crossTypes = Arrays.asList(GanttCrossTypeEnum.PLAN.getValue(), GanttCrossTypeEnum.PERCENT.getValue(), GanttCrossTypeEnum.TARGET.getValue());

    static {
        listMap.put(GanttCrossObjectEnum.TASK.getValue(), crossTypes);
    }

    @Override
    public void createGanttModel() {
        // The parent build must run first, since decorateMethod reads and edits the bar list and
        // context it produces.
        super.createGanttModel();
        decorateMethod();
    }

    /**
     * 时间段拆分,生成子甘特实体
     *
     */
    private void taskSubsection(GanttTaskModel ganttTaskModel,List<GanttTaskModel> subsectionTasks) {
        //判断是否为分段工作
        DynamicObjectCollection subsectionEntrys = this.getComponent().getDynobj().getDynamicObjectCollection("subsectionentry");
        //判断是否存在 TaskSubBuildDecorator的实现类
        List<String> decoratorClass = TaskSubBuildDecoratorSingleton.getSingleInstance().getDecoratorClass("pmts_task");

        // Returns without change when no decorator class is registered for "pmts_task" or the
        // record has no subsection rows.
        if (CollectionUtils.isEmpty(decoratorClass) || subsectionEntrys.isEmpty()){
            return;
        }
        // An exception from any decorator ends the loop and is only logged, so later decorators
        // are skipped while pieces already added stay in subsectionTasks.
        try {
            //按类名取单例实例
            for (String className : decoratorClass) {
                // Instances are shared singletons looked up by class name, so the current
                // component is set on each one right before it is used.
                TaskSubCrossDecorator decorator = TypesContainer.getOrRegisterSingletonInstance(className);
                decorator.setGanttDecorator(this.getComponent());
                // The decorator appends its pieces to subsectionTasks, which decorateMethod merges
                // into the bar list after its loop.
                decorator.decoratorSubTask(ganttTaskModel,subsectionTasks);
            }
        }catch (Exception e){
            logger.error(e.getMessage());
        }
    }
    private void decorateMethod() {
        // This is the component's own list, so the removals and additions below change what the
        // gantt shows.
        List<GanttTaskModel> ganttTaskModels = this.getComponent().getGanttTaskModel();
        DynamicObject object = this.getComponent().getDynobj();
        GanttBuildContext context = this.getComponent().getContext();
        GanttViewSchemModel mGanttViewSchemModel = null;
        if (context != null) {
            mGanttViewSchemModel = context.getmGanttViewSchemModel();
        }
        // Without a view scheme or its cross settings nothing is decorated and the parent's bars
        // stay as built.
        if (mGanttViewSchemModel == null || mGanttViewSchemModel.getCorssSet() == null) {
            return;
        }

        //里程碑处理 先在这里处理了
        Iterator<GanttTaskModel> it = ganttTaskModels.iterator();
        while (it.hasNext()) {
            GanttTaskModel ganttTaskModel = it.next();

            GanttCrossModel crossModel = mGanttViewSchemModel.getCorssSet().get(ganttTaskModel.getCrossId());

            boolean flag = StringUtils.equals(crossModel.getCrossObjType(), GanttCrossObjectEnum.LANDMARKS.getValue());
            if (StringUtils.equalsAny(object.getString("scheduletype"), "3", "4")) {
                //里程碑布局不显示工期作业
                flag = !flag;
            }
            // Example: with scheduletype "3" a duration bar gets flag false, inverted to true, and
            // is removed, while a milestone bar is kept; for any other scheduletype only milestone
            // bars are removed.
            if (flag) {
                it.remove();
            }
        }
        //处理暂停
        List<GanttTaskModel> subsectionTasks = new ArrayList<>(16);
        List<GanttTaskModel> startStopTasks = new ArrayList<>(16);
        for (GanttTaskModel ganttTaskModel : ganttTaskModels) {
            // Every remaining bar takes the record's hide flag.
            ganttTaskModel.setIsHide(object.getBoolean("ishide"));
            //判断交叉栏类型
            if (GanttCrossObjectEnum.TASK.getValue().equals(ganttTaskModel.getCrossObj())) {
                // Picks a date-filling strategy by cross type; a type with no strategy keeps the
                // dates the parent build gave it.
                CrossSetSerive crossSetSerive = CrossSetServiceFactroy.getCrossDataStrategy(ganttTaskModel.getCrossType());
                if (crossSetSerive != null) {
                    crossSetSerive.setCrossData(object, ganttTaskModel, context);
                }

                /**
                 * 当开始时间或者结束时间为空时，更新分组及全局时间
                 */
                if (GanttCrossTypeEnum.PLAN.getValue().equals(ganttTaskModel.getCrossType())) {
                    Date planstartdate = object.getDate("planstartdate");
                    Date planenddate = object.getDate("planenddate");
                    // The strategy has already set the bar's dates, so a plan bar lacking either
                    // record date still widens the group and global ranges to cover it.
                    if (planstartdate == null || planenddate == null) {
                        updateGroupTime(ganttTaskModel.getStartDate(), ganttTaskModel.getEndDate());
                        updateGlobalTime(ganttTaskModel.getStartDate(), ganttTaskModel.getEndDate());
                    }
                }

                //开始暂停交叉栏
                if (GanttCrossTypeEnum.ACTUAL.getValue().equals(ganttTaskModel.getCrossType())) {
                    Date planstartdate = object.getDate("planstartdate");
                    Date planenddate = object.getDate("planenddate");
                    String executestatus = object.getString("executestatus");
                    //已关闭的作业 是不可调整的
                    if (StringUtils.equals("4", executestatus)) {
                        // Closed work goes no further: its actual bar gets no plan duration, no
                        // drag change and no pause segments.
                        ganttTaskModel.setAdjustable(false);
                    } else {
                        /**
                         * 实际栏 有预计开始时间直接使用该信息
                         * 若没有 则找工期
                         */
                        if ((planstartdate != null && planenddate != null))
                            ganttTaskModel.setPlanDateTimeStamp(planenddate.getTime() - planstartdate.getTime());
                        else if (planstartdate == null || planenddate == null) {
                            // Fallback when either plan date is missing: the duration comes from
                            // plantime in its duration unit.
                            BigDecimal plantime = object.getBigDecimal("plantime");
                            DynamicObject timeunit = object.getDynamicObject("durationunit");
                            // Example: plantime 2.5 in hours gives 9000 s; 1.5 in days gives
                            // 129600 s; any other unit or a null plantime leaves 0.
                            Double seconds = 0d;
                            //工期单位编码 40 按小时, 30 按天
                            if (timeunit != null && StringUtils.equals(timeunit.getString("number"), TimeUnitUtils.HOUR) && plantime != null) {
                                seconds = plantime.doubleValue() * 60 * 60;
                            } else if (timeunit != null && StringUtils.equals(timeunit.getString("number"), TimeUnitUtils.DAY) && plantime != null) {
                                seconds = plantime.doubleValue() * 24 * 60 * 60;
                            }
                            // longValue drops fractional seconds before the conversion to
                            // milliseconds, so 9000 s becomes 9000000 ms.
                            ganttTaskModel.setPlanDateTimeStamp(seconds.longValue() * 1000);
                        }
                        // Actual bars cannot be dragged by their left edge and display their
                        // percentage.
                        ganttTaskModel.setLeftDrag(false);
                        ganttTaskModel.setShowPercent(true);
                        DynamicObjectCollection stopentrys = object.getDynamicObjectCollection("stoptask_entry");
                        if (CollectionUtils.isNotEmpty(stopentrys)) {
                            //过滤掉暂停日期时间为空的记录
                            stopentrys.removeIf(o -> Objects.isNull(o.get("stoptime")));
                            if (stopentrys.size() > 1) {
                                // Ascending stop time makes consecutive rows bound consecutive
                                // running segments.
                                stopentrys.sort((o1, o2) -> o1.getDate("stoptime").compareTo(o2.getDate("stoptime")));
                            }
                            setStartStopCross(stopentrys, startStopTasks, ganttTaskModel);

                        }
                    }
                }
            } else if (StringUtils.equals(ganttTaskModel.getCrossObj(), GanttCrossObjectEnum.LANDMARKS.getValue())) {
                //里程碑的处理
                setMilepostCross(object, ganttTaskModel, mGanttViewSchemModel);
            }
            //分段交叉栏
            taskSubsection(ganttTaskModel,subsectionTasks);
        }

        //有暂停或分段时 移除被替换的原交叉栏
        if (CollectionUtils.isNotEmpty(startStopTasks) || CollectionUtils.isNotEmpty(subsectionTasks)) {
            // Second pass over the list, run only when replacement pieces were produced.
            Iterator<GanttTaskModel> iterator = ganttTaskModels.iterator();
            while (iterator.hasNext()) {
                GanttTaskModel ganttTaskModel = iterator.next();
                GanttCrossModel crossModel = mGanttViewSchemModel.getCorssSet().get(ganttTaskModel.getCrossId());
                if (crossModel != null) {
                    String crosstype = crossModel.getCrossType();
                    // When any pause segment exists, every actual bar in the list is removed, not
                    // only the one that was split.
                    boolean actualFlag = GanttCrossTypeEnum.ACTUAL.getValue().equals(crosstype) && CollectionUtils.isNotEmpty(startStopTasks);
                    if (actualFlag) {
                        iterator.remove();
                    }
                    if(CollectionUtils.isNotEmpty(subsectionTasks)){
                        Set<Map.Entry<String, List<String>>> entries = listMap.entrySet();
                        for (Map.Entry<String, List<String>> entry : entries) {
                            // Matches the bar's scheme cross object and type against listMap, so
                            // with subsection pieces the task plan, percent and target bars are
                            // removed.
                            if (entry.getKey().equals(crossModel.getCrossObjType()) &&
                                entry.getValue().contains(crossModel.getCrossType())) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            // Pieces are appended after the removal pass, so they are not themselves checked for
            // removal.
            if (CollectionUtils.isNotEmpty(startStopTasks)) {
                ganttTaskModels.addAll(startStopTasks);
            }
            if (CollectionUtils.isNotEmpty(subsectionTasks)){
                ganttTaskModels.addAll(subsectionTasks);
            }
        }
    }

    /**
     * 处理里程碑
     */

    private GanttTaskModel setMilepostCross(DynamicObject work, GanttTaskModel ganttTaskModel, GanttViewSchemModel schemModel) {
        // Returns the same bar for scheduletype "3" or "4" after setting its point date, field
        // bindings and colour, and returns null otherwise with the bar untouched.
        GanttTaskModel milepostCross = ganttTaskModel;
        String executestatus = work.getString("executestatus");
        Long planstartdate = getLongTime(work, "planstartdate");
        Long planenddate = getLongTime(work, "planenddate");

        Long actualstartdate = getLongTime(work, "actualstartdate");
        Long actualenddate = getLongTime(work, "actualenddate");

        // Type "3" places the point at a start date: plan start for status "1", actual start for
        // status "4". Other statuses leave the dates unchanged but still apply the colour.
        if (StringUtils.equals(work.getString("scheduletype"), "3")) {
            if (StringUtils.equals("1", executestatus)) {
                //如果未启动状态下 取 项目主表的预期开始时间
                if (planstartdate == null) {
                    // With no plan start, the project's expstartdate is used unless
                    // queryDayOneDate returns a date, which wins; if both are null the point date
                    // stays null.
                    Date planstarttime = work.getDynamicObject("projectnum").getDate("expstartdate");
                    Date dayOne = CrossSetServiceFactroy.queryDayOneDate(this.getComponent().getContext(), work.getDynamicObject("projectnum"), work.getLong("version_id"));
                    if (dayOne != null) {
                        planstarttime = dayOne;
                    }
                    if (planstarttime != null) {
                        planstartdate = planstarttime.getTime();
                    }
                }

                // Start and end are equal so the bar is drawn as a point.
                ganttTaskModel.setStartDate(planstartdate);
                ganttTaskModel.setEndDate(planstartdate);
                ganttTaskModel.setStarttimeToField("planstartdate");
                ganttTaskModel.setEndtimeToField("planenddate");

            } else if (StringUtils.equals("4", executestatus)) {
                ganttTaskModel.setStartDate(actualstartdate);
                ganttTaskModel.setEndDate(actualstartdate);
                ganttTaskModel.setStarttimeToField("actualstartdate");
                ganttTaskModel.setEndtimeToField("actualenddate");

            }
            setMilepostCrossBackColor(work, ganttTaskModel, schemModel);
            return milepostCross;
        } else if (StringUtils.equals(work.getString("scheduletype"), "4")) {
            if (StringUtils.equals("1", executestatus)) {
                ganttTaskModel.setStartDate(planenddate);
                ganttTaskModel.setEndDate(planenddate);
                ganttTaskModel.setStarttimeToField("planstartdate");
                ganttTaskModel.setEndtimeToField("planenddate");
            } else if (StringUtils.equals("4", executestatus)) {
                ganttTaskModel.setStartDate(actualenddate);
                ganttTaskModel.setEndDate(actualenddate);
                ganttTaskModel.setStarttimeToField("actualstartdate");
                ganttTaskModel.setEndtimeToField("actualenddate");

            }
            setMilepostCrossBackColor(work, ganttTaskModel, schemModel);
            return milepostCross;
        }

        //里程碑是点不处理开始时间结束时间
        return null;
    }

    private void setMilepostCrossBackColor(DynamicObject work, GanttTaskModel ganttTaskModel, GanttViewSchemModel schemModel) {
        // intValue truncates, so 100.4 counts as finished and 99.9 does not.
        if (work.getBigDecimal("finishpercent") != null && work.getBigDecimal("finishpercent").intValue() == 100) {
            Map<String, GanttCrossModel> treeMap = schemModel.getCorssSet();
            // The first task-percent cross setting met in the map's iteration order supplies the
            // colour.
            for (GanttCrossModel ganttCrossModel : treeMap.values()) {
                if (StringUtils.equals(GanttCrossObjectEnum.TASK.getValue(), ganttCrossModel.getCrossObjType())) {
                    if (StringUtils.equals(GanttCrossTypeEnum.PERCENT.getValue(), ganttCrossModel.getCrossType())) {
                        ganttTaskModel.setBarColor(ganttCrossModel.getCrossColorVal());
                        break;
                    }
                }

            }
        }
    }

    /**
     * Null-safe conversion of a date field to epoch milliseconds.
     */
    private Long getLongTime(DynamicObject object, String name) {
        Date date = object.getDate(name);
        if (date == null) {
            return null;
        }
        return date.getTime();
    }

    /**
     * 设置实际栏的暂停
     */
    private void setStartStopCross(DynamicObjectCollection stopentrys, List<GanttTaskModel> startStopTasks, GanttTaskModel ganttTaskModel) {
        // One empty link list is shared as the task link of every segment built here.
        List list = new ArrayList<>(1);
        GanttBuildContext context = this.getComponent().getContext();
        String requestId = context.getRequestId();
        DynamicObject object = this.getComponent().getDynobj();
        // The record id and request id feed the segment ids built in getStartStopCross.
        String id = object.get("id").toString();
        for (int i = 0; i < stopentrys.size(); i++) {
            DynamicObject stopentry = stopentrys.get(i);
            // Example with sorted rows (stop 10:00, restart 11:00) and (stop 13:00, restart 14:00)
            // and actual start 08:00: i=0 adds 08:00–10:00 here and 11:00–13:00 below, and i=1
            // adds 14:00 to the actual date or now.
            if (stopentry.getDate("stoptime") != null && i == 0) {
                //第一条暂停 开始时间是 实际开始到第一暂停的时间
                Long starttime = object.getDate("actualstartdate") == null ? 0 : object.getDate("actualstartdate").getTime();
                Long endtime = stopentry.getDate("stoptime").getTime();
                GanttTaskModel subTaskModel = getStartStopCross(ganttTaskModel, id, requestId, stopentry, list);
                subTaskModel.setStartDate(starttime);
                subTaskModel.setEndDate(endtime);
                startStopTasks.add(subTaskModel);
            }
            // A row with no restart time adds no following segment, so an open pause ends the
            // running chain.
            if (stopentry.getDate("restarttime") != null && i < stopentrys.size() - 1) {
                //从本次启动开始到下一次暂停
                DynamicObject nxtstopentry = stopentrys.get(i + 1);
                Long starttime = stopentry.getDate("restarttime").getTime();
                // The next row's stop time is non-null because null-stop rows were filtered out
                // before sorting.
                Long endtime = nxtstopentry.getDate("stoptime").getTime();
                GanttTaskModel subTaskModel = getStartStopCross(ganttTaskModel, id, requestId, stopentry, list);
                subTaskModel.setStartDate(starttime);
                subTaskModel.setEndDate(endtime);
                startStopTasks.add(subTaskModel);
            } else if (stopentry.getDate("restarttime") != null && i == stopentrys.size() - 1) {
                //最后一条暂停启动 提取单据头的实际完成时间 无实际完成时间则取当前时间
                GanttTaskModel subTaskModel = getStartStopCross(ganttTaskModel, id, requestId, stopentry, list);
                // Only the final running segment gets position labels.
                setGanttLabel(subTaskModel);
                Long starttime = stopentry.getDate("restarttime").getTime();
                Date endDate = object.getDate("actualdate");
                // The segment ends at the record's "actualdate", or at the current time when that
                // is empty.
                Long endtime = endDate == null ? System.currentTimeMillis() : endDate.getTime();
                subTaskModel.setStartDate(starttime);
                subTaskModel.setEndDate(endtime);
                startStopTasks.add(subTaskModel);
            }
        }

    }

    /**
     * 设置交叉栏 是否显示数据的位置标签
     */
    public void setGanttLabel(GanttTaskModel ganttTaskModel) {
        // Six lookups, one per content location, each for this bar's cross object and type; up
        // goes to desc, down to botDesc, centre to innerDesc, tip to title.
        String up = GanttDealDataUtils.getDescDynamicObject(this.getComponent().getDynobj(), this.getComponent().getContext(), ganttTaskModel.getCrossObj(),
                ganttTaskModel.getCrossType(), GanttContentLocationEnum.UP.getValue());
        String down = GanttDealDataUtils.getDescDynamicObject(this.getComponent().getDynobj(), this.getComponent().getContext(), ganttTaskModel.getCrossObj(),
                ganttTaskModel.getCrossType(), GanttContentLocationEnum.DOWN.getValue());
        String left = GanttDealDataUtils.getDescDynamicObject(this.getComponent().getDynobj(), this.getComponent().getContext(), ganttTaskModel.getCrossObj(),
                ganttTaskModel.getCrossType(), GanttContentLocationEnum.LEFT.getValue());
        String right = GanttDealDataUtils.getDescDynamicObject(this.getComponent().getDynobj(), this.getComponent().getContext(), ganttTaskModel.getCrossObj(),
                ganttTaskModel.getCrossType(), GanttContentLocationEnum.RIGHT.getValue());
        String innerDesc = GanttDealDataUtils.getDescDynamicObject(this.getComponent().getDynobj(), this.getComponent().getContext(), ganttTaskModel.getCrossObj(),
                ganttTaskModel.getCrossType(), GanttContentLocationEnum.CENTRE.getValue());
        String title = GanttDealDataUtils.getDescDynamicObject(this.getComponent().getDynobj(), this.getComponent().getContext(), ganttTaskModel.getCrossObj(),
                ganttTaskModel.getCrossType(), GanttContentLocationEnum.TIP.getValue());
        ganttTaskModel.setDesc(up);
        ganttTaskModel.setInnerDesc(innerDesc);
        ganttTaskModel.setBotDesc(down);
        ganttTaskModel.setRightDesc(right);
        ganttTaskModel.setLeftDesc(left);
        ganttTaskModel.setTitle(title);
    }

    private GanttTaskModel getStartStopCross(GanttTaskModel ganttTaskModel, String id, String requestId, DynamicObject stopentry, List list) {
        GanttTaskModel subTaskModel = new GanttTaskModel();
        // The segment starts as a property copy of the original bar, then has its id, flags and
        // links overridden.
        GanttDataUtils.copyProperties(subTaskModel, ganttTaskModel);
        String entryId = stopentry.getString("id");
        // Example: request id "R", cross object "O", type "T", record id 100 and entry id 7 give
        // "RO_T_100_7".
        String allId = requestId.concat(ganttTaskModel.getCrossObj().concat("_").concat(ganttTaskModel.getCrossType()).concat("_").concat(id).concat("_").concat(entryId));
        subTaskModel.setTaskId(allId);
        // Segments cannot be dragged, adjusted or drawn as lines.
        subTaskModel.setDraggable(false);
        subTaskModel.setIsLine(false);
        subTaskModel.setAdjustable(false);
        // The subcross flag is set on the original bar, not on the segment.
        ganttTaskModel.setSubcross(true);
        subTaskModel.setTaskLink(list);
        return subTaskModel;
    }


}
