// Stand-in for the Kingdee Cosmic platform: a report form's plug-in; hooks of the query flow (verify, merge columns, cell data, style rules).
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.CellStyleRule;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    public void setMergeColums(List<String> columns) {
    }

    public void packageData(PackageDataEvent packageDataEvent) {
    }

    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
    }
}
