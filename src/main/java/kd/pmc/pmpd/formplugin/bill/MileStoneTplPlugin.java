/*
 * Drives a milestone template bill whose tree entry "treeentryentity" holds rows of three business
 * types: A (milestone), B (WBS) and C (task). propertyChanged sends each field change to a helper.
 * The helpers clear fields left over from a row's old type, lock fields by type through
 * setLockFields, and keep front/post task links two-sided: choosing a front task on one row writes
 * the matching post task onto the chosen row, and the reverse. Rows are found by primary key
 * through maps rebuilt from the current entry on each call, so row indexes are never kept between
 * events. The page cache carries values from the before-operation hooks to the after-operation
 * hooks ("wbsname", "wbsrow", "delete"), plus the default type for new rows ("lasttype").
 */
package kd.pmc.pmpd.formplugin.bill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * @Description 里程碑模板表单插件
 */
public class MileStoneTplPlugin extends AbstractBillPlugIn implements RowClickEventListener, BeforeF7SelectListener {
    /**
     * Resource project key passed to every ResManager lookup here, so all captions and tip texts
     * come from one bundle.
     */
    private static final String SOURCE_TYPE = "mmc-fmm-formplugin";

    /**
     * Maps each business type code to its localized caption. initEntryBizType builds the biztype
     * drop-down from it: all three entries when structure is "D", otherwise only the entry whose
     * key equals the structure code.
     */
    protected static Map<String, LocaleString> ITEMSCAPTION = new HashMap<>();

    static {
        // These keys are the same codes that every biztype comparison in this class tests for.
        ITEMSCAPTION.put("A", ResManager.getLocaleString("里程碑","MileStoneTplPlugin_8",SOURCE_TYPE));
        ITEMSCAPTION.put("B", ResManager.getLocaleString("WBS","MileStoneTplPlugin_9",SOURCE_TYPE));
        ITEMSCAPTION.put("C", ResManager.getLocaleString("任务","MileStoneTplPlugin_10",SOURCE_TYPE));
    }

