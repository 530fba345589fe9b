// Stand-in for the Kingdee Cosmic platform: the view of an open form; it holds the plug-ins, controls and states, and raises their events.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import standin.Host;
import standin.Meta;
import standin.Out;

public class FormView implements IFormView {
    protected final FormShowParameter parameter;
    protected final Meta meta;
    protected AbstractFormDataModel model;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> states = new HashMap<>();
    private final IFormView parent;
    private final PageCache pageCache;
    private Object returnData;
    private final List<Object[]> actions = new ArrayList<>();

    public FormView(FormShowParameter parameter, Meta meta, IFormView parent) {
        this.parameter = parameter;
        this.meta = meta;
        this.parent = parent;
        this.pageCache = new PageCache(parameter.getPageId());
    }

    public Meta getMeta() {
        return meta;
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public void setModel(AbstractFormDataModel model) {
        this.model = model;
        model.setPlugins(plugins);
    }

    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // If the host makes no control, the plug-ins' onGetControl still runs, but this stub never
        // reads back a control they set on the args, so null is returned. The platform uses the
        // control set on the args.
        Control c = controls.get(key);
        if (c == null) {
            c = Host.createControl(this, key);
            if (c == null) {
                OnGetControlArgs args = new OnGetControlArgs(this, key);
                for (IFormPlugin plugin : plugins) {
                    plugin.onGetControl(args);
                }
            }
            if (c != null) {
                c.setKey(key);
                c.setView(this);
                controls.put(key, c);
            }
        }
        return (T) c;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public String getEntityId() {
        return meta.entity();
    }

    public String getFormId() {
        return parameter.getFormId();
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public IFormView getParentView() {
        return parent;
    }

    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    public void showForm(FormShowParameter p) {
        Host.showForm(this, p);
    }

    public void showErrorNotification(String message) {
        Out.println("error: " + message);
    }

    public void showTipNotification(String message) {
        Out.println("tip: " + message);
    }

    public void showSuccessNotification(String message) {
        Out.println("success: " + message);
    }

    public void showMessage(String message) {
        Out.println("message: " + message);
    }

    /**
     * Each showConfirm overload ignores the options and the confirm type, and the third also
     * ignores the title. Only the message and the listener reach the host's confirm.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Host.confirm(this, message, listener);
    }

    public void showConfirm(String message, MessageBoxOptions options, kd.bos.form.ConfirmTypes confirmTypes, ConfirmCallBackListener listener) {
        Host.confirm(this, message, listener);
    }

    public void showConfirm(String title, String message, MessageBoxOptions options, kd.bos.form.ConfirmTypes confirmTypes, ConfirmCallBackListener listener) {
        Host.confirm(this, message, listener);
    }

    public void setEnable(Boolean enable, String... keys) {
        setEnable(enable, -1, keys);
    }

    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            String k = row < 0 ? key : key + "[" + row + "]";
            if (!enable.equals(states.put("enable:" + k, enable))) {
                Out.println("  " + (enable ? "enabled " : "locked ") + k);
            }
        }
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (!visible.equals(states.put("visible:" + key, visible))) {
                Out.println("  " + (visible ? "shown " : "hidden ") + key);
            }
        }
    }

    /** The form's status (new, edit or view): kept in its show parameter. */
    public void setStatus(kd.bos.bill.OperationStatus status) {
        if (parameter.getStatus() != status) {
            parameter.setStatus(status);
            Out.println("  status " + status);
        }
    }

    /**
     * The updateView overloads do nothing in this stub. The platform pushes the model's current
     * values to the client.
     */
    public void updateView(String key) {
    }

    public void updateView() {
    }

    public void updateView(String key, int row) {
    }

    public void showFieldTip(kd.bos.form.FieldTip tip) {
        Out.println("  field tip " + tip.getFieldKey() + (tip.isSuccess() ? " cleared" : ": " + tip.getContent()));
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Out.println("  " + key + " metadata " + metadata);
    }

    public void invokeOperation(String operateKey) {
        Host.invokeOperation(this, operateKey);
    }

    /**
     * The OperateOption is ignored here, so an operation always runs the same way whatever options
     * are passed.
     */
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option) {
        return Host.invokeOperation(this, operateKey);
    }

    public void showOperationResult(kd.bos.entity.operate.result.OperationResult result) {
        Out.println(result.isSuccess() ? "success: 操作成功" : "error: " + result.getMessage());
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Apart from the client proxy and the page cache's own types, every service type gives
        // null in this stub, while the platform offers more services.
        if (type == kd.bos.form.IClientViewProxy.class) {
            return (T) (kd.bos.form.IClientViewProxy) (name, param) -> actions.add(new Object[] {name, param});
        }
        return type.isInstance(pageCache) ? (T) pageCache : null;
    }

    /** The actions queued on a view's client go to it now. */
    public void sendFormAction(IFormView view) {
        List<Object[]> sent = new ArrayList<>(((FormView) view).actions);
        ((FormView) view).actions.clear();
        for (Object[] action : sent) {
            Host.formAction((FormView) view, (String) action[0], action[1]);
        }
    }

    public void close() {
        close(false);
    }

    /** Closing; when the user closes a bill whose changes are left (and the plug-ins keep the check), a confirm asks first. */
    public void close(boolean byUser) {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeClosed(e);
        }
        if (byUser && e.isCheckDataChange() && this instanceof kd.bos.mvc.bill.BillView && model.isDataChanged()) {
            Host.confirm(this, "检测到您有更改内容，是否不保存直接退出？", new ConfirmCallBackListener("close", new IFormPlugin() {
                public void setView(IFormView view) {
                }

                public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent answer) {
                    if (answer.getResult() == kd.bos.form.MessageBoxResult.Yes) {
                        close(false);
                    }
                }
            }));
            return;
        }
        for (IFormPlugin plugin : plugins) {
            plugin.pageRelease(new EventObject(this));
        }
        Host.closed(this);
    }
}
