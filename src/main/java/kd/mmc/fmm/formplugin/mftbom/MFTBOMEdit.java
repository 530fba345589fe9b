/*
 * Drives the edit page of a production BOM, and of its change-bill variant (form or entity
 * "pdm_ecobom"), by reacting to the form lifecycle. When the page opens, afterCreateNewData fills
 * the header from custom parameters. afterBindData then sets enablement from the BOM type and may
 * narrow the component rows to those valid on a query date. Each user edit goes through
 * propertyChanged into the overloaded propertyChanged(String, Object), which copies material
 * defaults onto component rows and writes "_ctrl" control-page fields back to the row shown there.
 * updateChildPage copies the focused component row the other way, into the fields of the control,
 * quantity or setup page, each with its own suffix. The page cache keys "isDataChange" and
 * "wastagerate-<material id>" carry state between handlers.
 */
package kd.mmc.fmm.formplugin.mftbom;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.query.helper.BomVersionQueryHelper;
import kd.bd.mpdm.common.query.helper.MaterialMftQueryHelper;
import kd.bd.mpdm.common.query.helper.MaterialPlanQueryHelper;
import kd.bd.mpdm.common.query.helper.MaterialQueryHelper;
import kd.bd.mpdm.common.query.helper.WarehouseQueryHelper;
import kd.bd.mpdm.common.utils.DynamicObjDataUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.bdctrl.CommonObject;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.mmc.fmm.business.bom.BOMFeatureMatEntryLoadBusiness;
import kd.mmc.fmm.business.bom.MFTBomEditbusiness;
import kd.mmc.fmm.business.bom.MFTBomWorkstationEditBusiness;
import kd.mmc.fmm.business.bom.MFTSuperBomEditBusiness;
import kd.mmc.fmm.common.enums.MFTBOMEntryOwnerTypeEnum;
import kd.mmc.fmm.common.enums.MFTBOMEntryQtyTypeEnum;
import kd.mmc.fmm.common.enums.MFTBOMEntryTypeEnum;
import kd.mmc.fmm.common.enums.MaterialAttrEnum;
import kd.mmc.fmm.common.util.MMCUtils;

