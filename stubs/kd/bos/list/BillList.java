// Stand-in for the Kingdee Cosmic platform: the grid of a list, keeping its selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

/**
 * In this stub, refresh, clearData and setCellStyle print lines to the output instead of filling
 * or styling a grid in the client as the platform does.
 */
public class BillList extends Control {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    private kd.bos.entity.filter.FilterParameter filterParameter = new kd.bos.entity.filter.FilterParameter();
    private final kd.bos.entity.filter.FilterParameter queryFilterParameter = new kd.bos.entity.filter.FilterParameter();
    private final kd.bos.entity.filter.FilterParameter clientQueryFilterParameter = new kd.bos.entity.filter.FilterParameter();
    private final java.util.List<kd.bos.list.events.ListRowClickListener> listRowClickListeners = new java.util.ArrayList<>();
    private final java.util.List<kd.bos.form.events.HyperLinkClickListener> hyperClickListeners = new java.util.ArrayList<>();
    private kd.bos.entity.datamodel.ListSelectedRow currentSelectedRowInfo;

    /** A list's grid refreshes its list view; a list grid placed on a form queries its bill (the metadata's "lists") itself. */
    public void refresh() {
        if (getView() instanceof IListView) {
            ((IListView) getView()).refresh();
            return;
        }
        String entity = ((kd.bos.mvc.form.FormView) getView()).getMeta().map("lists", getKey());
        java.util.List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>(filterParameter.getQFilters());
        filters.addAll(queryFilterParameter.getQFilters());
        filters.addAll(clientQueryFilterParameter.getQFilters());
        java.util.List<String> shown = new java.util.ArrayList<>();
        shownPks.clear();
        // A grid placed on a form reads its rows directly from the in-memory store, using every
        // pending filter at once. The platform instead loads a page of data into the client grid.
        String[] spec = entity.split("\\.");
        for (kd.bos.dataentity.entity.DynamicObject o : standin.Store.find(spec[0], filters.toArray(new kd.bos.orm.query.QFilter[0]))) {
            if (spec.length == 1) {
                shownPks.add(o.getPkValue());
                shown.add(standin.Values.show(o));
                continue;
            }
            // an entry-row list: one line per row of the entry
            for (kd.bos.dataentity.entity.DynamicObject row : o.getDynamicObjectCollection(spec[1])) {
                shown.add(standin.Values.show(o) + "/" + row.getPkValue() + " " + standin.Values.show(row.get(row.containsProperty("entrymaterial") ? "entrymaterial" : "id")));
            }
        }
        standin.Out.println("list " + getKey() + ": " + shown);
        // the filters of a request are used once
        filterParameter.getQFilters().clear();
        queryFilterParameter.getQFilters().clear();
        clientQueryFilterParameter.getQFilters().clear();
    }

    private final java.util.List<Object> shownPks = new java.util.ArrayList<>();

    /** The pks of the rows the list showed last. */
    public java.util.List<Object> getShownPks() {
        return shownPks;
    }

    public kd.bos.entity.filter.FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(kd.bos.entity.filter.FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public kd.bos.entity.filter.FilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    public kd.bos.entity.filter.FilterParameter getClientQueryFilterParameter() {
        return clientQueryFilterParameter;
    }

    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
        currentSelectedRowInfo = null;
    }

    /**
     * Here this only prints a line, and the selected rows and shown pks stay as they were. The
     * platform's grid empties its data.
     */
    public void clearData() {
        standin.Out.println("list " + getKey() + ": cleared");
    }

    public kd.bos.entity.datamodel.ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRowInfo != null ? currentSelectedRowInfo : selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public void setCurrentSelectedRowInfo(kd.bos.entity.datamodel.ListSelectedRow row) {
        currentSelectedRowInfo = row;
    }

    public void addListRowClickListener(kd.bos.list.events.ListRowClickListener listener) {
        listRowClickListeners.add(listener);
    }

    public java.util.List<kd.bos.list.events.ListRowClickListener> getListRowClickListeners() {
        return listRowClickListeners;
    }

    public void addHyperClickListener(kd.bos.form.events.HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public java.util.List<kd.bos.form.events.HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    /** Every row the list shows (an entry row each when the list shows an entry). */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return ((kd.bos.mvc.list.ListView) getView()).allRows();
    }

    public void setCellStyle(java.util.List<kd.bos.entity.report.CellStyle> styles) {
        for (kd.bos.entity.report.CellStyle style : styles) {
            standin.Out.println("  style " + getKey() + style);
        }
    }

    public void refreshData() {
        refresh();
    }
}
