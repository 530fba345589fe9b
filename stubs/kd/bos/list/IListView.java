// Stand-in for the Kingdee Cosmic platform: a list's view.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    IListModel getListModel();

    void refresh();

    String getBillFormId();

    kd.bos.entity.filter.ControlFilters getControlFilters();
}
