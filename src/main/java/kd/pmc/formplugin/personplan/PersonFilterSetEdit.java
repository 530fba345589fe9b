/*
 * Base-data plugin that overrides the listener registration, click and closed-callback hooks and
 * declares helpers for setting field properties, opening a field list, building bill tree nodes
 * and showing a field form; no method body holds a statement except buildBillTreeNodes, which
 * returns null.
 */
package kd.pmc.formplugin.personplan;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

public class PersonFilterSetEdit extends AbstractBasePlugIn {

    private static final String FORMID_SELECTFIELD = "botp_selectfield";

    private static final String ISMULTI = "ismulti";

    private static final String CUSTPARAM_TREENODES = "treenodes";

    @Override
    public void registerListener(EventObject e) {

    }

    @Override
    public void click(EventObject evt) {

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {

    }

    /**
     * Static, so it can be called without a plugin instance; the target IDataModel comes in as a
     * parameter rather than from this plugin's own model.
     */
    public static void setFieldProp(String fieldId, String fieldname, String fieldlag, String entity,
                                    IDataModel iDataModel) {

    }

    private void openBillFieldList(String ismulti, IFormView iFormView, CloseCallBack closeCallBack, boolean isFilterDate) {

    }

    /**
     * Returns null for every combination of arguments, so any caller must treat the result as
     * possibly null before reading tree nodes.
     */
    private TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter, String refence, boolean isFilterDate, boolean isFilterBaseData, List<String> filedList, boolean isEntry) {

        return null;
    }

    private void showBillFieldForm(String nodesJson, String ismulti, IFormView iFormView, CloseCallBack closeCallBack) {

    }
}
