/*
 * Edits the component changes of one BOM as a child of a change-request form, reading the parent's
 * focused "pentry" row, its page cache and a cached serialized BOM to fill the header and rows.
 * itemClick opens a pdm_mftbomentry list filtered to the same BOM. closedCallBack, matched by the
 * item key used as action id, then appends a before/after row pair (edit) or one disable row per
 * picked entry. Deletion widens the selection to rows sharing a BOM entry id or a replace plan.
 * beforeBindData copies the serializer type and group-number flag into this page's cache for later
 * reads, and row enablement follows each row's entry mode and the change type.
 */
package kd.mmc.fmm.formplugin.mftbom;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bd.mpdm.common.utils.ECNLocalCacheUtils;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.fmm.business.bom.MFTBomEditbusiness;
import kd.mmc.fmm.common.enums.ECOBomModeEnum;
import kd.mmc.fmm.common.util.MMCUtils;

/**
 * 物料清单变更信息插件
 */
public class ECOBOMEdit extends AbstractBillPlugIn implements TabSelectListener, BasedataEditListener, BeforeF7SelectListener
{

    private static Log logger = LogFactory.getLog(ECOBOMEdit.class);

    public static final String PROP_ENABLE = "enable";
    public static final String PROP_ENTRY = "entry";
    public static final String PROP_ENTRYINVALIDDATE = "entryinvaliddate";
    public static final String PROP_ENTRYMATERIAL = "entrymaterial";
    public static final String PROP_ENTRYMATERIALID = "entrymaterialid";
    public static final String PROP_ENTRYSEQ = "entryseq";
    public static final String PROP_ENTRYSUPPLYMODE = "entrysupplymode";
    public static final String PROP_ENTRYSUPPLYORG = "entrysupplyorg";
    public static final String PROP_ENTRYSUPPLYTYPE = "entrysupplytype";
    public static final String PROP_ENTRYTIMEUNIT = "entrytimeunit";
    public static final String PROP_ENTRYTYPE = "entrytype";
    public static final String PROP_ENTRYUNIT = "entryunit";
    public static final String PROP_ENTRYVALIDDATE = "entryvaliddate";
    public static final String PROP_MATERIAL = "material";
    public static final String TBI_COPENTRYNEW = "acptbi_copentry_new";
    /**
     * Entry field holding the replace-plan reference; the delete logic groups rows by its id, and
     * closedCallBack copies it from the source BOM entry.
     */
    public static final String BOM_ENTRY_PLAN = "entryreplaceplan";
    /**
     * Flag field that the delete logic clears together with BOM_ENTRY_PLAN on rows that share a
     * plan but are not replacement parts.
     */
    public static final String BOM_ENTRY_PLANMM = "entryisreplaceplanmm";

    // 工序属性
    public static final String PRO_FPARENTID = "processseq";
    public static final String PRO_OPERATION = "operation";
    public static final String PRO_OPERATIONNO = "operationno";
    public static final String PRO_WORKCENTER = "workcenter";
    public static final String PRO_NUMBER = "number";
    public static final String PRO_ENTRYPROCESSSEQCTRL = "entryprocessseq_ctrl";
    public static final String PRO_BOMMATERIALUNIT = "bommaterialunit";
    public static final String PRO_ENTRYNUMBER = "entrynumber";

    /**
     * Links a change row to the source BOM entry id; "0" marks a row with no source. Before- and
     * after-change rows of one component share the same value, which is how deletion, acttime and
     * ref/group numbers find the partner row.
     */
    public static final String PROP_ENTRYBOMENTRYID = "entrybomentryid";
    /**
     * Row mode whose values come from ECOBomModeEnum; it decides which row fields and which detail
     * tabs are editable.
     */
    public static final String PROP_ENTRYMODE = "entrymode";
    /**
     * Read only in isLockEntryRefNo; together with the mode it decides whether entryrefno and
     * entrygroupno stay editable.
     */
    public static final String PROP_ESTIMATESTATUS = "estimatestatus";

    /**
     * Toolbar item that adds a plain new row; closedCallBack has a branch for it, but that branch
     * only runs for the edit and disable action ids.
     */
    public static final String TBI_ENTRYNEW = "acptbi_entry_new_fmm";
    /**
     * Toolbar item handled in itemClick; it deletes the selected rows plus every row tied to them
     * by entry id or replace plan.
     */
    public static final String TBI_ENTRYNEWDELETE = "acptbi_entry_delete_fmm";
    // 停用
    public static final String TBI_ENTRYNEWDISABLE = "acptbi_entry_newdisable";
    /**
     * Toolbar item that, like TBI_ENTRYNEWDISABLE, opens the BOM entry picker; the item key
     * becomes the close-callback action id.
     */
    public static final String TBI_ENTRYNEWEDIT = "acptbi_entry_newedit";
    // 物料清单变更信息
    public static final String TB_ENTRY = "acptb_entry";

    public static final String PROP_PENTRYVALIDDATE = "pentryvaliddate";
    public static final String KEY_BASEUNIT = "baseunit";

