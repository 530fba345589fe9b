// Part of the stand-in for the Kingdee Cosmic platform: a report's query flow (verifyQuery, the data plug-in's rows, merged cells, cell data, style rules) and hyperlinks.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.report.ReportList;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * Query results, merged row ranges and style-rule hits are printed as text lines through Out
 * rather than shown in a report grid.
 */
public final class Reports {
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(>=|<=|!=|=|>|<)\\s*(.+?)\\s*");

    private Reports() {
    }

    /** The report list control: the metadata's control of kind reportlist. */
    static ReportList list(FormView view) {
        for (String key : view.getMeta().json.getJSONObject("controls").keySet()) {
            if ("reportlist".equals(view.getMeta().map("controls", key))) {
                return view.getControl(key);
            }
        }
        throw new IllegalStateException("报表没有列表控件");
    }

    /** The filter panel's values go into the query parameter; every plug-in may refuse; then the rows, merges and styles. */
    public static void query(FormView view) throws Throwable {
        ReportQueryParam param = new ReportQueryParam();
        DynamicObject filter = view.getModel().getDataEntity();
        for (DynamicProperty p : ((MainEntityType) view.getModel().getDataEntityType()).getPropertyList()) {
            if (!(p instanceof CollectionProperty) || "mulbasedata".equals(p.getKind())) {
                param.getFilter().addFilterItem(p.getName(), filter.get(p.getName()));
            }
        }
        List<AbstractReportFormPlugin> plugins = new ArrayList<>();
        for (IFormPlugin p : view.getPlugins()) {
            if (p instanceof AbstractReportFormPlugin) {
                plugins.add((AbstractReportFormPlugin) p);
            }
        }
        for (AbstractReportFormPlugin p : plugins) {
            if (!p.verifyQuery(param)) {
                Out.println("query refused");
                return;
            }
        }
        String dataPlugin = view.getMeta().json.getString("dataPlugin");
        if (dataPlugin != null) {
            rows(view, plugins, param, dataPlugin);
        }
        plugins.forEach(p -> p.afterQuery(param));
    }

    /** The data plug-in's rows, merged cells, cell data and style rules. */
    private static void rows(FormView view, List<AbstractReportFormPlugin> plugins, ReportQueryParam param, String dataPlugin) throws Throwable {
        AbstractReportListDataPlugin data = (AbstractReportListDataPlugin) Class.forName(dataPlugin).getDeclaredConstructor().newInstance();
        DynamicObjectCollection rows = data.query(param, null);
        ReportList list = list(view);
        list.setRows(rows);
        list.getColumns().clear();
        for (String key : view.getMeta().list("columns")) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(key);
            list.getColumns().add(column);
        }
        List<String> mergeColumns = new ArrayList<>();
        List<CellStyleRule> rules = new ArrayList<>();
        for (AbstractReportFormPlugin p : plugins) {
            p.setMergeColums(mergeColumns);
            p.setCellStyleRules(rules);
        }
        Out.println("report " + rows.size() + " rows");
        List<Set<String>> noMerge = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Set<String> keys = new HashSet<>();
            StringBuilder line = new StringBuilder();
            for (AbstractReportColumn c : list.getColumns()) {
                String key = ((ReportColumn) c).getFieldKey();
                PackageDataEvent e = new PackageDataEvent(c, rows.get(i));
                plugins.forEach(p -> p.packageData(e));
                if (e.getNoMergeKey() != null) {
                    keys.addAll(e.getNoMergeKey());
                }
                line.append(line.length() == 0 ? "" : " | ").append(key).append('=').append(Values.show(rows.get(i).get(key)));
            }
            noMerge.add(keys);
            Out.println("  row " + i + ": " + line);
        }
        Map<String, List<String>> merged = new LinkedHashMap<>();
        for (String key : mergeColumns) {
            int start = 0;
            for (int i = 1; i <= rows.size(); i++) {
                if (i == rows.size() || noMerge.get(i).contains(key)
                        || !Values.show(rows.get(i).get(key)).equals(Values.show(rows.get(i - 1).get(key)))) {
                    if (i - start > 1) {
                        merged.computeIfAbsent(start + "-" + (i - 1), r -> new ArrayList<>()).add(key);
                    }
                    start = i;
                }
            }
        }
        merged.forEach((range, keys) -> Out.println("  merged rows " + range + ": " + String.join(" ", keys)));
        for (CellStyleRule rule : rules) {
            List<Integer> hit = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                if (meets(rows.get(i), rule.getCondition())) {
                    hit.add(i);
                }
            }
            if (!hit.isEmpty()) {
                Out.println("  style " + rule.getFieldKey() + " [" + rule.getCondition() + "]: rows " + hit);
            }
        }
    }

    /** A condition "field op number" on a row; a value that is not a number never meets it. */
    private static boolean meets(DynamicObject row, String condition) {
        Matcher m = CONDITION.matcher(condition == null ? "" : condition);
        if (!m.matches() || !row.containsProperty(m.group(1)) || !(row.get(m.group(1)) instanceof Number)
                || !m.group(3).matches("-?\\d+(\\.\\d+)?")) {
            return false;
        }
        int c = Values.toBigDecimal(row.get(m.group(1))).compareTo(Values.toBigDecimal(m.group(3)));
        switch (m.group(2)) {
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            case "=":
                return c == 0;
            default:
                return c != 0;
        }
    }

    /** A click on a hyperlink cell of the report list. */
    public static void hyperlink(FormView view, String field, int row) {
        ReportList list = list(view);
        for (HyperLinkClickListener l : new ArrayList<>(list.getHyperClickListeners())) {
            l.hyperLinkClick(new HyperLinkClickEvent(list, field, row));
        }
    }
}
