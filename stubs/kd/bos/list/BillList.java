// Stand-in for the Kingdee Cosmic platform: the grid of a list, keeping its selected rows.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;
import standin.Out;

public class BillList extends Control {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** Every row the list shows (an entry row each when the list shows an entry). */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return ((ListView) getView()).allRows();
    }

    public void setCellStyle(List<CellStyle> styles) {
        for (CellStyle style : styles) {
            Out.println("  style " + getKey() + style);
        }
    }

    public void refreshData() {
        refresh();
    }

    public void refresh() {
        ((IListView) getView()).refresh();
    }
}
