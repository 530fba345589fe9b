// Stand-in for the Kingdee Cosmic platform: the view of a list; it builds the filter container and queries the rows.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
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
    /** Values of the filter container: common filters by field, scheme (custom) filter rows. */
    private final Map<String, List<Object>> commonValues = new LinkedHashMap<>();
    private final List<Map<String, List<Object>>> customFilter = new ArrayList<>();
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

    /** The client of the page: actions sent through it are printed. */
    public kd.bos.form.IClientViewProxy getClientProxy() {
        return (name, param) -> Out.println("client action " + name + " " + com.alibaba.fastjson.JSON.toJSONString(param));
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
            if (c.getDefaultValue() != null) {
                commonValues.put(c.getFieldName().split("\\.")[0] + ".id", new ArrayList<>(Arrays.asList((Object) c.getDefaultValue())));
            }
            StringBuilder line = new StringBuilder("filter " + c.getFieldName() + " (" + c.getCaption() + ")"
                    + (c.getDefaultValue() == null ? "" : " default " + c.getDefaultValue()));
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

    /** The user sets a filter of the container and clicks search: a common filter (its field is a common column) or a scheme filter row. */
    public void search(String fieldName, String compare, List<Object> values) {
        Map<String, List<Object>> current = null;
        controlFilters.setFilter(fieldName, values);
        String field = fieldName.split("\\.")[0];
        boolean common = meta.list("commonFilters").stream().anyMatch(c -> c.split("\\.")[0].equals(field));
        if (common) {
            commonValues.put(fieldName, values);
            current = new HashMap<>();
            current.put("FieldName", new ArrayList<>(Arrays.asList((Object) fieldName)));
            current.put("Value", values);
        } else {
            customFilter.removeIf(row -> row.get("FieldName").contains(fieldName));
            Map<String, List<Object>> row = new HashMap<>();
            row.put("FieldName", new ArrayList<>(Arrays.asList((Object) fieldName)));
            row.put("Compare", new ArrayList<>(Arrays.asList((Object) compare)));
            row.put("Value", values);
            customFilter.add(row);
        }
        Map<String, Object> filterValues = new HashMap<>();
        filterValues.put("customfilter", customFilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, current, filterValues);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerSearchClick(args);
            }
        }
        refresh();
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerAfterSearchClick(args);
            }
        }
    }

    /** The filters of the container's values (empty values and compares are left out). */
    private List<QFilter> containerFilters() {
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : commonValues.entrySet()) {
            List<Object> values = new ArrayList<>();
            e.getValue().forEach(v -> values.add(Values.key(v)));
            filters.add(new QFilter(e.getKey(), "in", values));
        }
        for (Map<String, List<Object>> row : customFilter) {
            Object compare = row.get("Compare").get(0);
            List<Object> values = row.get("Value");
            if (!"".equals(compare) && !values.isEmpty() && !"".equals(values.get(0))) {
                filters.add(new QFilter((String) row.get("FieldName").get(0), (String) compare, values.size() == 1 ? values.get(0) : values));
            }
        }
        return filters;
    }

    /** Queries the rows through setFilter (and beforeCreateListDataProvider) and shows their numbers. */
    public void refresh() {
        List<String> shown = new ArrayList<>();
        for (DynamicObject row : query()) {
            shown.add(Values.show(row));
        }
        Out.println("list " + model.getDataEntityType().getName() + ": " + shown);
    }

    /** The rows shown: one per record, or one per row of the metadata's "listEntry". */
    public ListSelectedRowCollection allRows() {
        String entry = meta.json.getString("listEntry");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject obj : query()) {
            for (DynamicObject entryRow : entry == null ? java.util.Collections.singletonList((DynamicObject) null) : obj.getDynamicObjectCollection(entry)) {
                ListSelectedRow row = new ListSelectedRow(obj.getPkValue());
                row.setEntryEntityKey(entry);
                row.setEntryPrimaryKeyValue(entryRow == null ? null : entryRow.getPkValue());
                row.setRowKey(rows.size());
                rows.add(row);
            }
        }
        return rows;
    }

    private List<DynamicObject> query() {
        SetFilterEvent e = new SetFilterEvent(this, null, containerFilters());
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(e);
            }
        }
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        if (parameter instanceof kd.bos.list.ListShowParameter) {
            filters.addAll(((kd.bos.list.ListShowParameter) parameter).getListFilterParameter().getQFilters());
        }
        BeforeCreateListDataProviderArgs provider = new BeforeCreateListDataProviderArgs(this, filters);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListDataProvider(provider);
            }
        }
        return Store.find(model.getDataEntityType().getName(), filters.toArray(new QFilter[0]));
    }
}
