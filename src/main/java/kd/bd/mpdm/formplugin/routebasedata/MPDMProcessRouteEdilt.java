/*
 * Shows the processes of one process sequence in a display entry and keeps it, the header
 * outsourcing fields and the real process entry in step. Choosing a sequence rebuilds the display
 * rows, and each display row holds in row3 the index of its processentry row. Display-row clicks,
 * the outsourcing tab and the add, previous and next operations run showProcess, which stores that
 * real row in row1 and the display index in row4 and copies its outsourcing values to the header.
 * propertyChanged follows row3 and row1 to write edits back into processentry.
 */
package kd.bd.mpdm.formplugin.routebasedata;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * 工艺路线编辑：工序序列（entryentity）选中后，工序信息展示分录（processentry1）只展示该序列的工序，
 * 展示行的 row3 指向真实工序分录（processentry）的行；委外页签和配置规则页签展示当前工序。
 * 表头行指针：row1 委外页签当前工序的 processentry 行，row4 当前展示行。
 */
public class MPDMProcessRouteEdilt extends AbstractBillPlugIn
        implements BeforeF7SelectListener, TabSelectListener, RowClickEventListener {
    public static final String ENTRY_SEQ = "entryentity";
    public static final String ENTRY_PROCESS = "processentry";
    public static final String ENTRY_PROCESS_SHOW = "processentry1";

    /** 展示分录字段 -> 工序分录字段（其余展示字段由扩展插件联动） */
    private static final String[][] SHOW_FIELDS = {{"productionorg3", "productionorg"}, {"machiningtype3", "machiningtype"},
            {"oprctrlstrategy3", "oprctrlstrategy"}, {"checktype3", "checktype"}, {"firstcheck3", "firstcheck"}};
    /** 委外页签表头字段 -> 工序分录字段，前五个由本插件联动 */
    private static final String[][] OUTSOURCING_FIELDS = {{"purchaseorg5", "purchaseorg"}, {"purchasegroup5", "purchasegroup"},
            {"purchaser5", "purchaser"}, {"supplier5", "supplier"}, {"taxprice5", "taxprice"},
            {"taxrate5", "taxrate"}, {"currencyfield5", "currencyfield"}};
    /**
     * Only the first five OUTSOURCING_FIELDS pairs, purchase org through tax price, are written
     * back by propertyChanged, while showProcess loads all seven into the header.
     */
    private static final int OUTSOURCING_SYNC = 5;

    /**
     * Both grids are required here, while the tab and version controls are hooked only when the
     * form has them.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
        EntryGrid seqGrid = getControl(ENTRY_SEQ);
        seqGrid.addRowClickListener(this);
        EntryGrid showGrid = getControl(ENTRY_PROCESS_SHOW);
        showGrid.addRowClickListener(this);
        BasedataEdit version = getControl("version");
        if (version != null) {
            version.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    /**
     * Resets row10 and row11 to -1 in init mode, then selects and shows the first sequence row.
     * With no sequence rows, seqRow is -1, so the display stays empty and the header outsourcing
     * fields are cleared.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = getModel();
        model.beginInit();
        model.setValue("row10", -1);
        model.setValue("row11", -1);
        model.endInit();
        int seqRow = model.getEntryRowCount(ENTRY_SEQ) > 0 ? 0 : -1;
        EntryGrid seqGrid = getControl(ENTRY_SEQ);
        seqGrid.selectRows(seqRow);
        showProcessSeq(seqRow);
        // 展示分录是打开时带出的，清空修改状态
        model.setDataChanged(false);
    }

    /**
     * A sequence click rebuilds the display entry for that sequence, while a display click only
     * changes the shown process.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        String key = ((EntryGrid) evt.getSource()).getKey();
        if (ENTRY_SEQ.equals(key)) {
            showProcessSeq(evt.getRow());
        } else if (ENTRY_PROCESS_SHOW.equals(key)) {
            showProcess(evt.getRow());
        }
    }

    /**
     * On the outsourcing tab the header follows the first selected display row, or is cleared when
     * no row is selected.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        if ("outsourcingpage".equals(tabSelectEvent.getTabKey())) {
            EntryGrid showGrid = getControl(ENTRY_PROCESS_SHOW);
            int[] selectRows = showGrid.getSelectRows();
            showProcess(selectRows.length > 0 ? selectRows[0] : -1);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // While the page cache holds flag "1", no edit is written back at all.
        if ("1".equals(getPageCache().get("flag"))) {
            return;
        }
        String name = e.getProperty().getName();
        IDataModel model = getModel();
        for (String[] field : SHOW_FIELDS) {
            if (field[0].equals(name)) {
                for (ChangeData change : e.getChangeSet()) {
                    // row3 maps the edited display row to its processentry row, and -1 leaves the
                    // edit on the display row only. Changing checktype3 on a display row whose
                    // row3 is 4 sets checktype on processentry row 4.
                    int row = (int) model.getValue("row3", change.getRowIndex());
                    if (row != -1) {
                        model.setValue(field[1], change.getNewValue(), row);
                    }
                }
            }
        }
        // row1 is -1 when no process is shown, which ends the loop at once. The header fields hold
        // a single value, so only the first change is read.
        int row1 = (int) model.getValue("row1");
        for (int i = 0; i < OUTSOURCING_SYNC && row1 != -1; i++) {
            if (OUTSOURCING_FIELDS[i][0].equals(name)) {
                model.setValue(OUTSOURCING_FIELDS[i][1], e.getChangeSet()[0].getNewValue(), row1);
            }
        }
    }

    /**
     * row4 acts as the cursor. previousentry needs it above 0, and nextentry needs it set and
     * below the last row, so with 3 display rows and row4 at 2, nextentry does nothing.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String opKey = e.getOperateKey();
        IDataModel model = getModel();
        int count = model.getEntryRowCount(ENTRY_PROCESS_SHOW);
        int current = (int) model.getValue("row4");
        if ("donothing_addnew".equals(opKey)) {
            addProcess();
        } else if ("previousentry".equals(opKey) && current > 0) {
            selectProcess(current - 1);
        } else if ("nextentry".equals(opKey) && current != -1 && current < count - 1) {
            selectProcess(current + 1);
        }
    }

    /** 新增工序：在选中的工序序列下增加工序分录行和它的展示行 */
    private void addProcess() {
        // Without a selected sequence row only a tip is shown. The new processentry row takes that
        // sequence's processseq as parent. The new display row is appended last, links to it
        // through row3, and is then selected.
        IDataModel model = getModel();
        EntryGrid seqGrid = getControl(ENTRY_SEQ);
        int[] seqRows = seqGrid.getSelectRows();
        if (seqRows.length == 0) {
            getView().showTipNotification(ResManager.loadKDString("请先选择工序序列。", "ProcessRouteEdit_33", "bd-mpdm-formplugin"));
            return;
        }
        String seq = (String) model.getValue("processseq", seqRows[0]);
        model.beginInit();
        int row = model.createNewEntryRow(ENTRY_PROCESS);
        model.setValue("parent", seq, row);
        int index = model.createNewEntryRow(ENTRY_PROCESS_SHOW);
        model.setValue("row3", row, index);
        model.setValue("parent3", seq, index);
        model.endInit();
        selectProcess(index);
    }

    /** 展示工序序列的工序：重建 processentry1，选中第一行 */
    private void showProcessSeq(int seqRow) {
        // Display rows are numbered densely while row3 keeps each processentry index: parents S1,
        // S2, S1 with sequence S1 give display rows 0 and 1 with row3 0 and 2. A negative seqRow
        // gives no sequence, so the display stays empty and nothing is selected.
        IDataModel model = getModel();
        model.deleteEntryData(ENTRY_PROCESS_SHOW);
        String seq = seqRow < 0 ? null : (String) model.getValue("processseq", seqRow);
        TableValueSetter vs = new TableValueSetter();
        int index = 0;
        for (int i = 0; seq != null && i < model.getEntryRowCount(ENTRY_PROCESS); i++) {
            if (!seq.equals(model.getValue("parent", i))) {
                continue;
            }
            vs.set("row3", i, index);
            vs.set("parent3", seq, index);
            vs.set("operationno3", model.getValue("operationno", i), index);
            vs.set("operation3", model.getValue("operation", i), index);
            for (String[] field : SHOW_FIELDS) {
                vs.set(field[0], model.getValue(field[1], i), index);
            }
            setFMMProcessValue3(vs, index, i);
            index++;
        }
        // The batch create is skipped when no processentry row matched the sequence.
        if (index > 0) {
            model.batchCreateNewEntryRow(ENTRY_PROCESS_SHOW, vs);
        }
        selectProcess(index > 0 ? 0 : -1);
    }

    /**
     * Keeps the display entry's current row, the grid selection and the header in agreement, and
     * an index of -1 clears all three.
     */
    private void selectProcess(int index) {
        getModel().setEntryCurrentRowIndex(ENTRY_PROCESS_SHOW, index);
        EntryGrid showGrid = getControl(ENTRY_PROCESS_SHOW);
        showGrid.selectRows(index);
        showProcess(index);
    }

    /** 委外页签展示当前工序（展示行 index），没有时清空 */
    private void showProcess(int index) {
        // A negative index gives row -1, which leaves the processentry current row as it was and
        // nulls every outsourcing header field. row1, row4 and the header values are set in init
        // mode, and then the extension hook for the found or missing process runs.
        IDataModel model = getModel();
        int row = index < 0 ? -1 : (int) model.getValue("row3", index);
        if (row >= 0) {
            model.setEntryCurrentRowIndex(ENTRY_PROCESS, row);
        }
        model.beginInit();
        model.setValue("row1", row);
        model.setValue("row4", index);
        for (String[] field : OUTSOURCING_FIELDS) {
            model.setValue(field[0], row < 0 ? null : model.getValue(field[1], row));
        }
        model.endInit();
        if (row < 0) {
            setFMMProcessValue2();
        } else {
            setFMMProcessValue1(index);
        }
    }

    /** 委外页签展示工序后，扩展插件带出它的字段 */
    public void setFMMProcessValue1(int index) {
    }

    /** 委外页签没有工序时，扩展插件清空它的字段 */
    protected void setFMMProcessValue2() {
    }

    /** 批量填充展示分录时，扩展插件加上它的字段：index 展示行，i 工序分录行 */
    protected void setFMMProcessValue3(TableValueSetter vs, int index, int i) {
    }
}
