/*
 * Lets the user edit bar labels through the Gantt view scheme. execute reads the build context
 * cached under the page id to find the current scheme's pk, then opens that scheme as a modal
 * bill. On close, the data source cached for the page is rebuilt before the refresh, so the redraw
 * uses the edited label settings.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.pmc.pmts.common.helper.TaskScheduleHelper;

/**
 * 横道右键标签设置：打开当前样式方案编辑横道标签，关闭后重新取数据源并刷新甘特图
 */
public class LabelContentSetCommand extends AbstractGanttCommand implements ICloseCallBack {

    @Override
    public void execute(GanttCommandContext ctx) {
        // Expects the Gantt build to have cached its context under ganttBuildContext for this
        // page.
        GanttBuildContext context = (GanttBuildContext) GanttCacheUtils.getCacheBigObject(ctx.getView().getPageId(), "ganttBuildContext");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("mpdm_gantt_viewscheme");
        showParameter.setPkId(context.getmJobViewSchemObj().getPkValue());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "labelContentSet"));
        ctx.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Runs on every close, whether or not the scheme was saved. Re-caching the data source
        // must come before the refresh, or the chart would redraw with the old one.
        GanttCacheUtils.cacheBigObject(closedCallBackEvent.getView().getPageId(), "datasource", TaskScheduleHelper.getDataSourceIntoCache());
        GanttUtils.ganttRefresh(closedCallBackEvent.getView());
    }
}