    /**
     * The next three header fields mirror the focused row's entry mode so the detail tabs can show
     * it; tabSelected and afterDoOperation keep them in step.
     */
    public static final String PROP_ENTRYMODE_EC = "entrymode_ec";
    public static final String PROP_ENTRYMODE_Q = "entrymode_qty";
    public static final String PROP_ENTRYMODE_S = "entrymode_set";
    /**
     * Page cache key for the serialized BOM string loaded last; isSameEcoBom compares against it
     * so the same record is not applied twice.
     */
    public static final String CACHE_ECOBOMSTR = "cache_ecobomstring";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // A null event skips listener registration entirely, including the toolbar listener below.
        if (event == null) {
            return;
        }
        // The tab container may be missing from the layout, so the tab listener is added only when
        // it is found.
        Tab tab = this.getControl("tab_entry");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
        // Routes clicks on the entry toolbar to itemClick, which handles the picker items and the
        // delete item.
        this.addItemClickListeners(new String[] { TB_ENTRY });
    }

    /**
     * 访问分录页签，需要更新分录模式
     */
    public void tabSelected(TabSelectEvent event) {
        // Each missing piece (event, view, model, tab key) ends the handler quietly without
        // changing enablement.
        if (event == null) {
            return;
        }
        IFormView fv = this.getView();
        if (fv == null) {
            return;
        }
        IDataModel dm = fv.getModel();
        if (dm == null) {
            return;
        }
        String tabPageKey = event.getTabKey();
        if (MMCUtils.isEmptyString(tabPageKey)) {
            return;
        }
        // update
        EntryGrid entryGrid = this.getControl(PROP_ENTRY);
        // The focused entry row; -1 is used when the grid or its state is missing.
        AbstractGrid.GridState entryGS = entryGrid == null ? null : entryGrid.getEntryState();
        int entryRowIndex = entryGS == null ? -1 : entryGS.getFocusRow();
        DynamicObject entryDO = dm.getEntryRowEntity(PROP_ENTRY, entryRowIndex);
        // Only the five detail tabs that show data of the focused row react; any other tab, or no
        // row entity, leaves the view as it is.
        if ((tabPageKey.equalsIgnoreCase("tabpage_entrycontrol") || tabPageKey.equalsIgnoreCase("tabpage_qtyentry")
            || tabPageKey.equalsIgnoreCase("tabpage_setupentry") || tabPageKey.equalsIgnoreCase("tabpage_chararule")
            || tabPageKey.equalsIgnoreCase("workstationtab")) && entryDO != null) {
            // Copies the focused row's mode into the three header mirror fields so each detail tab
            // shows the mode of the row it belongs to.
            String entrymode = entryDO.getString(PROP_ENTRYMODE);
            dm.setValue(PROP_ENTRYMODE_EC, entrymode);
            dm.setValue(PROP_ENTRYMODE_Q, entrymode);
            dm.setValue(PROP_ENTRYMODE_S, entrymode);
            // BCHANGE, DELETE and DISABLE rows are read-only for quantities, setup, control,
            // characteristic rules and workstations. Any other mode, for example NEW or EDIT,
            // re-enables the same controls and buttons.
            if (ECOBomModeEnum.BCHANGE.getValue().equals(entrymode) || ECOBomModeEnum.DELETE.getValue().equals(entrymode) || ECOBomModeEnum.DISABLE.getValue().equals(entrymode)) {
                fv.setEnable(Boolean.FALSE,
                    new String[] {"qtyentry", "setupentry", "acpp_entrycontrol", "acptbi_qtyentry_new",
                        "acptbi_qtyentry_delete", "acptbi_qtyentry_insert", "acptbi_setupentry_new",
                        "acptbi_setupentry_delete", "acptbi_setupentry_insert", "subentryentity", "workstationentry",
                        "acptbi_chararule_new1", "acptbi_chararule_delete1", "acptbi_chararule_new",
                        "acptbi_chararule_delete"});
            } else {
                fv.setEnable(Boolean.TRUE,
                    new String[] {"qtyentry", "setupentry", "acpp_entrycontrol", "acptbi_qtyentry_new",
                        "acptbi_qtyentry_delete", "acptbi_qtyentry_insert", "acptbi_setupentry_new",
                        "acptbi_setupentry_delete", "acptbi_setupentry_insert", "subentryentity", "workstationentry",
                        "acptbi_chararule_new1", "acptbi_chararule_delete1", "acptbi_chararule_new",
                        "acptbi_chararule_delete"});
            }
            // The mirror fields are refreshed explicitly after setValue so the client shows the
            // new mode at once.
            fv.updateView(PROP_ENTRYMODE_EC);
            fv.updateView(PROP_ENTRYMODE_Q);
            fv.updateView(PROP_ENTRYMODE_S);
        }
    }

    /**
     * Fired when a toolbar item is clicked.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // The base handler runs first; the checks below then stop on a missing event, view, model,
        // item key or grid state.
        super.itemClick(evt);
        if (evt == null) {
            return;
        }
        IFormView fv = this.getView();
        if (fv == null) {
            return;
        }
        IDataModel dm = fv.getModel();
        if (dm == null) {
            return;
        }
        String itemKey = evt.getItemKey();
        if (MMCUtils.isEmptyString(itemKey)) {
            return;
        }
        // load select entryGrid
        EntryGrid entryEG = this.getControl(PROP_ENTRY);
        AbstractGrid.GridState entryGS = entryEG == null ? null : entryEG.getEntryState();
        if (entryGS == null) {
            return;
        }
        // Both picker items open the same list; closedCallBack tells them apart by the action id
        // set below.
        if (itemKey.equalsIgnoreCase(ECOBOMEdit.TBI_ENTRYNEWEDIT)
            || itemKey.equalsIgnoreCase(ECOBOMEdit.TBI_ENTRYNEWDISABLE)) {
            // 获取ACPTB_ENTRY 单实体中的数据，然后弹出BDF7加载变更信息
            List<QFilter> qFilterList = new ArrayList<QFilter>();
            // bomid is the header's source BOM id, parsed as a long; the first filter limits the
            // list to entries of that same BOM.
            String bomid = MMCUtils.getDataModelStringData(dm, "bomid");
            qFilterList.add(new QFilter("bomid", "=", Long.parseLong(bomid)));
            DynamicObjectCollection entryDOC = dm.getEntryEntity(PROP_ENTRY);
            // A null or empty entry collection counts as zero rows, so the loop is skipped.
            int entryDOCSize = MMCUtils.isEmptyList(entryDOC) ? 0 : entryDOC.size();
            Long entryBOMEntryPK;
            // found and build the ignoreBomEntryPKSet
            Set<Long> ignoreBomEntryPKSet = new HashSet<Long>(16);
            for (int index = 0; index < entryDOCSize; index++) {
                DynamicObject entryDO = entryDOC.get(index);
                // Each row's source entry id is collected, and null rows and rows with id 0 (no
                // source) are left out. Example: rows with ids 101, 0 and 102 give {101, 102}, so
                // those two entries cannot be picked again.
                entryBOMEntryPK = entryDO == null ? -1L : Long.parseLong(entryDO.get(ECOBOMEdit.PROP_ENTRYBOMENTRYID).toString());
                if (entryBOMEntryPK > 0L) {
                    ignoreBomEntryPKSet.add(entryBOMEntryPK);
                }
            }
            // The "not in" filter is added only when at least one row already has a source entry.
            if (!MMCUtils.isEmptySet(ignoreBomEntryPKSet)) {
                qFilterList.add(new QFilter("id", "not in", ignoreBomEntryPKSet));
            }
            // The parent's current pentry valid date hides entries whose invalid date is earlier
            // than it; with no date the filter is omitted.
            Date validDate = (Date)getPentryPropertyValue(PROP_PENTRYVALIDDATE);
            if (validDate != null) {
                qFilterList.add(new QFilter(ECOBOMEdit.PROP_ENTRYINVALIDDATE, ">=", validDate));
            }
            String entitykey = "pdm_mftbomentry";
            // Opens pdm_mftbomentry as a multi-select list form (second argument true).
            ListShowParameter lsp = ShowFormHelper.createShowListForm(entitykey, true);
            if (lsp != null) {
                // The clicked item key becomes the action id, which closedCallBack uses to pick
                // the edit or disable path.
                CloseCallBack ccb = new CloseCallBack(this, itemKey);
                lsp.setCloseCallBack(ccb);
                // Keeps any filter parameter the helper already created instead of replacing it.
                ListFilterParameter lfp =
                        lsp.getListFilterParameter() == null ? new ListFilterParameter() : lsp.getListFilterParameter();
                lfp.setOrderBy(ECOBOMEdit.PROP_ENTRYSEQ);
                // The list always holds at least the bomid filter here, so the filter parameter is
                // set on every call.
                if (!MMCUtils.isEmptyList(qFilterList)) {
                    lfp.setQFilters(qFilterList);
                    lsp.setListFilterParameter(lfp);
                }
                lsp.setHasRight(true);
                fv.showForm(lsp);
            }
        } else {
            // TBI_ENTRYNEWDELETE 进行删除
            if (itemKey.equalsIgnoreCase(ECOBOMEdit.TBI_ENTRYNEWDELETE)) {
                // entryIsReplace
                int[] entryRowIndexes = entryGS.getSelectedRows();
                // With no selected rows the user only gets a tip, and nothing is deleted.
                if (entryRowIndexes.length <= 0) {
                    fv.showTipNotification(
                        ResManager.loadKDString("请选择一行组件。", "ECOBOMEdit_6", "mmc-fmm-formplugin", new Object[0]));
                    return;
                }
                // A set, so an index reached from several rules is deleted once.
                Set<Integer> dealRowIndexes = new HashSet<Integer>(entryRowIndexes.length);// 需要删除行集合
                Integer size = dm.getEntryRowCount(PROP_ENTRY);
                // Source entry ids of the selected rows; the second loop uses them to pull in the
                // partner before/after row with the same id.
                List<String> entryidList = new ArrayList<String>(entryRowIndexes.length);
                // 获取替代方案
                Set<Long> repSet = new HashSet<Long>(16);
                // 有部分替代，先将该替代方案全部替代行都收集起来。
                Set<Long> delrepSet = new HashSet<Long>(16);
                // 有部分替代，删除时，即使勾选的是替代件
                // 将，主替代件带出来
                for (int i = 0; i < entryRowIndexes.length; i++) {
                    int index = entryRowIndexes[i];
                    DynamicObject rowentity = dm.getEntryRowEntity(PROP_ENTRY, index);
                    if (rowentity != null) {
                        // An id that is neither empty nor "0" points at a BOM entry, so every row
                        // with that id is deleted in the scan below.
                        String entryid = rowentity.getString(PROP_ENTRYBOMENTRYID);
                        // 替代件关联BOm为0
                        if (StringUtils.isNotEmpty(entryid) && !"0".equals(entryid)) {
                            entryidList.add(entryid);

                        }
                        // 根据页面带出来的，先收集替代方案。
                        if ("0".equals(entryid)) {
                            dealRowIndexes.add(index);
                        }
                        // 替代件，不可以删除，除了这一排，其他都要做这个校验，如果页面组件之间的方案替代行只会存在一个分录
                        String entryisreplace = rowentity.getString("entryisreplace");
                        String seq = rowentity.getString("seq");
                        // If any selected row is a replacement part, the whole delete stops with a
                        // message naming its seq. No row has been changed yet at that point,
                        // because all changes happen after this loop.
                        if ("true".equals(entryisreplace)) {
                            fv.showTipNotification(
                                String.format(
                                    ResManager.loadKDString(
                                        "第【%s】行是替代件，请通过【替代删除】实施删除。",
                                        "MFTBOMReplacePlugin_1", "mmc-fmm-formplugin", new Object[0]),
                                    seq));
                            return;
                        }
                        // 获取替代方案行中的替代方案
                        DynamicObject entryreplaceplan = (DynamicObject)rowentity.get(BOM_ENTRY_PLAN);
                        // Plans on selected rows go into repSet. A plan on a selected "0" row also
                        // goes into delrepSet, so every row of that plan is deleted.
                        if (entryreplaceplan != null) {
                            long replanId = (Long)entryreplaceplan.getPkValue();
                            repSet.add(replanId);
                            if (dealRowIndexes.contains(index)) {
                                delrepSet.add(replanId);
                            }
                        }
                    }
                }
                // 根据替代方案筛选：在此处计算出被替代件行对应的所有非被替代行，准备删除在bom中关联的替代件。
                for (int k = 0; k < size; k++) {
                    DynamicObject rentity = dm.getEntryRowEntity(PROP_ENTRY, k);
                    if (rentity != null) {
                        String entryid = rentity.getString(PROP_ENTRYBOMENTRYID);
                        if (entryidList.contains(entryid)) {
                            dealRowIndexes.add(k);
                        }

                        // 获取替代方案行中的替代方案
                        DynamicObject entryreplaceplan = (DynamicObject)rentity.get(BOM_ENTRY_PLAN);
                        long entryReplacePlanId = 0;
                        if (entryreplaceplan != null) {
                            entryReplacePlanId = entryreplaceplan.getLong("id");
                            // A row already marked for deletion that carries a plan pulls that
                            // whole plan into delrepSet.
                            if (dealRowIndexes.contains(k) && entryReplacePlanId != 0) {
                                delrepSet.add(entryReplacePlanId);

                            }
                            // 替代件，不能删除自己的方案行。
                            if (entryReplacePlanId != 0 && repSet.contains(entryReplacePlanId)) {
                                // 如果是替代件则过。替换件自己的全部替换方案清除。
                                String entryisreplace = rentity.getString("entryisreplace");
                                if ("true".equals(entryisreplace)) {
                                } else {
                                    rentity.set(BOM_ENTRY_PLAN, null);
                                    rentity.set(BOM_ENTRY_PLANMM, null);
                                }
                            }
                        }
                    }
                }

                // Third pass: every row whose plan is in delrepSet is deleted too. Example: plan 9
                // is in delrepSet and rows 4 and 5 carry plan 9, so both are added.
                if (!delrepSet.isEmpty()) {
                    // 获取被替代件行，并且有部分替代的行，计算整个方案的所有替代件行
                    for (int k = 0; k < size; k++) {
                        DynamicObject rentity = dm.getEntryRowEntity(PROP_ENTRY, k);
                        if (rentity != null) {
                            // 获取替代方案行中的替代方案,如果选中的是被替代件部分替代，替代方案是全部替代或无替代，即使不是同一个替代方案也要给清除,主替代件不能清除关联替代件。
                            DynamicObject entryreplaceplan = (DynamicObject)rentity.get(BOM_ENTRY_PLAN);
                            long entryReplacePlanId = 0;
                            if (entryreplaceplan != null) {
                                entryReplacePlanId = entryreplaceplan.getLong("id");
                                if (delrepSet.contains(entryReplacePlanId)) {
                                    dealRowIndexes.add(k);
                                }
                            }
                        }
                    }
                }
                // Turns the collected index set into the array that deleteEntryRows expects.
                int[] deleteRowIndexes = dealRowIndexes.stream().mapToInt(Integer::intValue).toArray();
                dm.deleteEntryRows(PROP_ENTRY, deleteRowIndexes);
                // 更新字段可编辑
                DynamicObject ecoType = (DynamicObject)this.getPentryPropertyValue("ecotype");
                this.setFiledEnable(ecoType);
                // update
                fv.updateView(ECOBOMEdit.PROP_ENTRY);
            }
        }
    }

    /**
     * Called after a tool bar or menu item have completed its action.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs event) {
        // The base handler runs first. A failed operation, one that carries any error or
        // validation info, leaves the view unchanged.
        super.afterDoOperation(event);
        if (event == null) {
            return;
        }
        IFormView fv = this.getView();
        if (fv == null) {
            return;
        }
        IDataModel dm = fv.getModel();
        if (dm == null) {
            return;
        }
        OperationResult or = event.getOperationResult();
        List evInfoList = or == null ? null : or.getAllErrorOrValidateInfo();
        if (!MMCUtils.isEmptyList(evInfoList)) {
            return;
        }
        String opKey = event.getOperateKey();
        if (MMCUtils.isEmptyString(opKey)) {
            return;
        }
        // tabPage && entry Index : update the pentryEntryModelEntity
        Tab entryTab = this.getControl("tab_entry");
        // Current tab and focused row, used only for the mirror update below.
        String tabPageKey = entryTab == null ? null : entryTab.getCurrentTab();
        EntryGrid entryGrid = this.getControl(PROP_ENTRY);
        AbstractGrid.GridState entryGS = entryGrid == null ? null : entryGrid.getEntryState();
        int entryRowIndex = entryGS == null ? -1 : entryGS.getFocusRow();
        DynamicObject entryDO = dm.getEntryRowEntity(PROP_ENTRY, entryRowIndex);
        // After nextentry or preventry moves the focus on one of the five detail tabs, the mirror
        // fields and the tab enablement are reapplied for the newly focused row. The rules are the
        // same as in tabSelected.
        if (("tabpage_entrycontrol".equalsIgnoreCase(tabPageKey) || "tabpage_qtyentry".equalsIgnoreCase(tabPageKey)
            || "tabpage_setupentry".equalsIgnoreCase(tabPageKey) || "tabpage_chararule".equalsIgnoreCase(tabPageKey)
            || "workstationtab".equalsIgnoreCase(tabPageKey)) && entryRowIndex >= 0
            && (opKey.equalsIgnoreCase("nextentry") || opKey.equalsIgnoreCase("preventry")) && entryDO != null) {
            String entrymode = entryDO.getString("entrymode");
            dm.setValue(PROP_ENTRYMODE_EC, entrymode);
            dm.setValue(PROP_ENTRYMODE_Q, entrymode);
            dm.setValue(PROP_ENTRYMODE_S, entrymode);
            // Same mode split as tabSelected: BCHANGE, DELETE and DISABLE lock the sub-entry
            // controls and buttons, and any other mode unlocks them.
            if (ECOBomModeEnum.BCHANGE.getValue().equals(entrymode) || ECOBomModeEnum.DELETE.getValue().equals(entrymode) || ECOBomModeEnum.DISABLE.getValue().equals(entrymode)) {
                fv.setEnable(Boolean.FALSE,
                    new String[] {"qtyentry", "setupentry", "acpp_entrycontrol", "acptbi_qtyentry_new",
                        "acptbi_qtyentry_delete", "acptbi_qtyentry_insert", "acptbi_setupentry_new",
                        "acptbi_setupentry_delete", "acptbi_setupentry_insert", "subentryentity", "workstationentry",
                        "acptbi_chararule_new1", "acptbi_chararule_delete1", "acptbi_chararule_new",
                        "acptbi_chararule_delete"});
            } else {
                fv.setEnable(Boolean.TRUE,
                    new String[] {"qtyentry", "setupentry", "acpp_entrycontrol", "acptbi_qtyentry_new",
                        "acptbi_qtyentry_delete", "acptbi_qtyentry_insert", "acptbi_setupentry_new",
                        "acptbi_setupentry_delete", "acptbi_setupentry_insert", "subentryentity", "workstationentry",
                        "acptbi_chararule_new1", "acptbi_chararule_delete1", "acptbi_chararule_new",
                        "acptbi_chararule_delete"});
            }
            fv.updateView(PROP_ENTRYMODE_EC);
            fv.updateView(PROP_ENTRYMODE_Q);
            fv.updateView(PROP_ENTRYMODE_S);
        }

        // A newentry operation adds a row, so enablement is reapplied to all rows using the
        // parent's change type.
        if ("newentry".equals(opKey)) {
            DynamicObject ecoType = (DynamicObject)this.getPentryPropertyValue("ecotype");
            this.setFiledEnable(ecoType);
        }
    }

    /**
     * 弹框关闭后的回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if (event == null) {
            return;
        }
        IFormView fv = this.getView();
        if (fv == null) {
            return;
        }
        IDataModel dm = fv.getModel();
        if (dm == null) {
            return;
        }
        // The batch row creation below needs AbstractFormDataModel, so any other model type ends
        // the callback.
        AbstractFormDataModel afdm = dm instanceof AbstractFormDataModel ? (AbstractFormDataModel)dm : null;
        if (afdm == null) {
            return;
        }
        String actID = event.getActionId();
        Object retDataObj = event.getReturnData();
        // A closed list with no selection returns no data, and nothing is added.
        if (MMCUtils.isEmptyString(actID) || retDataObj == null) {
            return;
        }
        // Return data of any other type is treated as an empty selection.
        ListSelectedRowCollection returnLSRC = retDataObj instanceof ListSelectedRowCollection ? (ListSelectedRowCollection)retDataObj : null;
        int returnLSRCSize = returnLSRC == null || returnLSRC.isEmpty() ? 0 : returnLSRC.size();
        // load select entryGrid
        EntryGrid entryEG = this.getControl(PROP_ENTRY);
        AbstractGrid.GridState entryGS = entryEG == null ? null : entryEG.getEntryState();
        if (entryGS == null) {
            return;
        }
        // Only the two picker action ids build rows; other callbacks do nothing beyond the base
        // class.
        if (ECOBOMEdit.TBI_ENTRYNEWEDIT.equalsIgnoreCase(actID)
            || ECOBOMEdit.TBI_ENTRYNEWDISABLE.equalsIgnoreCase(actID)) {
            if (returnLSRCSize <= 0) {
                return;
            }
            // Without a source BOM id there is nothing to load from, so the callback stops.
            String bomid = MMCUtils.getDataModelStringData(dm, "bomid");
            if (StringUtils.isEmpty(bomid)) {
                return;
            }
            // Metadata for the change entry and its four sub-entries; their property names are
            // scanned for extension fields to copy by name.
            ORM orm = ORM.create();
            IDataEntityType dt = orm.getDataEntityType("pdm_ecobom.entry");
            DataEntityPropertyCollection properties = dt.getProperties();

            IDataEntityType qtydt = orm.getDataEntityType("pdm_ecobom.entry.qtyentry");
            DataEntityPropertyCollection qtyproperties = qtydt.getProperties();

            IDataEntityType setdt = orm.getDataEntityType("pdm_ecobom.entry.setupentry");
            DataEntityPropertyCollection setproperties = setdt.getProperties();

            IDataEntityType workstationdt = orm.getDataEntityType("pdm_ecobom.entry.workstationentry");
            DataEntityPropertyCollection workstationproperties = workstationdt.getProperties();

            IDataEntityType subentrydt = orm.getDataEntityType("pdm_ecobom.entry.subentryentity");
            DataEntityPropertyCollection subentryproperties = subentrydt.getProperties();

            List<String> extentrylist = new ArrayList<String>(16);
            List<String> extqtyentrylist = new ArrayList<String>(16);
            List<String> extsetentrylist = new ArrayList<String>(16);
            List<String> extworkstationentrylist = new ArrayList<String>(16);
            List<String> extsubentryentitylist = new ArrayList<String>(16);
            // A name counts as an extension field when it contains "ext_" anywhere, not only at
            // the start; for example "my_ext_code" matches too.
            for (IDataEntityProperty prop : properties) {
                String name = prop.getName();
                if (StringUtils.isNotEmpty(name) && name.indexOf("ext_") > -1) {
                    extentrylist.add(name);
                }
            }

            for (IDataEntityProperty prop : qtyproperties) {
                String name = prop.getName();
                if (StringUtils.isNotEmpty(name) && name.indexOf("ext_") > -1) {
                    extqtyentrylist.add(name);
                }
            }

            for (IDataEntityProperty prop : setproperties) {
                String name = prop.getName();
                if (StringUtils.isNotEmpty(name) && name.indexOf("ext_") > -1) {
                    extsetentrylist.add(name);
                }
            }

            for (IDataEntityProperty prop : workstationproperties) {
                String name = prop.getName();
                if (StringUtils.isNotEmpty(name) && name.indexOf("ext_") > -1) {
                    extworkstationentrylist.add(name);
                }
            }

            for (IDataEntityProperty prop : subentryproperties) {
                String name = prop.getName();
                if (StringUtils.isNotEmpty(name) && name.indexOf("ext_") > -1) {
                    extsubentryentitylist.add(name);
                }
            }

            // These sub-entry properties supply the item types for the rebuilt sub-rows. If any of
            // them is missing, the callback returns before the model is touched.
            IDataEntityProperty setupEntryDEP = dm.getProperty("setupentry");
            SubEntryProp setupEntrySEP = setupEntryDEP == null ? null : (SubEntryProp)setupEntryDEP;
            IDataEntityProperty qtyEntryDEP = dm.getProperty("qtyentry");
            SubEntryProp qtyEntrySEP = qtyEntryDEP == null ? null : (SubEntryProp)qtyEntryDEP;
            IDataEntityProperty workStationEntryDEP = dm.getProperty("workstationentry");
            SubEntryProp workStationEntrySEP = workStationEntryDEP == null ? null : (SubEntryProp)workStationEntryDEP;
            IDataEntityProperty subEntryEntityDEP = dm.getProperty("subentryentity");
            SubEntryProp subEntryEntitySEP = subEntryEntityDEP == null ? null : (SubEntryProp)subEntryEntityDEP;
            if (setupEntrySEP == null || qtyEntrySEP == null || workStationEntrySEP == null
                    || subEntryEntitySEP == null) {
                return;
            }
            // The parent form's model supplies the change's valid date. Without a parent model no
            // rows are built.
            IFormView parentfv = fv.getParentView() == null ? null : fv.getParentView();
            IDataModel parentdm = parentfv == null ? null : parentfv.getModel();
            if (parentdm == null) {
                return;
            }
            // Starts from the current time. If the parent has a current pentry row, that row's
            // valid date replaces it, and that date may itself be null.
            int currentidx = parentdm.getEntryCurrentRowIndex("pentry");
            Date pentryvaliddate = new Date();
            if (currentidx >= 0) {
                DynamicObject entityObj = parentdm.getEntryRowEntity("pentry", currentidx);
                if (entityObj != null) {
                    pentryvaliddate = entityObj.getDate("pentryvaliddate");
                }
            }
            // found and build the returnBomEntryPKSet
            Set<Long> returnBomEntryPKSet = new HashSet<Long>(returnLSRCSize);
            Object returnPKObj;
            Long returnPK;
            for (int index = 0; index < returnLSRCSize; index++) {
                ListSelectedRow returnLSR = returnLSRC.get(index);
                if (returnLSR == null) {
                    continue;
                }
                returnPKObj = returnLSR.getPrimaryKeyValue();
                returnPK = returnPKObj == null ? -1L : Long.parseLong(returnPKObj.toString());
                if (returnPK > 0L) {
                    returnBomEntryPKSet.add(returnPK);
                }
            }
            // mainBOMHead DynamicObject
            DynamicObject pEntryBOMDO = BusinessDataServiceHelper.loadSingle(bomid, "pdm_mftbom");
            // mainBOM DynamicObjectCollection
            DynamicObjectCollection pEntryBOMEntryDOC =
                pEntryBOMDO.getDynamicObjectCollection("entry");
            if (pEntryBOMEntryDOC == null) {
                return;
            }
            // pEntryBOMEntryDOCSize
            int pEntryBOMEntryDOCSize = pEntryBOMEntryDOC.size();
            // entryRowParas
            TableValueSetter entryTVS = getBomEntryTableValueSetter(extentrylist);
            // Init mode suppresses change events while the rows are built; endInit after
            // batchCreateNewEntryRow closes it, and no return sits between them.
            dm.beginInit();
            for (int index = 0; index < pEntryBOMEntryDOCSize; index++) {
                DynamicObject pEntryBOMEntryDO = pEntryBOMEntryDOC.get(index);
                Long pEntryBOMEntryPK = MMCUtils.getDynamicObjectPK(pEntryBOMEntryDO);
                // Only entries picked in the list become change rows.
                if (returnBomEntryPKSet.contains(pEntryBOMEntryPK)) {
                    Date entryvaliddate =
                        pEntryBOMEntryDO.getDate(ECOBOMEdit.PROP_ENTRYVALIDDATE);
                    Date entryinvaliddate =
                        pEntryBOMEntryDO.getDate(ECOBOMEdit.PROP_ENTRYINVALIDDATE);
                    DynamicObject pEntryBOMEntryMFTInfoDO =
                        MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                            ECOBOMEdit.PROP_ENTRYMATERIAL);
                    DynamicObject pEntryBOMEntryMaterialDO =
                        MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                            ECOBOMEdit.PROP_ENTRYMATERIALID);
                    DynamicObject pEntryFeatureTypeDO =
                        MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                            "featuretype");
                    Object pEntryBOMEntryMFTInfoPKObj =
                        pEntryBOMEntryMFTInfoDO == null ? null : pEntryBOMEntryMFTInfoDO.getPkValue();
                    Object pEntryBOMEntryMaterialPKObj =
                        pEntryBOMEntryMaterialDO == null ? null : pEntryBOMEntryMaterialDO.getPkValue();
                    // Each referenced object is reduced to its primary key, with -1 when it is
                    // absent. The value arrays later write such keys as 0 (out org as null) when
                    // they are not positive.
                    Long pEntryBOMEntryMFTInfoPK =
                        pEntryBOMEntryMFTInfoPKObj == null ? -1L : Long.parseLong(pEntryBOMEntryMFTInfoPKObj.toString());
                    Long pEntryBOMEntryMaterialPK =
                        pEntryBOMEntryMaterialPKObj == null ? -1L : Long
                            .parseLong(pEntryBOMEntryMaterialPKObj.toString());
                    // When the entry has no material id, the master id of its material reference
                    // is used instead.
                    if (pEntryBOMEntryMaterialDO == null) {
                        pEntryBOMEntryMaterialDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryMFTInfoDO,
                                "masterid");
                        pEntryBOMEntryMaterialPKObj =
                            pEntryBOMEntryMaterialDO == null ? null : pEntryBOMEntryMaterialDO.getPkValue();
                        pEntryBOMEntryMaterialPK =
                            pEntryBOMEntryMaterialPKObj == null ? -1L : Long.parseLong(pEntryBOMEntryMaterialPKObj.toString());
                    }
                    // pEntryBOMEntryMaterialPK > 0
                    if (pEntryBOMEntryMaterialPK > 0 || pEntryFeatureTypeDO != null) {
                        // This block runs only for the edit and disable action ids, so entryMode
                        // ends as EDIT or DISABLE. The NEW and DELETE branches keep the mapping
                        // for the other item keys.
                        String entryMode = ECOBomModeEnum.EDIT.getValue();
                        if (TBI_ENTRYNEW.equalsIgnoreCase(actID)) {
                            entryMode = ECOBomModeEnum.NEW.getValue();
                        } else if (TBI_ENTRYNEWDELETE.equalsIgnoreCase(actID)) {
                            entryMode = ECOBomModeEnum.DELETE.getValue();
                        } else if (TBI_ENTRYNEWDISABLE.equalsIgnoreCase(actID)) {
                            entryMode = ECOBomModeEnum.DISABLE.getValue();
                        }
                        // DynamicObject unitDO
                        DynamicObject configCode = pEntryBOMEntryDO.getDynamicObject("entryconfiguredcode");
                        DynamicObject entryUnitDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                ECOBOMEdit.PROP_ENTRYUNIT);
                        Long entryUnitPK = MMCUtils.getDynamicObjectPK(entryUnitDO);
                        DynamicObject entryVersionDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                "entryversion");
                        Object entryVersionPKObj = entryVersionDO == null ? null : entryVersionDO.getPkValue();
                        Long entryVersionPK =
                            entryVersionPKObj == null ? -1L : Long.parseLong(entryVersionPKObj.toString());
                        // Object entryQtyType
                        Object entryQtyType =
                            MMCUtils.getDynamicObjectData(pEntryBOMEntryDO,
                                "entryqtytype");

                        // Numeric fields default to zero when they are absent on the source entry.
                        BigDecimal entryQtyNumerator =
                            MMCUtils.getDynamicObjectBigDecimalData(pEntryBOMEntryDO,
                                "entryqtynumerator", BigDecimal.ZERO);

                        BigDecimal entryQtyDenominator =
                            MMCUtils.getDynamicObjectBigDecimalData(pEntryBOMEntryDO,
                                "entryqtydenominator", BigDecimal.ZERO);
                        // BigDecimal entryFixScrap
                        BigDecimal entryFixScrap =
                            MMCUtils.getDynamicObjectBigDecimalData(pEntryBOMEntryDO,
                                "entryfixscrap", BigDecimal.ZERO);
                        // BigDecimal entryScrapRate
                        BigDecimal entryScrapRate =
                            MMCUtils.getDynamicObjectBigDecimalData(pEntryBOMEntryDO,
                                "entryscraprate", BigDecimal.ZERO);
                        // DynamicObject AUXPropertyDO
                        DynamicObject entryAUXPropertyDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                "entryauxproperty");
                        Object entryAUXPropertyPKObj = entryAUXPropertyDO == null ? null : entryAUXPropertyDO.getPkValue();
                        Long entryAUXPropertyPK =
                            entryAUXPropertyPKObj == null ? -1L : Long.parseLong(entryAUXPropertyPKObj.toString());

                        // Object entryRemark
                        Object entryRemark = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryremark");
                        // BigDecimal entryQty
                        BigDecimal entryQty =
                            MMCUtils.getDynamicObjectBigDecimalData(pEntryBOMEntryDO, "entryqty", BigDecimal.ZERO);
                        Object entryMaterialAttr = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entrymaterialattr");
                        Object entryOperationNumber = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryoperationnumber");
                        Object entryTimeUnit = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entrytimeunit");
                        // DynamicObject WarehouseDO
                        DynamicObject entryWarehouseDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                "entrywarehouse");
                        Object entryWarehousePKObj = entryWarehouseDO == null ? null : entryWarehouseDO.getPkValue();
                        Long entryWarehousePK =
                            entryWarehousePKObj == null ? -1L : Long.parseLong(entryWarehousePKObj.toString());
                        // DynamicObject LocationDO
                        DynamicObject entryLocationDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                "entrylocation");
                        Object entryLocationPKObj = entryLocationDO == null ? null : entryLocationDO.getPkValue();
                        Long entryLocationPK =
                            entryLocationPKObj == null ? -1L : Long.parseLong(entryLocationPKObj.toString());
                        // Object entryIsBackflush
                        Object entryIsBackflush =
                            MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryisbackflush");
                        // Object entryIsBulkMaterail
                        Object entryIsBulkMaterail = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryisbulkmaterial");
                        // Object entryIsJumpLevel
                        Object entryIsJumpLevel = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryisjumplevel");
                        // DynamicObject entrySupplyOrgDO
                        DynamicObject entrySupplyOrgDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                "entrysupplyorg");
                        Object entrySupplyOrgPKObj = entrySupplyOrgDO == null ? null : entrySupplyOrgDO.getPkValue();
                        Long entrySupplyOrgPK =
                            entrySupplyOrgPKObj == null ? -1L : Long.parseLong(entrySupplyOrgPKObj.toString());
                        Object entryIsKey = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryiskey");
                        Object entryLeadTime = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryleadtime");
                        Object entryIssueMode = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryissuemode");
                        Object entryIsStockAlloc = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryisstockalloc");
                        // DynamicObject entryOutOrgDO
                        DynamicObject entryOutOrgDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO, "entryoutorg");
                        Object entryOutOrgPKObj = entryOutOrgDO == null ? null : entryOutOrgDO.getPkValue();
                        Long entryOutOrgPK =
                            entryOutOrgPKObj == null ? -1L : Long.parseLong(entryOutOrgPKObj.toString());

                        DynamicObject entryOutWarehouseDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                "entryoutwarehouse");
                        Object entryOutWarhousePKObj = entryOutWarehouseDO == null ? null : entryOutWarehouseDO.getPkValue();
                        Long entryOutWarehousePK =
                            entryOutWarhousePKObj == null ? -1L : Long.parseLong(entryOutWarhousePKObj.toString());
                        // DynamicObject entryReplacePlanDO
                        DynamicObject entryReplacePlanDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO,
                                BOM_ENTRY_PLAN);
                        Object entryReplacePlanPKObj = entryReplacePlanDO == null ? null : entryReplacePlanDO.getPkValue();
                        Long entryReplacePlanPK =
                            entryReplacePlanPKObj == null ? -1L : Long.parseLong(entryReplacePlanPKObj.toString());
                        Object entryIsReplacePlanMM = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, BOM_ENTRY_PLANMM);
                        Object entryIsReplace = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryisreplace");
                        // Object reppriority
                        Object repProprity = MMCUtils.getDynamicObjectIntegerData(pEntryBOMEntryDO, "reppriority");
                        //entryownertype
                        Object entryOwnerType = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "entryownertype");
                        // configproperties
                        Object configproperties = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, "configproperties");
                        // entrytype
                        Object entrytype = MMCUtils.getDynamicObjectData(pEntryBOMEntryDO, PROP_ENTRYTYPE);
                        // featuretype
                        DynamicObject featuretype = MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO, "featuretype");
                        Object featuretypePKObj =  featuretype == null ? null : featuretype.getPkValue();
                        // The feature type key defaults to 0 rather than -1 and is written as is.
                        Long featuretypePK = 0L;
                        if (featuretypePKObj!=null) {
                            featuretypePK = Long.parseLong(featuretypePKObj.toString());
                        }
                        //owner
                        DynamicObject entryOwnerDO =
                            MMCUtils.getDynamicObjectDynamicObjectData(pEntryBOMEntryDO, "entryowner");
                        Object entryOwnerPKObj = entryOwnerDO == null ? null : entryOwnerDO.getPkValue();
                        Long entryOwnerPK =
                            entryOwnerPKObj == null ? -1L : Long.parseLong(entryOwnerPKObj.toString());

                        // DynamicObjectCollection qtyEntrys:子分录
                        DynamicObjectCollection qtyEntryDOC =
                            pEntryBOMEntryDO.getDynamicObjectCollection("qtyentry");
                        // Quantity sub-rows are rebuilt with the change entry's sub-entry type.
                        // Only the fields set below and the "ext_" fields carry over; all others
                        // keep the new type's defaults.
                        DynamicObjectCollection newQtyEntryDOC = new DynamicObjectCollection();
                        int qtyEntryDOCSize = MMCUtils.isEmptyList(qtyEntryDOC) ? 0 : qtyEntryDOC.size();
                        DynamicObject qtyEntryDO;
                        DynamicObject newQtyEntryDO;
                        for (int qtyEntryIndex = 0; qtyEntryIndex < qtyEntryDOCSize; qtyEntryIndex++) {
                            qtyEntryDO = qtyEntryDOC.get(qtyEntryIndex);
                            newQtyEntryDO =
                                new DynamicObject(qtyEntrySEP.getDynamicCollectionItemPropertyType());
                            // Null source sub-rows are skipped, so the new collection can be
                            // shorter than the source.
                            if (qtyEntryDO == null || newQtyEntryDO == null) {
                                continue;
                            }
                            newQtyEntryDO
                                .set("qtyentrybatchstartqty",
                                    MMCUtils.getDynamicObjectBigDecimalData(qtyEntryDO,
                                        "qtyentrybatchstartqty", BigDecimal.ZERO));
                            newQtyEntryDO
                                .set("qtyentrybatchendqty",
                                    MMCUtils.getDynamicObjectBigDecimalData(qtyEntryDO,
                                        "qtyentrybatchendqty", BigDecimal.ZERO));
                            newQtyEntryDO
                                .set("qtyentryqtynumerator",
                                    MMCUtils.getDynamicObjectBigDecimalData(qtyEntryDO,
                                        "qtyentryqtynumerator", BigDecimal.ZERO));
                            newQtyEntryDO
                                .set("qtyentryqtydenominator",
                                    MMCUtils.getDynamicObjectBigDecimalData(qtyEntryDO,
                                        "qtyentryqtydenominator", BigDecimal.ZERO));
                            newQtyEntryDO
                                .set("qtyentryisstepfix",
                                    MMCUtils.getDynamicObjectData(qtyEntryDO,
                                            "qtyentryisstepfix"));
                            newQtyEntryDO
                                    .set("qtyentryfixscrap",
                                            MMCUtils.getDynamicObjectBigDecimalData(qtyEntryDO,
                                                    "qtyentryfixscrap", BigDecimal.ZERO));
                            newQtyEntryDO
                                .set("qtyentryscraprate",
                                    MMCUtils.getDynamicObjectBigDecimalData(qtyEntryDO,
                                        "qtyentryscraprate", BigDecimal.ZERO));
                            // add extension field
                            if(!extqtyentrylist.isEmpty()){
                                for (int i = 0; i < extqtyentrylist.size(); i++) {
                                    Object extobj = qtyEntryDO.get(extqtyentrylist.get(i));
                                    newQtyEntryDO.set(extqtyentrylist.get(i),extobj);
                                }
                            }
                            // add newQtyEntryDO into the newQtyEntryDOC
                            newQtyEntryDOC.add(newQtyEntryDO);
                        }
                        // DynamicObjectCollection setupEntrys
                        DynamicObjectCollection setupEntryDOC =
                            pEntryBOMEntryDO.getDynamicObjectCollection("setupentry");
                        DynamicObjectCollection newSetupEntryDOC = new DynamicObjectCollection();
                        int setupEntryDOCSize = MMCUtils.isEmptyList(setupEntryDOC) ? 0 : setupEntryDOC.size();
                        DynamicObject setupEntryDO;
                        DynamicObject newSetupEntryDO;
                        for (int setupEntryIndex = 0; setupEntryIndex < setupEntryDOCSize; setupEntryIndex++) {
                            setupEntryDO = setupEntryDOC.get(setupEntryIndex);
                            newSetupEntryDO =
                                new DynamicObject(setupEntrySEP.getDynamicCollectionItemPropertyType());
                            if (setupEntryDO == null || newSetupEntryDO == null) {
                                continue;
                            }
                            // LocaleString setupEntrySL
                            Object setupEntrySLObj =
                                MMCUtils
                                    .getDynamicObjectData(setupEntryDO,
                                        "setupentrysetuplocation");
                            // Setup location is localized text. The first converter's result wins
                            // when it is not empty, and the collection converter is used only when
                            // the first returns null. Example: first gives an empty LocaleString,
                            // so the result is empty even if the collection form has text, and
                            // null is stored.
                            LocaleString setupEntrySLOLVLS =
                                MMCUtils.OrmLocaleValueToLocaleString(setupEntrySLObj);
                            LocaleString setupEntrySLLDOCLS =
                                MMCUtils.LocaleDynamicObjectCollectionToLocaleString(setupEntrySLObj,
                                    "setupentrysetuplocation");
                            LocaleString newSetupEntrySLLS =
                                setupEntrySLOLVLS == null ? setupEntrySLLDOCLS == null ? new LocaleString()
                                    : setupEntrySLLDOCLS.size() == 0 ? new LocaleString() : setupEntrySLLDOCLS
                                    : setupEntrySLOLVLS.size() == 0 ? new LocaleString() : setupEntrySLOLVLS;
                            // An empty localized value is stored as null, not as an empty
                            // LocaleString.
                            if (newSetupEntrySLLS.size() == 0) {
                                newSetupEntryDO
                                    .set("setupentrysetuplocation", null);
                            } else {
                                newSetupEntryDO
                                    .set("setupentrysetuplocation",
                                        newSetupEntrySLLS);
                            }

                            // LocaleString setupEntryRemark
                            Object setupEntryRemarkObj =
                                MMCUtils
                                    .getDynamicObjectData(setupEntryDO,
                                        "setupentryremark");
                            // The remark uses the same two-converter choice and null-on-empty rule
                            // as the setup location above.
                            LocaleString setupEntryRemarkOLVLS =
                                MMCUtils.OrmLocaleValueToLocaleString(setupEntryRemarkObj);
                            LocaleString setupEntryRemarkLDOCLS =
                                MMCUtils.LocaleDynamicObjectCollectionToLocaleString(setupEntryRemarkObj,
                                    "setupentryremark");
                            LocaleString newSetupEntryRemarkLS =
                                setupEntryRemarkOLVLS == null ? setupEntryRemarkLDOCLS == null ? new LocaleString()
                                    : setupEntryRemarkLDOCLS.size() == 0 ? new LocaleString() : setupEntryRemarkLDOCLS
                                    : setupEntryRemarkOLVLS.size() == 0 ? new LocaleString() : setupEntryRemarkOLVLS;
                            if (newSetupEntryRemarkLS.size() == 0) {
                                newSetupEntryDO
                                    .set("setupentryremark", null);
                            } else {
                                newSetupEntryDO
                                    .set("setupentryremark",
                                        newSetupEntryRemarkLS);
                            }
                            // Setup quantity defaults to zero when absent.
                            newSetupEntryDO
                                .set("setupentryqty",
                                    MMCUtils.getDynamicObjectBigDecimalData(setupEntryDO,
                                        "setupentryqty", BigDecimal.ZERO));

                            // add extension field
                            if(!extsetentrylist.isEmpty()){
                                for (int i = 0; i < extsetentrylist.size(); i++) {
                                    Object extobj = setupEntryDO.get(extsetentrylist.get(i));
                                    newSetupEntryDO.set(extsetentrylist.get(i),extobj);
                                }
                            }
                            // add newSetupEntryDO into the newSetupEntryDOC
                            newSetupEntryDOC.add(newSetupEntryDO);
                        }
                        //工位
                        DynamicObjectCollection workStationEntryDOC =
                            pEntryBOMEntryDO.getDynamicObjectCollection("workstationentry");
                        DynamicObjectCollection newWorkStationEntryDOC = new DynamicObjectCollection();
                        int workStationEntryDOCSize = MMCUtils.isEmptyList(workStationEntryDOC) ? 0 : workStationEntryDOC.size();
                        DynamicObject workStationEntryDO;
                        DynamicObject newWorkStationEntryDO;
                        for (int workStationEntryIndex = 0; workStationEntryIndex < workStationEntryDOCSize; workStationEntryIndex++) {
                            workStationEntryDO = workStationEntryDOC.get(workStationEntryIndex);
                            newWorkStationEntryDO =
                                    new DynamicObject(workStationEntrySEP.getDynamicCollectionItemPropertyType());
                            if (workStationEntryDO == null || newWorkStationEntryDO == null) {
                                continue;
                            }

                            // Workstation sub-rows copy the workstation and work center references
                            // and the quantity, plus extension fields.
                            newWorkStationEntryDO
                                    .set("workstation",
                                            MMCUtils.getDynamicObjectDynamicObjectData(workStationEntryDO, "workstation"));
                            newWorkStationEntryDO
                                    .set("workcenter",
                                            MMCUtils.getDynamicObjectDynamicObjectData(workStationEntryDO, "workcenter"));
                            newWorkStationEntryDO
                                    .set("workentryqty",
                                            MMCUtils.getDynamicObjectBigDecimalData(workStationEntryDO,
                                                    "workentryqty", BigDecimal.ZERO));

                            // add extension field
                            if(!extworkstationentrylist.isEmpty()){
                                for (int i = 0; i < extworkstationentrylist.size(); i++) {
                                    Object extobj = workStationEntryDO.get(extworkstationentrylist.get(i));
                                    newWorkStationEntryDO.set(extworkstationentrylist.get(i),extobj);
                                }
                            }
                            // add newWorkStationEntryDO into the newWorkStationEntryDOC
                            newWorkStationEntryDOC.add(newWorkStationEntryDO);
                        }
                        //特性规则
                        DynamicObjectCollection subEntryEntityDOC =
                                pEntryBOMEntryDO.getDynamicObjectCollection("subentryentity");
                        DynamicObjectCollection newSubEntryEntityDOC = new DynamicObjectCollection();
                        int subEntryEntityDOCSize = MMCUtils.isEmptyList(subEntryEntityDOC) ? 0 : subEntryEntityDOC.size();
                        DynamicObject subEntryEntityDO;
                        DynamicObject newSubEntryEntityDO;
                        for (int subEntryEntityIndex = 0; subEntryEntityIndex < subEntryEntityDOCSize; subEntryEntityIndex++) {
                            subEntryEntityDO = subEntryEntityDOC.get(subEntryEntityIndex);
                            newSubEntryEntityDO =
                                    new DynamicObject(subEntryEntitySEP.getDynamicCollectionItemPropertyType());
                            if (subEntryEntityDO == null || newSubEntryEntityDO == null) {
                                continue;
                            }
                            // Characteristic-rule sub-rows copy only the rule number reference
                            // plus extension fields.
                            newSubEntryEntityDO
                                    .set("chararuleno",
                                            MMCUtils.getDynamicObjectDynamicObjectData(subEntryEntityDO,"chararuleno"));
                            // add extension field
                            if(!extsubentryentitylist.isEmpty()){
                                for (int i = 0; i < extsubentryentitylist.size(); i++) {
                                    Object extobj = subEntryEntityDO.get(extsubentryentitylist.get(i));
                                    newSubEntryEntityDO.set(extsubentryentitylist.get(i),extobj);
                                }
                            }
                            // add newSubEntryEntityDO into the newSubEntryEntityDOC
                            newSubEntryEntityDOC.add(newSubEntryEntityDO);
                        }

                        // An edit pick first writes a BCHANGE row holding the entry as it is. A
                        // disable pick writes one DISABLE row instead.
                        String beforeMode="";
                        if(entryMode.equals(ECOBomModeEnum.EDIT.getValue())){
                            beforeMode=ECOBomModeEnum.BCHANGE.getValue();
                        }else {
                            beforeMode=ECOBomModeEnum.DISABLE.getValue();
                        }
                        // 物料清单Entry
                        TableValueSetter tabseter = entryTVS
                            .addRow(new Object[] {
                                    entryIsBulkMaterail,
                                    entryvaliddate,
                                    entryinvaliddate,
                                    pEntryBOMEntryPK > 0 ? pEntryBOMEntryPK : 0L,
                                    beforeMode,
                                    pEntryBOMEntryMFTInfoPK > 0 ? pEntryBOMEntryMFTInfoPK : 0L,
                                    pEntryBOMEntryMaterialPK > 0 ? pEntryBOMEntryMaterialPK : 0L,
                                    configCode == null ? 0L : configCode.getPkValue(),
                                    entryUnitPK > 0 ? entryUnitPK : 0L, entryVersionPK > 0 ? entryVersionPK : 0L,
                                    entryQtyType, entryQtyNumerator, entryQtyDenominator, entryFixScrap,
                                    entryScrapRate, entryAUXPropertyPK > 0 ? entryAUXPropertyPK : 0L, entryRemark,
                                    entryQty, entryMaterialAttr, entryOperationNumber, entryTimeUnit,
                                    entryWarehousePK > 0 ? entryWarehousePK : 0L,
                                    entryLocationPK > 0 ? entryLocationPK : 0L, entryIsBackflush, entryIsJumpLevel,
                                    entrySupplyOrgPK > 0 ? entrySupplyOrgPK : 0L, entryIsKey, entryLeadTime,
                                    entryIssueMode, entryIsStockAlloc, entryOutOrgPK > 0 ? entryOutOrgPK : null,
                                    entryOutWarehousePK > 0 ? entryOutWarehousePK : 0L,
                                    entryReplacePlanPK > 0 ? entryReplacePlanPK : 0L, entryIsReplacePlanMM, repProprity,entryOwnerType,entryOwnerPK > 0 ? entryOwnerPK : 0L,
                                    newQtyEntryDOC, newSetupEntryDOC,newWorkStationEntryDOC,newSubEntryEntityDOC,
                                    entryIsReplace,pentryvaliddate, pEntryBOMEntryPK > 0 ? pEntryBOMEntryPK : 0L,new Date(),
                                    configproperties,entrytype,featuretypePK
                            });
                        // The count after adding equals that row's index plus one, so tabcount-1
                        // targets the row just added when extension values are filled.
                        int tabcount = tabseter.getCount();
                        if(!extentrylist.isEmpty() && tabcount > 0){
                            for (int i = 0; i < extentrylist.size(); i++) {
                                Object extobj = pEntryBOMEntryDO.get(extentrylist.get(i));
                                tabseter.set(extentrylist.get(i),extobj,tabcount-1);
                            }
                        }

                        // For edit, a second EDIT row follows. It takes the change valid date as
                        // its valid date, has no configured code and no transtartdate, and shares
                        // the same entry id so it pairs with the BCHANGE row.
                        if(ECOBomModeEnum.EDIT.getValue().equalsIgnoreCase(entryMode)){
                            TableValueSetter tabseteredit = entryTVS
                                    .addRow(new Object[] {
                                            entryIsBulkMaterail,
                                            pentryvaliddate,
                                            entryinvaliddate,
                                            pEntryBOMEntryPK > 0 ? pEntryBOMEntryPK : 0L,
                                            entryMode,
                                            pEntryBOMEntryMFTInfoPK > 0 ? pEntryBOMEntryMFTInfoPK : 0L,
                                            pEntryBOMEntryMaterialPK > 0 ? pEntryBOMEntryMaterialPK : 0L,
                                            null,
                                            entryUnitPK > 0 ? entryUnitPK : 0L, entryVersionPK > 0 ? entryVersionPK : 0L,
                                            entryQtyType, entryQtyNumerator, entryQtyDenominator, entryFixScrap,
                                            entryScrapRate, entryAUXPropertyPK > 0 ? entryAUXPropertyPK : 0L, entryRemark,
                                            entryQty, entryMaterialAttr, entryOperationNumber, entryTimeUnit,
                                            entryWarehousePK > 0 ? entryWarehousePK : 0L,
                                            entryLocationPK > 0 ? entryLocationPK : 0L, entryIsBackflush, entryIsJumpLevel,
                                            entrySupplyOrgPK > 0 ? entrySupplyOrgPK : 0L, entryIsKey, entryLeadTime,
                                            entryIssueMode, entryIsStockAlloc, entryOutOrgPK > 0 ? entryOutOrgPK : null,
                                            entryOutWarehousePK > 0 ? entryOutWarehousePK : 0L,
                                            entryReplacePlanPK > 0 ? entryReplacePlanPK : 0L, entryIsReplacePlanMM, repProprity,entryOwnerType,entryOwnerPK > 0 ? entryOwnerPK : 0L,
                                            newQtyEntryDOC, newSetupEntryDOC,newWorkStationEntryDOC,newSubEntryEntityDOC,
                                            entryIsReplace,pentryvaliddate, pEntryBOMEntryPK > 0 ? pEntryBOMEntryPK : 0L,null,
                                            configproperties,entrytype,featuretypePK
                                    });
                            // The second row's index equals the count taken before it was added.
                            // Example: the first row sits at 0, tabcount is 1, so the EDIT row
                            // sits at 1.
                            if(!extentrylist.isEmpty()){
                                for (int i = 0; i < extentrylist.size(); i++) {
                                    Object extobj = pEntryBOMEntryDO.get(extentrylist.get(i));
                                    tabseteredit.set(extentrylist.get(i),extobj, tabcount);
                                }
                            }
                        }
                    }
                }
            }
            // Appends all collected rows in one batch and then leaves init mode.
            afdm.batchCreateNewEntryRow(PROP_ENTRY, entryTVS);
            dm.endInit();
            // update view
            fv.updateView(PROP_ENTRY);
            // Because init mode suppressed events, mode and type changes are replayed for every
            // row, old and new, with null as old value. This applies the same per-row enablement
            // and field rules as a user edit.
            int entryRowCount = dm.getEntryRowCount(PROP_ENTRY);
            for (int entryRowIndex = 0; entryRowIndex < entryRowCount; entryRowIndex++) {
                DynamicObject entryDO = dm.getEntryRowEntity(PROP_ENTRY, entryRowIndex);
                if (entryDO != null) {
                    String entrymode = MMCUtils.getDynamicObjectStringData(entryDO, PROP_ENTRYMODE);
                    ChangeData entryModeCD = new ChangeData(entryRowIndex, entryDO, null, entrymode);
                    this.propertyChanged(PROP_ENTRYMODE, entryModeCD);

                    String entrytype = MMCUtils.getDynamicObjectStringData(entryDO, PROP_ENTRYTYPE);
                    ChangeData entryTypeCD = new ChangeData(entryRowIndex, entryDO, null, entrytype);
                    this.propertyChanged(PROP_ENTRYTYPE, entryTypeCD);
                }
            }
            // 更新字段可编辑
            DynamicObject ecoType = (DynamicObject)this.getPentryPropertyValue("ecotype");
            this.setFiledEnable(ecoType);
        }
    }

    /**
     * Called when the value of a property has been changed.
     *
     * @param event
     *            the event containing the name of the changed property and its new and old values.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        if (event == null) {
            return;
        }
        // The base handler runs only after the null check on the event.
        super.propertyChanged(event);
        IDataEntityProperty dataEntityProperty = event.getProperty();
        String propertyName = dataEntityProperty == null ? null : dataEntityProperty.getName();
        if (MMCUtils.isEmptyString(propertyName)) {
            return;
        }
        ChangeData[] changeDatas = event.getChangeSet();
        // Each change is dispatched unless old and new values are both present and equal as
        // strings ignoring case. Example: "a" to "A" is skipped, and null to "A" is dispatched.
        for (ChangeData changeData : changeDatas) {
            Object oldObject = changeData.getOldValue();
            Object newObject = changeData.getNewValue();
            if (oldObject == null || newObject == null
                || !oldObject.toString().equalsIgnoreCase(newObject.toString())) {
                this.propertyChanged(propertyName, changeData);
            }
        }
    }

    /**
     * Per-field dispatcher. propertyValue may be a ChangeData, which supplies the row and the new
     * value, or a raw value, in which case the row is -1. Both the change event and the replay in
     * closedCallBack call it.
     */
    protected void propertyChanged(String propertyName, Object propertyValue) {
        if (MMCUtils.isEmptyString(propertyName)) {
            return;
        }
        IFormView fv = this.getView();
        if (fv == null) {
            return;
        }
        IDataModel dm = fv.getModel();
        if (dm == null) {
            return;
        }

        // Every handler below needs this page's cache and a parent form with a model; without them
        // nothing happens.
        IPageCache pc = this.getPageCache();
        if (pc == null) {
            return;
        }

        IFormView parentfv = fv.getParentView();
        if (parentfv == null){
            return;
        }
        IDataModel parentdm = parentfv.getModel();
        if (parentdm==null){
            return;
        }
        Date pentryvalidate = null;
        // The parent's focused pentry row supplies the change type. With no focus but existing
        // rows, row 0 is used.
        EntryGrid parentEntryEG = parentfv.getControl("pentry");
        AbstractGrid.GridState parententryGS = parentEntryEG == null ? null : parentEntryEG.getEntryState();
        int parententryRowIndex = parententryGS == null ? -1 : parententryGS.getFocusRow();
        DynamicObjectCollection pentrys = parentdm.getEntryEntity("pentry");
        if (parententryRowIndex < 0 && !pentrys.isEmpty()) {
            parententryRowIndex = 0;
        }
        DynamicObject ecoType = null;
        DynamicObject pentryRowEntity = parentdm.getEntryRowEntity("pentry", parententryRowIndex);
        if(pentryRowEntity!=null){
            pentryvalidate = pentryRowEntity.getDate("pentryvaliddate");
            ecoType = pentryRowEntity.getDynamicObject("ecotype");
        }
        // A raw value gives row -1; the entrymode branch returns on that, and other branches pass
        // it on to the model calls.
        ChangeData propertyValueCD = propertyValue instanceof ChangeData ? (ChangeData)propertyValue : null;
        int rowIndex = propertyValueCD == null ? -1 : propertyValueCD.getRowIndex();
        Object propertyValueObj = propertyValueCD == null ? propertyValue : propertyValueCD.getNewValue();
        String propertyValueStr = propertyValueObj == null ? null : propertyValueObj.toString();
        if (propertyName.equalsIgnoreCase(ECOBOMEdit.PROP_ENTRYMODE)) {
            if (rowIndex < 0) {
                return;
            }
            // NEW and EDIT rows get their quantity, unit, date, remark and material fields
            // enabled. BCHANGE, DISABLE and DELETE rows get them and the configured code disabled.
            // Any other mode leaves them unchanged.
            if (ECOBomModeEnum.NEW.getValue().equalsIgnoreCase(propertyValueStr)
                || ECOBomModeEnum.EDIT.getValue().equalsIgnoreCase(propertyValueStr)) {
                fv.setEnable(Boolean.TRUE, rowIndex,
                    new String[] { ECOBOMEdit.PROP_ENTRYUNIT, "entryversion", "entryqtytype", "entryqtynumerator", "entryqtydenominator",
                        "entryfixscrap", "entryscraprate", ECOBOMEdit.PROP_ENTRYVALIDDATE,
                        ECOBOMEdit.PROP_ENTRYINVALIDDATE, "entryauxproperty", "entryremark",
                        ECOBOMEdit.PROP_ENTRYMATERIAL});
            } else if (ECOBomModeEnum.BCHANGE.getValue().equalsIgnoreCase(propertyValueStr)
                    || ECOBomModeEnum.DISABLE.getValue().equalsIgnoreCase(propertyValueStr)
                    || ECOBomModeEnum.DELETE.getValue().equalsIgnoreCase(propertyValueStr)) {
                fv.setEnable(Boolean.FALSE, rowIndex, new String[] { ECOBOMEdit.PROP_ENTRYUNIT, "entryversion",
                        "entryqtytype", "entryqtynumerator", "entryqtydenominator",
                        "entryfixscrap", "entryscraprate", ECOBOMEdit.PROP_ENTRYVALIDDATE,
                        ECOBOMEdit.PROP_ENTRYINVALIDDATE, "entryauxproperty", "entryremark",
                        ECOBOMEdit.PROP_ENTRYMATERIAL, "entryconfiguredcode" });
            }
            // refkey and groupkey start disabled on every row. On BCHANGE and DISABLE rows each is
            // re-enabled only when the change type's matching field holds "C".
            fv.setEnable(Boolean.FALSE, rowIndex, new String[] {"refkey", "groupkey"});
            if(ECOBomModeEnum.BCHANGE.getValue().equalsIgnoreCase(propertyValueStr)
                    || ECOBomModeEnum.DISABLE.getValue().equalsIgnoreCase(propertyValueStr)) {
                if(isEcoTypeEditMode(ecoType,"refkeytype")){
                    fv.setEnable(Boolean.TRUE, rowIndex, new String[] {"refkey"});
                }
                if(isEcoTypeEditMode(ecoType,"groupkeytype")){
                    fv.setEnable(Boolean.TRUE, rowIndex, new String[] {"groupkey"});
                }
            }
        } else if (propertyName.equalsIgnoreCase(ECOBOMEdit.PROP_ENTRYMATERIAL)) {
            // Choosing a material on a row that is not EDIT gives the row a freshly generated
            // entry id. An EDIT row keeps its id so it stays paired with its BCHANGE row.
            if (propertyValueObj != null) {
                String entryMode = (String)dm.getValue(ECOBOMEdit.PROP_ENTRYMODE, rowIndex);
                if (!ECOBomModeEnum.EDIT.getValue().equalsIgnoreCase(entryMode)) {
                    Long pBomEntryPK = ORM.create().genLongId("pdm_ecobom.entry");
                    dm.setValue(ECOBOMEdit.PROP_ENTRYBOMENTRYID, pBomEntryPK, rowIndex);
                }
            }
        } else if(propertyName.equalsIgnoreCase("entryqtynumerator")){
            // 判断比值，是否输入0
            if(propertyValueObj instanceof BigDecimal){
                BigDecimal enteredQty = (BigDecimal)propertyValueObj;
                if (BigDecimal.ZERO.compareTo(enteredQty) == 0){
                    dm.setValue("entryqtynumerator", BigDecimal.ONE, rowIndex);
                }
            }
        } else if(propertyName.equalsIgnoreCase("entryqtydenominator")){
            // 判断比值，是否输入0
            if(propertyValueObj instanceof BigDecimal){
                BigDecimal enteredQty = (BigDecimal)propertyValueObj;
                if (BigDecimal.ZERO.compareTo(enteredQty) == 0){
                    dm.setValue("entryqtydenominator", BigDecimal.ONE, rowIndex);
                }
            }
        } else if(propertyName.equalsIgnoreCase("entryrefno")) {
            // Reference and group numbers typed on an EDIT row are mirrored to its BCHANGE partner
            // by updateChangeBeforeValue.
            updateChangeBeforeValue(rowIndex, propertyName);
        } else if(propertyName.equalsIgnoreCase("entrygroupno")){
            updateChangeBeforeValue(rowIndex, propertyName);
        } else if ("acttime".equalsIgnoreCase(propertyName)) {
            //如果不是删除与变更时,变动后的实施时间赋值给参与变更的实施时间
            String entrymode = (String)dm.getValue(ECOBOMEdit.PROP_ENTRYMODE, rowIndex);
            List<String> values = Arrays.asList(ECOBomModeEnum.BCHANGE.getValue(),ECOBomModeEnum.DISABLE.getValue());
            if(!values.contains(entrymode)){
                dm.beginInit();
                dm.setValue(ECOBOMEdit.PROP_ENTRYVALIDDATE, propertyValueObj, rowIndex);
                dm.endInit();
            }

            // 参与变更更新变动后实施时间
            if(ECOBomModeEnum.EDIT.getValue().equalsIgnoreCase(entrymode)){
                long entrybomentryid = (Long)dm.getValue(PROP_ENTRYBOMENTRYID,rowIndex);
                DynamicObjectCollection entryEntity = dm.getEntryEntity(PROP_ENTRY);
                Optional<DynamicObject> optional = entryEntity.stream().filter(f -> ECOBomModeEnum.BCHANGE.getValue().equals(f.getString(PROP_ENTRYMODE))&&
                        entrybomentryid == f.getLong(PROP_ENTRYBOMENTRYID)).findFirst();
                if (optional.isPresent()) {
                    DynamicObject dynamicObject = optional.get();
                    dynamicObject.set("acttime",propertyValueObj);
                    this.getView().updateView(PROP_ENTRY);
                }
            }
        } else if (propertyName.equalsIgnoreCase(PROP_ENTRYTYPE)){
            // Entry type handling needs the header's type and its purpose. It then passes the row,
            // the view and the model to MFTBomEditbusiness.setEntryFieldInput.
            DynamicObject typeObj = (DynamicObject)dm.getValue("type");
            if (typeObj == null){
                return;
            }
            String purpose = typeObj.getString("purpose");
            DynamicObject entryObj = dm.getEntryRowEntity(PROP_ENTRY, rowIndex);
            MFTBomEditbusiness.setEntryFieldInput(entryObj, purpose, fv, dm,true,rowIndex);
        }
    }

    /**
     * 数据绑定前设置数据，读取父页面的lastindex及当前分录行
     */
    @Override
    public void beforeBindData(EventObject evt) {
        IFormView fv = this.getView();
        if (fv == null) {
            return;
        }
        IDataModel dm = fv.getModel();
        if (dm == null) {
            return;
        }
        IPageCache pc = this.getPageCache();
        if (pc == null) {
            return;
        }
        IFormView parentfv = fv.getParentView();
        if (parentfv == null){
            return;
        }
        IDataModel parentdm = parentfv.getModel();
        if (parentdm==null){
            return;
        }
        // The parent's pentry grid, model and cache. "lastindex" in the parent cache names a
        // pentry row whose values configure this form.
        EntryGrid entryGrid = parentfv.getControl("pentry");
        IDataModel pdm = parentfv.getModel();
        IPageCache parentpc = parentfv.getPageCache();
        String lindex = parentfv.getPageCache().get("lastindex");
        DynamicObject bomType = null;
        // 从父页面同步序列化器类型
        this.getSerialiationCacheType(parentpc);
        //在set值之前获取缓存是否禁用制令单分录号
        this.getIsDisableGroupNo(parentpc);
        if (StringUtils.isNotBlank(lindex)){
            // The parent row at lastindex supplies the BOM type and the version-control value.
            int lastIndex = Integer.parseInt(lindex);
            bomType = (DynamicObject)pdm.getValue("bomtype", lastIndex);
            String contrVersion = pdm.getValue("entryversioncontrol", lastIndex)==null?null:pdm.getValue("entryversioncontrol", lastIndex).toString();
            // Version control "D": header type and creating org come from the parent, the edit and
            // disable pickers are hidden, and the new, insert and delete buttons are enabled.
            if (null!=contrVersion && "D".equals(contrVersion)){
                dm.setValue("type", bomType);
                dm.setValue("createorg", pdm.getValue("org"));
                fv.setVisible(false, new String[]{TBI_ENTRYNEWEDIT});
                fv.setVisible(false, new String[]{TBI_ENTRYNEWDISABLE});
                fv.setEnable(true, new String[]{TBI_ENTRYNEW});
                fv.setEnable(true, new String[]{"acptbi_entry_insert_fmm"});
                fv.setEnable(true, new String[]{TBI_ENTRYNEWDELETE});
            }
            // Any other non-null version control locks the configured code, hides yield rate and
            // group, and shows both pickers. A null value changes none of these.
            if (null!=contrVersion && !"D".equals(contrVersion)){
                fv.setEnable(false,new String[]{"configuredcode"});
                fv.setVisible(false,new String[]{"yieldrate"});
                fv.setVisible(false,new String[]{"group"});
                fv.setVisible(true, new String[]{TBI_ENTRYNEWEDIT});
                fv.setVisible(true, new String[]{TBI_ENTRYNEWDISABLE});
            }
        }else {
            // Without lastindex, the configured code is locked and yield rate and group are
            // hidden, while the picker buttons are left as they are.
            fv.setEnable(false,new String[]{"configuredcode"});
            fv.setVisible(false,new String[]{"yieldrate"});
            fv.setVisible(false,new String[]{"group"});
        }

        AbstractGrid.GridState entryGS = entryGrid == null ? null : entryGrid.getEntryState();
        int entryRowIndex = entryGS == null ? -1 : entryGS.getFocusRow();
        // With a focused parent row, productno is its 1-based position (row 0 gives "1"), and the
        // BOM type is taken from that row instead.
        if (entryRowIndex >= 0) {
            dm.setValue("productno", String.valueOf(entryRowIndex + 1));
            bomType = (DynamicObject)parentfv.getModel().getValue("bomtype", entryRowIndex);
            String contrVersion=pdm.getValue("entryversioncontrol", entryRowIndex)==null?null:pdm.getValue("entryversioncontrol", entryRowIndex).toString();
            // 从缓存中取文本字段的值
            if (null!=contrVersion && "D".equals(contrVersion)){
                // For version control "D", the parent cache holds a serialized BOM under the row's
                // ecobomid. It is applied only when it differs from the string loaded last, and
                // that string is stored before the values are set.
                DynamicObject pDo = parentfv.getModel().getEntryRowEntity("pentry", entryRowIndex);
                String ecobomid = pDo.getString("ecobomid");
                if (StringUtils.isNotBlank(ecobomid)){
                    String fmmeco = parentfv.getPageCache().get(ecobomid);
                    // 不是同一个物料，重新设置
                    if(!this.isSameEcoBom(fmmeco)){
                        this.setEcoBomCacheString(fmmeco);
                        this.setYieldrate(fmmeco,dm);
                    }
                }
            }
        }
        // Applies whichever BOM type was found last; the focused row wins over lastindex.
        this.setBomType(parentfv,fv,bomType);
        // 设置隐藏字段
        fv.setVisible(false,new String[]{"entrymaterialid"});
        fv.setVisible(false,new String[]{"entrymatidmodel"});
        fv.setVisible(false,new String[]{"entrymatidname"});
        fv.setVisible(false,new String[]{"featuretype"});
    }

    private String getEcoBomCacheString(){
        return this.getPageCache().get(CACHE_ECOBOMSTR);
    }
    private void setEcoBomCacheString(String ecoBomStr){
        this.getPageCache().put(CACHE_ECOBOMSTR,ecoBomStr);
    }

    /**
     * Two nulls count as the same record, one null as different, and otherwise the strings are
     * compared exactly.
     */
    private boolean isSameEcoBom(String ecoBomStr){
        String cacheStr = this.getEcoBomCacheString();
        if (ecoBomStr==null && cacheStr==null){
            return true;
        }
        if (ecoBomStr!=null && cacheStr!=null){
            return ecoBomStr.equals(cacheStr);
        }else {
            return false;
        }
    }

    /**
     * Sets the header type inside init mode so no change events fire, then refreshes that field on
     * the client.
     */
    private void setBomType(IFormView parentFv,IFormView fv,DynamicObject bomType){
        if (bomType == null){
            return;
        }
        fv.getModel().beginInit();
        fv.getModel().setValue("type", bomType);
        fv.getModel().endInit();
        this.getView().updateView("type");
    }
    /**
     * Deserializes with the serializer type already copied into this page's cache. A yield rate
     * equal to zero is written as 1; for example 0.00 counts as zero because compareTo ignores
     * scale.
     */
    private void setYieldrate(String fmmeco, IDataModel dm){
        if (StringUtils.isNotBlank(fmmeco)) {
            DynamicObject fmmEcobom = ECNLocalCacheUtils.deSerializeFromBase64(fmmeco, this.getSerialiationCacheType(null));
            if (fmmEcobom!=null){
                if(fmmEcobom.getBigDecimal("yieldrate").compareTo(new BigDecimal("0")) == 0){
                    dm.setValue("yieldrate",1);
                }else {
                    dm.setValue("yieldrate", fmmEcobom.get("yieldrate"));
                }
                dm.setValue("version", fmmEcobom.get("version"));
                dm.setValue("group", fmmEcobom.get("group"));
                dm.setValue("materialid", fmmEcobom.get("materialid"));
                dm.setValue("material", fmmEcobom.get("material"));
                dm.setValue("configuredcode", fmmEcobom.get("configuredcode"));
            }
        }

    }
    /**
     * 新建一条物料分录变更信息，设置合理默认值.
     * 读取变更申请单缓存的ECOBom handbook信息，并填写在该物料变更信息中。
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView fv = this.getView();
        if (fv == null) {
            return;
        }
        IDataModel dm = fv.getModel();
        if (dm == null) {
            return;
        }
        IPageCache pc = this.getPageCache();
        if (pc == null) {
            return;
        }
        // The parent's page cache is fetched as a service. Without a parent, no data is loaded.
        IPageCache parentpc = fv.getParentView() == null ? null : fv.getParentView().getService(IPageCache.class);
        if (parentpc == null) {
            return;
        }
        // 从缓存中取文本字段ecobomid的值
        String ecobomid = parentpc.get("mmc_pdm_selectbomid");
        String bomjson = parentpc.get(ecobomid);
        if (StringUtils.isEmpty(bomjson)) {
            return;
        }
        // The same string as the one already loaded means the model already holds it, so nothing
        // is reloaded.
        if (this.isSameEcoBom(bomjson)){
            return;
        }
        this.setEcoBomCacheString(bomjson);
        // 从缓存值反序列化成DyamicObject对象
        DynamicObject ecobomObj = ECNLocalCacheUtils.deSerializeFromBase64(bomjson, this.getSerialiationCacheType(parentpc));
        // for all the entry agg.
        DynamicObjectCollection entrys = null;
        if (ecobomObj != null) {
            // Header values are copied inside init mode, so no change events fire for them.
            dm.beginInit();
            // 一条handbook上的字段值拷贝到变更申请单的对应字段上面
            dm.setValue("id", ecobomObj.getLong("id"));
            dm.setValue("number", ecobomObj.get("number"));
            dm.setValue("material", ecobomObj.get("material"));
            dm.setValue("materialid", ecobomObj.get("materialid"));
            dm.setValue("createorg", ecobomObj.get("createorg"));
            dm.setValue("type", ecobomObj.get("type"));
            dm.setValue("version", ecobomObj.get("version"));
            dm.setValue("status", ecobomObj.get("status"));
            dm.setValue("bomid", ecobomObj.get("bomid"));
            // 有效日期
            dm.setValue("pentryvaliddate",
                ecobomObj.get("pentryvaliddate"));
            // 基本单位
            dm.setValue("qtybaseunit", ecobomObj.get("qtybaseunit"));
            dm.setValue("productno", ecobomObj.get("productno"));
            // 配置编号
            dm.setValue("configuredcode", ecobomObj.get("configuredcode"));
            // 可选性控制
            dm.setValue("optioncontrol", ecobomObj.get("optioncontrol"));

            dm.endInit();
            entrys = ecobomObj.getDynamicObjectCollection("entry");
        }
        if (entrys == null || entrys.isEmpty()) {
            return;
        }
        // Rows are assigned outside init mode as one collection; only a non-empty entry list gets
        // here.
        dm.setValue("entry", entrys);
        // BCHANGE and DISABLE rows get the configured code locked, and seq is 1-based: seq 3 is
        // grid row 2.
        for (DynamicObject obj : entrys) {
            String entryMode = obj.getString("entrymode");
            int seq = obj.getInt("seq");
            if (ECOBomModeEnum.BCHANGE.getValue().equals(entryMode) || ECOBomModeEnum.DISABLE.getValue().equals(entryMode)) {
                getView().setEnable(Boolean.valueOf(false),seq-1,new String[] {"entryconfiguredcode"});
            }
        }
    }

    /**
     * After binding, enablement is applied for the parent's change type. Every row's hasbom field
     * is marked as not business-changed, and when the flag copied from the parent is "true" the
     * group-number fields are hidden.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 更新字段可编辑
        DynamicObject ecoType = (DynamicObject)this.getPentryPropertyValue("ecotype");
        this.setFiledEnable(ecoType);
        // 重置分录hasbom字段的业务变更标记
        DynamicObjectCollection entryColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("entry");
        DataEntityPropertyCollection treeEntryProperties = entryColl.getDynamicObjectType().getProperties();
        for (DynamicObject dynamicObject : entryColl) {
            IDataEntityProperty property = treeEntryProperties.get("hasbom");
            if (property != null) {
                // Clears only hasbom's business-change marker, by property ordinal, leaving the
                // row's other fields as they are.
                dynamicObject.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            }
        }

        // 禁用制令单分录号相关字段
        if (isDisableGroupNo()) {
            getView().setVisible(Boolean.FALSE, new String[]{"entrygroupno", "groupkey"});
        }
    }

    /**
     * 判断是否禁用制令单分录号。
     *
     * @return 是否禁用
     */
    private boolean isDisableGroupNo() {
        // Reads this page's cache (null argument), so the result holds only after beforeBindData
        // has copied the parent's flag; only "true" in any letter case disables.
        String value = this.getIsDisableGroupNo(null);
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 更新字段是否可编辑状态
     */
    private void setFiledEnable(DynamicObject ecoType) {
        // acttime is editable only when the change type has adjustacttime set and adjusttype "A";
        // with no change type it is locked on every row.
        Boolean adjustActTime = Boolean.FALSE;
        if (ecoType != null) {
            adjustActTime = ecoType.getBoolean("adjustacttime") && "A".equals(ecoType.getString("adjusttype"));
        }

        // A change type field value of "C" makes refkey or groupkey editable on DISABLE rows, and
        // "D" locks entryrefno or entrygroupno on every row.
        boolean refkeytypeEdit = isEcoTypeEditMode(ecoType,"refkeytype");
        boolean groupkeytypeEdit = isEcoTypeEditMode(ecoType,"groupkeytype");

        // 不计算
        boolean refkeytypeUnCompute = isEcoTypeUnComputeMode(ecoType, "refkeytype");
        boolean groupkeytypeUnCompute = isEcoTypeUnComputeMode(ecoType, "groupkeytype");

        int rowCount = getModel().getEntryRowCount(PROP_ENTRY);
        IFormView view = getView();
        // The rules are applied row by row, so rows with different modes can end up with different
        // editable fields.
        for (int i = 0; i < rowCount; i++) {
            view.setEnable(adjustActTime, i, new String[]{"acttime"});

            String entryMode = getModel().getValue("entrymode", i).toString();
            // refkey and groupkey are disabled first. Only DISABLE rows may have them re-enabled
            // through the change type.
            view.setEnable(Boolean.FALSE, i, new String[]{"refkey"});
            view.setEnable(Boolean.FALSE, i, new String[]{"groupkey"});
            // 如果是修订禁用，则根据设置
            if (ECOBomModeEnum.DISABLE.getValue().equalsIgnoreCase(entryMode)) {
                view.setEnable(Boolean.valueOf(refkeytypeEdit), i, new String[]{"refkey"});
                view.setEnable(Boolean.valueOf(groupkeytypeEdit), i, new String[]{"groupkey"});
            }

            // Unless the change type locks the number fields, they follow the per-row lock.
            // Example: a BCHANGE row is always locked, and a NEW row with estimate status "A" is
            // editable.
            boolean isLock = isLockEntryRefNo(ecoType, i);
            // 变更单类型中不计算，则不可编辑
            if (refkeytypeUnCompute) {
                view.setEnable(Boolean.FALSE, i, new String[]{"entryrefno"});
            } else {
                view.setEnable(Boolean.valueOf(!isLock), i, new String[]{"entryrefno"});
            }

            // 变更单类型中不计算，则不可编辑
            if (groupkeytypeUnCompute) {
                view.setEnable(Boolean.FALSE, i, new String[]{"entrygroupno"});
            } else {
                view.setEnable(Boolean.valueOf(!isLock), i, new String[]{"entrygroupno"});
            }
        }
    }

    /**
     * 锁定单据参考号及分组号编辑
     * @param ecoType 变更类型
     */
    private boolean isLockEntryRefNo(DynamicObject ecoType, int rowIndex) {
        // A row is unlocked only when estimatestatus is "A" and its mode is NEW, EDIT or DISABLE;
        // every other combination is locked.
        String entryMode = getModel().getValue(PROP_ENTRYMODE, rowIndex).toString();
        String estimateStatus = getModel().getValue(PROP_ESTIMATESTATUS, rowIndex).toString();
        if ("A".equals(estimateStatus) && (ECOBomModeEnum.NEW.getValue().equals(entryMode) || ECOBomModeEnum.EDIT.getValue().equals(entryMode) || ECOBomModeEnum.DISABLE.getValue().equals(entryMode))) {
            return false;
        }
        return true;
    }

    /**
     * 判断变更单类型中参考号或分组号编辑模式是否是编辑
     * @param ecoType 变更单类型
     * @param fieldType 对应类型
     * @return 是否编辑
     */
    private boolean isEcoTypeEditMode(DynamicObject ecoType,String fieldType){
        // No change type means not editable; otherwise only the value "C" counts.
        if (ecoType == null) {
            return false;
        }
        String value = ecoType.getString(fieldType);
        return "C".equals(value);
    }

    /**
     * 判断变更单类型中参考号或分组号是否不计算
     * @param ecoType 变更单类型
     * @param fieldType 对应类型
     * @return 是否不计算
     */
    private boolean isEcoTypeUnComputeMode(DynamicObject ecoType, String fieldType) {
        // No change type means the numbers are computed; otherwise only the value "D" counts as
        // not computed.
        if (ecoType == null) {
            return false;
        }
        String value = ecoType.getString(fieldType);
        return "D".equals(value);
    }

    public void afterBindingData(AfterBindingDataEvent e) {}

    /**
     * 新增一行后设置默认实施时间
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Only rows added to the entry grid are handled. Each new row gets acttime from the
        // parent's valid date when one exists, then enablement is reapplied to all rows.
        super.afterAddRow(e);
        EntryProp prop = e.getEntryProp();
        String key = prop.getName();
        if (PROP_ENTRY.equals(key)) {

            DynamicObject ecoType = (DynamicObject)this.getPentryPropertyValue("ecotype");
            // 默认实施时间取自单据上的生效日期
            Date pentryvaliddate = (Date)this.getPentryPropertyValue("pentryvaliddate");

            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            if (pentryvaliddate != null){
                for (RowDataEntity rowData : rowDataEntities) {
                    int row = rowData.getRowIndex();
                    // Setting acttime outside init mode fires the acttime handler, which also
                    // copies it into the valid date on rows that are not BCHANGE or DISABLE.
                    getModel().setValue("acttime", pentryvaliddate, row);
                }
            }
            this.setFiledEnable(ecoType);
        }
    }

    /**
     * Reads a field from the parent's focused pentry row, falling back to row 0 when nothing is
     * focused and rows exist. It returns null when there is no parent view or model.
     */
    private Object getPentryPropertyValue(String propertyName) {
        IFormView parentfv = this.getView().getParentView();
        if (parentfv == null){
            return null;
        }
        IDataModel parentdm = parentfv.getModel();
        if (parentdm==null){
            return null;
        }
        EntryGrid parentEntryEG = parentfv.getControl("pentry");
        int parententryRowIndex = parentEntryEG.getEntryState().getFocusRow();
        DynamicObjectCollection pentrys = parentdm.getEntryEntity("pentry");
        if (parententryRowIndex < 0 && !pentrys.isEmpty()) {
            parententryRowIndex = 0;
        }
        return parentdm.getValue(propertyName, parententryRowIndex);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    /**
     * 返回ECOBom分录的标准TableValueSetter，包含扩展字段
     */
    private TableValueSetter getBomEntryTableValueSetter(List<String> extentrylist) {
        // Builds the entry column list that closedCallBack fills with addRow. Its order must match
        // the value arrays position by position. Extension columns are appended after the fixed
        // ones and are filled by name.
        TableValueSetter entryTVS = new TableValueSetter();
        entryTVS.addField("entryisbulkmaterial");
        entryTVS.addField("entryvaliddate");
        entryTVS.addField("entryinvaliddate");
        entryTVS.addField("entrybomentryid");
        entryTVS.addField("entrymode");
        entryTVS.addField("entrymaterial");
        entryTVS.addField("entrymaterialid");
        entryTVS.addField("entryconfiguredcode");
        entryTVS.addField("entryunit");
        entryTVS.addField("entryversion");
        entryTVS.addField("entryqtytype");
        entryTVS.addField("entryqtynumerator");
        entryTVS.addField("entryqtydenominator");
        entryTVS.addField("entryfixscrap");
        entryTVS.addField("entryscraprate");
        entryTVS.addField("entryauxproperty");
        entryTVS.addField("entryremark");
        entryTVS.addField("entryqty");
        entryTVS.addField("entrymaterialattr");
        entryTVS.addField("entryoperationnumber");
        entryTVS.addField("entrytimeunit");
        entryTVS.addField("entrywarehouse");
        entryTVS.addField("entrylocation");
        entryTVS.addField("entryisbackflush");
        entryTVS.addField("entryisjumplevel");
        entryTVS.addField("entrysupplyorg");
        entryTVS.addField("entryiskey");
        entryTVS.addField("entryleadtime");
        entryTVS.addField("entryissuemode");
        entryTVS.addField("entryisstockalloc");
        entryTVS.addField("entryoutorg");
        entryTVS.addField("entryoutwarehouse");
        entryTVS.addField(BOM_ENTRY_PLAN);
        entryTVS.addField(BOM_ENTRY_PLANMM);
        entryTVS.addField("reppriority");
        entryTVS.addField("entryownertype");
        entryTVS.addField("entryowner");
        entryTVS.addField("qtyentry");
        entryTVS.addField("setupentry");
        entryTVS.addField("workstationentry");
        entryTVS.addField("subentryentity");
        entryTVS.addField("entryisreplace");
        entryTVS.addField("acttime");
        entryTVS.addField("bomentry");
        entryTVS.addField("transtartdate");
        entryTVS.addField("configproperties");
        entryTVS.addField("entrytype");
        entryTVS.addField("featuretype");
        if(extentrylist!=null){
            if(!extentrylist.isEmpty()){
                for (int i = 0; i < extentrylist.size(); i++) {
                    entryTVS.addField(extentrylist.get(i));
                }
            }
        }
        return entryTVS;
    }

    /**
     * 获取缓存用到的序列化器类型，传入父页面缓存时从父页面同步到本页面
     */
    private String getSerialiationCacheType(IPageCache parentpage){
        // With a parent cache, the serializer type is copied into this page's cache, even when it
        // is null, and returned; without one, the copy stored earlier is returned.
        IPageCache pc = this.getPageCache();
        if(parentpage!=null){
            String cacheType = parentpage.get("SerializeCacheType");
            pc.put("SerializeCacheType",cacheType);
            return cacheType;
        }else {
            return pc.get("SerializeCacheType");
        }
    }

    /**
     * 获取是否禁用制令单分录号标识，传入父页面缓存时从父页面同步到本页面
     */
    private String getIsDisableGroupNo(IPageCache parentpage){
        // Same copy-or-read rule as getSerialiationCacheType, for the flag that disables group
        // numbers.
        IPageCache pc = this.getPageCache();
        if(parentpage!=null){
            String disableGroupNo = parentpage.get("isDisableGroupno");
            pc.put("isDisableGroupno",disableGroupNo);
            return disableGroupNo;
        }else {
            return pc.get("isDisableGroupno");
        }
    }

    /**
     * 变更后行修改字段时，同步到同一组件的变更前行
     *
     * @param currentRowIndex 当前行号
     * @param fieldName 字段名
     */
    private void updateChangeBeforeValue(int currentRowIndex, String fieldName) {
        // Nothing is mirrored when group numbers are disabled or when the edited row is not an
        // EDIT row.
        if (isDisableGroupNo()) {
            return;
        }
        String entryMode = (String) getModel().getValue("entrymode", currentRowIndex);
        if (!ECOBomModeEnum.EDIT.getValue().equals(entryMode)) {
            return;
        }
        Long bomentryId = (Long) getModel().getValue("entrybomentryid", currentRowIndex);

        // The first other BCHANGE row with the same entry id receives the value, and the scan
        // stops there. Example: EDIT row 3 with id 500 and entryrefno "R2" sets "R2" on BCHANGE
        // row 2 with id 500. That write's own change event stops at the mode check, since row 2 is
        // not EDIT.
        int rowCount = getModel().getEntryRowCount(PROP_ENTRY);
        for (int i = 0; i < rowCount; i++) {
            if (i != currentRowIndex) {
                String otherEntryMode = (String) getModel().getValue("entrymode", i);
                if (ECOBomModeEnum.BCHANGE.getValue().equals(otherEntryMode)) {
                    Long otherBomEntryId = (Long) getModel().getValue("entrybomentryid", i);
                    if (otherBomEntryId.equals(bomentryId)) {
                        getModel().setValue(fieldName, getModel().getValue(fieldName, currentRowIndex), i);
                        break;
                    }
                }
            }
        }
    }
}
