// Part of the stand-in for the Kingdee Cosmic platform: opens forms with their plug-ins and life cycle, runs operations, shows child forms and confirms.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportShowParameter;

public final class Host {
    /** Control kinds of the metadata's "controls" and the classes that stand for them. */
    public static final Map<String, String> CONTROL_KINDS = new HashMap<>();
    /** Open views and shown forms without metadata (a FormShowParameter), the newest on top. */
    static final Deque<Object> STACK = new ArrayDeque<>();
    private static Object[] pendingConfirm;
    private static int pages;

    static {
        CONTROL_KINDS.put("button", "kd.bos.form.control.Button");
        CONTROL_KINDS.put("toolbar", "kd.bos.form.control.Toolbar");
        CONTROL_KINDS.put("billlist", "kd.bos.list.BillList");
        CONTROL_KINDS.put("text", "kd.bos.form.field.TextEdit");
        CONTROL_KINDS.put("basedata", "kd.bos.form.field.BasedataEdit");
        CONTROL_KINDS.put("entry", "kd.bos.form.control.EntryGrid");
        CONTROL_KINDS.put("treeentry", "kd.bos.form.control.TreeEntryGrid");
        CONTROL_KINDS.put("combo", "kd.bos.form.field.ComboEdit");
        CONTROL_KINDS.put("label", "kd.bos.form.control.Label");
        CONTROL_KINDS.put("vector", "kd.bos.form.control.Vector");
        CONTROL_KINDS.put("reportlist", "kd.bos.report.ReportList");
        CONTROL_KINDS.put("custom", "kd.bos.ext.form.control.CustomControl");
        CONTROL_KINDS.put("date", "kd.bos.form.field.DateTimeEdit");
        CONTROL_KINDS.put("attachmentpanel", "kd.bos.form.control.AttachmentPanel");
        CONTROL_KINDS.put("tab", "kd.bos.form.container.Tab");
        CONTROL_KINDS.put("tree", "kd.bos.form.control.TreeView");
        CONTROL_KINDS.put("search", "kd.bos.form.control.Search");
        CONTROL_KINDS.put("filtercontainer", "kd.bos.filter.FilterContainer");
        CONTROL_KINDS.put("subentry", "kd.bos.form.control.SubEntryGrid");
    }

    private Host() {
    }

    public static void reset() {
        STACK.clear();
        pendingConfirm = null;
        SessionManager.getCurrent().clear();
        kd.bos.mutex.DataMutex.reset();
    }

