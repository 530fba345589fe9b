// Stand-in for the Kingdee Cosmic platform: the view of a list; it builds the filter container and queries the rows.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Out;
import standin.Store;
import standin.Values;

public class ListView extends FormView implements IListView {
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private final kd.bos.entity.filter.ControlFilters controlFilters = new kd.bos.entity.filter.ControlFilters();

    public ListView(FormShowParameter parameter, Meta meta, IFormView parent) {
        super(parameter, meta, parent);
    }

    public String getBillFormId() {
        return ((kd.bos.list.ListShowParameter) parameter).getBillFormId();
    }

    /** The values the user chose in the filter container, by field. */
    public kd.bos.entity.filter.ControlFilters getControlFilters() {
        return controlFilters;
    }

    public IListModel getListModel() {
        return model;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return this.<BillList>getControl("billlistap").getSelectedRows();
    }

    /** Builds the common filter columns (their combo items narrowed by filterColumnSetFilter), then filterContainerInit. */
    public void initFilterContainer() {
        List<String> common = meta.list("commonFilters");
        for (String fieldName : common) {
            String field = fieldName.split("\\.")[0];
            DynamicProperty p = model.getDataEntityType().getProperty(field);
            CommonFilterColumn column = new CommonFilterColumn(fieldName, p == null ? new LocaleString(field) : p.getDisplayName());
            if (p instanceof BasedataProp) {
                SetFilterEvent e = new SetFilterEvent(this, fieldName, new ArrayList<>());
                for (IFormPlugin plugin : plugins) {
                    if (plugin instanceof AbstractListPlugin) {
                        ((AbstractListPlugin) plugin).filterColumnSetFilter(e);
                    }
                }
                for (DynamicObject ref : Store.find(((BasedataProp) p).getBaseEntityId(), e.getCustomQFilters().toArray(new QFilter[0]))) {
                    column.getComboItems().add(new ComboItem(new LocaleString(ref.getString("name")), String.valueOf(ref.getPkValue())));
                }
            }
            commonFilterColumns.add(column);
        }
        for (String fieldName : meta.list("schemeFilters")) {
            schemeFilterColumns.add(new FilterColumn(fieldName, new LocaleString(fieldName)));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(commonFilterColumns, schemeFilterColumns);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerInit(args);
            }
        }
        for (FilterColumn c : commonFilterColumns) {
            StringBuilder line = new StringBuilder("filter " + c.getFieldName() + " (" + c.getCaption() + ")");
            if (c instanceof CommonFilterColumn) {
                CommonFilterColumn cc = (CommonFilterColumn) c;
                line.append(cc.isMulti() ? " multi" : " single").append(cc.isMustInput() ? " required" : "").append(": ");
                List<String> items = new ArrayList<>();
                for (ComboItem item : cc.getComboItems()) {
                    items.add(item.getCaption().getLocaleValue());
                }
                line.append(items);
            }
            Out.println(line.toString());
        }
        List<String> scheme = new ArrayList<>();
        for (FilterColumn c : schemeFilterColumns) {
            scheme.add(c.getFieldName());
        }
        Out.println("scheme filters: " + scheme);
    }

    /** Queries the rows through setFilter and shows their numbers. */
    public void refresh() {
        SetFilterEvent e = new SetFilterEvent(this, null, new ArrayList<>());
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(e);
            }
        }
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        controlFilters.getFilters().forEach((field, values) -> filters.add(new QFilter(field, "in", values)));
        filters.addAll(e.getCustomQFilters());
        List<String> shown = new ArrayList<>();
        for (DynamicObject row : Store.find(model.getDataEntityType().getName(), filters.toArray(new QFilter[0]))) {
            shown.add(Values.show(row));
        }
        Out.println("list " + model.getDataEntityType().getName() + ": " + shown);
    }
}
