/*
 * After the Gantt is built, sets the visible time range and the ranking start of the front-end
 * rendering scheme. The project id is found in the first "projectnum.id" filter, with a list value
 * reduced to its first element, and the project is loaded from cache. When the timeline fill type
 * is 2, a start and end range cached by another page takes priority; otherwise the project's
 * expected start and finish dates are used. The ranking start is first set from the expected start
 * date. It is then replaced by the version's earliest baseline date when one exists. Release views
 * query with version 0.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractAfterBuildDecorator;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.fmm.formplugin.mftbom.MFTBOMList;
import kd.pmc.pmts.business.helper.PmtsTaskValueHelper;

/**
 * 甘特图构建后：设置时间范围与渲染方案
 */
public class TaskAfterBuildSchemeDecorator extends AbstractAfterBuildDecorator {
    private static final Log logger = LogFactory.getLog(MFTBOMList.class);

    /**
     * 树形甘特图功能：
     *
     * 1.获取前端参数 刻度尺
     * 2.初始化前端渲染方案
     */
    @Override
    public void decorator(Map<String, Object> data) {
        super.decorator(data);
        GanttBuildContext context = this.getContext();
        // The line display type is set on every build, before any project lookup, so it applies
        // even without a project filter.
        context.getmGanttViewSchemModel().setIsLineShowType(2);
        List<QFilter> qFilterList = GanttUtils.getQFilterList(context.getFilterArg());
        Object projectId = null;
        // 项目对象（获取项目计划开始、计划结束时间）
        DynamicObject projectObj = null;
        for (QFilter filter : qFilterList) {
            if (filter.getProperty().equals("projectnum.id")) {
                projectId = filter.getValue();
                break;
            }
        }
        if (projectId != null) {
            if (projectId instanceof List) {
                projectId = ((List) projectId).get(0);
            }

            // id is loaded as well, because queryDayOneDate below needs the project's primary key.
            projectObj = BusinessDataServiceHelper.loadSingleFromCache(projectId, "pmpd_project",
                    "id, planstarttime, expstartdate, expfinshdate");
        }

        // 1.获取前端参数 刻度尺、自动设置
        if (context.getmGanttViewSchemModel().getTimelineFillType() == 2) {
            // 其他页面设置 回显到筛选页面的日期范围
            IPageCache pageCache = SessionManager.getCurrent().getPageCache(context.getPageId());
            // The end time is read only when the start is non-blank, so the cache is expected to
            // hold both values together.
            String startTime = GanttCacheUtils.getCache(pageCache, "filterStartTime");
            if (StringUtils.isNotBlank(startTime)) {
                context.getmGanttViewSchemModel().changeStart(Long.parseLong(startTime));
                String endTime = GanttCacheUtils.getCache(pageCache, "filterEndTime");
                context.getmGanttViewSchemModel().changeEnd(Long.parseLong(endTime));
            } else {
                // Fallback when no range is cached. Start and end are applied independently, so a
                // project with only an expected start changes only the start.
                if (projectObj != null) {
                    Date expStartDate = projectObj.getDate("expstartdate");
                    Date expFinshDate = projectObj.getDate("expfinshdate");
                    if (Objects.nonNull(expStartDate)) {
                        context.getmGanttViewSchemModel().changeStart(expStartDate.getTime());
                    }
                    if (Objects.nonNull(expFinshDate)) {
                        context.getmGanttViewSchemModel().changeEnd(expFinshDate.getTime());
                    }
                }
            }
        }

        // rankStart can be written twice. With an expected start on day 5 and a baseline day-one
        // on day 3, the final value is day 3; with no baseline it stays on day 5.
        if (projectObj != null) {
            // 初始化前端渲染方案（项目期望开始时间 结合 版本的最早基准计划时间）
            Date expStartDate = projectObj.getDate("expstartdate");
            if (Objects.nonNull(expStartDate)) {
                context.getmGanttViewSchemModel().setRankStart(expStartDate.getTime());
            }
            String versionStr = GanttCacheUtils.getCache(SessionManager.getCurrent().getPageCache(context.getPageId()), "versionid");
            // 含有release，就是发布版本视图，最早基准计划时间应该为0
            Long versionId = 0L;
            // A blank or missing "versionid" cache entry leaves versionId at 0.
            if (StringUtils.isNotBlank(versionStr)) {
                versionId = Long.parseLong(versionStr);
            }

            IFormView view = SessionManager.getCurrent().getView(context.getPageId());
            // The cast assumes the Gantt page was opened with a ListShowParameter.
            ListShowParameter formShowParameter = (ListShowParameter) view.getFormShowParameter();
            String billFormId = formShowParameter.getBillFormId();
            // Any bill form id containing "release" resets the version to 0, whatever the cache
            // holds.
            if (billFormId.contains("release")) {
                versionId = 0L;
            }
            // A null result keeps the rankStart taken from the expected start date, or no
            // rankStart at all if that date was also null.
            Date dayoneDate = PmtsTaskValueHelper.queryDayOneDate(projectObj.getLong("id"), versionId);
            if (dayoneDate != null) {
                // 项目期望开始时间 与 版本的最早基准计划时间都需要兼容
                context.getmGanttViewSchemModel().setRankStart(dayoneDate.getTime());
            }
        }
    }
}
