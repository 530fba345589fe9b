// Part of the stand-in for the Kingdee Cosmic platform: the script runner; reads user actions a line each and prints what the user sees.
package standin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public final class Runner {
    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        run(Files.readAllLines(Paths.get(args[0])));
    }

    /** Runs a script on a fresh store and host; returns what was printed. */
    public static String run(String... lines) {
        return run(Arrays.asList(lines));
    }

    public static String run(List<String> lines) {
        Out.clear();
        Store.reset();
        Host.reset();
        for (String raw : lines) {
            String line = raw.replaceAll("\\s+#(\\s.*)?$", "").trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Out.println("> " + line);
            try {
                exec(line);
            } catch (kd.bos.exception.KDBizException e) {
                // a business error aborts the action; the user sees its message
                Out.println("error: " + e.getMessage());
            } catch (RuntimeException | java.io.IOException e) {
                Out.println("exception: " + e);
                throw new IllegalStateException(line, e);
            }
        }
        return Out.text();
    }

    private static void exec(String line) throws java.io.IOException {
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "user":
                RequestContext.get().setUser(Long.parseLong(w[1]), w.length > 3 ? Long.parseLong(w[3]) : 100L);
                break;
            case "data":
                Store.loadFile(w[1]);
                break;
            case "open":
                open(w, rest, false);
                break;
            case "list":
                open(w, rest, true);
                break;
            case "set":
                set(w);
                break;
            case "pick":
                set(w);
                afterF7(Host.current(), w[1]);
                break;
            case "query":
                try {
                    Reports.query(Host.current());
                } catch (RuntimeException e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
                break;
            case "click":
                click(Host.current(), w[1]);
                break;
            case "item":
                item(Host.current(), w[1], w.length > 2 ? w[2] : null);
                break;
            case "child":
                child(w, rest);
                break;
            case "cache":
                cache(Host.current(), w, rest);
                break;
            case "import":
                Host.importData(w[1], JSON.parseArray(text(w[2])));
                break;
            case "op":
                Host.current().invokeOperation(w[1]);
                break;
            case "f7":
                f7(Host.current(), w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1);
                break;
            case "addrow":
                ((AbstractFormDataModel) Host.current().getModel()).createNewEntryRow(w[1]);
                break;
            case "delrow":
                Host.current().getModel().deleteEntryRow(w[1], Integer.parseInt(w[2]));
                break;
            case "row":
                row(Host.current(), w);
                break;
            case "select":
                select(Host.current(), w);
                break;
            case "upload":
                ((kd.bos.form.control.AttachmentPanel) Host.current().getControl(w[1])).upload(w[2]);
                break;
            case "tab":
                tab(Host.current(), w[1], w[2]);
                break;
            case "node":
                node(Host.current(), w[1], w[2]);
                break;
            case "search":
                if (Host.current().getControl(w[1]) instanceof kd.bos.filter.FilterContainer) {
                    filterSearch(Host.current(), w);
                    break;
                }
                kd.bos.form.control.Search search = Host.current().getControl(w[1]);
                for (kd.bos.form.control.events.SearchEnterListener l : new ArrayList<>(search.getEnterListeners())) {
                    l.search(new kd.bos.form.control.events.SearchEnterEvent(search, w.length > 2 ? w[2] : ""));
                }
                break;
            case "hyperlink":
                if (w.length > 3) {
                    BillList list = Host.current().getControl(w[3]);
                    list.setCurrentSelectedRowInfo(new ListSelectedRow(list.getShownPks().get(Integer.parseInt(w[2]))));
                    for (kd.bos.form.events.HyperLinkClickListener l : new ArrayList<>(list.getHyperClickListeners())) {
                        l.hyperLinkClick(new kd.bos.form.events.HyperLinkClickEvent(list, w[1], Integer.parseInt(w[2])));
                    }
                    break;
                }
                hyperlink(Host.current(), w[1], Integer.parseInt(w[2]));
                break;
            case "focus":
                Host.focus(w[1]);
                break;
            case "answer":
                Host.answer(w[1]);
                break;
            case "return":
                Host.returnData(returned(w, rest));
                break;
            case "close":
                Host.current().close(true);
                break;
            case "filter":
                filter((ListView) Host.current(), w);
                break;
            case "event":
                event(Host.current(), w, rest);
                break;
            case "print":
                print(Host.STACK.isEmpty() ? null : Host.current(), w);
                break;
            default:
                throw new IllegalArgumentException("未知命令: " + w[0]);
        }
    }

    private static void open(String[] w, String rest, boolean list) {
        JSONObject params = rest.contains("{") ? JSON.parseObject(rest.substring(rest.indexOf('{'))) : new JSONObject();
        params.replaceAll((k, v) -> v instanceof Integer ? Long.valueOf((Integer) v) : v);
        FormShowParameter p;
        if (list) {
            ListShowParameter lp = new ListShowParameter();
            lp.setBillFormId(w[1]);
            p = lp;
        } else if ("report".equals(Meta.form(w[1]).type())) {
            p = new kd.bos.report.ReportShowParameter();
        } else {
            BillShowParameter bp = new BillShowParameter();
            if (w.length > 2 && !w[2].startsWith("{") && !"in".equals(w[2]) && !"child".equals(w[2])) {
                bp.setPkId(Values.key(w[2]));
            }
            p = bp;
        }
        p.setFormId(w[1]);
        p.setCustomParams(params);
        int in = Arrays.asList(w).indexOf("in");
        Host.open(p, in > 0 ? Host.view(w[in + 1]) : Host.STACK.isEmpty() ? null : Host.current());
    }

    /** A click on a hyperlink cell: the listeners of the field's entry grid hear it. */
    private static void hyperlink(FormView view, String field, int row) {
        if ("report".equals(view.getMeta().type())) {
            Reports.hyperlink(view, field, row);
            return;
        }
        EntryGrid grid = view.getControl(((AbstractFormDataModel) view.getModel()).entryOf(field));
        for (HyperLinkClickListener l : new ArrayList<>(grid.getHyperClickListeners())) {
            l.hyperLinkClick(new HyperLinkClickEvent(grid, field, row));
        }
    }

    /** `filter field [compare] value...`: sets a filter of the list's container and searches. */
    private static void filter(ListView view, String[] w) {
        boolean compare = w.length > 3 && w[2].matches("[<>=!]+|in|like");
        List<Object> values = new ArrayList<>(Arrays.asList((Object[]) Arrays.copyOfRange(w, compare ? 3 : 2, w.length)));
        view.search(w[1], compare ? w[2] : "in", values);
    }

    /** `event control eventName [args]`: a custom control raises an event to the plug-ins. */
    private static void event(FormView view, String[] w, String rest) {
        String args = w.length > 3 ? rest.substring(rest.indexOf(w[2]) + w[2].length()).trim() : "";
        kd.bos.form.events.CustomEventArgs e = new kd.bos.form.events.CustomEventArgs(view.getControl(w[1]), w[1], w[2], args);
        for (IFormPlugin p : new ArrayList<>(view.getPlugins())) {
            p.customEvent(e);
        }
    }

    /** The current form shows a child form (a bill, new): `child pdm_ecobom {params}`. */
    private static void child(String[] w, String rest) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(w[1]);
        if (rest.contains("{")) {
            p.setCustomParams(JSON.parseObject(rest.substring(rest.indexOf('{'))));
        }
        Host.current().showForm(p);
    }

    /** Puts a text into the current page's cache, or (`cache key entity pk`) a stored record serialized and Base64-coded. */
    private static void cache(FormView view, String[] w, String rest) {
        String value = rest.substring(w[1].length()).trim();
        if (w.length == 4) {
            String text = kd.bos.dataentity.serialization.DataEntitySerializer.serializerToString(Store.get(w[2], Values.key(w[3])));
            value = java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        view.getPageCache().put(w[1], value);
    }

    /** A file's text, from the file system or else the classpath. */
    private static String text(String path) throws java.io.IOException {
        if (new java.io.File(path).exists()) {
            return Files.readString(Paths.get(path));
        }
        try (java.io.InputStream in = Runner.class.getResourceAsStream("/" + path)) {
            if (in == null) {
                throw new java.io.IOException("没有数据文件: " + path);
            }
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static void set(String[] w) {
        FormView view = Host.current();
        Object value = "null".equals(w[2]) ? null : w[2];
        if (view.getControl(w[1]) instanceof ComboEdit && !((ComboEdit) view.getControl(w[1])).offers(value)) {
            Out.println("not offered: " + w[1] + " " + value);
            return;
        }
        if (w.length > 3) {
            view.getModel().setValue(w[1], value, Integer.parseInt(w[3]));
        } else {
            view.getModel().setValue(w[1], value);
        }
    }

    /** beforeClick (may cancel) and click to the control's listeners, then the operation the metadata binds to it. */
    static void click(FormView view, String key) {
        Control c = view.getControl(key);
        if (c == null) {
            throw new IllegalArgumentException("没有控件: " + key);
        }
        BeforeClickEvent before = new BeforeClickEvent(c);
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            l.beforeClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            l.click(new EventObject(c));
        }
        String kind = view.getMeta().map("controls", key);
        if (c instanceof Button && kind != null && kind.contains(":")) {
            view.invokeOperation(kind.substring(kind.indexOf(':') + 1));
        }
    }

    /** A toolbar item (of the main toolbar unless one is named): a list's plug-ins all hear it, a form's only when they registered; then its operation. */
    static void item(FormView view, String itemKey, String toolbarName) {
        String toolbarKey = toolbarName != null ? toolbarName : view instanceof ListView ? "toolbarap" : "tbmain";
        Toolbar toolbar = view.getControl(toolbarKey);
        List<ItemClickListener> listeners = new ArrayList<>(toolbar.getItemClickListeners());
        if (view instanceof ListView) {
            for (IFormPlugin p : view.getPlugins()) {
                if (p instanceof ItemClickListener && !listeners.contains(p)) {
                    listeners.add((ItemClickListener) p);
                }
            }
        }
        String opKey = view.getMeta().map("items", itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, opKey);
        for (ItemClickListener l : listeners) {
            l.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (ItemClickListener l : listeners) {
            l.itemClick(new ItemClickEvent(toolbar, itemKey, opKey));
        }
        if (opKey != null && Host.STACK.contains(view)) {
            view.invokeOperation(opKey);
        }
    }

    /** The F7 of a field (or of a list's filter column): the listeners narrow it; prints the filter and what it offers. */
    static void f7(FormView view, String key, int row) {
        List<QFilter> filters = new ArrayList<>();
        String entity;
        if (view instanceof ListView) {
            BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(view, key);
            for (IFormPlugin p : view.getPlugins()) {
                if (p instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) p).filterContainerBeforeF7Select(e);
                }
            }
            filters.addAll(e.getCustomQFilters());
            entity = ((BasedataProp) view.getModel().getProperty(key.split("\\.")[0])).getBaseEntityId();
        } else {
            BasedataEdit edit = view.getControl(key);
            DynamicProperty prop = (DynamicProperty) view.getModel().getProperty(key);
            entity = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : ((kd.bos.entity.property.MulBasedataProp) prop).getBaseEntityId();
            ListShowParameter lp = new ListShowParameter();
            lp.setFormId("bos_listf7");
            lp.setBillFormId(entity);
            lp.setLookUp(true);
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, prop, row, lp);
            e.setSourceMethod("click");
            for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
                l.beforeF7Select(e);
            }
            if (e.isCancel()) {
                Out.println("f7 " + key + ": cancelled");
                return;
            }
            entity = lp.getBillFormId();
            filters.addAll(lp.getListFilterParameter().getQFilters());
            filters.addAll(e.getCustomQFilters());
        }
        List<String> offered = new ArrayList<>();
        for (DynamicObject o : Store.find(entity, filters.toArray(new QFilter[0]))) {
            offered.add(Values.show(o));
        }
        Out.println("f7 " + key + " filter " + filters + ": " + offered);
    }

    /** After a pick in a field's F7: the edit's after-F7 listeners. */
    private static void afterF7(FormView view, String key) {
        if (view.getControl(key) instanceof BasedataEdit) {
            BasedataEdit edit = view.getControl(key);
            for (AfterF7SelectListener l : new ArrayList<>(edit.getAfterF7SelectListeners())) {
                l.afterF7Select(new AfterF7SelectEvent(edit));
            }
        }
    }

    /** A tab page selected: the tab keeps it and its listeners hear it. */
    static void tab(FormView view, String tabKey, String pageKey) {
        kd.bos.form.container.Tab tab = view.getControl(tabKey);
        tab.setCurrentTab(pageKey);
        for (kd.bos.form.control.events.TabSelectListener l : new ArrayList<>(tab.getTabSelectListeners())) {
            l.tabSelected(new kd.bos.form.control.events.TabSelectEvent(tab, pageKey));
        }
    }

    /** A tree node clicked: the tree focuses it and its listeners hear it. */
    static void node(FormView view, String treeKey, String nodeId) {
        kd.bos.form.control.TreeView tree = view.getControl(treeKey);
        tree.setFocusNodeId(nodeId);
        for (kd.bos.form.control.events.TreeNodeClickListener l : new ArrayList<>(tree.getTreeNodeClickListeners())) {
            l.treeNodeClick(new kd.bos.form.control.events.TreeNodeEvent(tree, nodeId));
        }
    }

    private static void row(FormView view, String[] w) {
        int row = Integer.parseInt(w[2]);
        view.getModel().setEntryCurrentRowIndex(w[1], row);
        EntryGrid grid = view.getControl(w[1]);
        int[] rows = new int[w.length - 2];
        for (int i = 2; i < w.length; i++) {
            rows[i - 2] = Integer.parseInt(w[i]);
        }
        grid.selectRows(rows, row);
        for (RowClickEventListener l : new ArrayList<>(grid.getRowClickListeners())) {
            l.entryRowClick(new RowClickEvent(grid, row));
        }
    }

    /** Rows of a list selected (`select [list] pk[:entryPk]...`); a list placed on a form hears the row click. */
    private static void select(FormView view, String[] w) {
        boolean named = !w[1].matches("[-0-9:]+");
        BillList list = view.getControl(named ? w[1] : "billlistap");
        ListSelectedRowCollection rows = rows(w, named ? 2 : 1);
        if (view.getMeta().json.getString("listEntry") != null) {
            rows.clear();
            for (ListSelectedRow row : list.getCurrentListAllRowCollection()) {
                if (Arrays.asList(w).subList(named ? 2 : 1, w.length).contains(String.valueOf(row.getEntryPrimaryKeyValue()))) {
                    rows.add(row);
                }
            }
        }
        list.setSelectedRows(rows);
        list.setCurrentSelectedRowInfo(rows.isEmpty() ? null : rows.get(0));
        for (kd.bos.list.events.ListRowClickListener l : new ArrayList<>(list.getListRowClickListeners())) {
            l.listRowClick(new kd.bos.list.events.ListRowClickEvent(list, rows));
        }
    }

    /** The filter container's search with fast filters `field=value`. */
    private static void filterSearch(FormView view, String[] w) {
        kd.bos.filter.FilterContainer fc = view.getControl(w[1]);
        List<QFilter> fast = new ArrayList<>();
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            fast.add(new QFilter(kv[0], "=", kv[1]));
        }
        kd.bos.form.control.events.SearchClickEvent e = new kd.bos.form.control.events.SearchClickEvent(fc, fast, new kd.bos.entity.filter.FilterParameter());
        for (kd.bos.form.control.events.AfterSearchClickListener l : new ArrayList<>(fc.getSearchListeners())) {
            l.click(e);
        }
    }

    private static ListSelectedRowCollection rows(String[] w, int from) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int i = from; i < w.length; i++) {
            String[] keys = w[i].split(":");
            ListSelectedRow r = new ListSelectedRow(Values.key(keys[0]));
            if (keys.length > 1) {
                r.setEntryPrimaryKeyValue(Values.key(keys[1]));
            }
            rows.add(r);
        }
        return rows;
    }

    private static Object returned(String[] w, String rest) {
        if (w.length < 2) {
            return null;
        }
        if ("rows".equals(w[1])) {
            return rows(w, 2);
        }
        if ("text".equals(w[1])) {
            return rest.substring(4).trim();
        }
        return JSON.parse(rest, com.alibaba.fastjson.parser.Feature.OrderedField);
    }

    private static void print(FormView view, String[] w) {
        switch (w[1]) {
            case "model":
                Out.println("model " + view.getModel().getDataEntity());
                break;
            case "entry":
                for (DynamicObject row : view.getModel().getEntryEntity(w[2])) {
                    if (w.length > 3) {
                        StringBuilder sb = new StringBuilder("row");
                        for (int i = 3; i < w.length; i++) {
                            sb.append(' ').append(w[i]).append('=').append(Values.show(row.get(w[i])));
                        }
                        Out.println(sb.toString());
                    } else {
                        Out.println("row " + row);
                    }
                }
                break;
            case "store":
                for (DynamicObject o : Store.find(w[2])) {
                    Out.println("stored " + o);
                }
                break;
            default:
                Out.println(w[1] + " = " + Values.show(view.getModel().getValue(w[1])));
        }
    }
}