/**
* 功能描述：生产BOM
*
*/
public class MFTBOMEdit extends AbstractFormPlugin implements BeforeF7SelectListener, TabSelectListener,
		HyperLinkClickListener {
    
    /**
     * Shared logger for this plugin class.
     */
    private static final Log log = LogFactory.getLog(MFTBOMEdit.class);
    
    /**
     * The key constants are metadata identifiers. Many fields exist twice: once on the component
     * entry, and again with a "_ctrl", "_qty" or "_set" suffix as a mirror on the control,
     * quantity or setup page. The code builds the suffixed key by appending to these names.
     */
    public static final String ACP_ENTRY = "acp_entry";
    
    public static final String BAR_TREEMAINTAIN = "bar_treemaintain";
    
    /**
     * The FLEX_ keys are the values updateChildPage accepts. It maps FLEX_ENTRYCONTROL to "_ctrl",
     * FLEX_QTYENTRY to "_qty" and FLEX_SETUPENTRY to "_set", and returns at once for any other
     * non-null key.
     */
    public static final String FLEX_DATEENTRY = "flex_dateentry";
    
    public static final String FLEX_ENTRYCONTROL = "flex_entrycontrol";
    
    public static final String FLEX_QTYENTRY = "flex_qtyentry";
    
    public static final String FLEX_SETUPENTRY = "flex_setupentry";
    
    public static final String ACPP_DATEENTRY = "acpp_dateentry";
    
    public static final String ACPP_ENTRYCONTROL = "acpp_entrycontrol";
    
    public static final String ACPP_QTYENTRY = "acpp_qtyentry";
    
    public static final String ACPP_SETUPENTRY = "acpp_setupentry";
    
    /** 操作KEY */
    public static final String OPERATION_AUDIT = "audit";
    
    /**
     * afterDoOperation compares these operation keys with the operate key of a finished operation.
     * Some comparisons ignore case and the audit/unaudit ones do not.
     */
    public static final String OPERATION_COPY = "copy";
    
    public static final String OPERATION_ENTRYNEW = "newentry";
    
    public static final String OPERATION_NEW = "new";
    
    public static final String OPERATION_NEXTENTRY = "nextentry";
    
    public static final String OPERATION_PREVENTRY = "preventry";
    
    public static final String OPERATION_SAVE = "save";
    
    public static final String OPERATION_SUBMIT = "submit";
    
    public static final String OPERATION_UNAUDIT = "unaudit";
    
    public static final String OPERATION_UNSUBMIT = "unsubmit";
    
    public static final String PROP_AUXPROPERTY = "auxproperty";
    
    public static final String PROP_COPENTRY = "copentry";
    
    public static final String PROP_COPENTRYINVALIDDATE = "copentryinvaliddate";
    
    public static final String PROP_COPENTRYMATERIAL = "copentrymaterial";
    
    public static final String PROP_COPENTRYOPERATION = "copentryoperation";
    
    public static final String PROP_COPENTRYQTY = "copentryqty";
    
    public static final String PROP_COPENTRYREMARK = "copentryremark";
    
    public static final String PROP_COPENTRYTYPE = "copentrytype";
    
    public static final String PROP_COPENTRYUNIT = "copentryunit";
    
    public static final String PROP_COPENTRYVALIDDATE = "copentryvaliddate";
    
    public static final String PROP_DATEENTRY = "dateentry";
    
    public static final String PROP_DATEENTRYECDATE = "dateentryecdate";
    
    public static final String PROP_DATEENTRYECONUMBER = "dateentryeconumber";
    
    public static final String PROP_DATEENTRYECTYPE = "dateentryectype";
    
    public static final String PROP_DATEENTRYINVALIDDATE = "dateentryinvaliddate";
    
    public static final String PROP_DATEENTRYVALIDDATE = "dateentryvaliddate";
    
    /** 属性KEY */
    public static final String PROP_ECNVERSION = "ecnversion";
    
    public static final String PROP_ENABLE = "enable";
    
    public static final String PROP_ENTRY = "entry";
    
    public static final String PROP_ENTRYAUXPROPERTY = "entryauxproperty";
    
    public static final String PROP_ENTRYECN = "entryecn";
    
    public static final String PROP_ENTRYECNINVALIDDATE = "entryecninvaliddate";
    
    public static final String PROP_ENTRYECNVALIDDATE = "entryecnvaliddate";
    
    public static final String PROP_ENTRYFIXSCRAP = "entryfixscrap";
    
    public static final String PROP_ENTRYINVALIDDATE = "entryinvaliddate";
    
    public static final String PROP_ENTRYISBACKFLUSH = "entryisbackflush";
    
    public static final String PROP_ENTRYISJUMPLEVEL = "entryisjumplevel";
    
    public static final String PROP_ENTRYISKEY = "entryiskey";
    
    public static final String PROP_ENTRYISREPLACEPLANMM = "entryisreplaceplanmm";
    
    public static final String PROP_ENTRYISSTOCKALLOC = "entryisstockalloc";
    
    public static final String PROP_ENTRYISSUEMODE = "entryissuemode";
    
    public static final String PROP_ENTRYLEADTIME = "entryleadtime";
    
    public static final String PROP_ENTRYLOCATION = "entrylocation";
    
    public static final String PROP_ENTRYMATERIAL = "entrymaterial";
    
    /**
     * Holds the material master id of the component. The entrymaterial branch of propertyChanged
     * fills it from the masterid of the chosen material record, inside beginInit so the
     * entrymaterialid handler does not run.
     */
    public static final String PROP_ENTRYMATERIALID = "entrymaterialid";
    
    public static final String PROP_ENTRYMATERIALATTR = "entrymaterialattr";
    
    public static final String PROP_ENTRYMATERIALMODEL = "entrymaterialmodel";
    
    public static final String PROP_ENTRYMATERIALMODEL_R = "entrymaterialmodel_r";
    
    public static final String PROP_ENTRYMATERIALNAME = "entrymaterialname";
    
    public static final String PROP_ENTRYMATERIALNAME_R = "entrymaterialname_r";
    
    /**
     * The control-page mirror of this field is registered for clicks; clicking it opens the
     * operation selector dialog.
     */
    public static final String PROP_ENTRYOPERATIONNUMBER = "entryoperationnumber";
    
    public static final String PROP_ENTRYOUTORG = "entryoutorg";
    
    public static final String PROP_ENTRYOUTWAREHOUSE = "entryoutwarehouse";
    
    public static final String PROP_ENTRYOWNER = "entryowner";
    
    public static final String PROP_ENTRYOWNERTYPE = "entryownertype";
    
    public static final String PROP_ENTRYQTY = "entryqty";
    
    public static final String PROP_ENTRYQTYDENOMINATOR = "entryqtydenominator";
    
    public static final String PROP_ENTRYQTYNUMERATOR = "entryqtynumerator";
    
    public static final String PROP_ENTRYQTYTYPE = "entryqtytype";
    
    public static final String PROP_ENTRYREMARK = "entryremark";
    
    public static final String PROP_ENTRYREPLACEPLAN = "entryreplaceplan";
    
    /** 替代计划名称 */
    public static final String PROP_ENTRYREPLACEPLANNAME = "entryreplaceplanname";
    
    /** 替代计划策略 */
    public static final String PROP_ENTRYREPLACEPLANSTRATEGY = "entryreplaceplanstrategy";
    
    /** 替代优先级 */
    public static final String PROP_REPPRIORITY = "reppriority";
    
    public static final String PROP_ENTRYSCRAPRATE = "entryscraprate";
    
    public static final String PROP_ENTRYSEQ = "entryseq";
    
    public static final String PROP_ENTRYSUPPLYMODE = "entrysupplymode";
    
    public static final String PROP_ENTRYSUPPLYORG = "entrysupplyorg";
    
    public static final String PROP_ENTRYSUPPLYTYPE = "entrysupplytype";
    
    public static final String PROP_ENTRYTIMEUNIT = "entrytimeunit";
    
    public static final String PROP_ENTRYTYPE = "entrytype";
    
    public static final String PROP_ENTRYUNIT = "entryunit";
    
    public static final String PROP_ENTRYVALIDDATE = "entryvaliddate";
    
    public static final String PROP_ENTRYVERSION = "entryversion";
    
    public static final String PROP_ENTRYWAREHOUSE = "entrywarehouse";
    
    public static final String PROP_GROUP = "group";
    
    public static final String PROP_ISCOPRODUCT = "iscoproduct";
    
    public static final String PROP_MATERIAL = "material";
    
    public static final String PROP_QTYENTRY = "qtyentry";
    
    public static final String PROP_WORKSTATIONENTRY = "workstationentry";
    
    public static final String PROP_FEATUREMATENTRY = "featurematentry";
    
    public static final String PROP_SUBENTRYENTITY = "subentryentity";
    
    public static final String PROP_QTYENTRYAUXPROPERTY = "qtyentryauxproperty";
    
    public static final String PROP_QTYENTRYBATCHENDQTY = "qtyentrybatchendqty";
    
    public static final String PROP_QTYENTRYBATCHSTARTQTY = "qtyentrybatchstartqty";
    
    public static final String PROP_QTYENTRYFIXSCRAP = "qtyentryfixscrap";
    
    public static final String PROP_QTYENTRYINVALIDDATE = "qtyentryinvaliddate";
    
    public static final String PROP_QTYENTRYISSTEPFIX = "qtyentryisstepfix";
    
    public static final String PROP_QTYENTRYMATERIAL = "qtyentrymaterial";
    
    public static final String PROP_QTYENTRYQTYDENOMINATOR = "qtyentryqtydenominator";
    
    public static final String PROP_QTYENTRYQTYNUMERATOR = "qtyentryqtynumerator";
    
    public static final String PROP_QTYENTRYSCRAPRATE = "qtyentryscraprate";
    
    public static final String PROP_QTYENTRYVALIDDATE = "qtyentryvaliddate";
    
    public static final String PROP_REPLACENO = "replaceno";
    
    public static final String PROP_SETUPENTRY = "setupentry";
    
    public static final String PROP_SETUPENTRYQTY = "setupentryqty";
    
    public static final String PROP_SETUPENTRYREMARK = "setupentryremark";
    
    public static final String PROP_SETUPENTRYSETUPLOCATION = "setupentrysetuplocation";
    
    public static final String PROP_STATUS = "status";
    
    public static final String PROP_TYPE = "type";
    
    public static final String PROP_VERSION = "version";
    
    public static final String PROP_YIELDRATE = "yieldrate";
    
    /**
     * Tab container whose page switches reach tabSelected and whose current page decides which
     * child page afterDoOperation refreshes.
     */
    public static final String TAB_ENTRY = "tab_entry";
    
    public static final String TAB_MAIN = "tab_main";
    
    public static final String TABPAGE_BASEINFO = "tabpage_baseinfo";
    
    public static final String TABPAGE_COPENTRY = "tabpage_copentry";
    
    public static final String TABPAGE_DATEENTRY = "tabpage_dateentry";
    
    public static final String TABPAGE_ENTRY = "tabpage_entry";
    
    public static final String TABPAGE_ENTRYCONTROL = "tabpage_entrycontrol";
    
    public static final String TABPAGE_QTYENTRY = "tabpage_qtyentry";
    
    public static final String TABPAGE_SETUPENTRY = "tabpage_setupentry";
    
    /** 工具栏操作KEY */
    public static final String TBI_COPENTRYDELETE = "acptbi_copentry_delete";
    
    public static final String TBI_COPENTRYNEW = "acptbi_copentry_new";
    
    public static final String TBI_ENTRYDELETE = "acptbi_entry_delete";
    
    public static final String TBI_ENTRYNEW = "acptbi_entry_new";
    
    /**
     * Key names for the quantity and setup sub-entries. updateChildPage refreshes the whole grid
     * for those pages rather than single fields.
     */
    public static final String PROP_QTYENTRYKEY = "qtyentrykey";
    
    public static final String PROP_SETUPENTRYKEY = "setupentrykey";
    
    public static final String TBL_replace = "tblreplace";
    
    /**
     * Map key under which getParams stores each route operation's parent id; closedCallBack reads
     * the selector's answer back under the same key.
     */
    public static final String PRO_FPARENTID = "processseq";
    
    public static final String PRO_OPERATION = "operation";
    
    public static final String PRO_OPERATIONNO = "operationno";
    
    public static final String PRO_WORKCENTER = "workcenter";
    
    public static final String PRO_NUMBER = "number";
    
    /** 组件控制页工序序列标识 */
    public static final String PRO_ENTRYPROCESSSEQCTRL = "entryprocessseq_ctrl";
    
    public static final String PRO_BOMMATERIALUNIT = "bommaterialunit";
    
    public static final String PRO_ENTRYNUMBER = "entrynumber";
    
    /** 是否替代件 */
    public static final String PRO_ENTRYISREPLACE = "entryisreplace";
    
    
    /**
	 * afterBindData 加载数据之后事件：主要是页面赋值内容后的初始化
	 * @param e
	 */
	@Override
    public void afterBindData(EventObject e){
		// The creation-source flag is only acted on in afterCreateNewData; here it is read and not
		// used further.
		String dynamicObject = (String) this.getView().getFormShowParameter().getCustomParam("dynamicObject");//判断是否基础资料添加还是复制
		// A non-null allNodeId marks a page opened from the BOM structure tree icon of another
		// edit page.
		Long allNodeId = (Long)this.getView().getFormShowParameter().getCustomParam("allNodeId");//是否是从编辑页面弹出的BOM结构树图标进入
		if(allNodeId!=null){
			this.getView().setVisible(false, "titleapanel");//根据Id号将title隐藏
			String pageId = getView().getPageId();
			// The parent view is fetched without plugins just to reach its page cache; the stored
			// childPageId lets the parent locate this child page later.
			IFormView parentView = this.getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
			if(null != parentView){
				parentView.getPageCache().put("childPageId",pageId);//在父页面缓存中记录子页面ID
			}
		}

		// A nowNodeParentId parameter means the bill was added from the structure tree; such bills
		// inherit header identity fields from the parent entry, so those fields are locked below.
		if(this.getView().getFormShowParameter().getCustomParam("nowNodeParentId")!=null){
			//此时是从左侧结构树中添加而来，
			String isMainProduct = (String) this.getView().getFormShowParameter().getCustomParam("isMainProduct");//判断是否基础主产品属性
			// Only the literal string "false" blocks the form; a null or any other value falls
			// through to the child-product locking.
			if("false".equals(isMainProduct)){//如果非主产品，则屏蔽表单的所有内容
				block();
				// block() clears and disables the header identity fields, and returning here skips
				// every type-driven setup step below.
				return;
			}
			//如果是子产品则执行下面方法
			this.getView().setEnable(false,"type");//BOM类型不可编辑
			this.getView().setEnable(false,"material");//使生产编码失效
			this.getView().setEnable(false,"materialid");//使物料编码失效
			this.getView().setEnable(false,"version");//使版本失效
			this.getView().setEnable(false,"auxproperty");//使辅助属性失效
			this.getView().setEnable(false,"createorg");//使创建组织失效
		}
		IFormView view = getView();
		IDataModel dm = view.getModel();
		DynamicObject typeObj = (DynamicObject)dm.getValue(PROP_TYPE);//获取当前单据的BOM类型
		
		// With no BOM type, none of the type-dependent must-input, enablement or entry filtering
		// steps run.
		if (typeObj == null) {
			return;
		}
		//表头物料是否启用版本&版本变更单是否启用版本，控制表头物料版本为必录
		MFTBomEditbusiness.matOrMatId(typeObj, view);
		//表体物料是否启用版本，控制表体物料版本为必录
		MFTBomEditbusiness.setEntryType(typeObj, view, dm);
		//版本规则(历史数据要赋值一下)
		setVerRule();
		
		// Passes false as the last flag here, while the type-change paths in propertyChanged and
		// setTypeChangeValue pass true.
		MFTBomEditbusiness.isEntryMatInfoEnable(typeObj, this.getView(), getModel(), false);
		
		String status = (String) getModel().getValue("status");
		// The query condition is applied on load only when the bill status is "C"; for other
		// statuses the rows stay as loaded.
		if ("C".equals(status)) {
			String querycondition = (String) getModel().getValue("querycondition");
			doFilterEntity(querycondition);
		}
		//查看底层节点是否有关联的有效BOM
		MFTBomEditbusiness.setHasEntryBom(dm);
		// Decides whether the header optioncontrol combo is visible for the loaded material.
		Object materialId = dm.getValue("materialid");
		this.setShowOptionCtl(materialId);
	}
    

	/**
	 * Translates the stored query condition into a filterEntity call. The change-bill form is
	 * exempt because its component rows must not be narrowed.
	 */
	private void doFilterEntity(String querycondition) {
		
		if (isEcoBom()) {//如果是变更单，不进行分录过滤
			return;
		}
		
		// Empty, "A" and null all mean show every row. The equals calls on literals are null-safe,
		// so the null check can come last. The date passed is irrelevant because filterEntity
		// ignores it when isAll is true.
		if ("".equals(querycondition) || "A".equals(querycondition) || querycondition == null) {
			getView().setVisible(false, "querydate");
			this.filterEntity(new Date(), true);//显示全部分录
		} else {
			getView().setVisible(true, "querydate");
			// The querydate field is refreshed before its value is read, so the visible control
			// and the model agree.
			getView().updateView("querydate");
			Date querydate = (Date) getModel().getValue("querydate");
			// A date-based condition with no date falls back to showing all rows instead of
			// filtering everything out.
			if (querydate != null) {
				this.filterEntity(querydate, false);//按查询日期过滤
			} else {
				this.filterEntity(querydate, true);//显示全部分录
			}
		}
	}
    
    /**
     * 描述操作执行后事件
     *
     * @param event
     */
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs event)
    {
        // The base class runs first; everything below reacts only to operations that finished
        // without errors.
        super.afterDoOperation(event);
        
        if (event == null)
        {
            return;
        }
        
        OperationResult opResult = event.getOperationResult();
        
        // Any validation or error message on the result aborts all follow-up, so a failed save
        // does not switch tabs or reset the change flag.
        List evInfoList = (opResult == null ? null : opResult.getAllErrorOrValidateInfo());
        // 单据的数据包中如果包含校验或其它执行异常, 退出....
        if (!MMCUtils.isEmptyList(evInfoList))
        {
            return;
        }
        
        String opKey = event.getOperateKey();
        
        if (MMCUtils.isEmptyString(opKey))
        {
            return;
        }
        
        Tab entryTab = getControl(TAB_ENTRY);
        
        // An empty key when the tab control is missing makes the child-page refresh block below
        // skip.
        String tabPageKey = (entryTab == null ? "" : entryTab.getCurrentTab());
        
        EntryGrid entryGrid = getControl(PROP_ENTRY);
        
        AbstractGrid.GridState entryGS = (entryGrid == null ? null : entryGrid.getEntryState());
        
        // Focus row is -1 when no grid state exists; child pages are refreshed only for a real
        // focused row.
        int entryRowIndex = (entryGS == null ? -1 : entryGS.getFocusRow());
        
        // 重新为子页面赋值...
        if (!StringUtils.isEmpty(tabPageKey)
            && (TABPAGE_ENTRYCONTROL.equalsIgnoreCase(tabPageKey)
                || TABPAGE_QTYENTRY.equalsIgnoreCase(tabPageKey) || TABPAGE_SETUPENTRY.equalsIgnoreCase(tabPageKey) || ("tabpage_matchctlentry".equalsIgnoreCase(tabPageKey)) || "tabpage_chararule".equalsIgnoreCase(tabPageKey))
            && entryRowIndex >= 0)
        {
            // Maps the tab to a child page. For example, "tabpage_qtyentry" gives FLEX_QTYENTRY
            // and so the suffix "_qty". The match-control and rule tabs map to null, which
            // updateChildPage treats as the entry control page.
            String pageFlex = (tabPageKey.equalsIgnoreCase(TABPAGE_ENTRYCONTROL) ? FLEX_ENTRYCONTROL
                : tabPageKey.equalsIgnoreCase(TABPAGE_QTYENTRY) ? FLEX_QTYENTRY : tabPageKey
                    .equalsIgnoreCase(TABPAGE_SETUPENTRY) ? FLEX_SETUPENTRY : null);
            
            // Moving to the next or previous entry also refreshes owner, warehouse and sub-entry
            // fields (isUpdateSubEntry true); other operations refresh only the basic mirrored
            // fields.
            if (opKey.equalsIgnoreCase(OPERATION_NEXTENTRY) || opKey.equalsIgnoreCase(OPERATION_PREVENTRY))
            {
                updateChildPage(pageFlex, true);
            }
            else
            {
                updateChildPage(pageFlex, false);
            }
            
            // These two tabs have their own loaders, which are called in addition to the
            // control-page refresh above.
            if ("tabpage_matchctlentry".equalsIgnoreCase(tabPageKey) || "tabpage_chararule".equalsIgnoreCase(tabPageKey)) {
				MFTSuperBomEditBusiness.showTabPage(this.getView(), this.getModel(), entryRowIndex, tabPageKey);
			}
        }
        
        // 当单据保存或提交后切换到组件分录页签...
        if (!(opKey.equalsIgnoreCase(OPERATION_SAVE) || opKey.equalsIgnoreCase(OPERATION_SUBMIT)))
        {
        	if (opKey.equalsIgnoreCase(OPERATION_ENTRYNEW)) {
        		return;
        	}
        	else if(OPERATION_UNAUDIT.equals(opKey) && event.getOperationResult().isSuccess())
			{
        		//反审核时，重新加载全部分录
        		this.filterEntity(new Date(), true);
        		this.getView().updateView();
			} else if (OPERATION_AUDIT.equals(opKey) && event.getOperationResult().isSuccess()) {
				//审核时，重新按查询条件过滤
				String querycondition = (String) getModel().getValue("querycondition");
				// Reapplies the filter with the same rules used on load, so the rows shown after
				// audit match the query condition.
				doFilterEntity(querycondition);
			} 
        }
        else
        {
            // 切换到组件分录页签
            if (entryTab != null)
            {
                // After save or submit, the component tab is selected and activated, and the grid
                // state is cleared so no stale row stays focused.
                entryTab.selectTab(TABPAGE_ENTRY);
                entryTab.activeTab(TABPAGE_ENTRY);
            }
            
            if (entryGrid != null)
            {
                entryGrid.clearEntryState();
            }
            // Resetting the change flag means beforeClosed will not ask about unsaved changes
            // right after a save.
            getPageCache().put("isDataChange", "false");
        }
    }
    
    /**
     * 描述注册事件侦听
     *
     */
    @SuppressWarnings("rawtypes")
	@Override
    public void registerListener(EventObject event){
        // Listeners are registered only for controls present on this form; each getControl result
        // is null-checked because the change-bill form may lack some of them.
        super.registerListener(event);
        if (event == null)
        {
            return;
        }
        
        // Clicking these two operation-number fields reaches click(), which opens the route
        // operation selector for the control page or the co-product row.
        addClickListeners(new String[] {PROP_ENTRYOPERATIONNUMBER + "_ctrl"});
        addClickListeners(new String[] {"copentryoperationnum"});
        
        addItemClickListeners(BAR_TREEMAINTAIN);
        
        // tabSelected relies on this listener to load the per-row child pages.
        Tab tab = this.getControl(TAB_ENTRY);
        if (tab != null)
        {
            tab.addTabSelectListener(this);
        }
        
        // Every picker registered below ends in beforeF7Select, which picks its filter by the name
        // of the property being edited.
        BasedataEdit matInfoEdit = getControl("material");
        if (matInfoEdit != null)
        {
        	matInfoEdit.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit matEdit = getControl("materialid");
        if (matEdit != null)
        {
        	matEdit.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryMatEdit = getControl(PROP_ENTRYMATERIALID);
        if (entryMatEdit != null)
        {
        	entryMatEdit.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit verEdit = getControl(PROP_VERSION);
         if (verEdit != null)
        {
        	verEdit.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryVerEdit = getControl(PROP_ENTRYVERSION);
        if (entryVerEdit != null)
        {
        	entryVerEdit.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryLocationBE = getControl(PROP_ENTRYLOCATION + "_ctrl");
        if (entryLocationBE != null)
        {
        	entryLocationBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryOutLocationBE = getControl("entryoutlocation_ctrl");
        if (entryOutLocationBE != null)
        {
        	entryOutLocationBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryWareHouseBE = getControl(PROP_ENTRYWAREHOUSE + "_ctrl");
        if (entryWareHouseBE != null)
        {
        	entryWareHouseBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryOutWareHouseBE = getControl(PROP_ENTRYOUTWAREHOUSE + "_ctrl");
        if (entryOutWareHouseBE != null)
        {
        	entryOutWareHouseBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryReplaceplanBE = getControl(PROP_ENTRYREPLACEPLAN + "_ctrl");
        if (entryReplaceplanBE != null)
        {
        	entryReplaceplanBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit copEntryMaterialBE = getControl(PROP_COPENTRYMATERIAL);
        if (copEntryMaterialBE != null)
        {
        	copEntryMaterialBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit copEntryVersionBE = getControl("copentryversion");
        if (copEntryVersionBE != null)
        {
        	copEntryVersionBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit entryMaterialBE = getControl(PROP_ENTRYMATERIAL);
        if (entryMaterialBE != null)
        {
        	entryMaterialBE.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit workcenterEdit = getControl("workcenter");
        if (workcenterEdit != null)
        {
        	workcenterEdit.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit workstationEdit = getControl("workstation");
        if (workstationEdit != null)
        {
        	workstationEdit.addBeforeF7SelectListener(this);
        }
        
        // Hyperlink clicks on the entry grid reach hyperLinkClick, which handles the "entryecnno"
        // and "hasbom" columns.
        EntryGrid entryGrid = this.getControl(PROP_ENTRY);
        if (entryGrid != null) {
        	entryGrid.addHyperClickListener(this);
		}
        
        BasedataEdit chararuleno = getControl("chararuleno");
        if (chararuleno != null)
        {
        	chararuleno.addBeforeF7SelectListener(this);
        }
    }
    
    /**
     * 描述F7选择事件
     *
     * @param event
     */
	@Override
    public void beforeF7Select(final BeforeF7SelectEvent event)
    {
        // Adds filters to the base-data picker being opened, chosen by the edited property. Any
        // missing view, model, list parameter or property name leaves the picker unfiltered.
        if (event == null)
        {
            return;
        }
        
        IFormView fv = getView();
        
        if (fv == null)
        {
            return;
        }
        
        IDataModel dm = fv.getModel();
        
        if (dm == null)
        {
            return;
        }
        
        FormShowParameter fsp = event.getFormShowParameter();
        
        if (fsp == null)
        {
            return;
        }
        
        // Only list-style pickers carry a ListFilterParameter; other show parameters are left
        // untouched.
        ListShowParameter lsp = (fsp instanceof ListShowParameter ? (ListShowParameter)fsp : null);
        ListFilterParameter lfp = (lsp == null ? null : lsp.getListFilterParameter());
        
        if (lfp == null)
        {
            return;
        }
        
        // Row index of the edited cell; entry-level pickers use it to read that row's material,
        // type or work center.
        int rowIndex = event.getRow();
        
        IDataEntityProperty srcDEP = event.getProperty();
        
        String srcDEPName = (srcDEP == null ? null : srcDEP.getName());
        
        if (MMCUtils.isEmptyString(srcDEPName))
        {
            return;
        }
        
        // Without a user id a tip is shown and the method returns without cancelling the event, so
        // the picker opens without the filters below.
        RequestContext rc = RequestContext.getOrCreate();
        String curUserID = (RequestContext.getOrCreate() == null ? null : rc.getUserId());
        
        if (MMCUtils.isEmptyString(curUserID))
        {
            fv.showTipNotification(ResManager.loadKDString("\u83b7\u53d6\u5f53\u524d\u7528\u6237ID\u5931\u8d25", "MFTBOMEdit_0", "mmc-fmm-formplugin", new Object[0]));
            return;
        }
        
        // Filters collected here are appended to the picker's existing filters at the end, not
        // substituted for them.
        List<QFilter> qFilterList = new ArrayList<QFilter>();
        
        if (PROP_MATERIAL.equals(srcDEPName))
        {
        	//物料F7过滤
            QFilter filter = this.getMaterialFilter();            
            if (filter != null) {
                qFilterList.add(filter);
            }
        }
        else if ("materialid".equals(srcDEPName))
        {
        	//物料编码F7过滤
            QFilter filter = this.getMaterialIdFilter();          
            if (filter != null) {
                qFilterList.add(filter);
            }
        }
        else if (PROP_VERSION.equals(srcDEPName))
        {
            // The header version picker is limited by the BOM type and the header material id;
            // createVerFilter may return null, in which case no version filter is added.
            DynamicObject typeObj = (dm.getValue(PROP_TYPE) == null ? null : (DynamicObject)dm.getValue(PROP_TYPE));
            DynamicObject matObj = (dm.getValue("materialid") == null ? null : (DynamicObject)dm.getValue("materialid"));
            //版本F7过滤
            QFilter filter = MFTBomEditbusiness.createVerFilter(typeObj, matObj);         
            if (filter != null) {
                qFilterList.add(filter);
            }
        }
        else if (PROP_ENTRYMATERIAL.equals(srcDEPName))
        {
        	//表体物料F7过滤
            QFilter filter = this.getEntryMaterialFilter();           
            if (filter != null) {
                qFilterList.add(filter);
            }
        }else if (PROP_ENTRYMATERIALID.equals(srcDEPName))
        {
        	//表体物料编码F7过滤
            DynamicObject typeObj = (dm.getValue(PROP_TYPE) == null ? null : (DynamicObject)dm.getValue(PROP_TYPE));
        
            // The component material picker is filtered by the header material and the BOM type
            // together.
            DynamicObject matObj = (DynamicObject)dm.getValue("materialid");
           
            QFilter filter = MFTBomEditbusiness.filterEntryMaterial(matObj, typeObj);//组合过滤条件       
            if (filter != null) {
                qFilterList.add(filter);
            }
        } 
        else if (PROP_ENTRYVERSION.equals(srcDEPName))
        {
            DynamicObject typeObj = (dm.getValue(PROP_TYPE) == null ? null : (DynamicObject)dm.getValue(PROP_TYPE));
            // The component version picker uses the material id of the same row, not the header
            // material.
            DynamicObject matObj = (dm.getValue(PROP_ENTRYMATERIALID, rowIndex) == null ? null : (DynamicObject)dm
                .getValue(PROP_ENTRYMATERIALID, rowIndex));
            
            QFilter filter = MFTBomEditbusiness.createVerFilter(typeObj, matObj);//组合过滤条件            
            if (filter != null) {
                qFilterList.add(filter);
            }
        }
        else if (PROP_COPENTRYMATERIAL.equalsIgnoreCase(srcDEPName) && rowIndex >= 0)
        {
            String copEntryType = MMCUtils.getDataModelStringData(dm, PROP_COPENTRYTYPE, rowIndex);
            
            if (MMCUtils.isEmptyString(copEntryType))
            {
                getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u8054\u526f\u4ea7\u54c1\u7c7b\u578b", "MFTBOMEdit_1", "mmc-fmm-formplugin", new Object[0]));
                
                event.setCancel(true);
                return;
            }
            
            QFilter filter = this.getCopMaterialFilter();          
            if (filter != null) {
                qFilterList.add(filter);
            }
        }
        else if ("copentryversion".equalsIgnoreCase(srcDEPName) && rowIndex >= 0)
        {
            DynamicObject typeObj = (dm.getValue(PROP_TYPE) == null ? null : (DynamicObject)dm.getValue(PROP_TYPE));
            DynamicObject matObj = (dm.getValue("copentrymaterialid", rowIndex) == null ? null : (DynamicObject)dm
                .getValue("copentrymaterialid", rowIndex));
            
            QFilter filter = MFTBomEditbusiness.createVerFilter(typeObj, matObj);//组合过滤条件          
            if (filter != null) {
                qFilterList.add(filter);
            }
        }
        else if ((PROP_ENTRYLOCATION + "_ctrl").equalsIgnoreCase(srcDEPName)
        		|| "entryoutlocation_ctrl".equalsIgnoreCase(srcDEPName))
        {
        	String wareHouseKey = PROP_ENTRYWAREHOUSE + "_ctrl";
        	if(StringUtils.equalsIgnoreCase("entryoutlocation_ctrl", srcDEPName)){
        		wareHouseKey = PROP_ENTRYOUTWAREHOUSE+"_ctrl";
        	}
            DynamicObject entryWarehouseDO = MMCUtils.getDataModelDynamicObjectData(dm, wareHouseKey);
            
            Object entryWarehousePKObj = (entryWarehouseDO == null ? null : entryWarehouseDO.getPkValue());
            // A missing warehouse gives pk 0, which selects the "id is null" branch and leaves the
            // picker empty.
            Long entryWarehousePK = null;
            if (entryWarehousePKObj == null)
            {
                entryWarehousePK = 0L;
            }
            else
            {
                entryWarehousePK = Long.parseLong(entryWarehousePKObj.toString());
            }
            
            if (entryWarehousePK > 0L)
            {
                StringBuilder sb = new StringBuilder();
                sb.setLength(0);
                sb.append("masterid");
                sb.append(", number");
                sb.append(", name");
                sb.append(", entryentity");
                sb.append(", entryentity.seq");
                sb.append(", entryentity.location");
                sb.append(", entryentity.location.masterid");
                sb.append(", entryentity.location.number");
                sb.append(", entryentity.location.name");
                
                // Loads only the warehouse's location entry rows, which is all the filter needs.
                DynamicObject warehouseDO = BusinessDataServiceHelper.loadSingle(entryWarehousePK, "bd_warehouse",
                    sb.toString());
                
                DynamicObjectCollection warehouseEntryDOC = (warehouseDO == null ? null : warehouseDO
                    .getDynamicObjectCollection("entryentity"));
                
                // If the loaded warehouse has no entry collection, no location filter is added at
                // all.
                if (warehouseEntryDOC != null)
                {
                    int warehouseEntryDOCSize = (warehouseEntryDOC == null ? 0 : warehouseEntryDOC.size());
                    
                    List locationPKList = new ArrayList();
                    
                    // Null rows and rows without a location are skipped, so only real location ids
                    // go into the list.
                    for (int index = 0; index < warehouseEntryDOCSize; ++index)
                    {
                        DynamicObject warehouseEntryDO = warehouseEntryDOC.get(index);
                        
                        if (warehouseEntryDO == null)
                        {
                            continue;
                        }
                        
                        DynamicObject locationDO = MMCUtils.getDynamicObjectDynamicObjectData(warehouseEntryDO,
                            "location");
                        
                        Object locationDOPK = (locationDO == null ? null : locationDO.getPkValue());
                        
                        if (locationDOPK != null)
                        {
                            locationPKList.add(locationDOPK);
                        }
                    }
                    
                    // A warehouse that lists no locations produces the "id is null" filter, which
                    // matches nothing.
                    if (MMCUtils.isEmptyList(locationPKList))
                    {
                        qFilterList.add(new QFilter("id", "is null", null));
                    }
                    else
                    {
                        qFilterList.add(new QFilter("id", "in", locationPKList));
                    }
                }
            }
            else
            {
                qFilterList.add(new QFilter("id", "is null", null));
            }
        }
        else if ((PROP_ENTRYREPLACEPLAN + "_ctrl").equalsIgnoreCase(srcDEPName))
        {
            DynamicObject entryMFTInfoDO = MMCUtils.getDataModelDynamicObjectData(dm, PROP_ENTRYMATERIAL + "_ctrl");
            
            Long entryMaterialPK = MMCUtils.getDynamicObjectPK(entryMFTInfoDO);
            
            if (entryMaterialPK > 0L)
            {
                qFilterList.add(new QFilter("mainmaterentry.material", "=", entryMaterialPK));
            }
            else
            {
                qFilterList.add(new QFilter("masterid", "is null", null));
            }
        }
        else if ((PROP_ENTRYWAREHOUSE + "_ctrl").equalsIgnoreCase(srcDEPName)
        		|| (PROP_ENTRYOUTWAREHOUSE + "_ctrl").equalsIgnoreCase(srcDEPName))
        {
        	// The issuing warehouse follows the supply organization, and the outbound warehouse
        	// follows the outbound organization.
        	String supplyorgCtrl = (PROP_ENTRYSUPPLYORG+"_ctrl");//供货组织标识
        	
        	if (StringUtils.equalsIgnoreCase(srcDEPName, (PROP_ENTRYOUTWAREHOUSE+"_ctrl"))) {
				supplyorgCtrl = (PROP_ENTRYOUTORG+"_ctrl");//调出组织标识
			}
        	
			DynamicObject orgUnit = MMCUtils.getDataModelDynamicObjectData(getModel(),supplyorgCtrl);
			
			Long orgID = MMCUtils.getDynamicObjectPK(orgUnit);
			
			// A missing organization gives 0, so the setup query below matches no organization.
			orgID = (orgID > 0 ? orgID : 0);
			
			QFilter orgFilter = new QFilter("org"+".id","=",orgID);
			QFilter initstatusFilter = new QFilter("initstatus","=","B");
			QFilter startstatusFilter = new QFilter("startstatus","=","B");
			QFilter enableFilter = new QFilter("enable","=","1");
			
			// Warehouses are taken from the warehouse setup records of that organization with
			// initstatus "B", startstatus "B" and enable "1".
			DynamicObjectCollection col = QueryServiceHelper.query("im_warehousesetup","warehouse.id",new QFilter[]{orgFilter,initstatusFilter,startstatusFilter,enableFilter});
			
			List<Object> warehouseIds = new ArrayList<>(col.size());
			for(int i=0;i<col.size();i++){
				warehouseIds.add(col.get(i).get("warehouse.id"));
			}
			// An empty id list still produces an "in" filter, so the picker then shows no
			// warehouses.
			qFilterList.add(new QFilter("id","in",warehouseIds));
        }
        else if(PRO_WORKCENTER.equalsIgnoreCase(srcDEPName)){
        	//工作中心不追加过滤
        }
        else if ("workstation".equalsIgnoreCase(srcDEPName)) {
        	DynamicObject workcenterObj =  (dm.getValue(PRO_WORKCENTER, rowIndex) == null ? null : (DynamicObject)dm.getValue(PRO_WORKCENTER, rowIndex));
        	Long workcenterId = 0L;
        	if(workcenterObj!=null){
        		workcenterId = workcenterObj.getLong("id");
        	}
        	QFilter filter = new QFilter(PRO_WORKCENTER,"=",workcenterId);
        	qFilterList.add(filter);
		}else if ("chararuleno".equalsIgnoreCase(srcDEPName)) {
			int seq = (Integer) this.getModel().getValue("entryseq_rulctl");
			DynamicObject entryRow = this.getModel().getEntryRowEntity(PROP_ENTRY, seq-1);
			DynamicObjectCollection ruleCollection = entryRow.getDynamicObjectCollection("subentryentity");
			List<Long> ids = new ArrayList<>();
			for (DynamicObject ruleDynamicObject : ruleCollection) {
				ids.add(ruleDynamicObject.getLong("chararuleno.id"));
			}
			QFilter qFilter = new QFilter("id","not in",ids);
			qFilterList.add(qFilter);
		}
        
        // The parameter is only written back when at least one filter was collected; otherwise the
        // picker opens with its own filters.
        if (!MMCUtils.isEmptyList(qFilterList))
        {
            lfp.getQFilters().addAll(qFilterList);
            if (lsp != null) {
				lsp.setListFilterParameter(lfp);
			}
            event.setFormShowParameter(lsp);
        }
    }
    
    
	/*
	 * 获取物料过滤条件
	 */
	public QFilter getMaterialFilter() {
		// Header material picker filter, chosen by the BOM type's purpose. Purpose "C" allows
		// configproperties "2"; purpose "A" allows "" or "1". Both also require the main-product
		// flag. Any other purpose, or no type, returns null, and the caller then adds nothing.
		IFormView view = getView();		
		IDataModel dm = view.getModel();
		QFilter filter = null;
		DynamicObject typeObj = (DynamicObject)dm.getValue(PROP_TYPE);
		if(typeObj==null)return filter;
		String purpose = typeObj.getString("purpose");
		if("C".equals(purpose)){
			filter = new QFilter("masterid.configproperties", "=", "2");
			filter.and(new QFilter("ismainproduct", "=", true));
		}else if("A".equals(purpose)){
			List<String> list = new ArrayList<>(10);
			list.add("");
			list.add("1");
			filter = new QFilter("masterid.configproperties", "in", list);
			filter.and(new QFilter("ismainproduct", "=", true));
		}
		
		return filter;
	}
	
	
	/*
	 * 获取联副产品物料过滤条件
	 */
	public QFilter getCopMaterialFilter() {
		// Same purpose split as getMaterialFilter, but it requires the joint-product flag instead
		// of the main-product flag.
		IFormView view = getView();		
		IDataModel dm = view.getModel();
		QFilter filter = null;
		DynamicObject typeObj = (DynamicObject)dm.getValue(PROP_TYPE);
		if(typeObj==null)return filter;
		String purpose = typeObj.getString("purpose");
		if("C".equals(purpose)){
			filter = new QFilter("masterid.configproperties", "=", "2");
			filter.and(new QFilter("isjointproduct", "=", Boolean.TRUE));
		}else if("A".equals(purpose)){
			List<String> list = new ArrayList<>(10);
			list.add("");
			list.add("1");
			filter = new QFilter("masterid.configproperties", "in", list);
			filter.and(new QFilter("isjointproduct", "=", Boolean.TRUE));
		}
		
		return filter;
	}
	

	/*
	 * 获取物料编码过滤条件
	 */
	public QFilter getMaterialIdFilter() {
		// Only purpose "B" yields a filter. configproperties "2" is always allowed, and "3" is
		// added unless the type's configtype is "B". For example, configtype "A" allows "2" and
		// "3", and configtype "B" allows only "2".
		IFormView view = getView();		
		IDataModel dm = view.getModel();
		QFilter filter = null;
		DynamicObject typeObj = (DynamicObject)dm.getValue(PROP_TYPE);
		if(typeObj==null)return filter;
		String purpose = typeObj.getString("purpose");
		String configType = typeObj.getString("configtype");
		if("B".equals(purpose)){
			List<String> list = new ArrayList<>(10);
			list.add("2");
			if(!"B".equals(configType)){
				list.add("3");
			}
			filter = new QFilter("configproperties", "in", list);
		}
		return filter;
	}
	
	
	/*
	 * 获取表体物料过滤条件
	 */
	public QFilter getEntryMaterialFilter() {
		// Component material filter by purpose. Purpose "A" allows configproperties "" or "1", and
		// purpose "C" also allows "2". No type, or any other purpose, returns null.
		IFormView view = getView();		
		IDataModel dm = view.getModel();
		QFilter filter = null;
	
		DynamicObject typeObj = (DynamicObject)dm.getValue(PROP_TYPE);
		if(typeObj==null)return filter;
		String purpose = typeObj.getString("purpose");
		if("A".equals(purpose)){
			List<String> list = new ArrayList<>(10);
			list.add("");
			list.add("1");
			filter = new QFilter("masterid.configproperties", "in", list);
		}else if("C".equals(purpose)){
			List<String> list = new ArrayList<>(10);
			list.add("");
			list.add("1");
			list.add("2");
			filter = new QFilter("masterid.configproperties", "in", list);
		}
		return filter;
	}
	
	
	/**
     * 描述列表项单击事件
     *
     * @param evt
     */
	@Override
    public void itemClick(ItemClickEvent evt)
    {
        // Only delegates to the base class; no toolbar item gets its own handling in this plugin.
        super.itemClick(evt);
        
        evt.getItemKey();
        
    }
    
    /**
     * 描述控件单击事件
     *
     * @param event
     */
	@Override
    public void click(EventObject event)
    {
        // Opens the route-operation selector for the two operation-number fields registered in
        // registerListener.
        super.click(event);
        
        if (event == null)
        {
            return;
        }
        
        IFormView fv = getView();
        
        if (fv == null)
        {
            return;
        }
        
        IDataModel dm = fv.getModel();
        
        if (dm == null)
        {
            return;
        }
        
        Object srcObj = event.getSource();
        
        Control srcC = (srcObj instanceof Control ? (Control)srcObj : null);
        
        // entryseq_ctrl holds the 1-based sequence of the row shown on the control page, or 0 when
        // none is shown.
        int entryRowIndex = MMCUtils.getDataModelIntegerData(dm, PROP_ENTRYSEQ + "_ctrl");
        
        // Stripping "_ctrl" lets the control-page field and its base name be matched with the same
        // constant.
        String srcKey = (srcC == null ? null : srcC.getKey().replace("_ctrl", ""));
        
        if (MMCUtils.isEmptyString(srcKey))
        {
            return;
        }
        
        // Here the 1-based sequence, not a 0-based index, goes into the dialog's "row" parameter.
        // The closedCallBack branch for this key writes to control-page fields and does not read
        // that row back.
        if (PROP_ENTRYOPERATIONNUMBER.equalsIgnoreCase(srcKey) && entryRowIndex > 0)
        {
            Map<String, Object> customParamsMap = this.getParams(fv, dm, entryRowIndex);
            
            // A null map means getParams already told the user the header product is missing, so
            // no dialog opens.
            if (customParamsMap == null)
            {
                return;
            }
            
            // The close callback's action id is the source key, so closedCallBack can tell the two
            // callers apart.
            FormShowParameter operNumFSP = MMCUtils.createFormShowParameter("pdm_dataselect_operationw",
                ShowType.Modal, customParamsMap, new CloseCallBack(this, srcKey));
            
            if (operNumFSP == null)
            {
                return;
            }
            
            fv.showForm(operNumFSP);
        }
        
        if ("copentryoperationnum".equalsIgnoreCase(srcKey))
        {
            // The co-product row comes from the grid focus and is 0-based, unlike the control-page
            // sequence above. closedCallBack uses the echoed row directly as an index.
            EntryGrid entryGrid = getControl("copentry");
            
            AbstractGrid.GridState entryGS = (entryGrid == null ? null : entryGrid.getEntryState());
            
            int rowIndex = (entryGS == null ? -1 : entryGS.getFocusRow());
            if (rowIndex < 0)
            {
                return;
            }
            Map<String, Object> customParamsMap = this.getParams(fv, dm, rowIndex);
            
            if (customParamsMap == null)
            {
                return;
            }
            
            FormShowParameter operNumFSP = MMCUtils.createFormShowParameter("pdm_dataselect_operationw",
                ShowType.Modal, customParamsMap, new CloseCallBack(this, srcKey));
            
            if (operNumFSP == null)
            {
                return;
            }
            
            fv.showForm(operNumFSP);
        }
    }
    
    /** 组装查询工序信息的参数MAP */
    public Map<String, Object> getParams(IFormView fv, IDataModel dm, int entryRowIndex)
    {
        // Builds the selector's parameters from the route operations of the header product and
        // creation organization. It returns null, after focusing the product field, when the
        // header product is missing.
        DynamicObject mftInfoDO = MMCUtils.getDataModelDynamicObjectData(dm, PROP_MATERIAL);
        
        DynamicObject materialDO = MMCUtils.getDynamicObjectDynamicObjectData(mftInfoDO, "masterid");

        Object materialPKObj = (materialDO == null ? null : materialDO.getPkValue());
        
        // The id counts only when it is a Long; any other type is treated as 0 and stops the
        // lookup.
        Long materialPK = (materialPKObj instanceof Long ? (Long)materialPKObj : 0L);
        
        if (materialPK <= 0L)
        {
            fv.showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u8bbe\u7f6eBOM\u7684[\u4ea7\u54c1\u7f16\u7801]", "MFTBOMEdit_2", "mmc-fmm-formplugin", new Object[0]));
            
            BasedataEdit materialBE = fv.getControl(PROP_MATERIAL);
            
            if (materialBE != null)
            {
                materialBE.setFocus(true);
            }
            
            return null;
        }
        
        DynamicObject versionDO = MMCUtils.getDataModelDynamicObjectData(dm,PROP_VERSION);
        
        Object versionPKObj = (versionDO == null ? null : versionDO.getPkValue());
        
        Long versionPK = (versionPKObj instanceof Long ? (Long)versionPKObj : 0L);
        
        Map<String, Object> customParamsMap = new HashMap<String, Object>(100);
        
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(100);
        
        DynamicObject createorgDO = MMCUtils.getDataModelDynamicObjectData(dm, "createorg");
        
        Object createorgPKObj = (createorgDO == null ? null : createorgDO.getPkValue());
        
        Long createorgPK = (createorgPKObj instanceof Long ? (Long)createorgPKObj : 0L);
        
        // The query joins routes with their operations, keeping routes with status "C" and enable
        // "1" for the header material and creation organization. Both ids are appended to the SQL
        // as numbers.
        StringBuilder sb = new StringBuilder();
        sb.append("Select");
        sb.append(" \r\n");
        sb.append(" R.fid routeId");
        sb.append(" \r\n");
        sb.append(",RO.FPARENTID FParentID");
        sb.append(" \r\n");
        sb.append(",RO.FOperationID FOperationID");
        sb.append(" \r\n");
        sb.append(",RO.FOperationNO FOperationNO");
        sb.append(" \r\n");
        sb.append(",RO.foperationdesc Foperationdesc");
        sb.append(" \r\n");
        sb.append(",RO.FWorkCenterID FWorkCenterID");
        sb.append(" \r\n");
        sb.append("From T_PDM_ROUTE R");
        sb.append(" \r\n");
        sb.append("Inner Join T_PDM_ROUTEOPERATION RO On RO.FID=R.FID");
        sb.append(" \r\n");
        sb.append("Where");
        sb.append(" \r\n");
        sb.append("1=1");
        sb.append(" \r\n");
        sb.append("And R.FStatus='C'");
        sb.append(" \r\n");
        sb.append("And R.FEnable='1'");
        sb.append(" \r\n");
        sb.append("And R.FMaterialID=").append(materialPK);
        sb.append(" \r\n");
        sb.append("And R.FCREATEORGID =");
        sb.append(createorgPK);
       
        DataSet ds = DB.queryDataSet(this.getClass().getName(), MMCUtils.scmDBRoute, sb.toString(), new Object[0]);
        
        try
        {
            // 提取数据集合....
            Iterator dsIterator = ds.iterator();
            
            if (dsIterator == null)
            {
                return null;
            }
            
            Row row = null;
            
            // Each route operation becomes one map with keys processseq, operation, operationno,
            // workcenter, operationdesc and route, which the selector dialog reads.
            while (dsIterator.hasNext())
            {
                Object rowObject = dsIterator.next();
                row = (rowObject instanceof Row ? (Row)rowObject : null);
                
                if (row == null)
                {
                    continue;
                }
                
                String processseq = row.getString("FParentID");
                
                Long operationID = row.getLong("FOperationID");
                
                String operationNO = row.getString("FOperationNO");
                
                Long workCenterID = row.getLong("FWorkCenterID");
                
                String operationdesc = row.getString("Foperationdesc");
                
                String routeId = row.getString("routeId");
                
                Map<String, Object> dataMap = new HashMap<String, Object>(100);
                
                dataMap.put(PRO_FPARENTID, processseq);
                dataMap.put(PRO_OPERATION, operationID);
                dataMap.put(PRO_OPERATIONNO, operationNO);
                dataMap.put(PRO_WORKCENTER, workCenterID);
                dataMap.put("operationdesc", operationdesc);
                dataMap.put("route", routeId);
                
                dataList.add(dataMap);
            }
            
            ds.close();
        }
        finally
        {
            // The finally block closes the data set even if reading a row throws.
            if (ds != null)
            {
                ds.close();
            }
        }
        
        // "row" and "list" are the two custom parameters the selector receives; an empty list is
        // still sent when the product has no matching route.
        customParamsMap.put("row", entryRowIndex);
        
        customParamsMap.put("list", dataList);
        
        return customParamsMap;
    }
    
    /**
     * 描述关联界面关闭回调事件
     *
     * @param event
     */
	@Override
    public void closedCallBack(ClosedCallBackEvent event)
    {
        // Routes results from the operation selector to the right place. The action id was set in
        // click, and a non-map or empty return is ignored.
        super.closedCallBack(event);
        
        if (event == null)
        {
            return;
        }
        
        IFormView fv = getView();
        
        if (fv == null)
        {
            return;
        }
        
        IDataModel dm = fv.getModel();
        
        if (dm == null)
        {
            return;
        }
        
        String actID = event.getActionId();
        
        Object retDataObj = event.getReturnData();
        
        if (MMCUtils.isEmptyString(actID) || retDataObj == null)
        {
            return;
        }
        
        Map retLMap = (retDataObj instanceof Map ? (Map)retDataObj : null);
        
        if (MMCUtils.isEmptyMap(retLMap))
        {
            return;
        }
        
        // Writes the chosen process sequence and operation number to the control-page fields. As
        // "_ctrl" fields, they are then written back to the focused component row by the
        // property-change handler.
        if (PROP_ENTRYOPERATIONNUMBER.equalsIgnoreCase(actID))
        {
            String entryprocessseq = MMCUtils.getMapStringData(retLMap, "processseq");
            
            String entryOperNum = MMCUtils.getMapStringData(retLMap, "number");
            
            dm.setValue(PRO_ENTRYPROCESSSEQCTRL, entryprocessseq);
            
            dm.setValue(actID + "_ctrl", entryOperNum);
        }
        
        if ("copentryoperationnum".equalsIgnoreCase(actID))
        {
            String entryprocessseq = MMCUtils.getMapStringData(retLMap, "processseq");
            // The selector is expected to echo the row index it received, as a string; that index
            // addresses the co-product row directly.
            int rowIndex = Integer.parseInt(MMCUtils.getMapStringData(retLMap, "row"));
            
            String operNum = MMCUtils.getMapStringData(retLMap, "number");
            
            dm.setValue("copentryprocessseq", entryprocessseq, rowIndex);
            
            dm.setValue("copentryoperationnum", operNum, rowIndex);
        }
    }
    
    /**
     * 描述属性值改变事件
     *
     * @param event
     */
	@Override
    public void propertyChanged(PropertyChangedArgs event)
    {
        // Entry point for every field change. It filters out no-op changes, marks the bill dirty
        // and delegates to propertyChanged(String, Object), then runs a few checks at form level.
        if (event == null)
        {
            return;
        }
        super.propertyChanged(event);
        
        IDataEntityProperty dataEntityProperty = event.getProperty();
        
        String propertyName = (dataEntityProperty == null ? null : dataEntityProperty.getName());
        
        if (MMCUtils.isEmptyString(propertyName))
        {
            return;
        }
        
        ChangeData[] changeDatas = event.getChangeSet();
        
        // A change counts only when one side is null or the two values differ as strings ignoring
        // case. For example, an old value "A" and a new value "a" are treated as unchanged and
        // skipped.
        for (ChangeData changeData : changeDatas)
        {
            
        	   Object oldObject = changeData.getOldValue();
        	
		        Object newObject = changeData.getNewValue();
        	
		        //新旧值不相等时，再处理控件响应事件
		        if( oldObject == null
		        		|| newObject==null
		        		|| !oldObject.toString().equalsIgnoreCase( newObject.toString())){
		           
		            // Mirror fields on the child pages, name and useorg do not mark the bill
		            // dirty. Matching uses contains, so any property name with "_ctrl", "_qty" or
		            // "_set" inside is excluded. beforeClosed reads this flag.
		            if(propertyName!=null&&!propertyName.contains("_ctrl")
		            		&&!propertyName.contains("_qty")
		            		&&!propertyName.contains("_set") && !propertyName.equalsIgnoreCase("name")
		            		&& !propertyName.equalsIgnoreCase("useorg")){
		            	//保存时校验单据是否有变化
		 	            getPageCache().put("isDataChange", "true");
		            }
		            
		            // The whole ChangeData is passed as the value, so the overload can read the
		            // row index, old value and data entity.
		            propertyChanged(propertyName, changeData);
		        }
        }
		    
        // Changing a row's component type clears that row's material and material id, even for
        // changes the loop above skipped as unchanged.
        if ("entrytype".equals(event.getProperty().getName())) {
			for (ChangeData changeData : changeDatas) {
				getModel().setValue("entrymaterial", null, changeData.getRowIndex());//清空物料
				getModel().setValue("entrymaterialid", null, changeData.getRowIndex());//清空物料编码
			}
		}
        
        // optioncontrol becomes mandatory exactly when the new type's configtype is "A".
        if ("type".equals(event.getProperty().getName())) {
        	DynamicObject dataEntity = getModel().getDataEntity(true);
        	DynamicObject type = dataEntity.getDynamicObject("type");
        	if (type != null) {
        		ComboEdit optionControlEdit = this.getView().getControl("optioncontrol");
            	optionControlEdit.setMustInput("A".equals(type.getString("configtype")));
			}
        	
		}
        
        ChangeData[] changeSet = event.getChangeSet();
        // Same decision as doFilterEntity, but without the status check, so it applies the moment
        // the user changes the condition. Only the first change in the set is read.
        if ("querycondition".equals(propertyName)) {
        	String newValue = (String) changeSet[0].getNewValue();
        	if ("".equals(newValue) || "A".equals(newValue)) {
        		getView().setVisible(false, "querydate");
        		this.filterEntity(new Date(), true);//显示全部分录
			} else {
				getView().setVisible(true, "querydate");
				Date querydate = (Date) getModel().getValue("querydate");
				if (querydate != null) {
					this.filterEntity(querydate, false);//按查询日期过滤
				} else {
					this.filterEntity(querydate, true);//显示全部分录
				}
			}
		}
        // A cleared query date is refused: the old value is put back with a tip, and a new date
        // filters rows at once.
        if ("querydate".equals(propertyName)) {
			ChangeData dateChange = changeSet[0];
			Date newDate = (Date) dateChange.getNewValue();
			if (newDate == null) {
				this.getView().showTipNotification(ResManager.loadKDString("\u67e5\u8be2\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a\u3002", "MFTBOMEdit_12", "mmc-fmm-formplugin", new Object[0]));
				this.getModel().setValue("querydate", dateChange.getOldValue());
			} else {
				this.filterEntity(newDate, false);
			}
		}
        // Clearing the component material also clears the unit, so no unit is left without a
        // material.
        if (PROP_ENTRYMATERIAL.equals(propertyName)) {
			Object value = this.getModel().getValue("entrymaterial");
			if (value == null) {
				this.getModel().setValue("entryunit", null);
			}
		} 
    }
    
	
	/**
	 * Rebuilds the visible component rows from the stored bill. With isAll true every row is
	 * shown; otherwise only rows valid on newDate are kept.
	 */
	private void filterEntity(Date newDate, Boolean isAll) {
		
		if (isEcoBom()) {//如果是变更单，不进行分录过滤
			return;
		}
		
		Long pkValue = (Long) getModel().getDataEntity().getPkValue();
		// An unsaved bill has pk 0 and nothing stored to reload, so its rows stay as they are.
		if (pkValue == 0) {
			return;
		}
		
		DynamicObjectCollection entryCol = this.getModel().getEntryEntity("entry");
		// The live entry collection is emptied first, so any unsaved edits to component rows are
		// replaced by the stored rows.
		entryCol.clear();
		DynamicObject bom = BusinessDataServiceHelper.loadSingle(pkValue, "pdm_mftbom");
		
		DynamicObjectCollection dynamicObjectCollection = bom.getDynamicObjectCollection("entry");
		
		for (DynamicObject entryObj : dynamicObjectCollection) {
			
			if (isAll) {
				
				entryCol.add(entryObj);
				
			} else {
				Date entryvaliddate = entryObj.getDate("entryvaliddate");
				Date entryinvaliddate = entryObj.getDate("entryinvaliddate");
				// A row missing either date shows a tip and is left out; the tip repeats once for
				// each such row.
				if (entryvaliddate == null || entryinvaliddate == null || newDate == null) {
					this.getView().showTipNotification(ResManager.loadKDString("\u7ec4\u4ef6\u751f\u5931\u6548\u65f6\u95f4\u6709\u8bef\u3002", "MFTBOMEdit_13", "mmc-fmm-formplugin", new Object[0]));
					continue;
				}
				// Both ends count as valid. For a row valid from day 10 to day 20, query days 10,
				// 15 and 20 keep it, while days 9 and 21 drop it.
				if (!newDate.before(entryvaliddate) && !newDate.after(entryinvaliddate)) {
					entryCol.add(entryObj);
				}
			}
			
		} 
		
		// The entry cache must be updated before the grid is refreshed, or the view would still
		// show the old rows.
		this.getModel().updateEntryCache(entryCol);
		this.getView().updateView("entry");
		
		//查看底层节点是否有关联的有效BOM
		MFTBomEditbusiness.setHasEntryBom(getModel());
	}

	
	/** 获得当前单据的动态对象实例 */
    public DynamicObject getDynamicObject()
    {
       return  this.getModel().getDataEntity(true);
    }
    
    /**
     * 描述创建数据包后事件
     *
     */
	@Override
	public void afterCreateNewData(EventObject e) {
		// Fills a new bill. An inherited BOM type is kept only if it is still usable, and
		// tree-driven creation copies type, material, version and auxiliary property from the
		// parent entry or from a serialized entry row.
		super.afterCreateNewData(e);
		// The default type is reloaded for its current status and enable flags. It is cleared
		// unless status is "C" and enable is "1".
		DynamicObject type = MMCUtils.getDataModelDynamicObjectData(getModel(), PROP_TYPE);
		if (type != null) {
			QFilter qFilter = new QFilter("id", "=", type.getPkValue());
			type = BusinessDataServiceHelper.loadSingle("mpdm_bomtype", "status,enable",
					new QFilter[] { qFilter });
			String status = MMCUtils.getDynamicObjectStringData(type, PROP_STATUS);
			String enable = MMCUtils.getDynamicObjectStringData(type, PROP_ENABLE);
			if (!"C".equalsIgnoreCase(status) || !"1".equalsIgnoreCase(enable)) {
				this.getModel().setValue(PROP_TYPE, null);
			}
		}
		
		// "dynamicObjectNull" marks creation from a tree node, which also sets the creation
		// organization and control strategy below.
		String dynamicObjectFlag = (String) this.getView().getFormShowParameter().getCustomParam("dynamicObject");//判断是否基础资料添加还是复制
		if ("dynamicObjectNull".equals(dynamicObjectFlag)) {	
			List<CommonObject> list = new ArrayList<CommonObject>(12);
			// The control-strategy rows for the pdm_mftbom view. If the view lookup finds nothing,
			// the empty list below triggers the default strategy.
			if (this.getBaseDataViewID("pdm_mftbom") != null) {
				list = this.getControlStrategeByViewId(this.getBaseDataViewID("pdm_mftbom").getId());
			}
			
			String nowStratege = "";//获取当前使用组获取控制策略
			// With no per-organization strategies, the default strategy is used only when exactly
			// one default record exists; otherwise it stays "".
			if (list!=null && list.isEmpty()) {
				DynamicObjectCollection col = QueryServiceHelper.query("bd_bddefctrlstrtgy", "defaultctrlstrategy", new QFilter[]{new QFilter("basedataid","=","pdm_mftbom")});
				if (col!=null && col.size() == 1) {
					DynamicObject dObject = col.get(0);
					nowStratege = dObject.getString("defaultctrlstrategy");
				}
			}else if (list!=null) {
				// Takes the strategy of the row whose creation organization id equals the
				// newCreateOrg parameter; if several match, the last one wins.
				Iterator iterator = list.iterator();
				while(iterator.hasNext()){
					CommonObject commonObject = (CommonObject)iterator.next();
					
					if(commonObject.getId().equals(this.getView().getFormShowParameter().getCustomParam("newCreateOrg"))){
						nowStratege = commonObject.getName();
					}
				}
				nowStratege = nowStratege.isEmpty()?"":nowStratege;
			}	
			
			// The node id may carry a suffix after "_"; only the part before the first "_" is the
			// BOM id. For example, "123_4" gives BOM 123.
			String nowNodeParentId = (String) this.getView().getFormShowParameter().getCustomParam("nowNodeParentId");
			Long bomId;
			if (nowNodeParentId.contains("_")) {
				String[] idParts = nowNodeParentId.split("_");
				bomId = Long.parseLong(idParts[0]);
			} else {
				bomId = Long.parseLong(nowNodeParentId);
			}
			// The seq parameter selects the parent BOM entry row; with no matching row, nothing is
			// copied.
			int seq = Integer.parseInt((String) this.getView().getFormShowParameter().getCustomParam("seq"));
			
			QFilter qFilter = new QFilter("id", "=", bomId).and("entry.seq","=",seq);
			DynamicObject parentBomEntry = QueryServiceHelper.queryOne("pdm_mftbom", "type,entry.entryversion,entry.entryauxproperty,entry.entrymaterial,entry.entrymaterialid", qFilter.toArray());
			
			if(parentBomEntry!=null){
				//非基础资料添加
				this.getModel().setValue("createorg", this.getView().getFormShowParameter().getCustomParam("newCreateOrg"));
				this.getModel().setValue(PROP_TYPE, parentBomEntry.get("type"));
				this.getModel().setValue("ctrlstrategy", nowStratege.isEmpty()?"":nowStratege);
				this.getModel().setValue(PROP_MATERIAL, parentBomEntry.get("entry.entrymaterial"));
				this.getModel().setValue("materialid", parentBomEntry.get("entry.entrymaterialid"));
				this.getModel().setValue(PROP_VERSION, parentBomEntry.get("entry.entryversion"));
				this.getModel().setValue(PROP_AUXPROPERTY, parentBomEntry.get("entry.entryauxproperty"));
			}
			
			
		}
		
		// A serialized entry row from the tree list is turned back into a row of this form's entry
		// type. The header takes its material, material id, version and auxiliary property.
		String entryObj = (String) this.getView().getFormShowParameter().getCustomParam("entryObj");//树形列表选中的分录
		if (entryObj != null) {
			DynamicObject entryRow = (DynamicObject) DynamicObjectSerializeUtil.deserialize(entryObj,
					getModel().getEntryEntity(PROP_ENTRY).getDynamicObjectType())[0];
			this.getModel().setValue(PROP_MATERIAL, entryRow.get(PROP_ENTRYMATERIAL));
			this.getModel().setValue("materialid", entryRow.get(PROP_ENTRYMATERIALID));
			this.getModel().setValue(PROP_VERSION, entryRow.get(PROP_ENTRYVERSION));
			this.getModel().setValue(PROP_AUXPROPERTY, entryRow.get(PROP_ENTRYAUXPROPERTY));
		}
		
		// Option-control visibility and default are decided last, after every path above has set
		// the final material id.
		Object materialId = getModel().getValue("materialid");
		this.setShowOptionCtl(materialId);
		this.setOptionCtlDefualtVal(materialId);
	}
	
	/**
	 * 版本规则赋值
	 */
	private void  setVerRule() {
		
		// Copies the BOM type's version rule into the bill. The business-changed flag of that
		// property is then cleared, so this default alone does not count as a user edit.
		DynamicObject typeObj = (getModel().getValue(PROP_TYPE) == null ? null : (DynamicObject)getModel().getValue(PROP_TYPE));
		
		if(typeObj == null)return;
		
		DynamicObject verRule = typeObj.getDynamicObject("versionrule");
		
		getModel().setValue("bomversionrule", verRule);
		getModel().getDataEntity().getDataEntityState().setBizChanged(getModel().getDataEntityType().getProperty("bomversionrule_id").getOrdinal(), false);
		
	}
	
	/**
	 * 查询基础资料的视图信息
	 * 
	 * @param dataNumber
	 *            基础资料标识
	 * @return 视图ID与控制视图
	 */
	private CommonObject getBaseDataViewID(String dataNumber) {
		// Returns the first view row for the base data key, with id from fid and name from the
		// control view. It returns null when no row exists.
		final String sql = "select a.fid,a.FCTRLVIEW from t_bd_basedataview a  where a.FBASEDATAID=? ";

		String[] filters = new String[1];
		filters[0] = dataNumber;
		@SuppressWarnings("unchecked")
		CommonObject commonObject = DB.query(DBRoute.basedata, sql, filters, new ResultSetHandler<CommonObject>(){
			public CommonObject handle(ResultSet rs) throws SQLException {
				CommonObject cObject = null;
				if(rs.next()){
					cObject = new CommonObject();
					cObject.setId(rs.getString("fid"));
					cObject.setName(rs.getString("FCTRLVIEW"));
				}
				return cObject;
			}});
	
			return commonObject;
		
}
	
	/**
   	* 描述属性改变后触发的操作
   	*
   	* @param propertyName
   	*            属性名
   	* @param propertyValue
   	*            属性变化的值
   	*/
	protected void propertyChanged(String propertyName, Object propertyValue){
	       // Per-field handler. It decodes the change into typed values, runs the branch for the
	       // property, and then writes any "_ctrl" control-page value back to the focused
	       // component row.
	       if (MMCUtils.isEmptyString(propertyName))
	       {
	           return;
	       }
	       IFormView fv = getView();
	       if (fv == null)
	       {
	           return;
	       }
	       IDataModel dm = fv.getModel();
	       if (dm == null)
	       {
	           return;
	       }
	       IPageCache pc = this.getPageCache();
	       if (pc == null)
	       {
	           return;
	       }   
	       // The control page shows a 1-based sequence: 3 gives index 2, and 0 or a negative value
	       // gives -1, which disables the write-back at the end.
	       int entrySeq = MMCUtils.getDataModelIntegerData(dm, PROP_ENTRYSEQ + "_ctrl");
	       int entryRowIndex = (entrySeq < 1 ? -1 : entrySeq - 1);
	       
	       StringBuilder sb = new StringBuilder();
	      
	       ChangeData propertyValueCD = (propertyValue instanceof ChangeData ? (ChangeData)propertyValue : null);
	       // Row index of the changed cell, or -1 when the value is not a ChangeData.
	       int rowIndex = (propertyValueCD != null ? propertyValueCD.getRowIndex() : -1);
	       
	       DynamicObject propertyValueCDDE = (propertyValueCD == null ? null : propertyValueCD.getDataEntity());
	       
	       Object propertyOldValueObj = (propertyValueCD == null ? null : propertyValueCD.getOldValue());
	       
	       DynamicObject propertyOldValueDO = (propertyOldValueObj instanceof DynamicObject ? (DynamicObject)propertyOldValueObj : null);
	       
	       Object propertyOldValuePKObj = (propertyOldValueDO == null ? null : propertyOldValueDO.getPkValue());
	       
	       // Ids of base-data values are read as strings and parsed; -1 stands for no old
	       // base-data value.
	       Long propertyOldValuePK = (propertyOldValuePKObj == null ? -1L : Long.parseLong(propertyOldValuePKObj.toString()));
	       
	       Object propertyValueObj = (propertyValueCD == null ? propertyValue : propertyValueCD.getNewValue());
	       
	       // The new value is exposed in several typed forms with neutral defaults. For example, a
	       // new value Boolean.TRUE gives propertyValueBoolean true and propertyValuePK -1, since
	       // it is not a DynamicObject.
	       Boolean propertyValueBoolean = (propertyValueObj instanceof Boolean ? (Boolean)propertyValueObj
	           : Boolean.FALSE);
	       
	       Integer propertyValueInteger = (propertyValueObj instanceof Integer ? (Integer)propertyValueObj : 0);
	       
	       BigDecimal propertyValueBigDecimal = (propertyValueObj instanceof BigDecimal ? (BigDecimal)propertyValueObj
	           : BigDecimal.ZERO);
	       
	       DynamicObject propertyValueDO = (propertyValueObj instanceof DynamicObject
	           ? (DynamicObject)propertyValueObj : null);
	       
	       Object propertyValuePKObj = (propertyValueDO == null ? null : propertyValueDO.getPkValue());
	       
	       Long propertyValuePK = (propertyValuePKObj == null ? -1L : Long.parseLong(propertyValuePKObj
	           .toString()));
	       
	       String propertyValueStr = (propertyValueObj == null ? null : propertyValueObj.toString());
	       
	       Date propertyValueDate = (propertyValueObj instanceof Date ? (Date)propertyValueObj : null);
	       
	       LocaleDynamicObjectCollection propertyValueLDOC = (propertyValueObj instanceof LocaleDynamicObjectCollection ? (LocaleDynamicObjectCollection)propertyValueObj
	           : null);
	       
	       IDataEntityProperty propertyValueLocaleDEP = (propertyValueLDOC == null ? null : propertyValueLDOC
	           .getLocaleIdProperty());
	       
	       String propertyValueLocaleDEPName = (propertyValueLocaleDEP == null ? null : propertyValueLocaleDEP
	           .getName());
	       
	       int propertyValueLDOCSize = (propertyValueLDOC == null ? 0 : propertyValueLDOC.size());
	       
	       LocaleString localeName = new LocaleString();
	       
	       EntryGrid entryGrid = this.getControl(PROP_ENTRY);
	       
	       EntryGrid copEntryGrid = this.getControl(PROP_COPENTRY);
	       
	       SubEntryGrid qtyEntryEG = this.getControl(PROP_QTYENTRY);
	       
	       SubEntryGrid setupEntryEG = this.getControl(PROP_SETUPENTRY);
	       
	       // Header product changed: material id, yield rate and base unit are derived from the
	       // product's master record.
	       if (propertyName.equalsIgnoreCase(PROP_MATERIAL)){
		       DynamicObject mftInfoMasterDO = MMCUtils.getDynamicObjectDynamicObjectData(propertyValueDO, "masterid");
		       
		       Object materialDOPKObj = (mftInfoMasterDO == null ? null : mftInfoMasterDO.getPkValue());
		       
		       // No product or no master gives 0, which clears the material id below.
		       Long materialDOPK = (materialDOPKObj == null ? 0L : Long.parseLong(materialDOPKObj.toString()));
		       
		       DynamicObject bom = dm.getDataEntity();
		       
		       DynamicObject createorgDO = MMCUtils.getDynamicObjectDynamicObjectData(bom, "createorg");
		       Long orgpk=0L;
		       if(createorgDO!=null){
		    	   orgpk = Long.parseLong(createorgDO.getPkValue().toString());
		       }
		       
		       // beginInit suppresses change events, so setting materialid here does not run the
		       // materialid branch with its version reset and option-code changes.
		       dm.beginInit();
		       
		       if (materialDOPK > 0L)
		       {
		           dm.setValue("materialid", materialDOPK);
		       }
		       else
		       {
		           dm.setValue("materialid", null);
		       }
		       
		       dm.endInit();
		       
		       // Yield defaults to 1, and is read from the material plan of the master material
		       // and creation organization only when both ids are positive.
		       BigDecimal yield = BigDecimal.ONE;
		       if(materialDOPK>0&&orgpk>0){
		    	   String selectFields = "masterid,yield";
					QFilter[] filters = new QFilter[] { new QFilter("masterid", "=", materialDOPK),
							new QFilter("createorg", "=", orgpk) };
					DynamicObject materialplanDO = MaterialPlanQueryHelper
							.getSingleDataCacheByQFilter(filters);
					if (materialplanDO != null
							&& materialplanDO
									.getBigDecimal("yield") != null) {
						yield = materialplanDO.getBigDecimal("yield");
					}
		       }
		       dm.setValue(PROP_YIELDRATE, yield);
		       
		       DynamicObject baseunitDO = (mftInfoMasterDO == null ? null:MMCUtils.getDynamicObjectDynamicObjectData(mftInfoMasterDO, "baseunit"));
		       
		       Object baseunitDOObj = (baseunitDO == null ? null : baseunitDO.getPkValue());
		       
		       Long baseunitDOObjPK = (baseunitDOObj == null ? 0L : Long.parseLong(baseunitDOObj.toString()));
		       
		       // Base unit id 0 is written when the product has none.
		       dm.setValue("qtybaseunit", baseunitDOObjPK);
		       
		       MFTSuperBomEditBusiness.fieldMustInput(fv, dm);
		       
		       // The control page mirrors the focused row, so it is refreshed after the header
		       // change.
		       updateChildPage(FLEX_ENTRYCONTROL, false);
	       }else if(propertyName.equalsIgnoreCase("materialid")){
	    	     DynamicObject createOrgObj = (DynamicObject)dm.getValue("createorg");
			     DynamicObject matObj = (DynamicObject)dm.getValue("materialid");
			     MFTBomEditbusiness.setMaterialInfoByMaterial(dm, createOrgObj, matObj);
			     dm.setValue(PROP_VERSION, null);
			     
			     //处理是否隐藏选配码控件
			     this.setShowOptionCtl(matObj);
			     //默认设置选配码的值
			     this.setOptionCtlDefualtVal(matObj);
			     //根据是否选配层，批量设置表体分录【选配码】
			     this.setEntryOpt(matObj);
			     
			     getModel().deleteEntryData(PROP_COPENTRY);
				 this.getView().updateView(PROP_COPENTRY);
				 
	       }else if(propertyName.equalsIgnoreCase(PROP_TYPE)){
	    	   
	    	   DynamicObject typeObj = (DynamicObject)dm.getValue(PROP_TYPE);
	    	   if(typeObj==null)return;
	    	   
	    	   long oldTypeId = -1;
	    	   
	    	   // An old value is expected from the ChangeData; without one, oldTypeId stays -1.
	    	   Object oldTypeValue =propertyValueCD==null?"":propertyValueCD.getOldValue();
	    	   if(oldTypeValue!=null){
	    		   DynamicObject oldTypeObj = (DynamicObject) oldTypeValue;
	    		   oldTypeId = oldTypeObj.getLong("id");
	    	   }
	    	   // When the type is unchanged or was empty, the change-bill entity returns here, so
	    	   // no prompt and no re-applying happen for it.
	    	   if(typeObj.getLong("id")==oldTypeId||oldTypeId==-1){
	    		   if(getModel().getDataEntityType().getName().equals("pdm_ecobom")){
	    			   return;   
	    		   }
	    		   
	    	   }
	    	   // The JSON callback id carries "typeChange" and the old type id, which
	    	   // confirmCallBack reads to either reset the bill or restore the old type.
	    	   JSONObject json = new JSONObject();
	    	   json.put("callBackId", "typeChange");
	    	   json.put("olderVal", oldTypeId);
	    	   // The change-bill entity skips the prompt and re-applies the type directly.
	    	   if(!isEcoBomEntity()){
	    		   //变更单暂不弹出此提示
		    	   ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(json.toJSONString(), this);
		    	   this.getView().showConfirm(ResManager.loadKDString("BOM\u7c7b\u578b\u5207\u6362\uff0c\u5c06\u6e05\u7a7a\u5355\u636e\u4fe1\u606f, \u662f\u5426\u786e\u8ba4\u5207\u6362\u3002", "MFTBOMEdit_3", "mmc-fmm-formplugin", new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
	    	   }else{
	    		   this.setTypeChangeValue(typeObj.getLong("id")); 
	    	   }
	    	   
	    	   // These run right after the confirm is shown, without waiting for the user's
	    	   // answer.
	    	   MFTBomEditbusiness.matOrMatId(typeObj, fv);//表头物料是否启用版本&版本变更单是否启用版本，控制表头物料版本为必录
	    	   MFTBomEditbusiness.setEntryType(typeObj, fv, dm);//表体物料是否启用版本，控制表体物料版本为必录
	    	   
	    	   MFTBomEditbusiness.isEntryMatInfoEnable(typeObj, fv, dm, true);
	    	   BOMFeatureMatEntryLoadBusiness.getInstance().setFeatureEntryVisable(this.getView(), typeObj);
	    	   
	       }else if(propertyName.equalsIgnoreCase(PROP_ENTRYTYPE)){//组件类型
	    	   
	    	   DynamicObject typeObj = (DynamicObject)dm.getValue(PROP_TYPE);//获取当前单据的BOM类型
	    	   if(typeObj==null)return;
	    	   String purpose = typeObj.getString("purpose");//用途
	    	   DynamicObject entryObj = dm.getEntryRowEntity(PROP_ENTRY, rowIndex);//获取当前行数据对象
	    	
	    	   MFTBomEditbusiness.setEntryFieldInput(entryObj, purpose, fv, dm, true, rowIndex);//设置分录控制
	    	
	    	   dm.setValue("configproperties", "",rowIndex);//清空配置属性
	    	   
		   }
	       else if (propertyName.equalsIgnoreCase("featuretype")) {
	    	   MFTBomEditbusiness.setDefaultValueByFeatureType(dm, propertyValueCD, rowIndex);
	    	   
	       }else if(propertyName.equalsIgnoreCase(PROP_ENTRYMATERIALID)){
	    	   DynamicObject createOrgObj = (DynamicObject)dm.getValue("createorg");
	    	   MFTBomEditbusiness.setEntryMaterialInfoByMaterial(dm, createOrgObj, propertyValueCD, rowIndex,fv);
	    	   //设置表体分录选配码
	    	   this.setEntryRowOpt(propertyValueCD, rowIndex);
	    	   
	    	   dm.setValue(PROP_ENTRYVERSION, null,rowIndex);
	    	   
	       }else if(propertyName.equalsIgnoreCase(PROP_ENTRYMATERIAL)){
	    	   // Header-level events carry row -1, so there is no row to fill.
	    	   if(rowIndex < 0){
	    		   return;
	    	   }
	    	   // Without a material the jump-level flag is forced false and locked.
	    	   if (propertyValuePK <= 0L) {
	    		   dm.setValue(PROP_ENTRYISJUMPLEVEL, Boolean.FALSE,rowIndex);
	    		   fv.setEnable(Boolean.FALSE,rowIndex, new String[]{PROP_ENTRYISJUMPLEVEL});
	    	   } else {
	    		   fv.setEnable(Boolean.TRUE,rowIndex, new String[]{PROP_ENTRYISJUMPLEVEL});
	    	   }
	    	   
	    	   Boolean entryIsBulkMaterial = MMCUtils.getDynamicObjectBooleanData(propertyValueDO, "isbulkmaterial");//散料
	    	   dm.setValue("entryisbulkmaterial", entryIsBulkMaterial,rowIndex);

	    	   String entryIsBackFlush = MMCUtils.getDynamicObjectStringData(propertyValueDO, "isbackflush");//倒冲
	    	   dm.setValue(PROP_ENTRYISBACKFLUSH, entryIsBackFlush,rowIndex);

	    	   String entryIssueMode = MMCUtils.getDynamicObjectStringData(propertyValueDO, "issuemode");//领料方式
	    	   dm.setValue(PROP_ENTRYISSUEMODE, entryIssueMode,rowIndex);
	    	  
	    	   // A row with no owner type is treated as organization-owned.
	    	   String entryOwnerType = MMCUtils.getDataModelStringData(dm, PROP_ENTRYOWNERTYPE, rowIndex);//物料属主类型
	    	   if (entryOwnerType == null){
	    		   entryOwnerType = MFTBOMEntryOwnerTypeEnum.ORG.getValue();
	    	   }
	    	   DynamicObject newMaterialInfo = propertyValueDO; 
	    	   // The latest extension record is fetched from cache by id, so warehouse and
	    	   // location defaults come from current data, not the picked snapshot.
	    	   if (propertyValuePK > 0) {
	    	    	//修改当前界面的物料扩展信息为最新的
	    	    	newMaterialInfo = MaterialMftQueryHelper.getDataCacheByID(propertyValuePK);
	    	   }
	    	   
               // Supply organization, warehouse and location are defaulted only for
               // organization-owned rows with a material; otherwise all three are cleared.
               if(propertyValuePK > 0 
                   &&StringUtils.equalsIgnoreCase(entryOwnerType, MFTBOMEntryOwnerTypeEnum.ORG.getValue()))
               {
	    	   
		    	   //供货组织
		    	   DynamicObject entrySupplyOrg = MMCUtils.getDynamicObjectDynamicObjectData(propertyValueDO, "supplyorgunitid");
		    	   Object entrySupplyOrgPKObject = (entrySupplyOrg == null ? null : entrySupplyOrg.getPkValue());
		    	   Long entrySupplyOrgPK = (entrySupplyOrgPKObject instanceof Long ? (Long)entrySupplyOrgPKObject : 0L);
		    	   dm.setValue(PROP_ENTRYSUPPLYORG, (entrySupplyOrgPK > 0L ? entrySupplyOrgPK : null), rowIndex);

		    	   //发料仓库
		    	   DynamicObject entrywarehouse = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "warehouse");
		    	   Object entrywarehousePKObject = (entrywarehouse == null ? null : entrywarehouse.getPkValue());
		    	   Long entrywarehousePK = (entrywarehousePKObject instanceof Long ? (Long)entrywarehousePKObject : 0L);
		    	   dm.setValue(PROP_ENTRYWAREHOUSE, (entrywarehousePK > 0L ? entrywarehousePK : null), rowIndex);
		    	   
		    	   // The warehouse is reloaded by id to read isopenlocation; a location is
		    	   // defaulted only when the warehouse uses locations.
		    	   if (entrywarehousePK > 0){
		    		   entrywarehouse = WarehouseQueryHelper.getDataCacheByID(entrywarehousePK);
		    	   }
		    	   boolean isUseLocal = MMCUtils.getDynamicObjectBooleanData(entrywarehouse, "isopenlocation");
		    	   if(isUseLocal){
			    	   //发料货位
			    	   DynamicObject entryLocation = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "location");
			    	   Object entryLocaltionPKObject = (entryLocation == null ? null : entryLocation.getPkValue());
			    	   Long entryLocaltionPK = (entryLocaltionPKObject instanceof Long ? (Long)entryLocaltionPKObject : 0L);
			    	   dm.setValue(PROP_ENTRYLOCATION, (entryLocaltionPK > 0L ? entryLocaltionPK : null), rowIndex);
		    	   }else{
		    		   dm.setValue(PROP_ENTRYLOCATION, null, rowIndex);
		    	   }
	    	   }
	    	   else
	    	   {
	    		   dm.setValue(PROP_ENTRYSUPPLYORG, null, rowIndex);
	    		   dm.setValue(PROP_ENTRYWAREHOUSE, null, rowIndex);
	    		   dm.setValue(PROP_ENTRYLOCATION, null, rowIndex);
	    	   }

	    	   
	    	   Boolean entryIsStockAlloc = MMCUtils.getDynamicObjectBooleanData(propertyValueDO, "isstockallot");//超额备料
	    	   dm.setValue(PROP_ENTRYISSTOCKALLOC, entryIsStockAlloc,rowIndex);
	    	   
	    	   Boolean entryIsKey = MMCUtils.getDynamicObjectBooleanData(propertyValueDO, "iskeypart");//关键件
	    	   dm.setValue(PROP_ENTRYISKEY, entryIsKey,rowIndex);
	    	   
	    	   //调出组织
	    	   DynamicObject entryOutOrg = MMCUtils.getDynamicObjectDynamicObjectData(propertyValueDO, "outstorageunit");
	    	   Object entryOutOrgPKObject = (entryOutOrg == null ? null : entryOutOrg.getPkValue());
	    	   Long entryOutOrgPK = (entryOutOrgPKObject instanceof Long ? (Long)entryOutOrgPKObject : 0L);
	    	   dm.setValue(PROP_ENTRYOUTORG, (entryOutOrgPK > 0L ? entryOutOrgPK : null), rowIndex);

	    	   //调出仓库
	    	   DynamicObject entryOutWarehouse = MMCUtils.getDynamicObjectDynamicObjectData(propertyValueDO, "outwarehouse");
	    	   Object entryOutWarehousePKObject = (entryOutWarehouse == null ? null : entryOutWarehouse.getPkValue());
	    	   Long entryOutWarehousePK = (entryOutWarehousePKObject instanceof Long ? (Long)entryOutWarehousePKObject : 0L);
	    	   dm.setValue(PROP_ENTRYOUTWAREHOUSE, (entryOutWarehousePK > 0L ? entryOutWarehousePK : null), rowIndex);
	    	   if (entryOutWarehousePK > 0){
	    		   entryOutWarehouse = WarehouseQueryHelper.getDataCacheByID(entryOutWarehousePK);
	    	   }
	    	   boolean isUseLocal = MMCUtils.getDynamicObjectBooleanData(entryOutWarehouse, "isopenlocation");
	    	   if(isUseLocal){
		    	   //调出货位
		    	   DynamicObject entryOutLocation = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "outwarelocation");
		    	   Object entryOutLocationPKObject = (entryOutLocation == null ? null : entryOutLocation.getPkValue());
		    	   Long entryOuLocationPK = (entryOutLocationPKObject instanceof Long ? (Long)entryOutLocationPKObject : 0L);
		    	   dm.setValue("entryoutlocation", (entryOuLocationPK > 0L ? entryOuLocationPK : null), rowIndex);
	    	   }else{
	    		   dm.setValue("entryoutlocation", null, rowIndex);
	    	   }

	    	   DynamicObject entryMFTInfoMasterDO = MMCUtils.getDynamicObjectDynamicObjectData(propertyValueDO,"masterid");
		       
		       Object entryMaterialDOPKObj = (entryMFTInfoMasterDO == null ? null : entryMFTInfoMasterDO.getPkValue());
		       
		       Long entryMaterialDOPK = (entryMaterialDOPKObj == null ? 0L : Long.parseLong(entryMaterialDOPKObj
		           .toString()));
		       
		       DynamicObject createorgDO = MMCUtils.getDataModelDynamicObjectData(dm, "createorg");
		       Long orgpk=0L;
		       if(createorgDO!=null){
		    	   orgpk = Long.parseLong(createorgDO.getPkValue().toString());
		       }
		       String entryMaterialAttr = MMCUtils.getDynamicObjectStringData(propertyValueDO, "materialattr", "");
		       DynamicObject type  = MMCUtils.getDataModelDynamicObjectData(dm, PROP_TYPE);
		       boolean isVersion = MMCUtils.getDynamicObjectBooleanData(type, "isversion");
		       Boolean isenablematerialversion = MMCUtils.getDynamicObjectBooleanData(entryMFTInfoMasterDO,"isenablematerialversion");
	    	   // Component version defaulting. For a part that is not purchased, the BOM version
	    	   // is filled when either the material or the BOM type enables versions. For a
	    	   // purchased part, it is filled only when the material enables versions.
	    	   if(StringUtils.isNotBlank(entryMaterialAttr)){//启用版本时带出BOM版本
	    		   if(!entryMaterialAttr.equalsIgnoreCase(MaterialAttrEnum.PURCHASEDPART.getValue()) 
		    				   && entryMaterialDOPK>0&&orgpk>0&&(isenablematerialversion||isVersion)){
		    			   //版本号赋值
				    	   Long  bomversionId  = BomVersionQueryHelper.getBomVersionByMaterial(orgpk,entryMaterialDOPK);
				    		// A null or 0 version id leaves the existing version untouched.
				    		if(bomversionId!=null&& bomversionId!=0){
				    			dm.setValue(PROP_ENTRYVERSION, bomversionId,rowIndex);
				    		}
		    	   }
	    		   if(entryMaterialAttr.equalsIgnoreCase(MaterialAttrEnum.PURCHASEDPART.getValue()) 
			    				   && entryMaterialDOPK>0&&orgpk>0&&isenablematerialversion){
	    			   //版本号赋值
			    	   Long  bomversionId  = BomVersionQueryHelper.getBomVersionByMaterial(orgpk,entryMaterialDOPK);
			    		if(bomversionId!=null&&bomversionId!=0){
			    			dm.setValue(PROP_ENTRYVERSION, bomversionId,rowIndex);
			    		}
	    		   }
	    	   }
	    	   
		       // Scrap rate defaults to 0 and is taken from the material plan visible to the
		       // creation organization when one exists.
		       BigDecimal wastagerate = new BigDecimal("0");
		       if(entryMaterialDOPK>0&&orgpk>0){
		    	   QFilter[]  filters = new QFilter[] { new QFilter("masterid", "=", entryMaterialDOPK),
									BaseDataServiceHelper.getBaseDataFilter("mpdm_materialplan", orgpk) };
					DynamicObject materialplanDO = MaterialPlanQueryHelper
							.getSingleDataCacheByQFilter(filters);
					if (materialplanDO != null && materialplanDO.getBigDecimal("wastagerate") != null) {
						wastagerate = materialplanDO.getBigDecimal("wastagerate");
					}
		       }
		       dm.setValue(PROP_ENTRYSCRAPRATE, wastagerate,rowIndex);
		       String masterNumber = (entryMFTInfoMasterDO==null?null:entryMFTInfoMasterDO.getString("number"));
		       dm.setValue(PRO_ENTRYNUMBER, masterNumber,rowIndex);

	    	   // Only STORAGE component types keep a material attribute. A phantom part in a BOM
	    	   // that is not a configuration type becomes a jump-level row; every other STORAGE
	    	   // row is set to not jump level.
	    	   Object entryTypeObject = MMCUtils.getDataModelStringData(dm, PROP_ENTRYTYPE, rowIndex);//组件分类
	    	   String entryType = (entryTypeObject == null ? null : entryTypeObject.toString());

	    	   // 仅（物理）存储类物料属性有效
	    	   if(MFTBOMEntryTypeEnum.STORAGE.getValue().equalsIgnoreCase(entryType))
	    	   {
	    		   dm.setValue(PROP_ENTRYMATERIALATTR, entryMaterialAttr,rowIndex); 
		    	   if(MaterialAttrEnum.PHANTOMPART.getValue().equalsIgnoreCase(entryMaterialAttr) 
		    			   && !MFTBomEditbusiness.isConfigType(dm)){
		    		   dm.setValue(PROP_ENTRYISJUMPLEVEL, Boolean.TRUE,rowIndex);
		    	   }else{
		    		   dm.setValue(PROP_ENTRYISJUMPLEVEL, Boolean.FALSE,rowIndex);	
		    	   }
	    	   }
	    	   else
	    	   {
	    		   dm.setValue(PROP_ENTRYMATERIALATTR, "",rowIndex);
	    	   }
	           
	           // The replace-plan flag is forced false when the row has no replace plan or no
	           // material.
	           DynamicObject entryReplacePlanDO = MMCUtils.getDataModelDynamicObjectData(dm, PROP_ENTRYREPLACEPLAN,rowIndex);
	           Object entryReplacePlanPKObj = (entryReplacePlanDO == null ? null : entryReplacePlanDO.getPkValue());
	           Long entryReplacePlanPK = null;
	           if(entryReplacePlanPKObj == null){
	        	   entryReplacePlanPK = 0L;
	           }else{
	        	   entryReplacePlanPK = Long.parseLong(entryReplacePlanPKObj.toString());
	           }
	           if (entryReplacePlanPK <= 0L
	               || entryMaterialDOPK <= 0L)
	           {
	               dm.setValue(PROP_ENTRYISREPLACEPLANMM, Boolean.FALSE,rowIndex);
	           }
	           
	           // Setting the material id in init mode keeps the entrymaterialid branch from
	           // running, and that branch would clear the version just defaulted above.
	           dm.beginInit();
	           
	           if (entryMaterialDOPK > 0L)
	           {
	               dm.setValue(PROP_ENTRYMATERIALID, entryMaterialDOPK,rowIndex);
	           }
	           else
	           {
	               dm.setValue(PROP_ENTRYMATERIALID, null,rowIndex);
	           }
	        
	           dm.endInit();
	           
	           //根据物料类型来控制选配码可维护
	           this.setConfigCodeEnble(fv, dm, rowIndex, "entryconfiguredcode");  
	           
		       // Values set in init mode are not pushed to the grid, so these fields are refreshed
		       // explicitly.
		       getView().updateView(PROP_ENTRYMATERIALID,rowIndex);//更新view中的物料编码
		       getView().updateView(PROP_ENTRYAUXPROPERTY,rowIndex);//更新辅助属性
	       	   // Passing null refreshes the entry control page with the row's new values.
	       	   updateChildPage(null,false);
	       }else if (propertyName.equalsIgnoreCase(PROP_ENTRYMATERIALATTR))//物料属性
	        {
	    	   if(rowIndex < 0){
	    		   return;
	    	   }
	    	   DynamicObject entryMFTInfoDO = MMCUtils.getDataModelDynamicObjectData(dm,PROP_ENTRYMATERIAL);
	    	   DynamicObject entryMFTInfoMasterDO = MMCUtils.getDynamicObjectDynamicObjectData(entryMFTInfoDO, "masterid");
		       
		       String entryMFTInfoMasterIDStr = MMCUtils.getDynamicObjectStringData(entryMFTInfoMasterDO, "masterid");
		       
		       Long entryMFTInfoMasterID = (MMCUtils.isEmptyString(entryMFTInfoMasterIDStr) ? 0L : Long
		           .parseLong(entryMFTInfoMasterIDStr));
		       
		       DynamicObject entryMaterialDO = (entryMFTInfoMasterID.longValue() <= 0L ? null : MaterialQueryHelper
		           .getDataCacheByID(entryMFTInfoMasterID));//查询带有缓存功能的物料主数据信息
		       
	    	   MMCUtils.getDynamicObjectBooleanData(entryMaterialDO, "isenablematerialversion");
	    	   // An empty attribute forces false and locks. Fabricated and external-process parts
	    	   // unlock without changing the value, purchased parts force false and lock, and
	    	   // phantom parts force true and lock. Any other value leaves the flag as it is.
	    	   if(MMCUtils.isEmptyString(propertyValueStr)){
	    		   dm.setValue(PROP_ENTRYISJUMPLEVEL, Boolean.FALSE,rowIndex);
	    		   fv.setEnable(Boolean.FALSE,rowIndex, new String[]{PROP_ENTRYISJUMPLEVEL});
	    	   }else if (MaterialAttrEnum.FABRICATEDPART.getValue().equalsIgnoreCase(propertyValueStr) 
	    			   || MaterialAttrEnum.EXTERNALPROCESSINPART.getValue().equalsIgnoreCase(propertyValueStr)){
	    		   fv.setEnable(Boolean.TRUE,rowIndex, new String[]{PROP_ENTRYISJUMPLEVEL});
	    	   }else if (MaterialAttrEnum.PURCHASEDPART.getValue().equalsIgnoreCase(propertyValueStr)) {
				dm.setValue(PROP_ENTRYISJUMPLEVEL, Boolean.FALSE,rowIndex);
				fv.setEnable(Boolean.FALSE,rowIndex, new String[]{PROP_ENTRYISJUMPLEVEL});
			} else if (MaterialAttrEnum.PHANTOMPART.getValue().equalsIgnoreCase(propertyValueStr)) {
				dm.setValue(PROP_ENTRYISJUMPLEVEL, Boolean.TRUE,rowIndex);	
				fv.setEnable(Boolean.FALSE,rowIndex, new String[]{PROP_ENTRYISJUMPLEVEL});
			}
	    	   updateChildPage(null,false);
	       }
		   else if(propertyName.equalsIgnoreCase(PROP_ENTRYQTYTYPE)) {
				// 如果物料属性为虚拟件，则用量类型不能为[阶梯]
				// 如果是跳层件，不能为阶梯用量
				if (rowIndex < 0) {
					return;
				}
				// 物料属性
				String entryMaterialAttr = MMCUtils.getDataModelStringData(dm, PROP_ENTRYMATERIALATTR, rowIndex);
				// 跳层件
				String entryisjumplevel = MMCUtils.getDataModelStringData(dm, PROP_ENTRYISJUMPLEVEL, rowIndex);
				if (MFTBOMEntryQtyTypeEnum.STEP.getValue().equalsIgnoreCase(propertyValueStr)
						&& MaterialAttrEnum.PHANTOMPART.getValue().equalsIgnoreCase(entryMaterialAttr)) {
					// 开始初始化,不触发属性变更事件
					dm.beginInit();
					// 还原原始值
					if (propertyValueCDDE != null) {
						propertyValueCDDE.beginInit();
						propertyValueCDDE.set(propertyName, propertyOldValueObj);
						propertyValueCDDE.endInit();
					}
					// 结束初始化,允许触发属性变更事件
					dm.endInit();
					// 强制刷新
					fv.updateView(propertyName, rowIndex);
					
					fv.showTipNotification(
							String.format(ResManager.loadKDString("\u7b2c%s\u884c\u7ec4\u4ef6[\u7269\u6599\u5c5e\u6027]\u4e3a[\u865a\u62df]\uff0c[\u7528\u91cf\u7c7b\u578b]\u4e0d\u80fd\u4e3a[\u9636\u68af]\u3002", "MFTBOMEdit_4", "mmc-fmm-formplugin", new Object[0]), (rowIndex + 1)));
					return;
				} else if (MFTBOMEntryQtyTypeEnum.STEP.getValue().equalsIgnoreCase(propertyValueStr)
						&& "true".equalsIgnoreCase(entryisjumplevel)) {
					// 如果是跳层件，不能为阶梯用量

					// 开始初始化,不触发属性变更事件
					dm.beginInit();
					// 还原原始值
					if (propertyValueCDDE != null) {
						propertyValueCDDE.beginInit();
						propertyValueCDDE.set(propertyName, propertyOldValueObj);
						propertyValueCDDE.endInit();
					}
					// 结束初始化,允许触发属性变更事件
					dm.endInit();
					// 强制刷新
					fv.updateView(propertyName, rowIndex);

					fv.showTipNotification(String.format(
							ResManager.loadKDString("\u7b2c%s\u884c\u7ec4\u4ef6\u4e3a\u8df3\u5c42\u4ef6\uff0c[\u7528\u91cf\u7c7b\u578b]\u4e0d\u80fd\u4e3a[\u9636\u68af]\u3002", "MFTBOMEdit_5", "mmc-fmm-formplugin", new Object[0]),
							(rowIndex + 1)));
					return;
				}
				else if (MFTBOMEntryQtyTypeEnum.STEP.getValue().equalsIgnoreCase(propertyValueStr)) {
					DynamicObject bom = dm.getDataEntity();

					DynamicObject createorgDO = MMCUtils.getDynamicObjectDynamicObjectData(bom, "createorg");
					Long orgpk = 0L;
					if (createorgDO != null) {
						orgpk = Long.parseLong(createorgDO.getPkValue().toString());
					}

					// 获取行数据
					DynamicObject entryDO = dm.getEntryRowEntity(PROP_ENTRY, rowIndex);
					if (entryDO == null) {
						return;
					}

					// 获取当前行的物料
					DynamicObject materialInfDo = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
							PROP_ENTRYMATERIAL);
					// 获取物料主表
					DynamicObject entryMFTInfoMasterDO = MMCUtils.getDynamicObjectDynamicObjectData(materialInfDo,
							"masterid");
					// 物料主表id
					Object entryMaterialDOPKObj = (entryMFTInfoMasterDO == null ? null : entryMFTInfoMasterDO
							.getPkValue());

					Long entryMaterialDOPK = (entryMaterialDOPKObj == null ? 0L : Long.parseLong(entryMaterialDOPKObj
							.toString()));

					// 默认损耗率
					BigDecimal wastagerate = new BigDecimal("0");
					if (entryMaterialDOPK > 0L && orgpk > 0L) {
						String selectFields = "masterid,wastagerate";
						QFilter[] filters = new QFilter[] { new QFilter("masterid", "=", entryMaterialDOPK),
								new QFilter("createorg", "=", orgpk) };
						DynamicObject materialplanDO = MaterialPlanQueryHelper
								.getSingleDataCacheByQFilter(filters);
						if (materialplanDO != null
								&& materialplanDO
										.getBigDecimal("wastagerate") != null) {
							wastagerate = materialplanDO.getBigDecimal("wastagerate");
						}
					}
					pc.put("wastagerate-" + entryMaterialDOPK, String.valueOf(wastagerate));
				}
			}
	        else if (propertyName.equalsIgnoreCase("entryownertype_ctrl"))//物料属主类型
		       {
		           if(!MFTBOMEntryOwnerTypeEnum.SUPPLIER.getValue().equalsIgnoreCase(propertyValueStr)
		        		   &&!MFTBOMEntryOwnerTypeEnum.CUSTOMER.getValue().equalsIgnoreCase(propertyValueStr))
		           {
		        	   //非供应商、客户属主
		               fv.setEnable(Boolean.FALSE, new String[]{PROP_ENTRYOWNER+"_ctrl"});
		             
		               // The row comes from the control-page sequence, not from the change,
		               // because this is a header-level "_ctrl" field.
		               DynamicObject entryDO = dm.getEntryRowEntity("entry", entryRowIndex);//获取当前行数据对象
		    		   if(entryDO==null)return;
		    		   DynamicObject materialInfDo = MMCUtils.getDynamicObjectDynamicObjectData(entryDO, "entrymaterial");
		    		   Long infoPk = MMCUtils.getDynamicObjectPK(materialInfDo);
		    		   if (infoPk > 0) {
			    	    	//修改当前界面的物料扩展信息为最新的
			    	    	DynamicObject newMaterialInfo = MaterialMftQueryHelper.getDataCacheByID(infoPk);
			    	    	//供货组织
				    	    DynamicObject entrySupplyOrg = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "supplyorgunitid");
				    		Object entrySupplyOrgPKObject = (entrySupplyOrg == null ? null : entrySupplyOrg.getPkValue());
				    		Long entrySupplyOrgPK = (entrySupplyOrgPKObject instanceof Long ? (Long)entrySupplyOrgPKObject : 0L);
			                dm.setValue(PROP_ENTRYSUPPLYORG+"_ctrl", (entrySupplyOrgPK > 0L ? entrySupplyOrgPK : null));
			                
			                //发料仓库
				    		DynamicObject entrywarehouse = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "warehouse");
				    		Object entrywarehousePKObject = (entrywarehouse == null ? null : entrywarehouse.getPkValue());
				    		Long entrywarehousePK = (entrywarehousePKObject instanceof Long ? (Long)entrywarehousePKObject : 0L);
				    		dm.setValue(PROP_ENTRYWAREHOUSE+"_ctrl", (entrywarehousePK > 0L ? entrywarehousePK : null));
				    	    			
				        	//发料货位
				    		DynamicObject entryLocation = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "location");
				    		Object entryLocaltionPKObject = (entryLocation == null ? null : entryLocation.getPkValue());
				    		Long entryLocaltionPK = (entryLocaltionPKObject instanceof Long ? (Long)entryLocaltionPKObject : 0L);
				    		dm.setValue(PROP_ENTRYLOCATION+"_ctrl", (entryLocaltionPK > 0L ? entryLocaltionPK : null));
				    	    		
				    		//发料方式
				    		boolean isBulk = MMCUtils.getDynamicObjectBooleanData(entryDO, "entryisbulkmaterial");//散料
				    		// Bulk material keeps its own issue mode, so the material's issue mode
				    		// is copied only for rows that are not bulk material.
				    		if(!isBulk){//如果不是散料，则才给发料方式赋值
				    			dm.setValue(PROP_ENTRYISSUEMODE+"_ctrl", MMCUtils.getDynamicObjectData(newMaterialInfo, "issuemode"));
				    		}

				        	//超额备料
				    		Boolean entryIsStockAlloc = MMCUtils.getDynamicObjectBooleanData(newMaterialInfo, "isstockallot");
				    		dm.setValue(PROP_ENTRYISSTOCKALLOC+"_ctrl", entryIsStockAlloc);
				    		
				    		//调出组织
				    		DynamicObject entryOutOrg = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "outstorageunit");
				    		Object entryOutOrgPKObject = (entryOutOrg == null ? null : entryOutOrg.getPkValue());
				    		Long entryOutOrgPK = (entryOutOrgPKObject instanceof Long ? (Long)entryOutOrgPKObject : 0L);
				            dm.setValue(PROP_ENTRYOUTORG+"_ctrl", (entryOutOrgPK > 0L ? entryOutOrgPK : null));
				            		
				            //调出仓库
				    		DynamicObject entryOutWarehouse = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "outwarehouse");
				    		Object entryOutWarehousePKObject = (entryOutWarehouse == null ? null : entryOutWarehouse.getPkValue());
				    		Long entryOutWarehousePK = (entryOutWarehousePKObject instanceof Long ? (Long)entryOutWarehousePKObject : 0L);
				        	dm.setValue(PROP_ENTRYOUTWAREHOUSE+"_ctrl", (entryOutWarehousePK > 0L ? entryOutWarehousePK : null));
				        		
				            //调出货位
				    		DynamicObject entryOutLocation = MMCUtils.getDynamicObjectDynamicObjectData(newMaterialInfo, "outwarelocation");
				    		Object entryOutLocationPKObject = (entryOutLocation == null ? null : entryOutLocation.getPkValue());
				    		Long entryOuLocationPK = (entryOutLocationPKObject instanceof Long ? (Long)entryOutLocationPKObject : 0L);
				    		dm.setValue("entryoutlocation_ctrl", (entryOuLocationPK > 0L ? entryOuLocationPK : null));
			    		}
		            				       
		           }else{
		               fv.setEnable(Boolean.TRUE, new String[]{PROP_ENTRYOWNER+"_ctrl"});
		               fv.setVisible(Boolean.TRUE, new String[]{PROP_ENTRYOWNER+"_ctrl"});
		               //供货组织
		               dm.setValue(PROP_ENTRYSUPPLYORG+"_ctrl", null);
		               //发料仓库
		               dm.setValue(PROP_ENTRYWAREHOUSE+"_ctrl", null);
		               //发料货位
		               dm.setValue(PROP_ENTRYLOCATION+"_ctrl", null);
		               //发料方式
		               dm.setValue(PROP_ENTRYISSUEMODE+"_ctrl", "11040");
		               //超额备料
		               dm.setValue(PROP_ENTRYISSTOCKALLOC+"_ctrl", false);
		           }
		       }
		       else if (propertyName.equalsIgnoreCase("entryleadtime_ctrl"))//提前期设置
		       {
		           //不做处理
		       }
		       else if (propertyName.equalsIgnoreCase("entryisstockalloc_ctrl"))//超额备料
		       {
		           // Turning on stock allocation shows and enables the outbound organization with
		           // empty outbound fields. Turning it off clears, disables and hides all three
		           // outbound fields.
		           if (propertyValueBoolean)
		           {
		               fv.setEnable(Boolean.TRUE,
		                   new String[] {PROP_ENTRYOUTORG + "_ctrl"});
		               fv.setVisible(Boolean.TRUE,
			                   new String[] {PROP_ENTRYOUTORG + "_ctrl",
			            	   PROP_ENTRYOUTWAREHOUSE + "_ctrl","entryoutlocation_ctrl"});
		               dm.setValue(PROP_ENTRYOUTORG + "_ctrl", null);
			    	   dm.setValue(PROP_ENTRYOUTWAREHOUSE + "_ctrl", null);
		               dm.setValue("entryoutlocation_ctrl", null);
		           }
		           else
		           {
		        	   dm.setValue(PROP_ENTRYOUTORG + "_ctrl", null);
			    	   dm.setValue(PROP_ENTRYOUTWAREHOUSE + "_ctrl", null);
		               dm.setValue("entryoutlocation_ctrl", null);
		               fv.setEnable(Boolean.FALSE,
		                   new String[] {PROP_ENTRYOUTORG + "_ctrl",
		                		   PROP_ENTRYOUTWAREHOUSE + "_ctrl","entryoutlocation_ctrl"});
		               fv.setVisible(Boolean.FALSE,
		                       new String[] {PROP_ENTRYOUTORG + "_ctrl",
		                    		   PROP_ENTRYOUTWAREHOUSE + "_ctrl","entryoutlocation_ctrl"});
		             
		           }
		      }
		      else if (propertyName.equalsIgnoreCase(PROP_ENTRYOUTORG + "_ctrl"))//调出组织
		      {
		          // A chosen outbound organization unlocks the outbound warehouse and keeps the
		          // location locked until a warehouse is chosen; in both cases the warehouse and
		          // location are reset.
		          if (propertyValuePK > 0L)
		          {
			           fv.setEnable(Boolean.TRUE,
			                   new String[] {PROP_ENTRYOUTWAREHOUSE + "_ctrl"});
			           fv.setEnable(Boolean.FALSE,
			                   new String[] {"entryoutlocation_ctrl"});
			           fv.setVisible(Boolean.TRUE,
		                       new String[] {PROP_ENTRYOUTWAREHOUSE + "_ctrl","entryoutlocation_ctrl"});
			           dm.setValue(PROP_ENTRYOUTWAREHOUSE + "_ctrl", null);
			           dm.setValue("entryoutlocation_ctrl", null);
			       }
			       else
			       {
			    	   dm.setValue(PROP_ENTRYOUTWAREHOUSE + "_ctrl", null);
			    	   dm.setValue("entryoutlocation_ctrl", null);
			           fv.setEnable(Boolean.FALSE,
			               new String[] {PROP_ENTRYOUTWAREHOUSE + "_ctrl","entryoutlocation_ctrl"});
			       }
		       }
		       else if (propertyName.equalsIgnoreCase(PROP_ENTRYSUPPLYORG + "_ctrl"))//供货组织
		       {
		           // Same cascade as the outbound organization, for the supply organization with
		           // the issuing warehouse and location.
		           if (propertyValuePK > 0L)
		           {
		               fv.setEnable(Boolean.TRUE,
	                   new String[] {PROP_ENTRYWAREHOUSE + "_ctrl"});
		               fv.setEnable(Boolean.FALSE,
	                   new String[] {PROP_ENTRYLOCATION + "_ctrl"});
		               fv.setVisible(Boolean.TRUE,
		                       new String[] {PROP_ENTRYWAREHOUSE + "_ctrl",PROP_ENTRYLOCATION + "_ctrl"});
		               dm.setValue(PROP_ENTRYWAREHOUSE + "_ctrl", null);
		               dm.setValue(PROP_ENTRYLOCATION + "_ctrl", null);
		           }
		           else
		           {
		               dm.setValue(PROP_ENTRYWAREHOUSE + "_ctrl", null);
		               dm.setValue(PROP_ENTRYLOCATION + "_ctrl", null);
		               fv.setEnable(Boolean.FALSE,
		                   new String[] {PROP_ENTRYWAREHOUSE + "_ctrl",PROP_ENTRYLOCATION + "_ctrl"});
		           }
		       }
		       else if (propertyName.equalsIgnoreCase(PROP_ENTRYREPLACEPLAN + "_ctrl"))//替代计划
		       {
		           //不做处理
		       }
		       else if (propertyName.equalsIgnoreCase("entryisbulkmaterial_ctrl"))//"散料"
		       {
		           // Bulk material forces issue mode "11040" and locks it; clearing the bulk flag
		           // unlocks the field without changing its value.
		           if (propertyValueBoolean)
		           {
		               dm.setValue("entryissuemode_ctrl", "11040");
		               fv.setEnable(Boolean.FALSE,new String[] {PROP_ENTRYISSUEMODE + "_ctrl"});
		              
		           }
		           else
		           {
		               fv.setEnable(Boolean.TRUE,new String[] {PROP_ENTRYISSUEMODE + "_ctrl"});
		           }
		       }
		       else if (propertyName.equalsIgnoreCase("entryisjumplevel_ctrl"))//"是否跳层"
		       {
		    	   // A row whose quantity type is STEP cannot become jump level; the flag is reset
		    	   // to false with a tip, and returning skips the write-back below.
		    	   String entryqtytype = (String) dm.getValue(PROP_ENTRYQTYTYPE+"_ctrl");//用量类型
		    	   if(propertyValueBoolean && MFTBOMEntryQtyTypeEnum.STEP.getValue().equals(entryqtytype)){//跳层件用量类型不能为阶梯
		    		   fv.showTipNotification(String.format(ResManager.loadKDString("\u9009\u4e2d\u884c\u7ec4\u4ef6[\u7528\u91cf\u7c7b\u578b]\u4e3a[\u9636\u68af\u7528\u91cf]\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u4e3a\u8df3\u5c42\u3002", "MFTBOMEdit_6", "mmc-fmm-formplugin", new Object[0]), (rowIndex + 1)));
					   dm.setValue(PROP_ENTRYISJUMPLEVEL + "_ctrl",false);
					   fv.updateView(propertyName,rowIndex);
		    		   return;
		    	   }
		        //分录行控件
		       }else if (propertyName.endsWith("_optctl")){
		    	   
		    	   int entrySeqOptCtl = MMCUtils.getDataModelIntegerData(dm, "entryseq_optctl");
		    	   
		    	   int entryRowIndexOptCtl = (entrySeqOptCtl < 1 ? -1 : entrySeqOptCtl - 1);
		    	   
		    	   MFTSuperBomEditBusiness.changeOptVal(fv, dm, propertyName, entryRowIndexOptCtl, propertyValueCD);
		    	   
		       }
		       
		       else if ("copentrymaterial".equals(propertyName)) {
				   DynamicObject copMatInfoObj =  (dm.getValue("copentrymaterial", rowIndex) == null ? null : (DynamicObject)dm.getValue("copentrymaterial", rowIndex));
				   MFTBomEditbusiness.updateCopEntryMatId(dm, copMatInfoObj, rowIndex);
		       }
		       
		       else if ("workcenter".equals(propertyName)) {
				   //选择工作中心，同时清空工作站
				   getModel().setValue("workstation", null,rowIndex);
		       }
			   
			   //仓库字段变化联动处理
		       else if((PROP_ENTRYWAREHOUSE + "_ctrl").equalsIgnoreCase(propertyName)
		        		|| (PROP_ENTRYOUTWAREHOUSE + "_ctrl").equalsIgnoreCase(propertyName))
		        {
			       String locationKey = PROP_ENTRYLOCATION + "_ctrl";
		        	if(StringUtils.equalsIgnoreCase(propertyName, PROP_ENTRYOUTWAREHOUSE+"_ctrl")){
		        		locationKey = "entryoutlocation_ctrl";
		        	}
		        
			       DynamicObject entryLocationDO = MMCUtils.getDataModelDynamicObjectData(dm,locationKey);
			            
			       Object entryLocationPKObj = (entryLocationDO == null ? null : entryLocationDO.getPkValue());
			            
			       Long entryLocationPK = null;
			            
			       if (entryLocationPKObj == null)
			       {
			           entryLocationPK = 0L;
			       }
			       else
			       {
			           entryLocationPK = Long.parseLong(entryLocationPKObj.toString());
			       }
			            
			       boolean isBelongWarehouse = false;//判断货位是否属于仓库
			       boolean isopenlocation = false;        
			       // With no warehouse selected, both checks stay false, so the location is
			       // cleared and locked.
			       if (propertyValuePK > 0L)
			       {
			           sb.setLength(0);
			           sb.append("masterid");
			           sb.append(", number");
			           sb.append(", name");
			           sb.append(", isopenlocation");
			           sb.append(", entryentity");
			           sb.append(", entryentity.seq");
			           sb.append(", entryentity.location");
			           sb.append(", entryentity.location.masterid");
			           sb.append(", entryentity.location.number");
			           sb.append(", entryentity.location.name");

			           DynamicObject warehouseDO = BusinessDataServiceHelper.loadSingleFromCache(propertyValuePK,
			               "bd_warehouse", sb.toString());
			                    
			           DynamicObjectCollection warehouseEntryDOC = (warehouseDO == null ? null : warehouseDO
			               .getDynamicObjectCollection("entryentity"));
			                    
			           int warehouseEntryDOCSize = 0;
			                    
			           if (warehouseEntryDOC == null || warehouseEntryDOC.isEmpty())
			           {
			                warehouseEntryDOCSize = 0;
			            }
			            else
			            {
			                warehouseEntryDOCSize = warehouseEntryDOC.size();
			            }
			           
			           isopenlocation = MMCUtils.getDynamicObjectBooleanData(warehouseDO, "isopenlocation");
			                       
			            for (int index = 0; index < warehouseEntryDOCSize && warehouseEntryDOC != null; ++index)
			            {
			                DynamicObject warehouseEntryDO = warehouseEntryDOC.get(index);
			                            
			                if (warehouseEntryDO == null)
			                {
			                    continue;
			                }
			                            
			                DynamicObject locationDO = MMCUtils.getDynamicObjectDynamicObjectData(warehouseEntryDO,
			                    "location");
			                            
			                Object locationPKObj = (locationDO == null ? null : locationDO.getPkValue());
			                            
			                Long locationPK = null;
			                            
			                if(locationPKObj == null){
			                	 locationPK = 0L;
			                }else{
			                	 locationPK = Long.parseLong(locationPKObj.toString());
			                }
			                           
			                if (entryLocationPK > 0L && locationPK > 0L
			                    && locationPK.longValue() == entryLocationPK.longValue())
			                {
			                	isBelongWarehouse = true;
			                	break;
			                }
			            }
			        }
			        
			       if(!isBelongWarehouse){
			    	   dm.setValue(locationKey, null);
			       }
			       
			       // A warehouse without location management locks and clears the location even
			       // when the location matched.
			       if(isopenlocation){
			    	   fv.setEnable(Boolean.TRUE, locationKey);
			       }else{
			    	   fv.setEnable(Boolean.FALSE, locationKey);
			    	   dm.setValue(locationKey, null);
			       }
		        }
		       
		       // 其他控件值改变后操作...
		       if (entryRowIndex >= 0 && propertyName.contains("_ctrl")){
		    	   	if(!propertyName.equalsIgnoreCase(PROP_ENTRYOWNER+"_ctrl")
		    	   			&&!propertyName.equalsIgnoreCase(PROP_ENTRYSUPPLYORG+"_ctrl")
		    	   			&&!propertyName.equalsIgnoreCase(PROP_ENTRYWAREHOUSE+"_ctrl")
		    	   			&&!propertyName.equalsIgnoreCase(PROP_ENTRYLOCATION+"_ctrl")
		    	   			&&!propertyName.equalsIgnoreCase(PROP_ENTRYOUTORG+"_ctrl")
		    	   			&&!propertyName.equalsIgnoreCase(PROP_ENTRYOUTWAREHOUSE+"_ctrl")
		    	   			&&!propertyName.equalsIgnoreCase("entryoutlocation_ctrl")
		    	   			&&!propertyName.equalsIgnoreCase(PROP_ENTRYREPLACEPLAN+"_ctrl")){
		    	   		
		    	   	   //将控制页字段值回写到分录对应字段
		               dm.setValue(propertyName.replace("_ctrl", ""), propertyValueObj, entryRowIndex);
		    	   }else{
		    		   dm.setValue(propertyName.replace("_ctrl", ""), (propertyValuePK == null ? null : (propertyValuePK > 0L ? propertyValuePK : null)), entryRowIndex);
		    	   } 
		       }
	       
	}
    
	/**
	 * 描述: 设置表体分录选配码
	 * 需要判断物料的配置属性和表头单据类型是否匹配，不匹配时不处理。
	 *
	 */
	private void setEntryRowOpt(ChangeData propertyValueCD, int rowIndex) {
		
		// Sets opt on the changed row when the BOM type's configtype is "A", the header material's
		// configproperties is "3" and optioncontrol is "A". Otherwise opt is left as it is.
		IDataModel model = this.getModel();
		IFormView view = this.getView();   
		
		DynamicObjectCollection entry = model.getEntryEntity("entry");//获取当前表BOM行
		// An index outside the entry, including the -1 of header-level events, does nothing.
		if (rowIndex < 0 || rowIndex >= entry.size()) {
			return;
		}
		
		//表头单据类型
		DynamicObject type = model.getValue("type")==null ? null
						: (DynamicObject)  getModel().getValue("type");//获取当前单据的BOM类型
	
		//表头配置码
		String optionCtl = model.getValue("optioncontrol")==null ? "" : getModel().getValue("optioncontrol").toString();
		//表头单据类型配置类型属性（BOM）
		String configType = (type == null ? "" : type.getString("configtype"));
		//表头物料
		Object matObj = model.getValue("materialid");
		//表头物料的配置属性
		String configProp = (matObj == null ? "" : ((DynamicObject) matObj).getString("configproperties"));
		//配置类型为A、物料配置属性为3且表头选配控制为A时，分录选配码置为是
		if("A".equals(configType) && "3".equals(configProp) && "A".equals(optionCtl)) {
			model.setValue("opt", true,rowIndex);
		}
		
	}	
	
	
	/**
	 * 描述: 根据表头是否选配层维护表体分录【选配码】
	 * 
	 * @param matObj   表头物料F7
	 *
	 */
	private void setEntryOpt(DynamicObject matObj) {
		
		// Row-wide version of setEntryRowOpt, checking the same three conditions. When they hold,
		// every existing row's opt is set true; the opt column is refreshed in either case.
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		
		//单据类型（BOM）
		Object type = model.getValue("type");
		//表头配置码
		String optionCtl = model.getValue("optioncontrol")==null ? "" : model.getValue("optioncontrol").toString();
		
		boolean isWriteOpt = false;//是否把值写进分录选配码
		
		if (type instanceof DynamicObject) {
			
			String configType = ((DynamicObject) type).getString("configtype");
			if ("A".equals(configType) && matObj != null) {
				
				String configProp = matObj.getString("configproperties");//物料配置属性
				
				if ("3".equals(configProp) && "A".equals(optionCtl)) {
					
					isWriteOpt = true;
				}
			}
		}
		
		
		//写分录选配码
		if (isWriteOpt) {
			
			DynamicObjectCollection entry = model.getEntryEntity("entry");//获取当前表BOM行
			if (entry == null || entry.isEmpty()) {
				return;
			}
			
			for (DynamicObject entryRow : entry) {
				entryRow.set("opt", true);
			}
			
		}
		
		view.updateView("opt");
		
	}
	
	
	/**
	 * 描述: 根据表头物料决定表头控件选配码是否显示
	 * 
	 * @param matObj
	 */
	private void setShowOptionCtl(Object matObj) {
		
        // optioncontrol is shown only for configtype "A" with a header material whose
        // configproperties is not "2"; everything else hides it.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        
        //单据类型
        Object type = model.getValue("type");
        
        //是否显示选配码控件
        boolean isShow = false;
        
        if (type instanceof DynamicObject) {
        	
        	String configType = ((DynamicObject) type).getString("configtype");
        	
        	if ("A".equals(configType) && matObj != null) {
        		
        		String configProp = ((DynamicObject) matObj).getString("configproperties");
        		
        		if (!"2".equals(configProp)) {
        			// 非标准层，显示选配码控件
        			isShow = true;
        		}
        		
        	}
        }
        
        view.setVisible(isShow, "optioncontrol");
        
	}
	
	
	/**
	 * 描述: 根据表头物料设置选配码控件默认值
	 * 
	 * @param matObj
	 */
	private void setOptionCtlDefualtVal(Object matObj) {
		
		 // Default for optioncontrol. Under configtype "A", a material with configproperties "2"
		 // gets "C" and any other material gets "A". With configtype "A" and no material the value
		 // is left as is; with any other type, or none, it is cleared.
		 IDataModel model = this.getModel();
	     IFormView view = this.getView();
	        
	     //单据类型
	     Object type = model.getValue("type");
	        
	     if (type instanceof DynamicObject) {
	        	
	    	 String configType = ((DynamicObject) type).getString("configtype");
	        	
	    	 if ("A".equals(configType)) {

				 if (matObj != null) {
	    			 
					 String configProp = ((DynamicObject) matObj).getString("configproperties");
					 
					 if ("2".equals(configProp)) {
						 
						 // 标准层
						 model.setValue("optioncontrol", "C");
						 
					 } else {
						 // 选配层填非标准
						 model.setValue("optioncontrol", "A");
					 }
				 }
	    	 } else {
	    		 model.setValue("optioncontrol", null);
	    	 }
	     } else {
	    	 model.setValue("optioncontrol", null);
	     }
	     
	     view.updateView("optioncontrol");
	     
	}

	
	/**
     * Tab切换事件
     *
     * @param event
     */
	@Override
	public void tabSelected(TabSelectEvent event){
		// Loads the child page of the newly selected tab from the focused component row.
		if (event == null)
        {
            return;
        }
        IFormView fv = getView();
        
        if (fv == null)
        {
            return;
        }
        IDataModel dm = fv.getModel();
        
        if (dm == null)
        {
            return;
        }
        String tabPageKey = event.getTabKey();
        if (MMCUtils.isEmptyString(tabPageKey))
        {
            return;
        }
        EntryGrid entryGrid = this.getControl(PROP_ENTRY);
        AbstractGrid.GridState entryGS = (entryGrid == null ? null : entryGrid.getEntryState());
        int entryRowIndex = (entryGS == null ? -1 : entryGS.getFocusRow());
        
        DynamicObject entryDO = dm.getEntryRowEntity(PROP_ENTRY, entryRowIndex);
		// The operation number on the control page is mandatory only while that page is shown;
		// each tab switch resets it to optional first.
		TextEdit entryoperationnumber = fv.getControl("entryoperationnumber_ctrl");
		entryoperationnumber.setMustInput(false);//设置为非必录
        if (tabPageKey.equalsIgnoreCase(TABPAGE_ENTRYCONTROL) || tabPageKey.equalsIgnoreCase(TABPAGE_QTYENTRY)
                || tabPageKey.equalsIgnoreCase(TABPAGE_SETUPENTRY))
            {
            // 更新子页面的值...
            if (entryRowIndex >= 0)
	            {
                // 设置可见性...
                fv.setVisible(Boolean.TRUE, new String[] {"flex_entrycontrol"});
				// Setup locations cannot be set for phantom parts, so the setup panel is hidden
				// with a tip giving the 1-based row.
				if (tabPageKey.equalsIgnoreCase(TABPAGE_SETUPENTRY)) {
					if (entryDO == null) {
						return;
					}
					String materailattr = MMCUtils.getDynamicObjectStringData(entryDO, "entrymaterialattr"); // 物料属性
					if (MaterialAttrEnum.PHANTOMPART.getValue().equalsIgnoreCase(materailattr)) {
						fv.showTipNotification(String.format(ResManager.loadKDString("\u7b2c%s\u884c\u7ec4\u4ef6\u7684[\u7269\u6599\u5c5e\u6027]\u662f[\u865a\u62df\u4ef6]\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u5b89\u88c5\u4f4d\u7f6e\u3002",
								"MFTBOMEdit_7", "mmc-fmm-formplugin", new Object[0]), (entryRowIndex + 1)));
						fv.setVisible(Boolean.FALSE, new String[] { FLEX_SETUPENTRY });
						return;
					}
				}

                String pageFlex = (tabPageKey.equalsIgnoreCase(TABPAGE_ENTRYCONTROL) ? FLEX_ENTRYCONTROL
                    : tabPageKey.equalsIgnoreCase(TABPAGE_QTYENTRY) ? FLEX_QTYENTRY : tabPageKey
                        .equalsIgnoreCase(TABPAGE_SETUPENTRY) ? FLEX_SETUPENTRY : null);
                // A tab switch does a full refresh, including owner, warehouse and sub-entry
                // fields.
                updateChildPage(pageFlex,true);
          }
            else
            {
                // Without a focused row, only the entry control page is hidden with a tip; the
                // quantity and setup pages are left as they are.
                if (tabPageKey.equalsIgnoreCase(TABPAGE_ENTRYCONTROL))
                {
                    fv.setVisible(Boolean.FALSE, new String[] {"flex_entrycontrol"});
                    fv.showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u4e00\u884c\u7ec4\u4ef6\u3002", "MFTBOMEdit_8", "mmc-fmm-formplugin", new Object[0]));
                }
            }
            
           if(tabPageKey.equalsIgnoreCase(TABPAGE_ENTRYCONTROL))
            {
            	entryoperationnumber.setMustInput(true);//设置为必录
            }
        }//匹配控制
        else if("tabpage_matchctlentry".equals(tabPageKey) || "tabpage_chararule".equals(tabPageKey)) {
        	// Match-control and rule tabs need a focused row; otherwise a tip is shown and nothing
        	// loads.
        	if (entryRowIndex < 0) {
				fv.showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u4e00\u884c\u7ec4\u4ef6\u3002", "MFTBOMEdit_8", "mmc-fmm-formplugin", new Object[0]));
				return;
			}
        	MFTSuperBomEditBusiness.showTabPage(fv, dm, entryRowIndex,tabPageKey);
		}
		else if("featuremattab".equals(tabPageKey)){
			// The feature-material entry is rebuilt for the focused row and then refreshed on
			// screen.
			DynamicObject selectedObj = dm.getEntryRowEntity(PROP_ENTRY, entryRowIndex);
			BOMFeatureMatEntryLoadBusiness.getInstance().showMatEntry(selectedObj);
			this.getView().updateView(PROP_FEATUREMATENTRY);
		}else if ("workstationtab".equals(tabPageKey)) {
			MFTBomWorkstationEditBusiness.showTabPage(fv, dm, entryRowIndex);
		}
	}
    
    /**
     * 描述添加行后事件
     *
     */
	@Override
	@SuppressWarnings("unchecked")
    public void afterAddRow(AfterAddRowEventArgs event)
    {
        // Prefills newly added rows. New quantity rows get the cached scrap rate, and new
        // component rows get field enablement for the BOM type's purpose.
        int insertIndex = event.getInsertRow();
        
        super.afterAddRow(event);
        
        if (event == null)
        {
            return;
        }
        
        IFormView fv = getView();
        IDataModel dm = fv.getModel();
        IPageCache pc = this.getPageCache();
        if (pc == null)
        {
            return;
        }
        
        // The entry property name identifies which grid received the row; the same name is used to
        // read that grid's focus.
        EntryProp ep = event.getEntryProp();
        
        String epName = (ep == null ? "" : ep.getName());
        
        if (StringUtil.isEmpty(epName))
        {
            return;
        }
        
        EntryGrid entryGrid = this.getControl(epName);
        
        AbstractGrid.GridState entryGS = (entryGrid == null ? null : entryGrid.getEntryState());
        
        int entryRowIndex = (entryGS == null ? -1 : entryGS.getFocusRow());
        
        if (entryRowIndex < 0)
        {
            return;
        }
        
        DynamicObject entryDO = dm.getEntryRowEntity(epName, entryRowIndex);
        
        if (entryDO == null)
        {
            return;
        }
        //用量页签的组件物料
   	 DynamicObject materialInfDo = MMCUtils.getDataModelDynamicObjectData(dm, PROP_ENTRYMATERIAL+"_qty");

        DynamicObject entryMFTInfoMasterDO = MMCUtils.getDynamicObjectDynamicObjectData(materialInfDo,
            "masterid");
        
        Object entryMaterialDOPKObj = (entryMFTInfoMasterDO == null ? null : entryMFTInfoMasterDO.getPkValue());
        
        Long entryMaterialDOPK = (entryMaterialDOPKObj == null ? 0L : Long.parseLong(entryMaterialDOPKObj
            .toString()));
        
        // Only the last quantity row is filled, whatever the insert position. With 3 rows, index 2
        // gets the rate. With no cached value the rate is 0.
        if (epName.equalsIgnoreCase(PROP_QTYENTRY))
        {
             int rowCount =1;
                    rowCount = dm.getEntryRowCount(PROP_QTYENTRY);
                    
                   BigDecimal wastagerate = BigDecimal.ZERO;
				   String wastratestr = pc.get("wastagerate-" + entryMaterialDOPK);
				   if (StringUtils.isNotEmpty(wastratestr)) {
					   wastagerate = new BigDecimal(wastratestr);
				   }
				   
	               dm.setValue(PROP_QTYENTRYSCRAPRATE, wastagerate, (rowCount - 1));
		        
        }else if(epName.equalsIgnoreCase(PROP_ENTRY)){
        	IFormView view = this.getView();
        	
        	DynamicObject typeObj = (this.getModel().getValue(PROP_TYPE)==null ? null : (DynamicObject)this.getModel().getValue(PROP_TYPE));
    		if(typeObj==null)return;
    		String purpose = typeObj.getString("purpose");
        	
           	MFTBomEditbusiness.setEntryType(typeObj, this.getView(),this.getModel());  
               
           	RowDataEntity[] rowDatas = event.getRowDataEntities();
       		for (int i = 0; i < rowDatas.length; i++) {
       			
       			RowDataEntity rowDataEntity = rowDatas[i];
       			int index = rowDataEntity.getRowIndex();
       			
       			//多选行/复制行   添加后的数据也需要有相应的操作
       			MFTBomEditbusiness.setEntryFieldInput(rowDataEntity.getDataEntity(), purpose, view, dm, true, index);
       		}
        }
     }
    
	/**
	 * Copies the focused component row into the mirrored fields of one child page. pageFlex picks
	 * the page and its suffix, and isUpdateSubEntry adds owner, warehouse, outbound and replace
	 * fields along with their enablement.
	 */
	protected void updateChildPage(String pageFlex, boolean isUpdateSubEntry)
	{
	       IFormView fv = getView();
	       
	       if (fv == null)
	       {
	           return;
	       }
	       
	       IDataModel dm = fv.getModel();
	       
	       if (dm == null)
	       {
	           return;
	       }
	       
	       IPageCache pc = this.getPageCache();
	       if (pc == null)
	       {
	           return;
	       }
	       
	       EntryGrid entryGrid = this.getControl(PROP_ENTRY);
	       
	       AbstractGrid.GridState entryGS = (entryGrid == null ? null : entryGrid.getEntryState());
	       
	       int entryRowIndex = (entryGS == null ? -1 : entryGS.getFocusRow());
	       
	       // 没有选中分录则退出...
	       if (entryRowIndex < 0)
	       {
	           return;
	       }
	       
	       DynamicObject entryDO = dm.getEntryRowEntity(PROP_ENTRY, entryRowIndex);
	       
	       if (entryDO == null)
	       {
	           return;
	       }
	       
	       // A null page means the entry control page.
	       if (pageFlex == null)
	       {
	           pageFlex = FLEX_ENTRYCONTROL;
	       }
	       
	       // An unknown page key gives no suffix and the method returns without writing anything.
	       String suffix = (pageFlex.equalsIgnoreCase(FLEX_ENTRYCONTROL) ? "_ctrl" : pageFlex
	           .equalsIgnoreCase(FLEX_QTYENTRY) ? "_qty" : pageFlex.equalsIgnoreCase(FLEX_SETUPENTRY) ? "_set"
	           : null);
	       
	       if (suffix == null)
	       {
	           return;
	       }
	       
	       // Init mode stops these writes from firing property changes, which would otherwise
	       // write the mirrored values straight back to the row.
	       dm.beginInit();
	    
	       DynamicObject entryMFTInfoDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO, PROP_ENTRYMATERIAL);
	       
	       Object entryMFTInfoPKObj = (entryMFTInfoDO == null ? null : entryMFTInfoDO.getPkValue());
	       
	       Long entryMFTInfoPK = (entryMFTInfoPKObj == null ? 0L : Long.parseLong(entryMFTInfoPKObj.toString()));
	       
	       //设置物料属性
	       dm.setValue(PROP_ENTRYMATERIALATTR + suffix, MMCUtils.getDynamicObjectData(entryDO, PROP_ENTRYMATERIALATTR));
	       
	       //设置操作工序编码
	       dm.setValue(PROP_ENTRYOPERATIONNUMBER + suffix,
	           MMCUtils.getDynamicObjectData(entryDO, PROP_ENTRYOPERATIONNUMBER));
	       
	       //设置工序序列
	       dm.setValue("entryprocessseq" + suffix, MMCUtils.getDynamicObjectData(entryDO, "entryprocessseq"));
	       
	       if (pageFlex.equalsIgnoreCase(FLEX_ENTRYCONTROL))
	       {
	           // The control page shows the row as a 1-based sequence, so focus row 0 is shown as
	           // 1; click and propertyChanged convert it back.
	           dm.setValue(PROP_ENTRYSEQ + suffix, entryRowIndex + 1);

	           dm.setValue(PROP_ENTRYMATERIAL + suffix, (entryMFTInfoPK > 0L ? entryMFTInfoPK : null));

	           DynamicObject entryMFTUnitDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
	               PROP_ENTRYUNIT);
	           
	           Object entryMFTUnitPKObj = (entryMFTUnitDO == null ? null : entryMFTUnitDO.getPkValue());
	           
	           Long entryMFTUnitPK = null;
	           if (entryMFTUnitPKObj == null) {
				   entryMFTUnitPK = 0L;
	           } else {
				   entryMFTUnitPK = Long.parseLong(entryMFTUnitPKObj.toString());
	           }

	           dm.setValue(PROP_ENTRYUNIT + suffix,(entryMFTUnitPK > 0L ? entryMFTUnitPK : null));

	           //设置组件分录替代计划标识
	           dm.setValue(PROP_ENTRYISREPLACEPLANMM + suffix,
	               MMCUtils.getDynamicObjectData(entryDO, PROP_ENTRYISREPLACEPLANMM));
	           
	           //设置用量类型
	           String entryqtytype = MMCUtils.getDynamicObjectStringData(entryDO, "entryqtytype");
	           dm.setValue(PROP_ENTRYQTYTYPE + suffix, entryqtytype);
	           
	       }
	       
	       if (isUpdateSubEntry && pageFlex.equalsIgnoreCase(FLEX_ENTRYCONTROL))
	       {
	           String entryMaterialAttr = MMCUtils.getDynamicObjectStringData(entryDO, PROP_ENTRYMATERIALATTR);
	           
	           DynamicObject entryReplacePlan = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
	               PROP_ENTRYREPLACEPLAN);
	           
	           // Jump level is locked and false without a material or attribute. It is editable
	           // for parts that are neither phantom nor purchased and have no replace plan;
	           // otherwise it is locked with the row's value.
	           if (entryMFTInfoPK <= 0L || entryMaterialAttr == null)
	           {
				   dm.setValue(PROP_ENTRYISJUMPLEVEL + suffix, Boolean.FALSE);
	               fv.setEnable(Boolean.FALSE, new String[] {PROP_ENTRYISJUMPLEVEL + suffix});
	           }
	           else if (!MaterialAttrEnum.PHANTOMPART.getValue()
	               .equalsIgnoreCase(entryMaterialAttr)
	               && !MaterialAttrEnum.PURCHASEDPART.getValue().equalsIgnoreCase(entryMaterialAttr)
	                   && entryReplacePlan == null)
	           {
	        	   fv.setEnable(Boolean.TRUE, new String[] {PROP_ENTRYISJUMPLEVEL + suffix});
	        	   dm.setValue(PROP_ENTRYISJUMPLEVEL + suffix, MMCUtils.getDynamicObjectData(entryDO,
		               PROP_ENTRYISJUMPLEVEL));
	           }
	           else
	           {
	        	   fv.setEnable(Boolean.FALSE, new String[] {PROP_ENTRYISJUMPLEVEL + suffix});
	        	   dm.setValue(PROP_ENTRYISJUMPLEVEL + suffix, MMCUtils.getDynamicObjectData(entryDO,
		               PROP_ENTRYISJUMPLEVEL));
	           }
	        
	          dm.setValue(PROP_ENTRYLEADTIME + suffix, MMCUtils.getDynamicObjectData(entryDO, PROP_ENTRYLEADTIME));
	        
	          String entryOwnerType = MMCUtils.getDynamicObjectStringData(entryDO, PROP_ENTRYOWNERTYPE);
	          
	          dm.setValue(PROP_ENTRYOWNERTYPE + suffix, entryOwnerType);
	          
	          // The owner field is usable only for supplier or customer owner types; otherwise it
	          // is locked and emptied.
	          if (!MFTBOMEntryOwnerTypeEnum.SUPPLIER.getValue()
	               .equalsIgnoreCase(entryOwnerType)
	               && !MFTBOMEntryOwnerTypeEnum.CUSTOMER.getValue().equalsIgnoreCase(entryOwnerType))
	          {
	        	   //非供应商、客户属主
	               fv.setEnable(Boolean.FALSE, new String[] {PROP_ENTRYOWNER + suffix});
	               dm.setValue(PROP_ENTRYOWNER + suffix, null);
	           }
	           else
	           {
	               fv.setEnable(Boolean.TRUE, new String[] {PROP_ENTRYOWNER + suffix});
	               fv.setVisible(Boolean.TRUE, new String[] {PROP_ENTRYOWNER + suffix});

	               DynamicObject entryOwnerDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
	                   PROP_ENTRYOWNER);
	               
	               Object entryOwnerDOPKObj = (entryOwnerDO == null ? null : entryOwnerDO.getPkValue());
	               
	               Long entryOwnerDOPK = null;
	               
	               if (entryOwnerDOPKObj == null)
	               {
	                   entryOwnerDOPK = 0L;
	               }
	               else
	               {
	                   entryOwnerDOPK = Long.parseLong(entryOwnerDOPKObj.toString());
	               }
	               dm.setValue(PROP_ENTRYOWNER + suffix, (entryOwnerDOPK > 0L ? entryOwnerDOPK : null));
	           }
	           
	           dm.setValue(PROP_ENTRYISKEY + suffix, MMCUtils.getDynamicObjectData(entryDO, PROP_ENTRYISKEY));
	           dm.setValue(PROP_ENTRYISSUEMODE + suffix,
	               MMCUtils.getDynamicObjectData(entryDO, PROP_ENTRYISSUEMODE));

	           DynamicObject entrySupplyOrgDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
	               PROP_ENTRYSUPPLYORG);
	           
	           Object entrySupplyOrgPKObj = (entrySupplyOrgDO == null ? null : entrySupplyOrgDO.getPkValue());
	           
	           Long entrySupplyOrgPK = null;
	           
	           if (entrySupplyOrgPKObj == null)
	           {
	               entrySupplyOrgPK = 0L;
	           }
	           else
	           {
	               entrySupplyOrgPK = Long.parseLong(entrySupplyOrgPKObj.toString());
	           }
	           
	           dm.setValue(PROP_ENTRYSUPPLYORG + suffix, (entrySupplyOrgPK > 0L ? entrySupplyOrgPK : null));

	           DynamicObject entryWarehouseDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,PROP_ENTRYWAREHOUSE);
	           Object entryWarehousePKObj = (entryWarehouseDO == null ? null : entryWarehouseDO.getPkValue());
	           
	           Long entryWarehousePK = null;   
	           if (entryWarehousePKObj == null)
	           {
	        	   entryWarehousePK = 0L;
	           }
	           else
	           {
	        	   entryWarehousePK = Long.parseLong(entryWarehousePKObj.toString());
	           }
	           
	           dm.setValue(PROP_ENTRYWAREHOUSE + suffix, (entryWarehousePK > 0L ? entryWarehousePK : null));
	           
	           // The location is editable only when the row's warehouse manages locations;
	           // otherwise it is locked and emptied.
	           boolean isopenlocation = MMCUtils.getDynamicObjectBooleanData(entryWarehouseDO, "isopenlocation");
	           if(isopenlocation){
	        	   fv.setEnable(Boolean.TRUE, new String[] {PROP_ENTRYLOCATION + suffix});
	        	   DynamicObject entryLocationDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
		               PROP_ENTRYLOCATION);
		           
		           Object entryLocationPKObj = (entryLocationDO == null ? null : entryLocationDO.getPkValue());
		           
		           Long entryLocationPK = null;  
		           if (entryLocationPKObj == null)
		           {
		        	   entryLocationPK = 0L;
		           }
		           else
		           {
		        	   entryLocationPK = Long.parseLong(entryLocationPKObj.toString());
		           }
		           
		           dm.setValue(PROP_ENTRYLOCATION + suffix, (entryLocationPK > 0L ? entryLocationPK : null));
	           }else{
	        	   fv.setEnable(Boolean.FALSE, new String[] {PROP_ENTRYLOCATION + suffix});
	        	   dm.setValue(PROP_ENTRYLOCATION + suffix, null);
	           }
	           
	           dm.setValue("entryisbulkmaterial" + suffix,
	               MMCUtils.getDynamicObjectData(entryDO, "entryisbulkmaterial"));
	           Boolean entryIsBulkMaterial = MMCUtils.getDynamicObjectBooleanData(entryDO,"entryisbulkmaterial");//是否散料
	           // Bulk material locks the issue mode, as in the "_ctrl" bulk-material handler.
	           if(entryIsBulkMaterial){
	        	   fv.setEnable(Boolean.FALSE,new String[]{ PROP_ENTRYISSUEMODE + suffix});
	           }else{
	        	   fv.setEnable(Boolean.TRUE, new String[]{ PROP_ENTRYISSUEMODE + suffix});
	           }
	           dm.setValue(PROP_ENTRYISBACKFLUSH + suffix,
	               MMCUtils.getDynamicObjectData(entryDO, PROP_ENTRYISBACKFLUSH));
	           
	           Boolean entryIsStockAlloc = MMCUtils.getDynamicObjectBooleanData(entryDO, PROP_ENTRYISSTOCKALLOC);
	           
	           dm.setValue(PROP_ENTRYISSTOCKALLOC + suffix, entryIsStockAlloc);
	           // With stock allocation on, the outbound fields are shown with the row's values.
	           // The outbound warehouse and location unlock only with an outbound organization,
	           // and the location also needs a warehouse that manages locations.
	           if (entryIsStockAlloc)
	           {
	        	   fv.setEnable(Boolean.TRUE,
	                       new String[] {PROP_ENTRYOUTORG + suffix,PROP_ENTRYOUTWAREHOUSE + suffix,
	                    		   "entryoutlocation" + suffix});
	        	   fv.setVisible(Boolean.TRUE,
	                       new String[] {PROP_ENTRYOUTORG + suffix,PROP_ENTRYOUTWAREHOUSE + suffix,
	                    		   "entryoutlocation" + suffix});

	               DynamicObject entryOutOrgDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
	                   PROP_ENTRYOUTORG);
	               
	               Object entryOutOrgPKObj = (entryOutOrgDO == null ? null : entryOutOrgDO.getPkValue());
	               
	               Long entryOutOrgPK = null;   
	               if (entryOutOrgPKObj == null)
	               {
	            	   entryOutOrgPK = 0L;
	               }
	               else
	               {
	            	   entryOutOrgPK = Long.parseLong(entryOutOrgPKObj.toString());
	               }
	               dm.setValue(PROP_ENTRYOUTORG + suffix, (entryOutOrgPK > 0L ? entryOutOrgPK : null));

	               DynamicObject entryOutWarehouseDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,PROP_ENTRYOUTWAREHOUSE);
		           Object entryOutWarehousePKObj = (entryOutWarehouseDO == null ? null : entryOutWarehouseDO.getPkValue());
		        
		           Long entryOutWarehousePK = null;
		           if (entryOutWarehousePKObj == null)
		           {
		        	   entryOutWarehousePK = 0L;
		           }
		           else
		           {
		        	   entryOutWarehousePK = Long.parseLong(entryOutWarehousePKObj.toString());
		           }
		           
		           dm.setValue(PROP_ENTRYOUTWAREHOUSE + suffix, (entryOutWarehousePK > 0L ? entryOutWarehousePK : null));
		           
		           DynamicObject entryOutLocationDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,"entryoutlocation");
		           Object entryOutLocationPKObj = (entryOutLocationDO == null ? null : entryOutLocationDO.getPkValue());
		        
		           Long entryOutLocationPK = null;
		           if (entryOutLocationPKObj == null)
		           {
		        	   entryOutLocationPK = 0L;
		           }
		           else
		           {
		        	   entryOutLocationPK = Long.parseLong(entryOutLocationPKObj.toString());
		           }
		           dm.setValue("entryoutlocation" + suffix, (entryOutLocationPK > 0L ? entryOutLocationPK : null));
		           
	        	   if (entryOutOrgPK > 0L)
		           {
		               fv.setEnable(Boolean.TRUE,new String[] {PROP_ENTRYOUTWAREHOUSE + suffix,"entryoutlocation" + suffix});
		               fv.setVisible(Boolean.TRUE,new String[] {PROP_ENTRYOUTWAREHOUSE + suffix,"entryoutlocation" + suffix});
		               
		               isopenlocation = MMCUtils.getDynamicObjectBooleanData(entryOutWarehouseDO, "isopenlocation");
		               if (!isopenlocation)
		               {
		            		fv.setEnable(Boolean.FALSE,new String[] {"entryoutlocation" + suffix});
		            		dm.setValue("entryoutlocation" + suffix, null);
		               }
		           }
		           else
		           {
		            	fv.setEnable(Boolean.FALSE,new String[] {PROP_ENTRYOUTWAREHOUSE + suffix,"entryoutlocation" + suffix});
		            	fv.setVisible(Boolean.FALSE,new String[] {PROP_ENTRYOUTWAREHOUSE + suffix,"entryoutlocation" + suffix});
		            	dm.setValue(PROP_ENTRYOUTWAREHOUSE + suffix, null);
		            	dm.setValue("entryoutlocation" + suffix, null);
		           }
	           }
	           else
	           {
	        	   // With stock allocation off, all outbound fields are locked, hidden and
	        	   // emptied.
	        	   fv.setEnable(Boolean.FALSE,
                       new String[] {PROP_ENTRYOUTORG + suffix,PROP_ENTRYOUTWAREHOUSE + suffix,
                    		   "entryoutlocation" + suffix});
	        	   fv.setVisible(Boolean.FALSE,
                       new String[] {PROP_ENTRYOUTORG + suffix,PROP_ENTRYOUTWAREHOUSE + suffix,
                    		   "entryoutlocation" + suffix});
        	   
	        	   dm.setValue(PROP_ENTRYOUTORG + suffix, null);
            	   dm.setValue(PROP_ENTRYOUTWAREHOUSE + suffix, null);
            	   dm.setValue("entryoutlocation" + suffix, null);
	           }
	           
	           DynamicObject entryReplacePlanDO = MMCUtils.getDynamicObjectDynamicObjectData(entryDO,
	               PROP_ENTRYREPLACEPLAN);
	           
	           Object entryReplacePlanPKObj = (entryReplacePlanDO == null ? null : entryReplacePlanDO
	               .getPkValue());
	           
	           Long entryReplacePlanPK = null;
	           
	           if (entryReplacePlanPKObj == null) {
				   entryReplacePlanPK = 0L;
	           } else 
	        	   entryReplacePlanPK = Long.parseLong(entryReplacePlanPKObj.toString());
	           
	           // The replace priority is copied to the control page together with the replace
	           // plan.
	           long reppriority = entryDO.getLong("reppriority");
	           
	           dm.setValue(PROP_REPPRIORITY + suffix, reppriority);
	           
	           dm.setValue(PROP_ENTRYREPLACEPLAN + suffix, (entryReplacePlanPK > 0L ? entryReplacePlanPK
	               : null));
	       }
	       
	       // Init mode is left before the view refresh, because values set in init mode are not
	       // pushed to the view.
	       dm.endInit();
	       
	       fv.updateView(PROP_ENTRYSEQ + suffix);
	       
	       fv.updateView(PROP_ENTRYMATERIALATTR + suffix);
	       
	       fv.updateView("entrymatinfoattrctrl");

	       fv.updateView(PROP_ENTRYOPERATIONNUMBER + suffix);
	       
	       fv.updateView("entryprocessseq" + suffix);
	       
	       if (pageFlex.equalsIgnoreCase(FLEX_ENTRYCONTROL))
	       {
	           fv.updateView(PROP_ENTRYMATERIAL + suffix);
	           fv.updateView(PROP_ENTRYMATERIALNAME + suffix);
	           fv.updateView(PROP_ENTRYMATERIALMODEL + suffix);
	           fv.updateView(PROP_ENTRYUNIT + suffix);
	           fv.updateView(PROP_ENTRYISREPLACEPLANMM + suffix); 
	           fv.updateView(PROP_ENTRYQTYTYPE + suffix);
	           //替代
	           fv.updateView(PROP_REPPRIORITY + suffix);
	           fv.updateView("repacetype" + suffix);
	       }
	       
	       // On a full refresh the quantity and setup sub-entry grids are redrawn as a whole.
	       if (isUpdateSubEntry)
	       {
	           if (pageFlex.equalsIgnoreCase(FLEX_ENTRYCONTROL))
	           {
	        	   fv.updateView(PROP_ENTRYLEADTIME + suffix);
	        	   
	               fv.updateView(PROP_ENTRYISJUMPLEVEL + suffix);
	               
	               fv.updateView(PROP_ENTRYOWNERTYPE + suffix);
	               
	               fv.updateView(PROP_ENTRYOWNER + suffix);
	               
	               fv.updateView(PROP_ENTRYISKEY + suffix);
	               
	               fv.updateView(PROP_ENTRYISSUEMODE + suffix);

	               fv.updateView(PROP_ENTRYSUPPLYORG + suffix);
	               
	               fv.updateView(PROP_ENTRYWAREHOUSE + suffix);
	               
	               fv.updateView(PROP_ENTRYLOCATION + suffix);
	               
	               fv.updateView("entryisbulkmaterial" + suffix);
	               
	               fv.updateView(PROP_ENTRYISBACKFLUSH + suffix);
	               
	               fv.updateView(PROP_ENTRYISSTOCKALLOC + suffix);
	               
	               fv.updateView(PROP_ENTRYOUTORG + suffix);
	               
	               fv.updateView(PROP_ENTRYOUTWAREHOUSE + suffix);
	               
	               fv.updateView("entryoutlocation" + suffix);
	               
	               fv.updateView(PROP_ENTRYREPLACEPLAN + suffix);
	               
	               fv.updateView(PROP_ENTRYREPLACEPLANNAME);

	               fv.updateView(PROP_ENTRYREPLACEPLANSTRATEGY);
	           }
	           else if (pageFlex.equalsIgnoreCase(FLEX_QTYENTRY))
	           {
	               fv.updateView(PROP_QTYENTRY);
	           }
	           else if (pageFlex.equalsIgnoreCase(FLEX_SETUPENTRY))
	           {
	                fv.updateView(PROP_SETUPENTRY);
	           }
	       }
	}


	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Asks about unsaved changes only for status "A" bills marked dirty by propertyChanged.
		// The name property's business-changed flag is cleared first, so a renamed-only bill does
		// not prompt.
		super.beforeClosed(e);
		IFormView fv = getView();
	       if (fv == null)
	       {
	           return;
	       }
	       IDataModel dm = fv.getModel();
	       if (dm == null)
	       {
	           return;
	       }  
	       //单据状态
	       String billStatus = MMCUtils.getDataModelStringData(dm, PROP_STATUS);
	       String isDataChange = this.getPageCache().get("isDataChange");
	       //暂存状态且有修改
	       if(StringUtils.equals(billStatus, "A") && StringUtils.equalsIgnoreCase(isDataChange, "true")) {
	    	   //弹出是否确认要退出的提示
	    	   e.setCheckDataChange(true);
	    	   //如果修改了名称将不提示保存
	    	   int ordinal = dm.getProperty("name").getOrdinal();
	    	   dm.getDataEntity().getDataEntityState().setBizChanged(ordinal, false);
	       }
	       else {//不需要保存确认框
	    	   e.setCheckDataChange(false);
	       }
	       // The flag is reset on every close attempt, so a cancelled close does not prompt again
	       // without a new edit.
	       this.getPageCache().put("isDataChange", "false");
	}
	
	 
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		// Opens the engineering change bill of a component row, or that component's child BOM for
		// the hasbom column.
		int rowIndex = event.getRowIndex();
	    String key = event.getFieldName();
		if(StringUtils.equals(key, "entryecnno") && rowIndex >= 0){
			//变更单跳转
			DynamicObject entry = getModel().getEntryRowEntity(PROP_ENTRY, rowIndex);
			String ecnNo = MMCUtils.getDynamicObjectStringData(entry, "entryecnno");
			if(StringUtils.isBlank(ecnNo)){
				getView().showErrorNotification(String.format(ResManager.loadKDString("\u7ec4\u4ef6\u5206\u5f55\u7b2c%s\u884c\uff0c\u5de5\u7a0b\u53d8\u66f4\u5355\u7f16\u7801\u4e3a\u7a7a\u3002", "MFTBOMEdit_9", "mmc-fmm-formplugin", new Object[0]), (rowIndex + 1)));
				return;
			}
			// The change number is looked up as a plain change bill first; if none exists, it is
			// looked up as a BOM change bill.
			QFilter qFilterNo = new QFilter("billno", "=", ecnNo);
			DynamicObject ecnBill = null;
			boolean isexist = QueryServiceHelper.exists("pdm_eco", new QFilter[] { qFilterNo });
			if(isexist){
				//普通变更单
				ecnBill = QueryServiceHelper.queryOne("pdm_eco", "id", new QFilter[]{qFilterNo});
				if(ecnBill!=null){
					this.showFormView(ecnBill.getString("id"), "pdm_eco","pdm_eco", new HashMap<String, Object>(), this.getView(), this);
				}
			}else{
				//生产BOM变更单
				ecnBill = QueryServiceHelper.queryOne("pdm_bom_eco", "id", new QFilter[]{qFilterNo});
				if(ecnBill!=null){
					this.showFormView(ecnBill.getString("id"), "pdm_bom_eco","pdm_bom_eco", new HashMap<String, Object>(), this.getView(), this);
				}
			}
			// A blank number or a number found in neither bill type gives an error naming the
			// 1-based row.
			if(ecnBill == null ){
				getView().showErrorNotification(String.format(ResManager.loadKDString("\u7ec4\u4ef6\u5206\u5f55\u7b2c%1$s\u884c\uff0c\u5de5\u7a0b\u53d8\u66f4\u5355[%2$s]\u4e0d\u5b58\u5728\u3002", "MFTBOMEdit_10", "mmc-fmm-formplugin", new Object[0]), (rowIndex + 1),ecnNo));
				return;
			}
		}else if("hasbom".equals(key)){
				//弹出子BOM
				this.showEntryBom(this.getModel(),rowIndex);
		}
	}
	
	
	/**
	 * 功能描述: 打开组件对应的子BOM
	 *
	 * @param dm
	 * @param rowIndex
	 */
	public void showEntryBom(IDataModel dm,int rowIndex){

		// 创建组织
		DynamicObject createOrgObj = (DynamicObject) dm.getValue("createorg");
		// 替代号
		DynamicObject replaceObj = (DynamicObject) dm.getValue(PROP_REPLACENO);
		// 组件物料
		DynamicObject entryMatObj = (DynamicObject) dm.getValue(PROP_ENTRYMATERIALID, rowIndex);
		// 组件版本
		DynamicObject entryVerObj = (DynamicObject) dm.getValue(PROP_ENTRYVERSION, rowIndex);
		// 组件辅助属性
		DynamicObject entryAuxObj = (DynamicObject) dm.getValue(PROP_ENTRYAUXPROPERTY, rowIndex);
		// 组件选配码 
		DynamicObject entryConfigObj = (DynamicObject) dm.getValue("entryconfiguredcode", rowIndex);
		
		// Candidate child BOMs have the component's material, version, auxiliary property and
		// configured code, enable "1" and status "C", and are visible to the creation
		// organization. A missing material uses -1 and matches nothing; the other missing values
		// use 0.
		QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("pdm_mftbom", createOrgObj.getLong("id"));
		QFilter matFilter = new QFilter("materialid","=",(entryMatObj==null?-1L:entryMatObj.getLong("id"))); 
		QFilter verFilter = new QFilter(PROP_VERSION,"=",(entryVerObj==null?0L:entryVerObj.getLong("id")));
		QFilter auxFilter = new QFilter(PROP_AUXPROPERTY,"=",(entryAuxObj==null?0L:entryAuxObj.getLong("id")));
		QFilter configFilter = new QFilter("configuredcode","=",(entryConfigObj==null?0L:entryConfigObj.getLong("id")));
		QFilter enable = new QFilter(PROP_ENABLE,"=","1");
		QFilter status = new QFilter(PROP_STATUS,"=","C");
		
		QFilter [] filters = new QFilter[]{orgFilter,matFilter,verFilter,auxFilter,configFilter,enable,status};
		Map <Object,DynamicObject> retMap = BusinessDataServiceHelper.loadFromCache("pdm_mftbom","id,replaceno",filters);
		Set<Map.Entry<Object, DynamicObject>> retEntrySet = retMap.entrySet();
		long repNo = replaceObj==null?0:replaceObj.getLong("id");
		Set<Long> sameReplaceBomIds = new HashSet<Long>(64);
		Set<Long> noReplaceBomIds = new HashSet<Long>(64);
		long sameReplaceBomId = -1;
		long noReplaceBomId = -1;
		// Each candidate is grouped by its replace number. With a header replace number of 0, a
		// BOM without one lands in both sets.
		for(Map.Entry<Object, DynamicObject> bomEntry : retEntrySet){
			DynamicObject bomObj = bomEntry.getValue();
			DynamicObject targetRep = bomObj.getDynamicObject("replaceno");
			long replaceNo = targetRep==null?0:targetRep.getLong("id");
			long id = Long.parseLong(bomEntry.getKey().toString());
			if(repNo==replaceNo){//替代号相同
				sameReplaceBomId = Long.parseLong(bomEntry.getKey().toString());
				sameReplaceBomIds.add(id);
			}
			if(replaceNo==0){//替代号为空
				noReplaceBomId = Long.parseLong(bomEntry.getKey().toString());
				noReplaceBomIds.add(id);
			}
		}
		
		Set<Long> bomIds = null;
		long bomId = -1;
		// BOMs with the header's replace number win over those without one. For example, with
		// header number 7 and candidates A(7), B(0) and C(0), only A remains and it opens
		// directly; without A, a list of B and C opens.
		if(!sameReplaceBomIds.isEmpty()){//优先判断替代号相同的
			 bomIds = sameReplaceBomIds;
			 bomId = sameReplaceBomId;
		}else{//再判断替代号为空的
			 bomIds = noReplaceBomIds;
			 bomId = noReplaceBomId;
		}
		
		if(bomId==-1 ){
			getView().showErrorNotification(ResManager.loadKDString("\u7ec4\u4ef6\u4e0d\u5b58\u5728\u5b50BOM\u3002", "MFTBOMEdit_11", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		
		// One match opens that bill in a new main tab; several matches open a template list
		// filtered to their ids.
		if(bomIds.size()==1){	// 组件只有一个子BOM
			BillShowParameter showParams = new BillShowParameter();
			showParams.setPkId(bomId);
			showParams.setFormId("pdm_mftbom");
			showParams.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			getView().showForm(showParams);
		}else{	//跳转动态列表

			List<QFilter> filterList = new ArrayList<QFilter>(10);
			QFilter filter = new QFilter("id", "in", bomIds);
			filterList.add(filter);
			ListShowParameter parameter =	new ListShowParameter();
			parameter.setFormId("bos_templatetreelist"); //基础模版:即自动生成表头、单据列表、过滤面板、左侧树
			parameter.setBillFormId("pdm_mftbom");
			ListFilterParameter filterParam = parameter.getListFilterParameter();
			filterParam.setQFilters(filterList);
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			getView().showForm(parameter);
		}
	}
	
	/**
   	 * 描述消息框关闭后事件
   	 *
   	 * @param e
   	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e){
		// Handles the answer to the type-change confirmation. Yes resets the bill data and the
		// version rule; No restores the old type, or clears it when there was none.
		super.confirmCallBack(e);
		String callBackText = e.getCallBackId();
		JSONObject callBackObj = (JSONObject) JSONObject.parse(callBackText);
		String optId = callBackObj.getString("callBackId");
		MessageBoxResult result = e.getResult();
		if("typeChange".equals(optId)){
			Long oldTypeId = callBackObj.getLong("olderVal");
			if(MessageBoxResult.Yes.equals(result)){
				MFTBomEditbusiness.reSetFormDFata(this.getModel());
				//版本规则
				this.setVerRule();
			}else{
				if(oldTypeId==-1){
					this.getModel().setValue(PROP_TYPE, null);
				}else{
					setTypeChangeValue(oldTypeId);
				}
			}
			return ;
		}
	}
	
	/**
	 * 描述:显示某个公共源单的单据窗口
	 *
	 * @param pkId
	 *            单据主键
	 * @param formId
	 *            显示单据的标识
	 * @param values
	 */
	private void showFormView(String pkId, String formId,String reload,HashMap<String, Object> values,IFormView view,IFormPlugin plugin) {
		// Opens the bill in view mode in a new main tab. reload becomes the close callback's
		// action id, which closedCallBack does not handle, so closing it changes nothing here.
		if(formId==null){
			return;	
		}
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("formId", formId);
		para.put("pkId", pkId);
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setStatus(OperationStatus.VIEW);
		showParameter.setCustomParams(values);
		
		// 为页面控件添加回调
		CloseCallBack closeCallBack = new CloseCallBack(plugin, reload);
		showParameter.setCloseCallBack(closeCallBack);
		view.showForm(showParameter);
	}
	
	/**
	 * 切换类型时重新赋值类型及相关字段
	 */
	private void setTypeChangeValue(Long typeId) {
		// The type is set in init mode, so the type branch of propertyChanged does not prompt
		// again. Every type-driven must-input and visibility rule is then re-applied by hand.
		DynamicObject typeObj = BusinessDataServiceHelper.loadSingleFromCache("mpdm_bomtype", new QFilter[] {
				new QFilter("id", "=", typeId) });
		this.getModel().beginInit();
		this.getModel().setValue("type", typeObj);
		this.getModel().endInit();
		this.getView().updateView("type");
		DynamicObject product = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(),
				"material");// 生产产品
		DynamicObject createOrgObj = (this.getModel().getValue("createorg") == null ? null
				: (DynamicObject) this.getModel().getValue("createorg"));
		boolean isAuxpMustInput = MFTBomEditbusiness.isAuxpMustInput(product, typeObj, createOrgObj);
		MFTBomEditbusiness.setAuxpMustInput(this.getView(), this.getModel(), isAuxpMustInput, -1, "auxproperty");

		// 联副产品辅助属性必录
		MFTBomEditbusiness.setEntryColAuxpMustImput(this.getView(), this.getModel(), "copentry", typeObj,
				"copentrymaterial", "copentryauxproperty");

		MFTBomEditbusiness.setEntryColAuxpMustImput(this.getView(), this.getModel(), "entry", typeObj,
				"entrymaterial", "entryauxproperty");

		// 表头选配码必填与可见
		MFTBomEditbusiness.showConfigCode(this.getView(), this.getModel());
		MFTBomEditbusiness.setBOMVersionMustInput(this.getView(), product, typeObj);
		// 版本规则
		this.setVerRule();
		// 物料物料编码启用版本
		MFTBomEditbusiness.matOrMatId(typeObj, this.getView());
		// 表体物料启用版本
		MFTBomEditbusiness.setEntryType(typeObj, this.getView(), this.getModel());
		// 表体商品信息中物料属性及关联字段可用性
		MFTBomEditbusiness.isEntryMatInfoEnable(typeObj, this.getView(), this.getModel(), true);
		
		BOMFeatureMatEntryLoadBusiness.getInstance().setFeatureEntryVisable(this.getView(), typeObj);
	}

	/**
	 * 判断当前单据实体是否是变更单
	 * 
	 * @return
	 */
	private boolean isEcoBomEntity() {

		// Checks the data entity's type name, while isEcoBom checks the form id; the type-change
		// branch uses this one and the filtering code uses isEcoBom.
		return ("pdm_ecobom".equalsIgnoreCase(this.getModel().getDataEntityType().getName()));

	}
	
	/**
	 * 描述：屏蔽整个表单
	 *
	 */
	public void  block(){
		// Header fields that are cleared and locked when a tree node is not the main product.
		ArrayList <String>strings = new ArrayList<String>();
		strings.add("number");
		strings.add("type");
		strings.add("group");
		strings.add("createorg");
		strings.add("status");
		strings.add("enable");
		strings.add("ctrlstrategy");
		strings.add("datasource");
		strings.add("material");
		strings.add("yieldrate");
		strings.add("materialid");
		blockField(strings);
			
	}
	 /**
	 * 描述：屏蔽指定字段
	 *
	 */
	public void  blockField(ArrayList fields ){
		// Each field is first emptied and then locked, so no value inherited from the parent
		// remains editable.
		for (Object element : fields) {
			String fieldKey = String.valueOf(element);
			this.getModel().setValue(fieldKey, null);
			this.getView().setEnable(false, fieldKey);
		}
	}
	
	/**
	 * 描述：获取控制策略
	 *
	 */
	private List<CommonObject> getControlStrategeByViewId(String bdbaseviewId){
		// Lists the control strategy of each creation organization for one base-data view, with id
		// set to the organization id, name to the strategy and the detail entry id stored under
		// "fentryId".
		final String sql = "select  a.fcuid ,l.FCtrlStrategy ,l.FENTRYID from  T_BD_CtrlStrategyDetail l ,t_bd_ctrlstrategy a where a.fid=l.fid and a.fcuid=l.FCREATEORGID and  a.FBASEDATAVIEWID=?";
		
		String[] filters = new String[1];
		filters[0] = bdbaseviewId;
		List<CommonObject> returnList= DB.query(DBRoute.basedata, sql, filters, new ResultSetHandler<List<CommonObject>>(){
			public List<CommonObject> handle(ResultSet rs) throws SQLException {
				List<CommonObject> strategeList = new ArrayList<CommonObject>(16);
				while(rs.next()){
					CommonObject cObject = new CommonObject();
					cObject.setId(rs.getString("fcuid"));
					cObject.setName(rs.getString("FCtrlStrategy"));
					cObject.putObject("fentryId", rs.getString("FENTRYID"));
					strategeList.add(cObject);
				}
				return strategeList;
			}});
		return returnList;
}

	
	/**
	 * 功能描述: 判断当前打开的表单是否为变更单
	 *
	 * @return
	 */
	private boolean isEcoBom(){
	      String formId = this.getView().getFormShowParameter().getFormId();
	      return ("pdm_ecobom".equalsIgnoreCase(formId));
	}
	
	/**
	 * 功能描述: 根据物料配置属性控制选配码可维护
	 * @param fv
	 * @param dm
	 * @param rowIndex
	 * @param fieldName 
	 */
	private void setConfigCodeEnble(IFormView fv,IDataModel dm, int rowIndex,String fieldName) {
		// The configured-code cell is editable only when the row material's configproperties is
		// "2". A material extension record is read through its masterid, and a row with no
		// material changes nothing.
		DynamicObject matObj = (DynamicObject)dm.getValue(PROP_ENTRYMATERIAL, rowIndex);
		if(matObj ==null)return;//物料为空
		
		//获取配置属性
		String configproperties = "";
		String entityName = matObj.getDynamicObjectType().getName();
		if("bd_materialmftinfo".equals(entityName)) {
			DynamicObject newMatObj = matObj.getDynamicObject("masterid");
			configproperties = newMatObj.getString("configproperties");
		}else {
			configproperties = matObj.getString("configproperties");
		}
		
		if(!"2".equals(configproperties)){
			
			//配置属性不为2时不可维护
			fv.setEnable(false, rowIndex,new String[]{fieldName});
			
		}else{
			
			fv.setEnable(true, rowIndex,new String[]{fieldName});
		}
			
		
	}
	
}