    /** The control for a key: a metadata control, a field's edit, an entry's grid, or a form's toolbar. */
    public static Control createControl(FormView view, String key) {
        String kind = view.getMeta().map("controls", key);
        if (kind == null) {
            DynamicProperty p = ((MainEntityType) view.getModel().getDataEntityType()).findProperty(key);
            if (p instanceof TreeEntryProp) {
                kind = "treeentry";
            } else if (p instanceof CollectionProperty && !"mulbasedata".equals(p.getKind())) {
                kind = "entry";
            } else if (p instanceof BasedataProp || p != null && "mulbasedata".equals(p.getKind())) {
                kind = "basedata";
            } else if (p != null) {
                kind = CONTROL_KINDS.containsKey(p.getKind()) ? p.getKind() : "text";
            } else if ("tbmain".equals(key) || "toolbarap".equals(key)) {
                kind = "toolbar";
            } else if ("billlistap".equals(key) && view instanceof ListView) {
                kind = "billlist";
            }
        }
        String type = kind == null ? null : CONTROL_KINDS.get(kind.split(":")[0]);
        if (kind != null && type == null) {
            throw new IllegalStateException("未知的控件类型: " + kind);
        }
        try {
            return type == null ? null : (Control) Class.forName(type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FormView current() {
        for (Object o : STACK) {
            if (o instanceof FormView) {
                return (FormView) o;
            }
        }
        throw new IllegalStateException("没有打开的表单");
    }

    /** The open view of a form id, the newest first (`open x in y` opens x inside y). */
    public static FormView view(String formId) {
        for (Object o : STACK) {
            if (o instanceof FormView && formId.equals(((FormView) o).getFormId())) {
                return (FormView) o;
            }
        }
        throw new IllegalStateException("没有打开的表单: " + formId);
    }

    /** The user turns to another open form: it becomes the current one. */
    public static void focus(String formId) {
        FormView view = view(formId);
        STACK.remove(view);
        STACK.push(view);
    }

    /** Opens a form (bill new or by pk, list, or any form with metadata) and runs its life cycle. */
    public static FormView open(FormShowParameter param, IFormView parent) {
        boolean list = opensList(param);
        String formId = list ? ((ListShowParameter) param).getBillFormId() : param.getFormId();
        Meta meta = Meta.form(formId);
        // The page counter is not cleared by reset, so page ids stay distinct after a reset, e.g.
        // a second bill page becomes "formId-2".
        param.setPageId(formId + "-" + (++pages));
        if (parent != null) {
            param.setParentPageId(parent.getPageId());
        }
        FormView view = list ? new ListView(param, meta, parent)
                : "bill".equals(meta.type()) || "base".equals(meta.type()) ? new BillView(param, meta, parent) : new FormView(param, meta, parent);
        List<String> names = meta.list(list ? "listPlugins" : "plugins");
        names.addAll(param.getCustPlugins());
        for (String name : names) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.getPlugins().add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("插件无法创建: " + name, e);
            }
        }
        List<IFormPlugin> plugins = view.getPlugins();
        MainEntityType type = Meta.entityType(meta.entity());
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(view, type);
        view.setModel(new AbstractFormDataModel(type));
        SessionManager.getCurrent().put(param.getPageId(), view);
        STACK.push(view);
        plugins.forEach(p -> p.initialize());
        plugins.forEach(p -> p.registerListener(new EventObject(view)));
        plugins.forEach(p -> p.loadCustomControlMetas(new LoadCustomControlMetasArgs(view)));
        plugins.forEach(p -> p.getEntityType(typeArgs));
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (list) {
            BizDataEventArgs listArgs = new BizDataEventArgs(view);
            plugins.forEach(p -> p.createNewData(listArgs));
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(new EventObject(view)));
            ((ListView) view).initFilterContainer();
        } else if (pk != null && Boolean.TRUE.equals(param.getCustomParam("iscopy"))) {
            model.setDataEntity(Store.copyAsNew(Store.get(meta.entity(), pk)));
            plugins.forEach(p -> {
                if (p instanceof AbstractBillPlugIn) {
                    ((AbstractBillPlugIn) p).afterCopyData(new EventObject(view));
                }
            });
        } else if (pk != null) {
            DynamicObject obj = Store.get(meta.entity(), pk);
            if (obj == null) {
                throw new IllegalStateException("数据不存在: " + meta.entity() + " " + pk);
            }
            model.setDataEntity(obj);
            plugins.forEach(p -> p.afterLoadData(new EventObject(view)));
        } else {
            BizDataEventArgs bizArgs = new BizDataEventArgs(view);
            plugins.forEach(p -> p.createNewData(bizArgs));
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(new EventObject(view)));
            model.setDataChanged(false);
        }
        plugins.forEach(p -> p.beforeBindData(new EventObject(view)));
        bindListControls(view);
        plugins.forEach(p -> p.afterBindData(new EventObject(view)));
        if (list) {
            ((ListView) view).refresh();
        }
        return view;
    }

    /** A list opens as a list view; so does a lookup list of a list layout with its own list plug-ins (e.g. a gantt page). */
    private static boolean opensList(FormShowParameter param) {
        if (!(param instanceof ListShowParameter)) {
            return false;
        }
        String billFormId = ((ListShowParameter) param).getBillFormId();
        return !((ListShowParameter) param).isLookUp() || Meta.exists(billFormId) && "list".equals(Meta.form(billFormId).type())
                && !Meta.form(billFormId).list("listPlugins").isEmpty();
    }

    /** A form with metadata opens as a child view; any other is recorded as shown and waits for the runner's `return`. */
    public static void showForm(FormView parent, FormShowParameter param) {
        Out.println("show form " + param.getFormId() + (param instanceof ListShowParameter ? " " + ((ListShowParameter) param).getBillFormId() : "")
                + (param.getCustomParams().isEmpty() ? "" : " " + JSON.toJSONString(param.getCustomParams()))
                + (param instanceof ListShowParameter ? " filter " + ((ListShowParameter) param).getListFilterParameter().getQFilters() : "")
                + (param instanceof ReportShowParameter && ((ReportShowParameter) param).getQueryParam() != null ? " filter "
                        + ((ReportShowParameter) param).getQueryParam().getFilter().getFilterItems().stream().map(i -> i.getPropName() + " = " + i.getValue()).toList() : ""));
        param.setParentPageId(parent.getPageId());
        param.getCustomParams().replaceAll((k, v) -> v instanceof java.util.Collection ? JSON.toJSON(v) : v);
        boolean list = opensList(param);
        if (Meta.exists(param.getFormId()) && param.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
            inContainer(parent, param);
        } else if (Meta.exists(list ? ((ListShowParameter) param).getBillFormId() : param.getFormId())) {
            open(param, parent);
        } else {
            STACK.push(param);
        }
    }

    /** The client runs an action sent to a view: one carrying a serialized show parameter shows that form in the view. */
    public static void formAction(FormView view, String action, Object param) {
        Out.println("form action " + action + " to " + view.getFormId());
        if (param instanceof String && ((String) param).startsWith("{") && JSON.parseObject((String) param).containsKey("formId")) {
            showForm(view, FormShowParameter.createFormShowParameter(JSON.parseObject((String) param)));
        }
    }

    /** Filter containers of a form are set up and bound, then the bill lists placed on it load. */
    private static void bindListControls(FormView view) {
        for (String key : view.getMeta().keys("controls")) {
            if ("filtercontainer".equals(view.getMeta().map("controls", key))) {
                kd.bos.filter.FilterContainer fc = view.getControl(key);
                List<kd.bos.filter.CommonFilterColumn> columns = new ArrayList<>();
                for (String field : Meta.form(fc.getBillFormId()).list("commonFilters")) {
                    columns.add(new kd.bos.filter.CommonFilterColumn(field, new kd.bos.dataentity.entity.LocaleString(field)));
                }
                kd.bos.form.control.events.FilterContainerInitEvent init = new kd.bos.form.control.events.FilterContainerInitEvent(fc, columns);
                new ArrayList<>(fc.getInitListeners()).forEach(l -> l.filterContainerInit(init));
                Out.println("filter " + key + ": " + columns.stream().map(c -> c.getFieldName()).toList());
                new ArrayList<>(fc.getAfterBindDataListeners()).forEach(l -> l.afterBindData(new kd.bos.form.events.AfterBindDataEvent(fc)));
            }
        }
        for (String key : view.getMeta().keys("lists")) {
            ((kd.bos.list.BillList) view.getControl(key)).refresh();
        }
    }

    /** A form embedded in a container of the parent: the one it replaces is released; the parent stays the current form. */
    private static void inContainer(FormView parent, FormShowParameter param) {
        String key = parent.getPageId() + "#" + param.getOpenStyle().getTargetKey();
        FormView old = (FormView) SessionManager.getCurrent().getView(parent.getPageCache().get(key));
        if (old != null) {
            for (IFormPlugin plugin : old.getPlugins()) {
                plugin.pageRelease(new EventObject(old));
            }
            STACK.remove(old);
            SessionManager.getCurrent().remove(old.getPageId());
        }
        FormView child = open(param, parent);
        // The child is pushed first and the parent last, so the parent stays the current form
        // while the child is still found by view.
        STACK.remove(child);
        STACK.remove(parent);
        STACK.push(child);
        STACK.push(parent);
        parent.getPageCache().put(key, child.getPageId());
    }

    /** The top form closes: its returned data goes to the parent's close callback. */
    public static void closed(FormView view) {
        STACK.remove(view);
        SessionManager.getCurrent().remove(view.getPageId());
        Out.println("closed " + view.getFormId() + (view.getReturnData() == null ? "" : " returning " + JSON.toJSONString(view.getReturnData())));
        callBack((FormView) view.getParentView(), view.getFormShowParameter(), view.getReturnData());
    }

    /** The runner's `return`: the shown form on top closes with the data. */
    public static void returnData(Object data) {
        Object top = STACK.peek();
        if (top instanceof FormView) {
            ((FormView) top).returnDataToParent(data);
            ((FormView) top).close();
        } else if (top instanceof FormShowParameter) {
            STACK.pop();
            FormShowParameter param = (FormShowParameter) top;
            if (param instanceof ListShowParameter && data instanceof ListSelectedRowCollection && Meta.exists(((ListShowParameter) param).getBillFormId())) {
                for (ListSelectedRow row : (ListSelectedRowCollection) data) {
                    DynamicObject obj = Store.get(Meta.form(((ListShowParameter) param).getBillFormId()).entity(), row.getPrimaryKeyValue());
                    row.setNumber(obj == null || !obj.containsProperty("number") ? null : obj.getString("number"));
                    row.setName(obj == null || !obj.containsProperty("name") ? null : obj.getString("name"));
                }
            }
            callBack((FormView) SessionManager.getCurrent().getView(param.getParentPageId()), param, data);
        }
    }

    private static void callBack(FormView parent, FormShowParameter param, Object data) {
        CloseCallBack cb = param.getCloseCallBack();
        if (parent == null || cb == null) {
            return;
        }
        ClosedCallBackEvent e = new ClosedCallBackEvent(parent, cb.getActionId(), data);
        if (cb.getPlugin() == null && cb.getClassName() != null && callBackObject(cb.getClassName()) != null) {
            callBackObject(cb.getClassName()).closedCallBack(e);
            return;
        }
        for (IFormPlugin plugin : pluginsFor(parent, cb.getPlugin(), cb.getClassName())) {
            plugin.closedCallBack(e);
        }
    }

    /** A close callback by the name of a class that is no plug-in (e.g. a gantt command): a new instance of it. */
    private static ICloseCallBack callBackObject(String className) {
        try {
            Class<?> type = Class.forName(className);
            if (!ICloseCallBack.class.isAssignableFrom(type) || IFormPlugin.class.isAssignableFrom(type)) {
                return null;
            }
            return (ICloseCallBack) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The plug-in instance given, or the view's plug-in of that class, or a new one bound to the view. */
    private static List<IFormPlugin> pluginsFor(FormView view, Object plugin, String className) {
        List<IFormPlugin> result = new ArrayList<>();
        if (plugin instanceof IFormPlugin) {
            result.add((IFormPlugin) plugin);
            return result;
        }
        for (IFormPlugin p : view.getPlugins()) {
            if (className == null || p.getClass().getName().equals(className)) {
                result.add(p);
            }
        }
        if (result.isEmpty() && className != null) {
            try {
                IFormPlugin p = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                p.setView(view);
                result.add(p);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return result;
    }

    /** An import into a form: one view, its plug-ins get initImportData with all rows, then beforeImportData per row. */
    public static void importData(String formId, List<Object> rows) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        FormView view = open(param, null);
        List<java.util.Map<String, Object>> sources = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            com.alibaba.fastjson.JSONObject row = (com.alibaba.fastjson.JSONObject) rows.get(i);
            rowNums(row, i + 1);
            sources.add(row);
        }
        kd.bos.entity.datamodel.events.InitImportDataEventArgs init = new kd.bos.entity.datamodel.events.InitImportDataEventArgs(sources);
        view.getPlugins().forEach(p -> p.initImportData(init));
        for (java.util.Map<String, Object> source : sources) {
            kd.bos.entity.datamodel.events.BeforeImportDataEventArgs e = new kd.bos.entity.datamodel.events.BeforeImportDataEventArgs(source);
            view.getPlugins().forEach(p -> p.beforeImportData(e));
            Out.println("import row " + source.get("rowNum") + (e.isCancel() ? ": cancelled " + e.getCancelMessages() : ": taken " + JSON.toJSONString(source)));
        }
        STACK.remove(view);
    }

    /** The sheet row numbers the platform gives every row: a header its own, its entry rows (at any depth) from it on. */
    private static void rowNums(com.alibaba.fastjson.JSONObject row, int rowNum) {
        // putIfAbsent keeps a row number the row already carries. Entry rows count on from their
        // owner's number: a header numbered 3 with two entry rows gives them 3 and 4, and an entry
        // nested under the row numbered 4 starts again at 4.
        row.putIfAbsent("rowNum", rowNum);
        for (Object v : row.values()) {
            if (v instanceof com.alibaba.fastjson.JSONArray) {
                com.alibaba.fastjson.JSONArray entry = (com.alibaba.fastjson.JSONArray) v;
                for (int j = 0; j < entry.size(); j++) {
                    if (entry.get(j) instanceof com.alibaba.fastjson.JSONObject) {
                        rowNums(entry.getJSONObject(j), row.getIntValue("rowNum") + j);
                    }
                }
            }
        }
    }

    public static void confirm(FormView view, String message, ConfirmCallBackListener listener) {
        Out.println("confirm: " + message);
        // A later confirm overwrites a confirmation still waiting, and answer clears it before the
        // callbacks run, so a second answer throws.
        pendingConfirm = new Object[] {view, listener};
    }

    public static void answer(String result) {
        if (pendingConfirm == null) {
            throw new IllegalStateException("没有待回答的确认");
        }
        FormView view = (FormView) pendingConfirm[0];
        ConfirmCallBackListener listener = (ConfirmCallBackListener) pendingConfirm[1];
        pendingConfirm = null;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(view, listener == null ? null : listener.getCallBackId(), MessageBoxResult.valueOf(result));
        for (IFormPlugin plugin : pluginsFor(view, listener == null ? null : listener.getPlugin(), null)) {
            plugin.confirmCallBack(e);
        }
    }

    /** beforeDoOperation (may cancel), the operation's kind from the metadata, then afterDoOperation. */
    public static OperationResult invokeOperation(FormView view, String opKey) {
        String spec = view.getMeta().map("operations", opKey);
        String kind = spec == null ? opKey : spec.split(":")[0];
        FormOperate source = "save".equals(kind) ? new Save(opKey, kind) : "submit".equals(kind) ? new Submit(opKey, kind)
                : "delete".equals(kind) ? new Delete(opKey, kind) : new FormOperate(opKey, kind);
        source.setView(view);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(source);
        // The plug-in list is copied before the loop, so a plug-in that adds or removes plug-ins
        // during the event does not disturb the iteration.
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugins())) {
            plugin.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        result.setSponsor(view.getPageId());
        if (before.isCancel()) {
            result.setSuccess(false);
            Out.println("operation " + opKey + ": cancelled");
            return result;
        }
        Operations.run(view, kind, spec != null && spec.contains(":") ? spec.substring(spec.indexOf(':') + 1) : null, source, result);
        Out.println("operation " + opKey + (source.getOption().getVariables().isEmpty() ? "" : " " + source.getOption().getVariables())
                + ": " + (result.isSuccess() ? "success" : "failed " + result.getMessage()));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(source, opKey, result);
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugins())) {
            plugin.afterDoOperation(after);
        }
        return result;
    }
}
