// Stand-in for the Kingdee Cosmic platform: builds the parameters to show a list of an entity for picking rows.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_listf7");
        lsp.setBillFormId(formId);
        lsp.setLookUp(true);
        lsp.setMultiSelect(isMultiSelect);
        return lsp;
    }
}