    /**
     * 注册控件事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {

        // The plugin registers itself for four kinds of events: row clicks on the tree grid
        // (entryRowClick), clicks on the two task text fields (beforeClick), and F7 selection on
        // the two base-data fields (beforeF7Select).
        super.registerListener(e);

        final EntryGrid entryGrid = this.getControl("treeentryentity");
        entryGrid.addRowClickListener(this);

        // Front and post task values are not typed in; a click opens the task selection dialog in
        // beforeClick, and closedCallBack writes the result.
        final TextEdit frontTask = this.getControl("fronttask");
        frontTask.addClickListener(this);

        final TextEdit postTask = this.getControl("posttask");
        postTask.addClickListener(this);

        final BasedataEdit standardMile = this.getControl("standardmile");
        standardMile.addBeforeF7SelectListener(this);

        final BasedataEdit standardTask = this.getControl("standardtask");
        standardTask.addBeforeF7SelectListener(this);
    }

    /**
     * 创建一张新单据时触发
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Only delegates; defaults for new bills come from the entry and structure handlers.
        super.afterCreateNewData(e);
    }

    /**
     * 数据初始化
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after the data is bound, so the "structure" header value can be read when the
        // biztype choices are rebuilt.
        TreeEntryGrid entryGrid = this.getControl("treeentryentity");
        // 默认是展开状态
        entryGrid.setCollapse(false);
        // 重新初始化单据分录类型
        initEntryBizType();
    }

    /**
     * 值改变事件
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only the first change in the change set is read, so each handler below acts on one row
        // per event.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        int rowIndex = changeData.getRowIndex();
        if (StringUtils.equals("biztype", name)) {
            // 单据业务类型更改后
            bizTypeChanged(oldValue, newValue, rowIndex);
            // 记录新增分录行默认的业务类型
            if (newValue != null) {
                // Saves the chosen type as the default that inserted rows receive through
                // getLastEntryType.
                setLastEntryType(newValue.toString());
            }
        } else if (StringUtils.equals("wbsname", name)) {
            // WBS名称改变后
            wbsNameChanged(oldValue, newValue, rowIndex);
        } else if (StringUtils.equals("milestonename", name)) {
            // 里程碑任务名称改变后
            mileStoneNameChanged(oldValue, newValue, rowIndex);
        } else if (StringUtils.equals("taskname", name)) {
            // 子任务名称改变后
            taskNameChanged(oldValue, newValue, rowIndex);
        } else if (StringUtils.equals("fronttask", name)) {
            // 前置任务更改
            if (StringUtils.isBlank(newValue)) {
                // 清空前置任务
                Object oldId = this.getModel().getValue("fronttaskid", rowIndex);
                // The row named by the old front task id pointed back at this row through its post
                // task, so its post link is cleared to keep both sides in step. If fronttaskid
                // holds 0, no row key is "0" unless a row has that pk, and the lookup returns
                // null. Example: row 3 has row 1 as its front task; blanking fronttask on row 3
                // clears posttask and posttaskid on row 1, then sets row 3's fronttaskid to 0.
                Integer oldRow = this.getEntryRows().get(oldId.toString());
                if (null != oldRow && oldRow != rowIndex && oldRow < this.getModel().getEntryRowCount("treeentryentity")) {
                    this.getModel().setValue("posttaskid", 0L, oldRow);
                    this.getModel().setValue("posttask", null, oldRow);
                }
                // 0 is the "no link" value that getAllFrontTasks and clearRelationsInfos skip or
                // reset to.
                this.getModel().setValue("fronttaskid", 0, rowIndex);
            }
        } else if (StringUtils.equals("posttask", name)) {
            // 后置任务更改
            if (StringUtils.isBlank(newValue)) {
                // 清空后置
                Object oldId = this.getModel().getValue("posttaskid", rowIndex);
                // Mirror of the front task case: the old post row loses its front link, then this
                // row's posttaskid returns to 0.
                Integer oldRow = this.getEntryRows().get(oldId.toString());
                if (null != oldRow && oldRow != rowIndex && oldRow < this.getModel().getEntryRowCount("treeentryentity")) {
                    this.getModel().setValue("fronttaskid", 0L, oldRow);
                    this.getModel().setValue("fronttask", null, oldRow);
                }
                this.getModel().setValue("posttaskid", 0, rowIndex);
            }
        } else if (StringUtils.equals("wbstype", name)) {
            // WBS type is only valid on B rows, so on other rows any value entered is reset to
            // null.
            String bizType = (String) this.getModel().getValue("biztype", rowIndex);
            if (!StringUtils.equals("B", bizType)) {
                // 非wbs任务不支持设置WBS类型
                this.getModel().setValue("wbstype", null, rowIndex);
            }
        } else if (StringUtils.equals("structure", name)) {
            // 组织结构单据头值改变
            groupChanged();
        } else if (StringUtils.equals("standardmile", name)) {
            // Fills the milestone name from the picked standard milestone, using its number when
            // its name is empty.
            DynamicObject standardMile = (DynamicObject) this.getModel().getValue("standardmile", rowIndex);
            if (standardMile != null) {
                String rowName = StringUtils.isEmpty(standardMile.getString("name")) ? standardMile.getString("number") : standardMile.getString("name");
                // 标准里程碑赋值
                this.getModel().setValue("milestonename", rowName, rowIndex);
            }
        } else if (StringUtils.equals("standardtask", name)) {
            DynamicObject standardTask = (DynamicObject) this.getModel().getValue("standardtask", rowIndex);
            if (standardTask != null) {
                // B rows take the standard task name as their WBS name; all other rows take it as
                // their task name. The same type also chooses the list filter in beforeF7Select.
                String bizType = getBizType(rowIndex);
                String rowName = StringUtils.isEmpty(standardTask.getString("name")) ? standardTask.getString("number") : standardTask.getString("name");
                if (StringUtils.equals("B", bizType)) {
                    // wbs赋值
                    this.getModel().setValue("wbsname", rowName, rowIndex);
                } else {
                    // 任务赋值
                    this.getModel().setValue("taskname", rowName, rowIndex);
                }
            }
        } else if (StringUtils.equals("frontrelation", name) || StringUtils.equals("frontdelay", name)) {
            // A change to the front relation or delay is copied into the post fields of the row
            // named by fronttaskid.
            updatePostTask(rowIndex);
        } else if (StringUtils.equals("postrelation", name) || StringUtils.equals("postdelay", name)) {
            // A change to the post relation or delay is copied into the front fields of the row
            // named by posttaskid.
            updateFrontTask(rowIndex);
        }
    }

    /**
     * entry行点击事件，根据业务类型锁定字段，并控制业务类型是否可编辑
     *
     * @param evt
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Only clicks on the tree entry grid are handled; -1 means no row is under the click.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("treeentryentity", key)) {
            int row = evt.getRow();
            if (row == -1) {
                return;
            }
            // Field locks are applied again on each click, because enabled states are kept per row
            // in the view.
            String bizType = (String) this.getModel().getValue("biztype", row);
            setLockFields(bizType, row);
            // 判断节点是否是子节点
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
            // biztype is editable on the clicked row only when
            // TreeEntryProp.canDeleteTreeEntryRows returns true for that single row.
            boolean isChild = TreeEntryProp.canDeleteTreeEntryRows(entryEntity, new int[]{row});
            this.getView().setEnable(isChild, row, new String[]{"biztype"});
        }
    }

    /**
     * 单据操作之前操作
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Sends the three entry operations to their before-hooks; these fill the page cache that
        // the matching after-hooks read.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals("insertentry", operateKey)) {
            beforeInsertEntry(args);
        } else if (StringUtils.equals("newentry", operateKey)) {
            beforeNewEntry(args);
        } else if (StringUtils.equals("deleteentry", operateKey)) {
            beforeDeleteEntry(args);
        }
    }

    /**
     * 单据操作之后操作
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Runs once the operation has completed. "insertentry" adds a child, "newentry" and
        // "insert" add rows, and "deleteentry" removes a row and then unlinks every task that
        // pointed to it.
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (StringUtils.equals("insertentry", operateKey)) {
            // 插入子项
            afterInsertEntry(args);
        } else if (StringUtils.equals("newentry", operateKey)) {
            // 新增行
            afterNewEntry(args);
        } else if (StringUtils.equals("deleteentry", operateKey)) {
            // 删除行
            afterDeleteEntry(args);
        } else if (StringUtils.equals("insert", operateKey)) {
            afterInsertRow(args);
        }
    }

    /**
     * 点击前置任务或后置任务时弹出任务选择框
     *
     * @param evt
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals("fronttask", key) || StringUtils.equals("posttask", key)) {
            // Opens pmpd_select_task as a modal dialog. Its candidates come from createParams, and
            // the clicked field key is the action id, so closedCallBack can tell which side was
            // picked.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("pmpd_select_task");
            List<Map<String, Object>> params = createParams();
            formShowParameter.setCloseCallBack(new CloseCallBack(this, key));
            formShowParameter.setCustomParam("params", params);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 弹框回调
     *
     * @param evt
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if (StringUtils.equals("fronttask", actionId) || StringUtils.equals("posttask", actionId)) {
            // Null return data means the dialog closed without a choice, and nothing changes.
            Map returnData = (Map) evt.getReturnData();
            if (null == returnData) {
                return;
            }
            String name = (String) returnData.get("name");
            // The picked id is handled as a string, the same form as the keys in getEntryRows.
            String id = (String) returnData.get("entryid");
            // The target is the current row, the one whose task field was clicked.
            int row = this.getModel().getEntryCurrentRowIndex("treeentryentity");
            DynamicObject entry = this.getModel().getEntryRowEntity("treeentryentity", row);
            if ("fronttask".equals(actionId)) {
                // A row may not have the same task as both its front and post task; the pick is
                // rejected and a tip is shown.
                Long postTaskId = (Long) this.getModel().getValue("posttaskid", row);
                if (StringUtils.equals(postTaskId.toString(), id)) {
                    this.getView().showTipNotification(ResManager.loadKDString("前置任务不能和后置任务一致。","MileStoneTplPlugin_6",SOURCE_TYPE));
                    return;
                }
                // 先清空原前置任务的后置信息，再给自己赋值
                this.getModel().setValue("fronttask", null, row);
                this.getModel().setValue("fronttask", name, row);
                this.getModel().setValue("fronttaskid", id, row);
                // 给关联的任务赋值
                Integer frontRow = this.getEntryRows().get(id);
                if (null != frontRow) {
                    // 更新原有后置任务信息
                    Object oldId = this.getModel().getValue("posttaskid", frontRow);
                    Integer oldRow = this.getEntryRows().get(oldId.toString());
                    if (null != oldRow && oldRow != row) {
                        this.getModel().setValue("fronttaskid", 0L, oldRow);
                        this.getModel().setValue("fronttask", null, oldRow);
                    }
                    String taskName = StringUtils.isEmpty(entry.getString("taskname")) ? entry.getString("milestonename") : entry.getString("taskname");
                    this.getModel().setValue("posttask", taskName, frontRow);
                    this.getModel().setValue("posttaskid", entry.getPkValue(), frontRow);
                }
            } else {
                // Mirror of the front branch: checks the pick against this row's front task,
                // writes the post side, then makes the chosen row point back through its front
                // fields.
                Long frontTaskId = (Long) this.getModel().getValue("fronttaskid", row);
                if (StringUtils.equals(frontTaskId.toString(), id)) {
                    this.getView().showTipNotification(ResManager.loadKDString("后置任务不能和前置任务一致。","MileStoneTplPlugin_7",SOURCE_TYPE));
                    return;
                }
                this.getModel().setValue("posttask", null, row);
                this.getModel().setValue("posttask", name, row);
                this.getModel().setValue("posttaskid", id, row);

                Integer postRow = this.getEntryRows().get(id);
                if (null != postRow) {
                    // 更新原有前置任务信息
                    Object oldId = this.getModel().getValue("fronttaskid", postRow);
                    // The chosen row's previous front partner loses its post link, so each side of
                    // a row refers to a single partner.
                    Integer oldRow = this.getEntryRows().get(oldId.toString());
                    if (null != oldRow && oldRow != row) {
                        this.getModel().setValue("posttaskid", 0L, oldRow);
                        this.getModel().setValue("posttask", null, oldRow);
                    }
                    String taskName = StringUtils.isEmpty(entry.getString("taskname")) ? entry.getString("milestonename") : entry.getString("taskname");
                    this.getModel().setValue("fronttask", taskName, postRow);
                    this.getModel().setValue("fronttaskid", entry.getPkValue(), postRow);
                }
            }
        }
    }

    /**
     * 更新前置任务
     *
     * @param rowIndex
     */
    private void updatePostTask(int rowIndex) {
        // Copies this row's front relation and delay into the post fields of its front row. A
        // fronttaskid that matches no row key changes nothing.
        Object value = this.getModel().getValue("fronttaskid", rowIndex);
        if (null == value) {
            return;
        }
        Integer row = this.getEntryRows().get(value.toString());
        if (null != row) {
            // 修改前置信息
            Object relation = this.getModel().getValue("frontrelation", rowIndex);
            Object delay = this.getModel().getValue("frontdelay", rowIndex);
            this.getModel().setValue("postrelation", relation, row);
            this.getModel().setValue("postdelay", delay, row);
        }
    }

