// Part of the stand-in for the Kingdee Cosmic platform: the operation kinds a form's metadata binds its operations to.
package standin;

import java.util.Arrays;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Each operation kind acts directly on Store, the model and the view, and no validators or
 * operation plug-ins run, unlike the platform, where operations such as save and submit pass
 * through its operation service and validation.
 */
final class Operations {
    private Operations() {
    }

    static void run(FormView view, String kind, String arg, FormOperate source, OperationResult result) {
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        String entity = view.getMeta().entity();
        switch (kind) {
            case "save":
                save(view, model, entity, null, result);
                break;
            case "submit":
                save(view, model, entity, "B", result);
                break;
            case "audit":
                // Audit sets status C whatever status the record holds now, unlike the platform,
                // whose standard audit refuses a bill that has not been submitted.
                save(view, model, entity, "C", result);
                break;
            case "unaudit":
                save(view, model, entity, "A", result);
                break;
            case "delete":
                if (view instanceof ListView) {
                    for (ListSelectedRow row : ((ListView) view).getSelectedRows()) {
                        Store.delete(entity, row.getPrimaryKeyValue());
                        result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                    }
                    ((ListView) view).refresh();
                } else {
                    Store.delete(entity, model.getDataEntity().getPkValue());
                    result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                }
                break;
            case "refresh":
                if (view instanceof ListView) {
                    ((ListView) view).refresh();
                } else if (Store.get(entity, model.getDataEntity().getPkValue()) != null) {
                    model.setDataEntity(Store.get(entity, model.getDataEntity().getPkValue()));
                }
                break;
            case "new":
                BillShowParameter param = new BillShowParameter();
                param.setFormId(entity);
                view.showForm(param);
                break;
            case "modify":
                BillShowParameter modify = new BillShowParameter();
                modify.setFormId(entity);
                modify.setPkId(((ListView) view).getSelectedRows().get(0).getPrimaryKeyValue());
                view.showForm(modify);
                break;
            case "copy":
                BillShowParameter copy = new BillShowParameter();
                copy.setFormId(view.getFormId());
                copy.setPkId(model.getDataEntity().getPkValue());
                copy.setStatus(kd.bos.bill.OperationStatus.ADDNEW);
                copy.setCustomParam("iscopy", true);
                view.showForm(copy);
                break;
            case "close":
                view.close();
                break;
            case "newentry":
                model.createNewEntryRow(arg);
                break;
            case "insertentry":
                int current = model.getEntryCurrentRowIndex(arg);
                if (current < 0) {
                    model.createNewEntryRow(arg);
                } else {
                    model.batchInsertEntryRow(arg, current, 1);
                }
                break;
            case "deleteentry":
                EntryGrid grid = view.getControl(arg);
                int[] rows = grid.getSelectRows();
                Arrays.sort(rows);
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.deleteEntryRow(arg, rows[i]);
                }
                grid.selectRows(-1);
                break;
            case "set":
                String[] fieldValue = arg.split("=", 2);
                for (ListSelectedRow row : ((ListView) view).getSelectedRows()) {
                    DynamicObject obj = Store.get(entity, row.getPrimaryKeyValue());
                    obj.set(fieldValue[0], fieldValue[1]);
                    Store.save(entity, obj);
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
                break;
            case "enable":
            case "disable":
                DynamicObject target = model.getDataEntity();
                target.set("enable", "enable".equals(kind) ? "1" : "0");
                Store.save(entity, target);
                Out.println("saved " + entity + " " + Values.show(target) + " enable " + target.get("enable"));
                break;
            case "nextentry":
            case "preventry":
                int to = model.getEntryCurrentRowIndex(arg) + ("nextentry".equals(kind) ? 1 : -1);
                if (to >= 0 && to < model.getEntryRowCount(arg)) {
                    model.setEntryCurrentRowIndex(arg, to);
                } else {
                    result.setSuccess(false);
                }
                break;
            case "donothing":
                break;
            default:
                throw new IllegalStateException("未知的操作类型: " + kind);
        }
    }

    private static void save(FormView view, AbstractFormDataModel model, String entity, String status, OperationResult result) {
        DynamicObject obj = model.getDataEntity();
        if (status != null) {
            obj.set(obj.containsProperty("billstatus") ? "billstatus" : "status", status);
        }
        DynamicObject stored = Store.get(entity, obj.getPkValue());
        if (stored != null && ("C".equals(status) || "A".equals(status))) {
            // audit and unaudit change the stored record's status only, not its data
            stored.set(obj.containsProperty("billstatus") ? "billstatus" : "status", status);
            obj = stored;
        }
        Store.save(entity, obj);
        result.getSuccessPkIds().add(obj.getPkValue());
        model.setDataChanged(false);
        Out.println("saved " + entity + " " + Values.show(obj) + (status == null ? "" : " status " + status));
    }
}
