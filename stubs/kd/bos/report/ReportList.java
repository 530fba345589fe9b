// Stand-in for the Kingdee Cosmic platform: a report's list control; keeps the columns and rows of the last query and its hyperlink listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection(null, null);

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            public DynamicObject getRowData(int row) {
                return rows.get(row);
            }
        };
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }
}
