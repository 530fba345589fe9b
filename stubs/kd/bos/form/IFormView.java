// Stand-in for the Kingdee Cosmic platform: a form's view: model, controls, page cache, child forms, messages and control states.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void setStatus(kd.bos.bill.OperationStatus status);

    void updateView(String key);

    void updateView();

    void updateView(String key, int row);

    void showFieldTip(FieldTip tip);

    void updateControlMetadata(String key, java.util.Map<String, Object> metadata);

    void invokeOperation(String operateKey);

    kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option);

    void sendFormAction(IFormView childView);

    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);

    void returnDataToParent(Object data);

    void close();

}