    /**
     * 更新后置信息
     *
     * @param rowIndex
     */
    private void updateFrontTask(int rowIndex) {
        // Copies this row's post relation and delay into the front fields of its post row.
        Object value = this.getModel().getValue("posttaskid", rowIndex);
        if (null == value) {
            return;
        }
        Integer row = this.getEntryRows().get(value.toString());
        if (null != row) {
            // 修改后置信息
            Object relation = this.getModel().getValue("postrelation", rowIndex);
            Object delay = this.getModel().getValue("postdelay", rowIndex);
            this.getModel().setValue("frontrelation", relation, row);
            this.getModel().setValue("frontdelay", delay, row);
        }
    }

    /**
     * 获取每行的id和行索引的对应关系
     *
     * @return
     */
    private Map<String, Integer> getEntryRows() {
        // Built fresh from the current entry on each call, so indexes stay correct after rows are
        // inserted or deleted.
        Map<String, Integer> entryRows = new HashMap<>(8);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            // Keys are pk values as strings, so each lookup passes a string id.
            entryRows.put(entryEntity.get(i).getPkValue().toString(), i);
        }
        return entryRows;
    }

    /**
     * 插入行操作
     *
     * @param args
     */
    private void afterInsertRow(AfterDoOperationEventArgs args) {
        // 获取当前选中行的索引
        int rowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        // A negative index means no current row, and the operation adds nothing.
        if (rowIndex < 0) {
            return;
        }
        // A pid of 0 marks a top-level row.
        long pid = (long) this.getModel().getValue("pid", rowIndex);
        if (pid == 0) {
            // 顶级节点
            int[] newRowIndex = this.getModel().appendEntryRow("treeentryentity", rowIndex, 1);
            this.getModel().setValue("biztype", getLastEntryType(), newRowIndex[0]);
            setLockFields(getLastEntryType(), newRowIndex[0]);
        } else {
            Map<String, Integer> entryRows = this.getEntryRows();
            // For a child row, the parent row is found by pid, one row is inserted under it, and
            // the new row's parent column copies the parent's wbsname.
            Integer parentRow = entryRows.get(Long.toString(pid));
            int[] newRowIndex = this.getModel().batchInsertEntryRow("treeentryentity", parentRow, 1);
            this.getModel().setValue("parent", this.getModel().getValue("wbsname", parentRow), newRowIndex[0]);
            this.getModel().setValue("biztype", getLastEntryType(), newRowIndex[0]);
            setLockFields(getLastEntryType(), newRowIndex[0]);
        }
    }

    /**
     * 插入子行操作
     *
     * @param args
     */
    private void beforeInsertEntry(BeforeDoOperationEventArgs args) {
        int rowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        final EntryGrid entryGrid = this.getControl("treeentryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // Selecting more than one row cancels the child insert.
        if (selectRows.length > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持批量增加子节点。","MileStoneTplPlugin_4",SOURCE_TYPE));
            args.setCancel(true);
        }
        int entryCurrentRowIndex = rowIndex;
        String bizType = (String) this.getModel().getValue("biztype", entryCurrentRowIndex);
        // Child rows can be added only under B (WBS) rows; any other type cancels the operation.
        if (!StringUtils.equals("B", bizType)) {
            this.getView().showTipNotification(ResManager.loadKDString("只有WBS才能增加子节点。","MileStoneTplPlugin_0",SOURCE_TYPE));
            args.setCancel(true);
        }
        // 缓存内容
        String value = (String) this.getModel().getValue("wbsname", entryCurrentRowIndex);
        this.getPageCache().put("wbsname", value);
        this.getPageCache().put("wbsrow", Integer.toString(rowIndex));
    }

    /**
     * 新增行操作
     *
     * @param args
     */
    private void beforeNewEntry(BeforeDoOperationEventArgs args) {
    }

    /**
     * 删除行操作
     *
     * @param args
     */
    private void beforeDeleteEntry(BeforeDoOperationEventArgs args) {
        // Saves the pk of the row being deleted, because after deletion the row no longer exists
        // and clearRelationsInfos can only match it by id.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        DynamicObject rowEntity = this.getModel().getEntryRowEntity("treeentryentity", rowIndex);
        this.getPageCache().put("delete", rowEntity.getPkValue().toString());
    }

    /**
     * 插入子行操作
     *
     * @param args
     */
    private void afterInsertEntry(AfterDoOperationEventArgs args) {
        // 插入子节点之后
        int rowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        // The new child's parent column takes the WBS name cached before the insert.
        this.getModel().setValue("parent", this.getPageCache().get("wbsname"), rowIndex);
        // Locks are applied for the default type, and then biztype is set to that same type.
        setLockFields(getLastEntryType(), rowIndex);
        this.getModel().setValue("biztype", getLastEntryType(), rowIndex);
        // 重新选中父节点行
        String wbsRowStr = this.getPageCache().get("wbsrow");
        final EntryGrid entryGrid = this.getControl("treeentryentity");
        // Reselects the parent row by the index cached in beforeInsertEntry.
        entryGrid.selectRows(Integer.parseInt(wbsRowStr));
    }

    /**
     * 新增行操作
     *
     * @param args
     */
    private void afterNewEntry(AfterDoOperationEventArgs args) {
        // 获取选中行的索引
        int rowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        // 新增行之后，设置其他字段的值
        setNewRow(rowIndex);
    }

    /**
     * 删除行操作
     *
     * @param args
     */
    private void afterDeleteEntry(AfterDoOperationEventArgs args) {
        clearRelationsInfos();
    }

    /**
     * 清空被删除任务的信息
     */
    private void clearRelationsInfos() {
        // An empty or missing cache value means no deletion was recorded, and nothing changes.
        String delete = this.getPageCache().get("delete");
        if (StringUtils.isEmpty(delete)) {
            return;
        }
        // Scans every remaining row and clears any front or post link whose id equals the deleted
        // pk. Example: deleting pk 900 blanks fronttask on every row whose fronttaskid is 900.
        long deleteId = Long.parseLong(delete);
        int entryRowCount = this.getModel().getEntryRowCount("treeentryentity");
        for (int i = 0; i < entryRowCount; i++) {
            long frontTaskId = (long) this.getModel().getValue("fronttaskid", i);
            long postTaskId = (long) this.getModel().getValue("posttaskid", i);
            if (frontTaskId == deleteId) {
                this.getModel().setValue("fronttask", null, i);
                this.getModel().setValue("fronttaskid", 0, i);
            }
            if (postTaskId == deleteId) {
                this.getModel().setValue("posttask", null, i);
                this.getModel().setValue("posttaskid", 0, i);
            }
        }
    }

    /**
     * 业务类型改变后
     *
     * @param oldValue
     * @param newValue
     * @param rowIndex
     */
    private void bizTypeChanged(Object oldValue, Object newValue, int rowIndex) {
        // Locks fields for the new type, clears the name and type fields that belong only to the
        // old type, and for a new type A sets planperiod and planfinish to 0.
        setLockFields((String) newValue, rowIndex);
        if (StringUtils.equals("A", (String) oldValue)) {
            // 里程碑更改为其他的
            this.getModel().setValue("milestonename", null, rowIndex);
            this.getModel().setValue("tasktype", null, rowIndex);
            this.getModel().setValue("standardmile", null, rowIndex);
        } else if (StringUtils.equals("B", (String) oldValue)) {
            // wbs更改为其他的
            this.getModel().setValue("wbsname", null, rowIndex);
            this.getModel().setValue("wbstype", null, rowIndex);
        } else if (StringUtils.equals("C", (String) oldValue)) {
            // 任务更改为其他的
            this.getModel().setValue("taskname", null, rowIndex);
            this.getModel().setValue("tasktype", null, rowIndex);
            this.getModel().setValue("standardtask", null, rowIndex);
        }
        if (StringUtils.equals("A", (String) newValue)) {
            this.getModel().setValue("planperiod", 0, rowIndex);
            this.getModel().setValue("planfinish", 0, rowIndex);
        }
    }

    /**
     * wbs名称更改后，同时更改父节点为值
     *
     * @param oldValue
     * @param newValue
     * @param rowIndex
     */
    private void wbsNameChanged(Object oldValue, Object newValue, int rowIndex) {
        // Only B rows may carry a WBS name; on any other row the name and WBS type are reset to
        // null.
        String bizType = (String) this.getModel().getValue("biztype", rowIndex);
        if (!StringUtils.equals("B", bizType)) {
            // 当前不是wbs节点，不允许设置wbs的名称
            this.getModel().setValue("wbsname", null, rowIndex);
            this.getModel().setValue("wbstype", null, rowIndex);
            return;
        }
        DynamicObject entry = this.getModel().getEntryRowEntity("treeentryentity", rowIndex);
        long pkValue = (long) entry.getPkValue();
        // Children are found through the parent-id map. Each child's parent column takes the new
        // WBS name.
        Map<Long, Set<TreeEntry>> relationMap = getRelationMap();
        Set<TreeEntry> childs = relationMap.get(pkValue);
        if (null != childs) {
            for (TreeEntry child : childs) {
                // 更改所有子节点的父级名称
                this.getModel().setValue("parent", newValue, child.getRow());
            }
        }
        // Rows that reference this one as a front or post task also show the new name.
        nameChanged(newValue, pkValue);
    }

    /**
     * 里程碑任务名称改变后
     *
     * @param oldValue
     * @param newValue
     * @param rowIndex
     */
    private void mileStoneNameChanged(Object oldValue, Object newValue, int rowIndex) {
        // Only A rows may carry a milestone name; on other rows the name and task type are reset
        // to null.
        String bizType = (String) this.getModel().getValue("biztype", rowIndex);
        if (!StringUtils.equals("A", bizType)) {
            // 当前不是里程碑任务，不允许设置名称
            this.getModel().setValue("milestonename", null, rowIndex);
            this.getModel().setValue("tasktype", null, rowIndex);
            return;
        }
        DynamicObject entry = this.getModel().getEntryRowEntity("treeentryentity", rowIndex);
        long pkValue = (long) entry.getPkValue();
        // The new milestone name is also written to every row that links to this one.
        nameChanged(newValue, pkValue);
    }


    /**
     * 任务名称更改后
     *
     * @param oldValue
     * @param newValue
     * @param rowIndex
     */
    private void taskNameChanged(Object oldValue, Object newValue, int rowIndex) {
        // Only C rows may carry a task name; on other rows the name and task type are reset to
        // null.
        String bizType = (String) this.getModel().getValue("biztype", rowIndex);
        if (!StringUtils.equals("C", bizType)) {
            // 当前不是任务，不允许设置名称
            this.getModel().setValue("taskname", null, rowIndex);
            this.getModel().setValue("tasktype", null, rowIndex);
            return;
        }
        DynamicObject entry = this.getModel().getEntryRowEntity("treeentryentity", rowIndex);
        long pkValue = (long) entry.getPkValue();
        nameChanged(newValue, pkValue);
    }


    /**
     * 修改关联的任务名称
     *
     * @param name
     * @param pkValue
     */
    private void nameChanged(Object name, long pkValue) {
        // Every row whose fronttaskid equals pkValue shows the new name as its front task, and
        // every row whose posttaskid equals it shows the name as its post task. Example: rows 1
        // and 4 have front id 900, so renaming pk 900 writes the name to fronttask on both.
        Map<Long, List<TreeEntry>> frontTasks = getAllFrontTasks();
        Map<Long, List<TreeEntry>> postTasks = getAllPostTasks();
        if (!frontTasks.isEmpty()) {
            List<TreeEntry> treeEntries = frontTasks.get(pkValue);
            if (null != treeEntries && !treeEntries.isEmpty()) {
                treeEntries.forEach(treeEntry -> {
                    this.getModel().setValue("fronttask", name, treeEntry.getRow());
                });
            }
        }

        if (!postTasks.isEmpty()) {
            List<TreeEntry> treeEntries = postTasks.get(pkValue);
            if (null != treeEntries && !treeEntries.isEmpty()) {
                treeEntries.forEach(treeEntry -> {
                    this.getModel().setValue("posttask", name, treeEntry.getRow());
                });
            }
        }
    }

    /**
     * 获取存在前置任务的行
     *
     * @return
     */
    private Map<Long, List<TreeEntry>> getAllFrontTasks() {
        // Groups row indexes by fronttaskid and skips 0. Example: rows 1 and 4 with front id 900
        // and row 2 with 0 give {900: [1, 4]}.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
        Map<Long, List<TreeEntry>> frontMap = new HashMap<>(8);
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            long frontTaskId = (long) entry.get("fronttaskid");
            if (frontTaskId != 0L) {
                List<TreeEntry> treeEntries = frontMap.get(frontTaskId);
                if (null == treeEntries) {
                    treeEntries = new ArrayList<>(8);
                }
                TreeEntry treeEntry = new TreeEntry();
                treeEntry.setRow(i);
                treeEntries.add(treeEntry);
                frontMap.put(frontTaskId, treeEntries);
            }
        }
        return frontMap;
    }

    /**
     * 获取存在后置任务的行
     *
     * @return
     */
    private Map<Long, List<TreeEntry>> getAllPostTasks() {
        // Same grouping as getAllFrontTasks, keyed by posttaskid.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
        Map<Long, List<TreeEntry>> postMap = new HashMap<>(8);
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            long postTaskId = (long) entry.get("posttaskid");
            if (postTaskId != 0L) {
                List<TreeEntry> treeEntries = postMap.get(postTaskId);
                if (null == treeEntries) {
                    treeEntries = new ArrayList<>(8);
                }
                TreeEntry treeEntry = new TreeEntry();
                treeEntry.setRow(i);
                treeEntries.add(treeEntry);
                postMap.put(postTaskId, treeEntries);
            }
        }
        return postMap;
    }

    /**
     * 构造参数
     *
     * @return
     */
    private List<Map<String, Object>> createParams() {
        // Lists the rows the task dialog may offer: every row except the current one and B rows,
        // with a non-empty milestone or task name, as name/entryid pairs.
        List<Map<String, Object>> params = new ArrayList<>(8);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
        int rowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        // The current row is left out so a row cannot be picked as its own front or post task.
        long selectId = (long) this.getModel().getEntryRowEntity("treeentryentity", rowIndex).getPkValue();
        for (DynamicObject entry : entryEntity) {
            long entryId = (long) entry.getPkValue();
            if (entryId == selectId) {
                // 过滤当前选中任务
                continue;
            }
            String bizType = entry.getString("biztype");
            String name = "";
            if (StringUtils.equals("A", bizType)) {
                name = entry.getString("milestonename");
            } else if (StringUtils.equals("B", bizType)) {
                // WBS，过滤
                continue;
            } else if (StringUtils.equals("C", bizType)) {
                name = entry.getString("taskname");
            }
            // A rows and C rows with an empty name are not offered, nor are rows whose type is
            // none of A, B or C.
            if (StringUtils.isNotEmpty(name)) {
                Map<String, Object> param = new HashMap<>(2);
                param.put("name", name);
                param.put("entryid", entryId);
                params.add(param);
            }
        }
        return params;
    }

    /**
     * 树形行点击时，根据不同类型设置行是否可编辑
     * biztype业务类型 A:里程碑任务,milestonename、fronttask、posttask字段可编辑，wbsname、wbstype、taskname、tasktype锁定
     * B:WBS任务,wbsname、wbstype字段可编辑,milestonename、taskname、tasktype、fronttask、posttask锁定
     * C:任务,taskname、tasktype、fronttask、posttask字段可编辑，milestonename、wbsname、wbstype字段锁定
     *
     * @param bizType
     * @param rowIndex
     */
    private void setLockFields(String bizType, int rowIndex) {
        // A type other than A, B or C, including null, leaves the row's enabled states as they
        // were.
        if (StringUtils.equals("A", bizType)) {
            // 里程碑节点
            this.getView().setEnable(Boolean.TRUE, rowIndex,
                    new String[]{"milestonename", "fronttask", "posttask", "standardmile"});
            this.getView().setEnable(Boolean.FALSE, rowIndex,
                    new String[]{"wbsname", "wbstype", "taskname", "tasktype", "standardtask"});

        } else if (StringUtils.equals("B", bizType)) {
            // WBS节点
            this.getView().setEnable(Boolean.TRUE, rowIndex,
                    new String[]{"wbsname", "wbstype", "standardtask"});
            this.getView().setEnable(Boolean.FALSE, rowIndex,
                    new String[]{"milestonename", "taskname", "tasktype", "fronttask", "posttask", "standardmile"});

        } else if (StringUtils.equals("C", bizType)) {
            // 任务节点
            this.getView().setEnable(Boolean.TRUE, rowIndex,
                    new String[]{"taskname", "tasktype", "fronttask", "posttask", "standardtask"});
            this.getView().setEnable(Boolean.FALSE, rowIndex,
                    new String[]{"milestonename", "wbsname", "wbstype", "standardmile"});
        }
    }

    /**
     * 获取父节点id和子节点的对应关系
     *
     * @return
     */
    private Map<Long, Set<TreeEntry>> getRelationMap() {
        // Maps each parent pk to its child entries with their row indexes. Top-level rows (pid 0)
        // get an entry with an empty set.
        Map<Long, Set<TreeEntry>> relationtMap = new LinkedHashMap<>(8);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            long pkValue = (long) entry.getPkValue();
            long pid = (long) entry.get("pid");
            if (pid == 0L) {
                relationtMap.put(pkValue, new HashSet<>(8));
            } else {
                Set<TreeEntry> childIds = relationtMap.get(pid);
                if (null == childIds) {
                    childIds = new HashSet<>(8);
                }
                TreeEntry treeEntry = new TreeEntry();
                treeEntry.setId(pkValue);
                treeEntry.setRow(i);
                // TreeEntry does not override equals or hashCode, so each child is a separate set
                // element.
                childIds.add(treeEntry);
                relationtMap.put(pid, childIds);
            }
        }
        return relationtMap;
    }

    /**
     * Holds a row index and an optional pk. id is set only by getRelationMap; the other callers
     * set only row.
     */
    static class TreeEntry {
        private long id;
        private int row;


        public TreeEntry() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }
    }

    /**
     * 校验必录项
     *
     * @return
     */
    private boolean checkNameIsNull() {

        // Returns true and shows a tip when the name field for the current row's type is empty. A
        // B row checks wbsname, an A row milestonename, and a C row taskname. Returns false when
        // there is no current row or the name is present.
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        if (entryCurrentRowIndex == -1) {
            return false;
        }
        String bizType = getBizType(entryCurrentRowIndex);
        TextEdit field = new TextEdit();
        BasedataEdit standard = new BasedataEdit();
        if (StringUtils.equals("A", bizType)) {
            field = this.getControl("milestonename");
            standard = this.getControl("standardmile");
        } else if (StringUtils.equals("B", bizType)) {
            field = this.getControl("wbsname");
            standard = this.getControl("standardtask");
        } else if (StringUtils.equals("C", bizType)) {
            field = this.getControl("taskname");
            standard = this.getControl("standardtask");
        }
        String name = (String) this.getModel().getValue(field.getKey(), entryCurrentRowIndex);
        if (StringUtils.isEmpty(name)) {
            // When the header "type" is B, the tip names the standard field's label instead of the
            // name field's label.
            String type = (String) getModel().getValue("type");
            LocaleString displayName = field.getProperty().getDisplayName();
            if (StringUtils.equals("B", type)) {
                displayName = standard.getProperty().getDisplayName();
            }

            // The row number in the tip is 1-based: index 0 is shown as row 1.
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请填写第%1$s行%2$s。","MileStoneTplPlugin_11",SOURCE_TYPE), entryCurrentRowIndex + 1, displayName));
            return true;
        }
        return false;
    }


    /**
     * 组织结构单据头值改变
     */
    private void groupChanged() {
        // Changing the structure deletes every entry row, then rebuilds the biztype choices for
        // the new structure.
        this.getModel().deleteEntryData("treeentryentity");
        initEntryBizType();
    }

    /**
     * 初始化树形单据体分录类型下拉列表
     */
    private void initEntryBizType() {
        // With no structure, the drop-down and the default type are left as they are.
        String structure = (String) this.getModel().getValue("structure");
        if (StringUtils.isEmpty(structure)) {
            return;
        }
        final ComboEdit bizType = this.getControl("biztype");
        List<ComboItem> list = new ArrayList<>(8);
        // Structure "D" offers all three types, defaults new rows to B, and enables
        // advconbaritemap2.
        if (StringUtils.equals("D", structure)) {
            for (Map.Entry<String, LocaleString> entry : ITEMSCAPTION.entrySet()) {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(entry.getValue());
                comboItem.setValue(entry.getKey());
                comboItem.setId(entry.getKey());
                list.add(comboItem);
            }
            bizType.setComboItems(list);
            setLastEntryType("B");
            this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap2"});
        } else {
            ComboItem comboItem = new ComboItem();
            // Any other structure offers only its own code as a choice and makes it the default.
            // advconbaritemap2 is enabled only when that code is B.
            comboItem.setCaption(ITEMSCAPTION.get(structure));
            comboItem.setValue(structure);
            comboItem.setId(structure);
            list.add(comboItem);
            bizType.setComboItems(list);
            setLastEntryType(structure);
            if (StringUtils.equals("B", structure)) {
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap2"});
            } else {
                this.getView().setEnable(Boolean.FALSE, new String[]{"advconbaritemap2"});
            }
        }
    }

    /**
     * 新增行设置行数据，设置业务类型
     *
     * @param row
     */
    private void setNewRow(int row) {
        // New rows take the header structure as their type, with "D" mapped to "B". With no
        // structure, the row stays unset.
        String type = (String) this.getModel().getValue("structure");
        if (StringUtils.isEmpty(type)) {
            return;
        }
        if (StringUtils.equals("D", type)) {
            type = "B";
        }
        // biztype is written without a row index, while the locks below are applied to the given
        // row.
        this.getModel().setValue("biztype", type);
        setLockFields(type, row);
    }

    /**
     * 选择标准里程碑、标准任务前设置列表表单和过滤条件
     *
     * @param event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Standard milestones are listed from the fmm_standardmilestone form. Standard tasks are
        // filtered by biztype: "C" for B rows, "A" for all other rows.
        String name = event.getProperty().getName();
        if (StringUtils.equals("standardmile", name)) {
            ((ListShowParameter) event.getFormShowParameter()).setBillFormId("fmm_standardmilestone");
        } else if (StringUtils.equals("standardtask", name)) {
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            // For a negative row index getBizType returns "", so the filter falls to "A".
            String bizType = getBizType(event.getRow());
            if (StringUtils.equals("B", bizType)) {
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("biztype", "=", "C"));
            } else {
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("biztype", "=", "A"));
            }
        }
    }


    /**
     * 记录前一次操作的分录类型，保证新增行的默认类型方便操作
     *
     * @param entryType
     */
    private void setLastEntryType(String entryType) {
        // Stored in the page cache so it persists across events on the same page; afterInsertRow
        // and afterInsertEntry read it.
        getPageCache().put("lasttype", entryType);
    }

    /**
     * 获取之前操作的分录类型
     *
     * @return
     */
    private String getLastEntryType() {
        // Returns null until a type has been recorded by initEntryBizType or a biztype change.
        return getPageCache().get("lasttype");
    }

    /**
     * 获取业务类型
     *
     * @param row
     * @return
     */
    private String getBizType(int row) {
        // A negative index (no row) yields "" instead of reading the model.
        if (row >= 0) {
            return (String) this.getModel().getValue("biztype", row);
        }
        return "";
    }
}
