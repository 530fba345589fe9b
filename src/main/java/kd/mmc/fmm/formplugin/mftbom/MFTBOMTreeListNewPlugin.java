/*
 * Builds a tree of a production BOM and the BOMs of its components, shows the clicked node's BOM
 * in an embedded form, and routes toolbar, bulk and assignment actions to that form or to every
 * BOM in the tree. initTree loads the root BOM named by the bomId show parameter, loadChildNode
 * recursively turns entries into nodes and swaps in matching lower-level BOMs, and the colored
 * tree is serialized into the page cache. Later handlers read that cached JSON instead of querying
 * again. State crosses requests only through page-cache keys such as the root, per-node
 * "_hasChild" flags and seq values, the selected bomId and the assign id list.
 */
package kd.mmc.fmm.formplugin.mftbom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.business.helper.auxpty.AuxptyHelper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bd.service.BaseDataCommonService;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.bdctrl.validator.BaseDataAssignQueryPreValidator;
import kd.bos.form.plugin.bdctrl.validator.BaseDataCancelAssignPreValidator;
import kd.bos.form.plugin.bdctrl.validator.TreeBaseDataCancelAssignPreValidator;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.fmm.common.enums.MaterialAttrEnum;

/**
 * @Description 获取用树结构检查生产BOM。
 */
public class MFTBOMTreeListNewPlugin extends AbstractFormPlugin
		implements SearchEnterListener, TreeNodeClickListener, FilterContainerInitListener, AfterSearchClickListener, HyperLinkClickListener, ListRowClickListener, AfterBindDataListener {
	
	/**
	 * 最大层数。
	 */
	private static final int MAX_LEVEL = 50;

	/**
	 * 列表控件。
	 */
	private static final String KEY_ENTITY = "billlistap";
	/**
	 * Entry list control; listRowClick restricts it to the BOM selected in the KEY_ENTITY list.
	 */
	private static final String KEY_ENTRY = "billlistapentry";
	/**
	 * 树。
	 */
	private static final String KEY_TREEVIEW = "treeview";
	/**
	 * 按钮栏。
	 */
	private static final String KEY_BAR = "toolbarap";
	/**
	 * 打开控制面板。
	 */
	private static final String KEY_EDIT = "btnedit";
	/**
	 * 展开。
	 */
	private static final String KEY_OPEN = "btnopen";
	/**
	 * 折叠。
	 */
	private static final String KEY_COLLAPSE = "btncollapse";

	/**
	 * 列表字段。
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_MATERIAL = "material";
	/**
	 * 物料编码。
	 */
	private static final String KEY_MATERIAL_NUMBER = "masterid.number";
	/**
	 * Read from the material object when no display settings are cached, giving node text such as
	 * "M001[Bolt]".
	 */
	private static final String KEY_MATERIAL_NNAME = "masterid.name";
	/**
	 * When the display settings show this key, getNodeName replaces the raw value with the name
	 * from MaterialAttrEnum.getName.
	 */
	private static final String KEY_MATERIAL_ATTR = "materialattr";
	private static final String KEY_VERSION = "version";
	private static final String KEY_AUXPRO = "auxproperty";
	private static final String KEY_CONFIGCODE = "configuredcode";
	private static final String KEY_CREATEORG = "createorg";
	private static final String KEY_REPLACENO = "replaceno";
	private static final String KEY_TYPE = "type";
	/**
	 * Entry fields whose ids, together with the material id, form the lookup key that matches an
	 * entry to a lower-level BOM in loadChildNode.
	 */
	private static final String KEY_BOMENTRY = "entry";
	private static final String KEY_ENTYRMATERIAL = "entrymaterial";
	private static final String KEY_ENTYRVERSION = "entryversion";
	private static final String KEY_ENTRYAUXPRO = "entryauxproperty";
	private static final String KEY_ENTRYCONFIGCODE = "entryconfiguredcode";
	
	private static final String KEY_SEARCH = "searchap";

	/**
	 * Model checkbox: when true, the first tree build and every node click expand all descendants;
	 * it is stored per user as iscontlow.
	 */
	private static final String ISCONTAINLOWER = "iscontainlower";
	/**
	 * Model checkbox: when true, loadChildNode keeps only entries whose material is flagged
	 * ismainproduct; it is stored per user as ismainpro.
	 */
	private static final String ISCONTAINLOWER1 = "iscontainlower1";

	/**
	 * Entity number of the production BOM; every BOM query and the embedded child form use it.
	 */
	private static final String BOM_NUMBER = "pdm_mftbom";

	/**
	 * 控制面板。
	 */
	private static final String CONTROL_FORMID = "pdm_tree_bomcontrol";
	/**
	 * 缓存主键。
	 */
	private static final String CACHEKEY_CONTROL = "control";
	/**
	 * Holds the whole tree as JSON written by setRoot, so later requests can find nodes, children
	 * and colors without querying.
	 */
	private static final String CACHEKEY_ROOT = "root";
	/**
	 * Keys under which click(SearchClickEvent) stores and reads serialized filter lists.
	 */
	private static final String CACHEKEY_NODEQFILTER = "nodefilter";
	private static final String CACHEKEY_QUERYQFILTER = "queryfilter";
	/**
	 * Search state: the last text, the index of the next match to focus and the JSON list of
	 * matches, so repeated Enter steps through hits.
	 */
	private static final String CACHEKEY_OLDSEARCHETEXT = "old_searchtext";
	private static final String CACHEKEY_SEARCHINDEX = "search_index";
	private static final String CACHEKEY_SEARCHNODES = "search_nodes";
	//节点ID序号
	private int count = 0;
	
	/**
	 * Operation keys of the assignment actions that beforeDoOperation validates and
	 * afterDoOperation answers by opening a form.
	 */
	private static final String TBL_ASSIGN = "tblassign";
    private static final String BOM_ASSIGN = "fmm_bom_assign_new";
    /**
     * Same entity number as BOM_NUMBER, used by the base-data assignment helpers and validators.
     */
    private static final String EntityNumber = "pdm_mftbom";
    private static final String BTN_BD_UN_ASSIGN = "btn_bd_unassign";
    private static final String TBLASSIGN_SEARCH = "tblassign_search";
    private static final String TBLUNASSIGN_SEARCH = "tblunassign_search";
    private static final String TBLASSIGN_SEARCHORG = "tblassign_searchorg";
    /**
     * Entity that holds each user's saved checkbox values, keyed by userid.
     */
    private static final String BTN_REMENBER = "fmm_userbtnset";

    /**
     * Control strategy reported by the last validator run in checkAssignDatas; afterDoOperation
     * passes it on to the forms it opens.
     */
    private String assignQueryCtrlStrategy;
    private final String algoKey=this.getClass().getName();
    /**
     * Operation keys for which btnOperate requires the current use organization to equal the BOM's
     * creating organization; save is not among them.
     */
    private static final String[] rights = {"unsubmit","unaudit","disable","enable","submit","audit"};
    
	/**
	 * Registers the panel buttons, the toolbar items, node clicks and the Enter key of the tree
	 * search box.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { KEY_EDIT, KEY_OPEN, KEY_COLLAPSE });
		super.registerListener(e);
		this.addItemClickListeners(new String[] { KEY_BAR });
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		treeView.addTreeNodeClickListener(this);
		Search search = this.getControl(KEY_SEARCH);
		search.addEnterListener(this);
	}
	/**
	 * Any model property change rebuilds the tree, so toggling either checkbox takes effect at
	 * once, and then both checkbox values are written to the user's settings row that
	 * beforeBindData creates on first open.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		// Nodes are cleared first because initTree adds a fresh root node with addNode.
		treeView.deleteAllNodes();
		
		this.initTree();
	
		//获取当前用户的信息
		Long userId = RequestContext.get().getCurrUserId();
		//获取控件中【包含下级BOM】和"只查询主产品的BOM"两个字段的信息。
		Boolean isContainLow = (Boolean) this.getModel().getValue(ISCONTAINLOWER);

		Boolean isMainPro = (Boolean) this.getModel().getValue(ISCONTAINLOWER1);
		
		// Looks up the current user's settings row; only the two flag fields are loaded, and only
		// those two are updated.
		QFilter qFilter=new QFilter("userid","=",userId);
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BTN_REMENBER, "iscontlow,ismainpro", qFilter.toArray());
		 //更新到数据库
		dynamicObject.set("ismainpro", isMainPro);
		dynamicObject.set("iscontlow", isContainLow);	
		SaveServiceHelper.update(dynamicObject);
	}

	/**
	 * Restores the user's checkbox values before the first tree build, then shows the root BOM's
	 * form in the embedded container.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// isFirst makes initTree apply the include-lower expansion only on this first build;
		// initTree then sets it to false.
		this.getView().getPageCache().put("isFirst", "true");
		//获取当前用户的信息
		Long userId = RequestContext.get().getCurrUserId();

		DynamicObject dynamicObject = QueryServiceHelper.queryOne(BTN_REMENBER, "userid,ismainpro,iscontlow", new QFilter[] {new QFilter("userid", "=", userId)});
		
		// First open for this user: defaults of ismainpro false and iscontlow true are saved, and
		// the model keeps its own defaults for this pass.
		if(dynamicObject==null){
			//用户第一次打开表单时，按默认值新建设置并保存到数据库。
			DynamicObject dynamicObject1 = BusinessDataServiceHelper.newDynamicObject(BTN_REMENBER);
			dynamicObject1.set("userid", userId);
			dynamicObject1.set("ismainpro", false);
			dynamicObject1.set("iscontlow", true);
			DynamicObject[] dynamicObjects = {dynamicObject1};
			SaveServiceHelper.save(dynamicObjects);
		}else{
			Boolean ismainproduct = dynamicObject.getBoolean("ismainpro");
			Boolean iscontainlower = dynamicObject.getBoolean("iscontlow");	
			// The values are set between beginInit and endInit so they load as initial data
			// instead of triggering propertyChanged, which would rebuild the tree and save again.
			getModel().beginInit();
			getModel().setValue(ISCONTAINLOWER1, ismainproduct);
			getModel().setValue(ISCONTAINLOWER, iscontainlower);
			getModel().endInit();
			
		}

		this.initTree();
		
		// initTree stores String.valueOf(bomId), which is the text "null" when no bomId was
		// passed, so both the literal "null" and a missing value mean there is no root BOM to
		// show.
		String parentBomId = getView().getPageCache().get("parentBomId");
		if (!"null".equalsIgnoreCase(parentBomId) && parentBomId != null) {
			// showChildPage reads nowNodeHasChild; setting it to true makes the root open as an
			// existing BOM by primary key.
			this.getPageCache().put("nowNodeHasChild", "true");
			this.showChildPage(parentBomId,null);
		}else {
			return;
		}

	}

	/**
	 * 初始化列表
	 */
	private void initTree() {
		//bomid就是pdm_mftbom单据主键id
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// Both values come from the opener's show parameters; businessOrgId must be a numeric
		// string because Long.valueOf parses it before the bomId check.
		Object bomId = formShowParameter.getCustomParam("bomId");
		String businessOrg = (String)formShowParameter.getCustomParam("businessOrgId");
		// nowUseOrg is the organization btnOperate compares with the BOM's creating organization.
		getPageCache().put("nowUseOrg",businessOrg);
		this.getView().getPageCache().put("parentBomId", String.valueOf(bomId));
		
		// Limits every BOM query, including those in loadChildNode, to BOMs the business
		// organization may use.
		QFilter qFilterUseOrg = BaseDataServiceHelper.getBaseDataFilter(BOM_NUMBER, Long.valueOf(businessOrg));
		
		//bomid为null时直接返回。
		if (bomId == null) {
			
			return;
		}
	
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		// Single selection, so a click concerns exactly one node.
		treeView.setMulti(false);

		// 先获取根。
		QFilter qFilter = new QFilter(KEY_ID, "=", bomId);
		
		//根据前端界面的bomid查询根BOM
		DynamicObject bom = BusinessDataServiceHelper.loadSingle(BOM_NUMBER, getSelectFields(), new QFilter[] {qFilter,qFilterUseOrg});

		// Root BOM missing or not usable by the organization: the tree stays empty.
		if (bom == null) {
			return;
		}

		DynamicObject material = bom.getDynamicObject(KEY_MATERIAL);
		if (material == null) {
			return;
		}
		
		// The root node's id is the plain BOM id with no "_" suffix, while every other node id is
		// "<id>_<count>"; getRealId handles both forms.
		String rootNodeName = this.getNodeName(material);
		//树的根节点
		TreeNode rootNode = new TreeNode("", bomId.toString(), rootNodeName);
		//加载当前bom的所有子节点
		List<TreeNode> childListNode = this.loadChildNode(bom, rootNode.getId(),"",qFilterUseOrg);
		//树的根节点的对象分下属 子节点
		if (childListNode != null) {
			// loadChildNode returns null when the root has no entries, leaving the root without
			// children.
			rootNode.setChildren(childListNode);
		}
		List<TreeNode> allTreeNode = new ArrayList<>();
		// Collects nodes through TreeNode.iterate with a limit argument of 20, which is separate
		// from MAX_LEVEL used for lookups and search.
		rootNode.iterate(20, k -> {
			allTreeNode.add(k);
		});
		// Real ids of all nodes: BOM ids for nodes matched to a lower-level BOM and material ids
		// for the rest, so the query returns rows only for ids found in pdm_mftbom.
		Set<Long> set = new HashSet<>(16);
		for (TreeNode t : allTreeNode) {
			String id = t.getId();
			set.add(this.getRealId(id));
		}
		// One query fetches enable, status and the material's ismainproduct for all those ids; the
		// nested loop then compares every row with every node.
		DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), BOM_NUMBER,
				"id id,enable enable,status status,material.ismainproduct ismainproduct",new QFilter[]{new QFilter("id","in",set)},null);
		for (Row row : dataSet) {
			//ID
			String id = row.getString("id");
			//启用是否
			String enable = row.getString("enable");
			//单据状态
			String status = row.getString("status");
			//可主产品是否
			boolean isMainProduct = row.getBoolean("ismainproduct");
			for (TreeNode t : allTreeNode) {
				//上面处理或放进去了数据库 id ，这里获取树的id
				String nodeId = t.getId();
				if (this.getRealId(nodeId).toString().equals(id)) {
					// Only nodes that have children and carry the "_hasChild" flag get a
					// status-based color; any other matched node gets #FB2323.
					if (t.getChildren() != null && this.getPageCache().get(t.getId() + "_hasChild") != null) {
						// Order matters: a disabled BOM ("0") gets #FB2323 even when unaudited, an
						// enabled BOM whose status is not "C" gets #FF991C, and the rest reach the
						// #1BA854 branch.
						if ("0".equals(enable)) {
							t.setColor("#FB2323");
							continue;
						}

						if (!"C".equalsIgnoreCase(status)) {
							t.setColor("#FF991C");
							continue;
						}

						if (t.getChildren() != null && this.getPageCache().get(t.getId() + "_hasChild") != null || !isMainProduct) {
							t.setColor("#1BA854");
							continue;
						}
						t.setColor("#FB2323");
						continue;
					}
					t.setColor("#FB2323");
				}
			}
		}
		// The DataSet is closed after the loop to release the query result.
		dataSet.close();
		
		
		// 4. 更新客户端
		String isFirst = this.getView().getPageCache().get("isFirst");
		// On the first build with include-lower checked the root is added and every node with
		// children is expanded; otherwise, and on every later rebuild, only the root is opened.
		if ("true".equalsIgnoreCase(isFirst)) {
			Boolean iscontainall = (Boolean) this.getModel().getValue(ISCONTAINLOWER);
			if (iscontainall) {
				rootNode.setIsOpened(true);
				treeView.setRootVisible(true);
				treeView.addNode(rootNode);
				// setRoot runs after the tree is complete, since later requests read nodes and
				// colors only from this cached copy.
				this.setRoot(rootNode);
				// 6.展开树
				this.getAllNodeIdAndExpand(rootNode);
				this.getView().getPageCache().put("isFirst", "false");
				return;
			}
			this.getView().getPageCache().put("isFirst", "false");
		}
		rootNode.setIsOpened(true);
		treeView.setRootVisible(true);
		treeView.addNode(rootNode);
		this.setRoot(rootNode);
		
	}

	/**
	 * 加载下级节点。
	 *
	 * @param bom             KEY_BOM信息。
	 * @param parentId        父节点ID。
	 * @param ancestorBomId   祖先记录，KEY_BOM的父级的父级等。
	 * @param qFilterUseOrg   使用组织过滤条件。
	 * @return 子节点
	 */
	private List<TreeNode> loadChildNode(DynamicObject bom, String parentId, String ancestorBomId, QFilter qFilterUseOrg) {
		// Returns null rather than an empty list when the BOM, its material or its entries are
		// missing; callers treat null as a leaf.
		List<TreeNode> childNodes = null;
		if (bom == null) {
			return null;
		}
		DynamicObject material = bom.getDynamicObject(KEY_MATERIAL);
		if (material == null) {
			return null;
		}
		//获取单据体
		DynamicObjectCollection entryColls = bom.getDynamicObjectCollection(KEY_BOMENTRY);
		// Once entries exist, the parent node is flagged "<parentId>_hasChild"; getAllBomId,
		// treeNodeClick and initTree's coloring use this flag to tell BOM nodes from plain
		// component nodes.
		if (entryColls.isEmpty()) {
			return null;
		}
		
		//标记该节点存在下级
		this.getPageCache().put(parentId + "_hasChild", "true");
		
		//BOM类型
		Long typeId = (Long)bom.getDynamicObject(KEY_TYPE).getPkValue();
		//替换单号
		DynamicObject replaceNo = bom.getDynamicObject(KEY_REPLACENO);
	
		// A missing replace number becomes 0; when one is set, lower-level BOMs must have no
		// replace number or the same one, e.g. replaceId 55 gives replaceno = 0 or replaceno = 55.
		Long replaceId = replaceNo == null ? 0L : replaceNo.getLong("id");
	
		QFilter qFilterReplace = null;
		if (!StringUtils.equals("0", replaceId.toString())) {
			qFilterReplace = new QFilter(KEY_REPLACENO, "=", 0L).or(KEY_REPLACENO, "=", replaceId);
		}
		//BOM类型过滤条件
		QFilter typeQfilter = new QFilter(KEY_TYPE, "=", typeId);
		//物料子件
		Set<Object> materialSet = new HashSet<>(entryColls.size());
		//版本
		Set<Object> versionSet = new HashSet<>(entryColls.size());
		//辅助属性
		Set<Object> auxpSet = new HashSet<>(entryColls.size());
		//配置编码
		Set<Object> configCodeSet = new HashSet<>(entryColls.size());
		//节点Set数据
		Map<String, Set<TreeNode>> dataMap = new HashMap<>();
		// Maps material id text to "true" or "false" from its ismainproduct flag; the entries are
		// copied into the page cache, where treeNodeClick reads them by node real id.
		HashMap<String, String> isMainProductMap = new HashMap<>();
		
		//获得所有bom子项明细信息放入集合
		for (DynamicObject entryObj : entryColls) {
			//子件物料
			DynamicObject entryMaterial = entryObj.getDynamicObject(KEY_ENTYRMATERIAL);
			//将子件信息Id存入到set集合中
			materialSet.add(entryMaterial.getPkValue());
			// Read for every entry; with main-product-only checked, entries whose material is not
			// a main product are skipped, after their material id has already gone into
			// materialSet.
			boolean isShowMainProduct = (boolean) this.getModel().getValue(ISCONTAINLOWER1);

			String ismainproduct = String.valueOf(entryMaterial.getBoolean("ismainproduct"));
			String pkValue = String.valueOf(entryMaterial.getPkValue());
			isMainProductMap.put(pkValue,ismainproduct );
 
			if(isShowMainProduct){
				//只显示可主产品的子件
		        if(!entryMaterial.getBoolean("ismainproduct")){
		        	continue;
		        }
			}
			
			//版本
			DynamicObject entryVersion = entryObj.getDynamicObject(KEY_ENTYRVERSION);	
			// A missing version, auxiliary property or configuration code counts as 0L here and
			// also when reading the lower-level BOMs, so the keys on both sides line up.
			Object entryVersionId = entryVersion == null ? 0L : entryVersion.getPkValue();
			versionSet.add(entryVersionId);
			//辅助属性
			DynamicObject entryAuxpro = entryObj.getDynamicObject(KEY_ENTRYAUXPRO);
			Object entryAuxproId = entryAuxpro == null ? 0L : entryAuxpro.getPkValue();
			auxpSet.add(entryAuxproId);
			//配置编码
			DynamicObject entryConfigcode = entryObj.getDynamicObject(KEY_ENTRYCONFIGCODE);
			Object configcodeId = entryConfigcode == null ? 0L : entryConfigcode.getPkValue();
			configCodeSet.add(configcodeId);	
					
			//由子件ID（物料），版本，辅助属性，配置编码组成key。   
			String key = entryMaterial.getPkValue() + entryVersionId.toString() + entryAuxproId + configcodeId;
			// The key is the four ids concatenated with no separator, e.g. material 1001 with no
			// version, auxiliary property or configuration code gives "1001000"; entries with the
			// same key share one set of nodes.
			Set<TreeNode> nodeSet = dataMap.get(key);
			
			if (nodeSet == null) {
				nodeSet = new HashSet<>();
			}	
			// When display settings are cached, the auxiliary property names are appended to the
			// node text through getAuxptyName.
			String mapStr = this.getPageCache().get(CACHEKEY_CONTROL);
			String childNodeName = "";
			String childAuxptyName = "";
			//未配置控制面板时，只加载 物料编码[物料名称]
			if (StringUtils.isBlank(mapStr)) {
				childNodeName = getNodeName(entryMaterial);
			}
			else {//已配置控制面板时，另加载辅助属性名称
				childNodeName = getNodeName(entryMaterial);
				childAuxptyName = getAuxptyName(entryAuxproId);
			}
			//子节点名称
			String finalChildNodeName = childNodeName + childAuxptyName;
			
			//为了精确定位多条子节点，记录行号。
			int seq = entryObj.getInt("seq");
			// Node ids start as "<material id>_<count>"; the incrementing count keeps ids distinct
			// when several entries use one material, e.g. "1001_3" and "1001_4".
			TreeNode childNode = new TreeNode(parentId, entryMaterial.getString(KEY_ID) + "_" + count++, finalChildNodeName);
			
			//缓存节点对应的行号
			this.getPageCache().put(childNode.getId(), String.valueOf(seq));
			// The node id was just mapped to the entry's seq in the page cache, so treeNodeClick
			// can hand the exact row number to the child form.
			nodeSet.add(childNode);
			dataMap.put(key, nodeSet);
			
			if(childNodes == null) {
				childNodes = new ArrayList<TreeNode>();
			}
			// Entries whose material is a main product are colored #FB2323 up front; initTree may
			// recolor the node once a matching BOM with children is found.
			if (entryMaterial.getBoolean("ismainproduct")) {
				childNode.setColor("#FB2323");
			}
			childNodes.add(childNode);	
		}

		//检查BOM是否会死循环。判断BOMID重复。
		if (ancestorBomId != null && this.isRepeatBom(bom, ancestorBomId)) {
			//BOM在 [%s]处出现死循环。
			this.getView().showErrorNotification(
					String.format(ResManager.loadKDString("BOM\u5728[%s]\u5904\u51fa\u73b0\u6b7b\u5faa\u73af\u3002", "MFTBOMTreeListPlugin_23",
							"mmc-fmm-formplugin", new Object[0]), bom.getString("number")));
			// When isRepeatBom reports this BOM repeating in the ancestor chain, an error is
			// shown, the entries stay leaves and recursion stops here.
			return childNodes;
		}
		// ancestorBomId grows by ",id," per level, e.g. "" then ",1," then ",1,,2,"; strings are
		// passed by value, so sibling branches never see each other's ids.
		ancestorBomId += "," + bom.getPkValue().toString() + ",";
		// Stores each material id and its flag as separate page-cache entries.
		this.getView().getPageCache().put(isMainProductMap);
		//按物料(含版本)过滤BOM。
		QFilter materialQFilter=new QFilter(KEY_MATERIAL,"in",materialSet).and(new QFilter(KEY_VERSION,"in",versionSet)).and(new QFilter(KEY_AUXPRO,"in",auxpSet)).and(new QFilter(KEY_CONFIGCODE,"in",configCodeSet));
		// One query finds candidate lower-level BOMs whose material, version, auxiliary property
		// and configuration code each appear in the entry sets, limited to the same BOM type, the
		// organization and the replace number when set; each candidate is then matched exactly by
		// key below.
		QFilter[] qFilter=null;
		//按替换编号过滤BOM。
		if (qFilterReplace != null) {
			qFilter = new QFilter[] {qFilterUseOrg,qFilterReplace,typeQfilter,materialQFilter};
		} else {
			qFilter = new QFilter[] {qFilterUseOrg,typeQfilter,materialQFilter};
		}
		
		//继续递归遍历子节点;
		//查询所有符合条件的下级BOM
		DynamicObject[] nextBoms = BusinessDataServiceHelper.load(BOM_NUMBER, getSelectFields(), qFilter);
		// No lower-level BOM: every entry stays a leaf node.
		if (nextBoms.length == 0) {
			return childNodes;
		}
		for(DynamicObject nextBom:nextBoms) {
			//子件物料
			DynamicObject nextMaterial = nextBom.getDynamicObject(KEY_MATERIAL);
			//版本
			DynamicObject nextVersion = nextBom.getDynamicObject(KEY_VERSION);
			//辅助属性
			DynamicObject auxpro = nextBom.getDynamicObject(KEY_AUXPRO);
			//配置编码
			DynamicObject configcode = nextBom.getDynamicObject(KEY_CONFIGCODE);
			Object versionId = nextVersion == null ? 0L : nextVersion.getPkValue();
			Object auxproId = auxpro == null ? 0L : auxpro.getPkValue();
			Object configcodeId = configcode == null ? 0L : configcode.getPkValue();
			//由子件ID（物料），版本，辅助属性，配置编码组成key。   
			String key = nextMaterial.getPkValue() + versionId.toString() + auxproId + configcodeId;
			// A BOM matching an entry key takes over one node from that key's set: the node's id
			// becomes "<BOM id>_<count>", its seq is cached again under the new id and its
			// children load recursively. Removing the node from the set keeps a second BOM with
			// the same key from taking the same node.
			if(dataMap.containsKey(key)) {//子件存在BOM时，节点ID换成该BOM的ID并加载其下级
				Set<TreeNode> nodeSet = dataMap.get(key);
				Iterator<TreeNode> iterator = nodeSet.iterator();
				if(iterator.hasNext()) {
					TreeNode childNode = iterator.next();
					int seq = -1;
					if (this.getPageCache().get(childNode.getId()) != null) {
						seq = Integer.parseInt(this.getPageCache().get(childNode.getId()));
					}
					iterator.remove();
		    		dataMap.put(key, nodeSet);
					if(childNodes != null) {
						// Removing and then re-adding the node moves it to the end of the child
						// list.
						childNodes.remove(childNode);	
					}
					
					 childNode.setId(nextBom.getString(KEY_ID) + "_" + count++);
					 
					if (seq != -1) {
						this.getPageCache().put(childNode.getId(), String.valueOf(seq));
					}
					// Recursion depth follows the BOM structure; for cyclic data only the repeat
					// check above ends it.
					childNode.setChildren(loadChildNode(nextBom, childNode.getId(), ancestorBomId,qFilterUseOrg));
					
					if (childNodes != null) {
						childNodes.add(childNode);
					}
				}
			}
		}
		
		return childNodes;
	}

	/**
	 * @Description 检查bom在阶层上是否会出现死循环的bom *
	 */
	private boolean isRepeatBom(DynamicObject bom, String ancestorBomId) {
		// Returns true only when ",id," of this BOM occurs at least twice in ancestorBomId,
		// because indexOf and lastIndexOf are both -1 when it is absent and equal when it occurs
		// once. Example: id 2 in ",1,,2,,3,,2," gives indexOf 3 and lastIndexOf 9, so true; in
		// ",1,,2," both are 3, so false.
		boolean retFlag = false;
		//生产BOM对业的BOM主表主键id
		String lastBomId = "," + bom.getPkValue().toString() + ",";
		//indexOf(lastBomId) :lastBomId不存在，返回值-1；
		//lastEntryIndex :多条节点，末尾的bomid存在
		int lastEntryIndex = ancestorBomId.lastIndexOf(lastBomId);
		//indexOf(lastBomId) < lastEntryIndex ：两个值都存在，而且首次出现位置不在最后出现的后面.
		if (ancestorBomId.indexOf(lastBomId) < lastEntryIndex) {
			retFlag = true;
		}
		return retFlag;
	}

	/**
	 * 获取显示名称。
	 *
	 * @param material 物料。
	 * @return 节点名称。
	 */
	private String getNodeName(DynamicObject material) {
		// Without cached settings the text is "number[name]"; with settings, visible keys are read
		// from the material in map order, the first bare and the rest bracketed, e.g. visible
		// number and name give "M001[Bolt]". auxproperty is skipped here because getAuxptyName
		// appends it.
		StringBuilder nodeName = new StringBuilder();
		String mapStr = this.getPageCache().get(CACHEKEY_CONTROL);
		// 默认加载编码，名称
		if (StringUtils.isBlank(mapStr)) {
			nodeName.append(material.getString(KEY_MATERIAL_NUMBER)).append("[")
					.append(material.getString(KEY_MATERIAL_NNAME)).append("]");
		} else {
			Map<String, Boolean> controlMap = (Map<String, Boolean>) SerializationUtils.fromJsonString(mapStr,
					Map.class);
			int index = 0;
			for (Map.Entry<String, Boolean> entry : controlMap.entrySet()) {
				String key = entry.getKey();
				Boolean isVisible = entry.getValue();
				if (!isVisible) {
					continue;
				}
				//辅助属性单独处理
				if("auxproperty".equals(key)) {
					continue;
				}
				
				Object value = material.get(key);
				if (StringUtils.equals(KEY_MATERIAL_ATTR, key)) {
					// materialattr codes are shown through MaterialAttrEnum.getName instead of the
					// stored value.
					value = MaterialAttrEnum.getName(value.toString());
				}
				if (index++ == 0) {
					nodeName.append(value);
				} else {
					nodeName.append('[').append(value).append(']');
				}
			}
		}

		return nodeName.toString();
	}

	/**
	 * 获取辅助属性显示名称。
	 *
	 * @param entryAuxproId 辅助属性ID。
	 * @return 辅助属性名称。
	 */
	private String getAuxptyName(Object entryAuxproId) {
		// Called only when display settings are cached, as the settings JSON is parsed without a
		// blank check. Appends "[name]" for every name AuxptyHelper returns, and only when
		// auxproperty is visible; an id of 0L comes from entries without an auxiliary property.
		StringBuilder nodeName = new StringBuilder();
		String mapStr = this.getPageCache().get(CACHEKEY_CONTROL);
		Map<String, Boolean> controlMap = (Map<String, Boolean>) SerializationUtils.fromJsonString(mapStr,
				Map.class);
		
		for (Map.Entry<String, Boolean> entry : controlMap.entrySet()) {
		 String key = entry.getKey();
		 Boolean isVisible = entry.getValue();
		 if (!isVisible) {
		 continue;
		 }
		
		if("auxproperty".equals(key)) {
			List<String> auxptyName = AuxptyHelper.getAuxptyNameList((Long)entryAuxproId);
			for (int i = 0; i < auxptyName.size(); i++) {
				String temp = auxptyName.get(i);
				nodeName = nodeName.append("[").append(temp).append("]");
			}
			
		 }
		}
		
		return nodeName.toString();
	}

	/**
	 * 获取需要的字段。
	 *
	 * @return 字段列表。
	 */
	private String getSelectFields() {
		// Fields loaded for each BOM in initTree and loadChildNode; entry.seq must stay listed
		// because loadChildNode reads each entry's seq.
		return "number,ctrlstrategy,version, material, material.masterid.number, material.masterid.name, createorg, type, replaceno,auxproperty,configuredcode, entry, entry.entrymaterial, entry.entryversion,entry.entryauxproperty,entry.entryconfiguredcode, entry.seq";
	}
	
	
	/**
	 * 单击了节点。
	 *
	 * @param evt
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		// Finds the clicked node in the cached tree, expands it, caches the selection state the
		// child form and toolbar actions need, and shows the node's BOM in the container.
		TreeNodeClickListener.super.treeNodeClick(evt);
		String currNodeId = evt.getNodeId().toString();
		TreeNode root = this.getRoot();
		if (root == null) {
			return;
		}
		// 根据缓存中的tree，获取当前节点。
		TreeNode currNode = root.getTreeNode(currNodeId, MAX_LEVEL);
		
		//是否包含下级
		Boolean iscontainAll = (Boolean) this.getModel().getValue(ISCONTAINLOWER);
		// With include-lower checked the whole subtree is expanded; otherwise only the clicked
		// node, and only when it has children.
		if (iscontainAll) {
			this.getAllNodeIdAndExpand(currNode);
		} else {
			//打开指定的节点
			if (null != currNode && null != currNode.getChildren()) {
				TreeView treeView = (TreeView) evt.getSource();
			
				treeView.expand(currNodeId);
			}
			this.getRealId(currNodeId);
		}
		
		//保存当前：parentnodeId
		assert currNode != null;
		// nowNodeParentId is passed on to the child form by showChildPage.
		this.getPageCache().put("nowNodeParentId", currNode.getParentid());
		//currNode.getChildren() == null  --->  当前节点下没有子数据
		if (currNode.getChildren() == null) {
			
			// A node without children can still be a BOM whose recursion stopped, so its
			// "_hasChild" flag turns this back to true; seq is cached only for childless nodes,
			// otherwise the value from an earlier click stays.
			this.getPageCache().put("nowNodeHasChild", "false");
			//相当于父子数据中选中的数据为末尾数据
			if(this.getPageCache().get(currNodeId) != null) {
				int seq = Integer.parseInt(this.getPageCache().get(currNodeId));	
				this.getPageCache().put("seq", String.valueOf(seq));
			}	
			if(this.getPageCache().get(currNode.getId() + "_hasChild") != null) {
				this.getPageCache().put("nowNodeHasChild", "true");
				
			}
		} else {
			//当前节点有下级节点
			this.getPageCache().put("nowNodeHasChild", "true");
		}
		Long currBomId = this.getRealId(currNodeId);
		Map<String,String> assignBomIds = new HashMap<>();
		int i = 0;
		// Only BOM nodes carry the flag, so clicking a plain component node leaves bomId,
		// bomNumber, nowBomCreateOrg and the assign list from the last BOM node clicked.
		if(this.getPageCache().get(currNode.getId() + "_hasChild") != null) {
			QFilter qFilter = new QFilter(KEY_ID, "=", currBomId);
			//一次性查询创建组织，和bom编号
			DynamicObject result = QueryServiceHelper.queryOne(BOM_NUMBER, "createorg.id,number", qFilter.toArray());
			if(result == null) {
				this.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524dBOM:%s\u5df2\u88ab\u5220\u9664", "MFTBOMTreeListNewPlugin_25", "mmc-fmm-formplugin", new Object[] {currNode.getText()}));
				return;
			}
			// 保存bomid
			IPageCache pageCache = this.getView().getService(IPageCache.class);
			// These keys feed projectChange, beforeDoOperation and afterDoOperation.
			pageCache.put("nowBomCreateOrg", result.getString("createorg.id"));
			pageCache.put("bomId", currBomId.toString());
			pageCache.put("bomNumber", (String) result.get("number"));
			//获取当前bom的所有ID，仅父子树
			Set<Long> allBomId = getAllBomId(currNode);
			// The subtree's BOM ids are stored as assign0..assignN-1 with N under nowBomSize, as
			// the page cache holds strings; e.g. ids {7, 9} become assign0=7, assign1=9 and
			// nowBomSize=2.
			for(Long bomid:allBomId) {
				assignBomIds.put("assign" +i, bomid.toString());
				i++;
			}	
			pageCache.put("nowBomSize", String.valueOf(i));
			pageCache.put(assignBomIds);
		}
		
		
		
		// allNodeId is the node's real id, the part before "_".
		String allNodeId = String.valueOf(getRealId(currNodeId));
		//保存当前：currNodeId allNodeId
		this.getPageCache().put("currNodeId", currNodeId);
		this.getPageCache().put("allNodeId", allNodeId);
		// Looks up the ismainproduct text that loadChildNode cached under material ids; "false"
		// disables associate_operate1, while any other value, including no entry, enables it.
		String isMainProduct = this.getView().getPageCache().get(allNodeId);
		if ("false".equals(isMainProduct)) {
			String s = ResManager.loadKDString("\u5f53\u524d\u9009\u4e2d\u8282\u70b9\u4e0d\u662f\u3010\u53ef\u4e3b\u4ea7\u54c1\u3011\u7684\u7269\u6599\uff0c\u65e0\u9700BOM\u3002", "MFTBOMTreeListNewPlugin_16", "mmc-fmm-formplugin", new Object[] {});
			this.getView().showTipNotification(s);
			this.getView().setEnable(false, "associate_operate1");
		}else {
			this.getView().setEnable(true, "associate_operate1");
		}
		
		this.showChildPage(allNodeId,isMainProduct);
		
	
	}
	public void showChildPage(String childPageId,String isMainProduct) {
		// Opens pdm_mftbom in edit status inside the flexchild container and passes the selection
		// context as custom parameters. Expects nowNodeHasChild in the page cache, as
		// beforeBindData and treeNodeClick set it, and childPageId must parse as a long.
		if (childPageId == null) {
			return;
		}
			
		long allNodeId = Long.parseLong(childPageId);
		DynamicObject dynamicObject = QueryServiceHelper.queryOne(BOM_NUMBER, "id",  new QFilter[] {new QFilter(KEY_ID, "=", allNodeId)});
		BillShowParameter formShowParameter = new BillShowParameter();					
		
		formShowParameter.setFormId(BOM_NUMBER);
		formShowParameter.setStatus(OperationStatus.EDIT);
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		formShowParameter.getOpenStyle().setTargetKey("flexchild");
		formShowParameter.setCustomParam("isMainProduct",isMainProduct);
		formShowParameter.setCustomParam("newCreateOrg",getView().getFormShowParameter().getCustomParam("businessOrgId"));
		formShowParameter.setCustomParam("nowNodeParentId",this.getPageCache().get("nowNodeParentId"));
		formShowParameter.setCustomParam("allNodeId",allNodeId);
		formShowParameter.setCustomParam("seq", this.getPageCache().get("seq"));
		formShowParameter.setCustomParam("hasNew", getView().getFormShowParameter().getCustomParam("hasNew"));		
		formShowParameter.setCustomParam("hasModify",getView().getFormShowParameter().getCustomParam("hasModify"));
		
		
		// When no BOM has that id or the node is not a BOM node, the form opens without a primary
		// key and with the dynamicObjectNull marker, and hasBom is cached as false; otherwise it
		// loads the BOM by id.
		if (dynamicObject == null || !this.getPageCache().get("nowNodeHasChild").equals("true")) {
			//hasBom = false，为新增数据
			formShowParameter.setCustomParam("dynamicObject","dynamicObjectNull");
			this.getPageCache().put("isMainProductSave", isMainProduct);
			this.getPageCache().put("hasBom", "false");
		}else {
			this.getPageCache().put("hasBom", "true");
			formShowParameter.setPkId(allNodeId);
		}
		this.getView().showForm(formShowParameter);		
	
	}
	/**
	 * 缓存查询条件（Qfileter）。
	 *
	 * @param filters
	 * @param cacheKey
	 */
	private void cacheQFilters(List<QFilter> filters, String cacheKey) {
		// Stores each filter's serialized string in a JSON array so getCacheQFilters can rebuild
		// equal QFilter objects in a later request.
		String[] strArr = new String[filters.size()];
		for (int i = 0; i < filters.size(); i++) {
			strArr[i] = filters.get(i).toSerializedString();
		}

		this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(strArr));
	}

	/**
	 * 获取缓存的查询过滤条件。
	 *
	 * @return 条件。
	 */
	private List<QFilter> getCacheQFilters(String cacheKey) {
		// 1.创建缓存。
		List<QFilter> filters = new ArrayList<>(15);

		// 2.从缓存中取数据。
		String str = this.getPageCache().get(cacheKey);
		// Nothing cached yields an empty list that callers can still add to.
		if (StringUtils.isBlank(str)) {
			return filters;
		}

		// 3.反序列化。
		List<String> strList = (List<String>) SerializationUtils.fromJsonString(str, List.class);

		// 4.还原过滤条件。
		for (String filterStr : strList) {
			filters.add(QFilter.fromSerializedString(filterStr));
		}

		// 5.返回。
		return filters;
	}

	/**
	 * 递归的方式，获取当前节点下的所有子节点ID并展开。
	 *
	 * @param root 根节点。
	 * @return Set<Long> 子节点。
	 */
	private Set<Long> getAllNodeIdAndExpand(TreeNode root) {
		// Depth-first walk that expands every node with children and collects the real ids of all
		// visited nodes; leaves are not expanded, and a null node gives an empty set.
		Set<Long> idSet = new HashSet<>();
		if (root == null) {
			return idSet;
		}
		idSet.add(this.getRealId(root.getId()));

		List<TreeNode> children = root.getChildren();
		if (children == null) {
			return idSet;
		}

		TreeView treeView = this.getControl(KEY_TREEVIEW);
		// 展开树。
		treeView.expand(root.getId());

		for (TreeNode treeNode : children) {
			String nodeId = treeNode.getId();

			idSet.add(this.getRealId(nodeId));
			if (treeNode.getChildren() != null) {
				idSet.addAll(this.getAllNodeIdAndExpand(treeNode));
			}

		}
		return idSet;
	}

	/**
	 * 获取真实Id。
	 *
	 * @param nodeId 包含ID的字符串。
	 * @return Long，真实的ID。
	 */
	private Long getRealId(String nodeId) {
		// Takes the digits before the first "_", e.g. "1001_7" gives 1001, and parses the root's
		// plain id directly; a non-numeric id throws NumberFormatException.
		Long realId;
		if (nodeId.indexOf('_') != -1) {
			String[] split = StringUtils.split(nodeId, "_");
			realId = Long.parseLong(split[0]);
		} else {
			realId = Long.parseLong(nodeId);
		}
		return realId;
	}

	/**
	 * 设置根节点。
	 *
	 * @param treeNode
	 */
	private void setRoot(TreeNode treeNode) {
		// The JSON carries children, ids and colors, so it is rewritten after every rebuild;
		// getRoot returns null until the first write.
		String str = SerializationUtils.toJsonString(treeNode);
		this.getPageCache().put(CACHEKEY_ROOT, str);
	}

	/**
	 * 根据缓存，获取当前树对象。
	 *
	 * @return TreeNode 树的根节点。
	 */
	private TreeNode getRoot() {
		String str = this.getPageCache().get(CACHEKEY_ROOT);
		if (StringUtils.isBlank(str)) {
			return null;
		}
		return SerializationUtils.fromJsonString(str, TreeNode.class);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Only Vector-typed sources are handled; other keys fall through to the empty default.
		Object source = evt.getSource();
		if (source instanceof Vector) {
			Vector vector = (Vector) source;
			switch (vector.getKey()) {
			case KEY_EDIT:
				this.openControlBill();
				break;
			case KEY_OPEN:
				this.openTree();
				break;
			case KEY_COLLAPSE:
				this.collapseTree();
				break;
			default:
			}
		}
	}

	/**
	 * 展开当前选中状态下的树。
	 */
	private void openTree() {
		// Uses the focused node and falls back to the root; with no tree built, expand receives
		// null.
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		TreeView.TreeState treeState = treeView.getTreeState();
		String focusNodeId = treeState.getFocusNodeId();

		if (StringUtils.isBlank(focusNodeId)) {
			TreeNode root = this.getRoot();
			if (root == null) {
				focusNodeId = null;
			} else {
				focusNodeId = root.getId();
			}
		}

		treeView.expand(focusNodeId);
	}

	/**
	 * 折叠树。
	 */
	private void collapseTree() {
		// Same fallback as openTree, but collapses the node.
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		TreeView.TreeState treeState = treeView.getTreeState();
		String focusNodeId = treeState.getFocusNodeId();

		if (StringUtils.isBlank(focusNodeId)) {
			TreeNode root = this.getRoot();
			if (root == null) {
				focusNodeId = null;
			} else {
				focusNodeId = root.getId();
			}
		}

		treeView.collapse(focusNodeId);
	}

	/**
	 * 打开控制面板。
	 */
	private void openControlBill() {
		// Opens the display-settings panel modally with the current settings JSON; its result
		// comes back in closedCallBack under the KEY_EDIT action id.
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId(CONTROL_FORMID);
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, KEY_EDIT));

		String mapStr = this.getPageCache().get(CACHEKEY_CONTROL);
		formShowParameter.setCustomParam(CACHEKEY_CONTROL, mapStr);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 关闭表单回调。
	 *
	 * @param event
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		// Only the settings panel's callback is handled: a Map result replaces the cached settings
		// and rebuilds the tree so node texts use them; any other result, and the
		// assignQueryCallBack action, leave the view unchanged.
		String actionId = event.getActionId();
		if (StringUtils.equals(KEY_EDIT, actionId)) {
			Object returnData = event.getReturnData();
			if (returnData instanceof Map) {
				Map<String, Boolean> returnMap = (Map<String, Boolean>) returnData;
				String mapStr = SerializationUtils.toJsonString(returnMap);
				this.getPageCache().put(CACHEKEY_CONTROL, mapStr);
				// 更新树。
				TreeView treeView = this.getControl(KEY_TREEVIEW);
				treeView.deleteAllNodes();
				this.initTree();
			}
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// createOrg comes straight from the businessOrgId show parameter.
		this.getPageCache().put("createOrg", (String)getView().getFormShowParameter().getCustomParam("businessOrgId"));
	}

	@Override
	public void afterBindData(AfterBindDataEvent afterBindDataEvent) {
		// AfterBindDataListener variant: copies createOrg from the parent view's page cache, which
		// needs a parent view, then appends the filter container's client filters, plus id = bomId
		// when given, to the bill list's client query filters.
		PageCache pageCache = (PageCache) getView().getParentView().getService(IPageCache.class);
        if (pageCache != null) {
        	this.getPageCache().put("createOrg", pageCache.get("createOrg"));
        }
		
		
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object bomId = formShowParameter.getCustomParam("bomId");
	
		BillList billList = this.getControl(KEY_ENTITY);
		List<QFilter> needFilters = billList.getClientQueryFilterParameter().getQFilters();
		FilterContainer filterContainer = (FilterContainer) afterBindDataEvent.getSource();
		List<QFilter> filters = filterContainer.getContext().getClientQueryFilterParameter().getQFilters();
		if (bomId != null)
			filters.add(new QFilter(KEY_ID, "=", bomId));
		needFilters.addAll(filters);

	}

	public void listRowClick(ListRowClickEvent evt) {

		// Restricts the entry list to the first selected row's primary key and refreshes it; an
		// empty selection leaves it as it was.
		BillList entryList = this.getControl(KEY_ENTRY);
		ListSelectedRowCollection selectedRowColls = evt.getListSelectedRowCollection();
		if (!selectedRowColls.isEmpty()) {
			QFilter filter = new QFilter(KEY_ID, "=", selectedRowColls.getPrimaryKeyValues()[0]);
			entryList.setFilterParameter(new FilterParameter(filter, null));
			entryList.refresh();
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		// A click in the number column opens the selected BOM in a new main tab in edit status.
		String fieldName = event.getFieldName();
		if (StringUtils.equals("number", fieldName)) {
			BillList billList = (BillList) event.getSource();
			ListSelectedRow currSelectRow = billList.getCurrentSelectedRowInfo();
			this.openBomBill(currSelectRow.getPrimaryKeyValue(), OperationStatus.EDIT, null);
		}
	}

	//查询列表数据
	public void click(SearchClickEvent searchClickEvent) {
		// Builds the list filter from the parameter's own filters, the fast filters and the search
		// filters, caches that combination, then adds the tree filters cached under nodefilter.
		// The cache write comes first, so queryfilter holds only the first three groups.
		BillList billList = this.getControl(KEY_ENTITY);
		billList.clearSelection();
		List<QFilter> needFilters = billList.getQueryFilterParameter().getQFilters();
		List<QFilter> fastQFilters = searchClickEvent.getFastQFilters();
		needFilters.addAll(fastQFilters);
		List<QFilter> searchFilters = searchClickEvent.getFilterParameter().getQFilters();
		needFilters.addAll(searchFilters);
		// 缓存查询过滤条件，供其他地方使用。
		this.cacheQFilters(needFilters, CACHEKEY_QUERYQFILTER);
		// 获取缓存的查询过滤条件。
		List<QFilter> cacheQFilters = this.getCacheQFilters(CACHEKEY_NODEQFILTER);
		// 添加树的过滤条件。
		needFilters.addAll(cacheQFilters);
		billList.refresh();
	}

	
	public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
		// Removes the use-organization column from the common filter columns.
		FilterColumn useOrgFilter = filterContainerInitEvent.getFilterColumn("useorg.id");
		filterContainerInitEvent.getCommonFilterColumns().remove(useOrgFilter);
	}
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		// Maps toolbar item keys to actions; keys not listed do nothing.
		String itemKey = evt.getItemKey();
		 switch(itemKey){
		 case "savebtn":
			save();
			break;
		case "tblsubmit":
			submit();
			break;
		case "tblunsubmit":
			unsubmit();
			break;
		case "tblaudit":
			audit();
			break;
		case "tblunaudit":
			unaudit();
			break;
		case "tbldisable":
			disable();
			break;
		case "tblenable":
			enable();
			break;
		case "tblsubmitall":
			submitAll();
			break;
		case "tblauditall":
			auditAll();
			break;
		case "tblprojectchange":
			projectChange();
			break;
		case "tblrefresh":
			refresh();
		}
	}
	public void btnOperate(String operationKey,String faild) {
		 // Runs an operation on the embedded child form whose id is cached as childPageId; without
		 // it a tip asks for a node to be selected.
		 String childPageId = this.getPageCache().get("childPageId");
         
		
     	if(childPageId==null) {
			String s= ResManager.loadKDString("\u8bf7\u9009\u62e9\u8282\u70b9\u518d\u8fdb\u884c\u64cd\u4f5c\u3002", "MFTBOMTreeListNewPlugin_15", "mmc-fmm-formplugin", new Object[]{});
     		this.getView().showTipNotification(s);
         	return;
     	}
     	DynamicObject dataEntity = this.getView().getView(childPageId).getModel().getDataEntity(true);
   	        // For the keys in rights the operation runs only when nowUseOrg equals the child BOM's
   	        // createorg.id; otherwise the faild text is shown in the tip.
   	        if(Arrays.asList(rights).contains(operationKey)&&
		!getPageCache().get("nowUseOrg").equals(dataEntity.getString("createorg.id"))) {
			this.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u7ec4\u7ec7\u4e0d\u662f\u57fa\u7840\u6570\u636e\u7684\u521b\u5efa\u7ec4\u7ec7\uff0c%s\u3002", "MFTBOMTreeListNewPlugin_17", "mmc-fmm-formplugin", new Object[] {faild}));
			return;
		}
	 OperationResult operationResult =  this.getView().getView(childPageId).invokeOperation(operationKey, OperateOption.create());
     // After a successful save the tree is rebuilt, since the saved entries may change it, and the
     // child view is sent to the client again.
     if(operationResult.isSuccess()&&"save".equalsIgnoreCase(operationKey)) {
    	 TreeView treeView = this.getControl(KEY_TREEVIEW);
 		treeView.deleteAllNodes();
 		this.initTree();
 		 updateChildViewBaseInfo();
     }
	}
	
	
	public void updateChildViewBaseInfo() {
		// 获取子页面id
		 String childPageId = this.getPageCache().get("childPageId");

		 // Refreshes the child form from its model and sends its pending actions through this
		 // view; no child view means nothing to update.
		 IFormView childView = this.getView().getView(childPageId);
		if (childView == null) {
			return;
		}

		childView.updateView();
		getView().sendFormAction(childView);

	}

	public void submitAll() {
		// Bulk actions run over every BOM in the tree through operateAll; the string is the
		// success text.
		String operateName = ResManager.loadKDString("\u5168\u90e8\u63d0\u4ea4\u6210\u529f",
				"MFTBOMTreeListNewPlugin_1", "mmc-mrp-formplugin", new Object[0]);
		this.operateAll("submit", operateName);
	}

	public void auditAll() {
		String operateName = ResManager.loadKDString("\u5168\u90e8\u5ba1\u6838\u6210\u529f",
				"MFTBOMTreeListNewPlugin_3", "mmc-mrp-formplugin", new Object[0]);
		this.operateAll("audit", operateName);
	}
	public void save() {
		// Each single action runs btnOperate on the child form and then refreshes that form; the
		// string appears only when the organization check blocks the action.
		String faild= ResManager.loadKDString("\u4fdd\u5b58\u5931\u8d25", "MFTBOMTreeListNewPlugin_18", "mmc-fmm-formplugin", new Object[] {});
		this.btnOperate("save",faild);
		updateChildViewBaseInfo();
	}
	public void submit() {
		String faild= ResManager.loadKDString("\u63d0\u4ea4\u5931\u8d25", "MFTBOMTreeListNewPlugin_19", "mmc-fmm-formplugin", new Object[] {});
		this.btnOperate("submit",faild);
		updateChildViewBaseInfo();
	}
	public void unsubmit() {
		String faild= ResManager.loadKDString("\u64a4\u9500\u5931\u8d25", "MFTBOMTreeListNewPlugin_20", "mmc-fmm-formplugin", new Object[] {});
		this.btnOperate("unsubmit",faild);
		updateChildViewBaseInfo();
	}
	public void audit() {
		String faild= ResManager.loadKDString("\u5ba1\u6838\u5931\u8d25", "MFTBOMTreeListNewPlugin_21", "mmc-fmm-formplugin", new Object[] {});
		this.btnOperate("audit",faild);
		updateChildViewBaseInfo();
	}
	public void unaudit() {
		String faild= ResManager.loadKDString("\u53cd\u5ba1\u6838\u5931\u8d25", "MFTBOMTreeListNewPlugin_22", "mmc-fmm-formplugin", new Object[] {});
		this.btnOperate("unaudit",faild);
		updateChildViewBaseInfo();
	}
	public void disable() {
		String faild= ResManager.loadKDString("\u7981\u7528\u5931\u8d25", "MFTBOMTreeListNewPlugin_23", "mmc-fmm-formplugin", new Object[] {});
		this.btnOperate("disable",faild);
		updateChildViewBaseInfo();
	}
	public void enable() {
		String faild= ResManager.loadKDString("\u542f\u7528\u5931\u8d25", "MFTBOMTreeListNewPlugin_24", "mmc-fmm-formplugin", new Object[] {});
		this.btnOperate("enable",faild);
		updateChildViewBaseInfo();
	}
	public void refresh() {
		// Reopens the root BOM in the container, clears currNodeId and rebuilds the tree; with no
		// cached tree only the rebuild happens.
		TreeNode root = this.getRoot();
		if (root != null) {
			this.showChildPage(String.valueOf(root.getId()), null);
			this.getPageCache().put("currNodeId", null);
		}
		this.refreshTreeNode();
	}
	private void openBomBill(Object pkId, OperationStatus operationStatus, Map<String, Object> customParam) {
		// Custom parameters are copied in when given; hyperLinkClick passes none.
		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.setFormId(BOM_NUMBER);
		billShowParameter.setPkId(pkId);
		if (customParam != null) {
			billShowParameter.getCustomParams().putAll(customParam);
		}
		billShowParameter.setStatus(operationStatus);
		billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(billShowParameter);
	}
	
	
	/**
	 * 当树搜索框录入后触发。
	 *
	 * @param evt
	 */
	@Override
	public void search(SearchEnterEvent evt) {
		// Each Enter with the same text focuses the next match; a new text restarts from the first
		// match.
		String text = evt.getText();
		TreeNode root = this.getRoot();
		if (root == null) {
			return;
		}
		// Quick check for any match; no hit ends with a tip and leaves the cached search state as
		// it was.
		TreeNode resultNode = root.getTreeNodeByText(text, MAX_LEVEL);
		if (resultNode == null) {
			this.getView().showTipNotification(ResManager.loadKDString("\u5df2\u5b8c\u6210\u641c\u7d22,\u6ca1\u6709\u627e\u5230\u641c\u7d22\u9879\u3002",
					"MFTBOMTreeListPlugin_21", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		IPageCache pageCache = this.getPageCache();
		String oldSearchText = pageCache.get(CACHEKEY_OLDSEARCHETEXT);
		List<TreeNode> treeNodes;
		// True when there is no previous text or it differs; then the match list is recomputed and
		// the index reset, otherwise the cached JSON list is reused.
		if (!StringUtils.isNotBlank(oldSearchText) || !StringUtils.equals(text, oldSearchText)) {
			pageCache.put(CACHEKEY_OLDSEARCHETEXT, text);
			pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(0));
			treeNodes = root.getTreeNodeListByText(new LinkedList<TreeNode>(), text, MAX_LEVEL);
			pageCache.put(CACHEKEY_SEARCHNODES, SerializationUtils.toJsonString(treeNodes));
		} else {
			String cacheNodes = pageCache.get(CACHEKEY_SEARCHNODES);
			treeNodes = SerializationUtils.fromJsonStringToList(cacheNodes, TreeNode.class);
		}
		
		// An empty cached list triggers a recompute and the not-found tip; the new list is used on
		// the next Enter.
		if (treeNodes.isEmpty()) {
			pageCache.put(CACHEKEY_OLDSEARCHETEXT, text);
			pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(0));
			treeNodes = root.getTreeNodeListByText(new LinkedList<TreeNode>(), text, MAX_LEVEL);
			pageCache.put(CACHEKEY_SEARCHNODES, SerializationUtils.toJsonString(treeNodes));
			this.getView().showTipNotification(ResManager.loadKDString("\u5df2\u5b8c\u6210\u641c\u7d22,\u6ca1\u6709\u627e\u5230\u641c\u7d22\u9879\u3002",
					"MFTBOMTreeListPlugin_21", "mmc-fmm-formplugin", new Object[0]));
		} else {
			TreeView treeView = this.getControl(KEY_TREEVIEW);
			int searchIndex = Integer.parseInt(pageCache.get(CACHEKEY_SEARCHINDEX));
			// With three matches, Enters one to three focus matches 0, 1 and 2; the fourth shows
			// the finished tip and resets the index, so the fifth focuses match 0 again. The
			// parent is shown before the node is focused.
			if (searchIndex < treeNodes.size()) {
				treeView.showNode(treeNodes.get(searchIndex).getParentid());
				treeView.focusNode(treeNodes.get(searchIndex));
				++searchIndex;
				pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(searchIndex));
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("\u5df2\u5b8c\u6210\u641c\u7d22\u3002",
						"MFTBOMTreeListPlugin_22", "mmc-fmm-formplugin", new Object[0]));
				pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(0));
			}
		}
	}
	
	private void projectChange() {
		// Needs a BOM node clicked earlier, because bomId is cached only for those; the BOM must
		// still exist, be audited (status "C"), be enabled ("1") and have a type with isecnupdate
		// true before the change form opens.
		IPageCache pageCache = this.getView().getService(IPageCache.class);
        String bomIdStr = pageCache.get("bomId");
        if(bomIdStr == null) {
        	this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5728\u5de6\u4fa7\u6811\u5f62\u754c\u9762\u9009\u62e9\u4e00\u6761BOM\u8fdb\u884c\u5de5\u7a0b\u53d8\u66f4\u3002", "MFTBOMTreeListNewPlugin_10", "mmc-fmm-formplugin", new Object[] {}));
            return;
        }
        Long bomId = Long.parseLong(bomIdStr);
        QFilter qFilter = new QFilter(KEY_ID, "=", bomId);
        DynamicObject result = QueryServiceHelper.queryOne(BOM_NUMBER, "status,enable,type.isecnupdate" , qFilter.toArray());
        if(result == null) {
        	this.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524dBOM:%s\u5df2\u88ab\u5220\u9664", "MFTBOMTreeListNewPlugin_25", "mmc-fmm-formplugin", new Object[] {pageCache.get("bomNumber")}));
            return;
        }
        if(!result.getString("status").equals("C") || !result.getString("enable").equals("1") || !Boolean.parseBoolean(result.getString("type.isecnupdate"))) {
        	this.getView().showTipNotification(ResManager.loadKDString("\u8fdb\u884c\u5de5\u7a0b\u53d8\u66f4\u7684BOM\u5fc5\u987b\u662f\u5df2\u5ba1\u6838\u3001\u672a\u7981\u7528\u3001\u4e14\u5176BOM\u7c7b\u578b\u5df2\u8bbe\u7f6eECN\u4fee\u6539\u3002", "MFTBOMTreeListNewPlugin_6", "mmc-fmm-formplugin", new Object[] {}));
            return;
        }
        // Opens pdm_bom_eco in a new main tab with the single BOM id under "ids".
        BillShowParameter parameter = new BillShowParameter();
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("ids", bomId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("pdm_bom_eco");
        parameter.setCustomParams(params);
        this.getView().showForm(parameter);	
	}

	private void operateAll(String operate, String operateName) {
		// Loads every BOM of the cached tree by id and runs one bulk operation on all of them; a
		// failure shows the full result, success shows operateName, and the container and tree are
		// refreshed in both cases.
		TreeNode root = this.getRoot();
		if (root == null) {
			return;
		}

		Set<Long> allNodeId = this.getAllBomId(root);
		DynamicObject[] boms = BusinessDataServiceHelper.load(allNodeId.toArray(),
				MetadataServiceHelper.getDataEntityType(BOM_NUMBER));
		OperationResult operationResult = OperationServiceHelper.executeOperate(operate, BOM_NUMBER, boms,
				OperateOption.create());

		if (!operationResult.isSuccess()) {
			this.getView().showOperationResult(operationResult);
		} else {
			this.getView().showSuccessNotification(operateName);
		}
		refresh();
	}

	/**
	 * 左侧树去刷新
	 */
	private void refreshTreeNode() {
		// Clears then rebuilds, as propertyChanged and closedCallBack do.
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		treeView.deleteAllNodes();
		initTree();
	}


	private Set<Long> getAllBomId(TreeNode rootNode) {
		// Collects the root id plus, recursively, the ids of child nodes flagged "_hasChild";
		// unflagged children and everything below them are left out. Example: root 1 with children
		// "10_3" (flagged, with flagged child "12_5") and "20_4" (unflagged) yields {1, 10, 12}.
		Set<Long> bomIdSet = new HashSet<>();
		if (rootNode == null) {
			return bomIdSet;
		}
		bomIdSet.add(this.getRealId(rootNode.getId()));

		List<TreeNode> children = rootNode.getChildren();
		if (children == null) {
			return bomIdSet;
		}

		for (TreeNode treeNode : children) {
			String nodeId = treeNode.getId();
			if (this.getPageCache().get(treeNode.getId() + "_hasChild") != null) {
				bomIdSet.add(this.getRealId(nodeId));
				bomIdSet.addAll(this.getAllBomId(treeNode));
			}
		}
		return bomIdSet;
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		// Only the five assignment operation keys are checked; other operations pass through
		// unchanged.
		super.beforeDoOperation(evt);
		AbstractOperate operate = (AbstractOperate) evt.getSource();
		String operateKey = operate.getOperateKey();		
		// 校验数据是否满足过滤条件。
        if (TBL_ASSIGN.equals(operateKey) || BTN_BD_UN_ASSIGN.equals(operateKey) || TBLASSIGN_SEARCH.equals(operateKey) || TBLUNASSIGN_SEARCH.equals(operateKey)
                || TBLASSIGN_SEARCHORG.equals(operateKey)) {
            // 如果不符合直接退出
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            List<Long> ids = new ArrayList<Long>(10);

            // bomId, nowBomSize and the assign ids are cached together by treeNodeClick, so a
            // present bomId means the id list can be read.
            String bomId = pageCache.get("bomId");
            if (bomId == null) {
            	this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5728\u5de6\u4fa7\u6811\u5f62\u754c\u9762\u9009\u62e9\u4e00\u6761BOM\u8fdb\u884c\u64cd\u4f5c\u3002", "MFTBOMTreeListNewPlugin_11", "mmc-fmm-formplugin", new Object[] {}));
                evt.setCancel(true);
                return;
            }
            int bomSize = Integer.parseInt(pageCache.get("nowBomSize"));
            for(int i = 0; i < bomSize; i++) {
            	ids.add(Long.valueOf(pageCache.get("assign" +i)));	
            }
            
            // TBL_ASSIGN uses this class's own checks, cancel-assignment and organization query
            // use platform pre-validators, and the two search keys only require a control view.
            if (operateKey.equals(TBL_ASSIGN)) {
                evt.setCancel(!checkAssignDatas(ids));
            } else if (BTN_BD_UN_ASSIGN.equals(operateKey)) {
                evt.setCancel(!checkAssignDatas(ids, "assign_cancel"));
            } else if (TBLASSIGN_SEARCH.equals(operateKey)) {
                evt.setCancel(!this.checkCtrlStrategy());
            } else if (TBLUNASSIGN_SEARCH.equals(operateKey)) {
                evt.setCancel(!this.checkCtrlStrategy());
            }  else if (TBLASSIGN_SEARCHORG.equals(operateKey)) {          
                evt.setCancel(!checkAssignDatas(ids, "assign_search"));         
            }
        }
	}
	
	 @Override
	    public void afterDoOperation(AfterDoOperationEventArgs e) {
	        super.afterDoOperation(e);
	        // Runs after the operation for the same five keys and opens the matching form with the
	        // ids cached by treeNodeClick; useOrgId is the clicked BOM's creating organization.
	        String operateKey = e.getOperateKey();
	        if (TBL_ASSIGN.equals(operateKey) || BTN_BD_UN_ASSIGN.equals(operateKey) || TBLASSIGN_SEARCH.equals(operateKey) || TBLUNASSIGN_SEARCH.equals(operateKey)
	                || TBLASSIGN_SEARCHORG.equals(operateKey)) {
	        	IPageCache pageCache = this.getView().getService(IPageCache.class);
	            String createOrg = pageCache.get("nowBomCreateOrg");
	            String bomNumber = pageCache.get("bomNumber");   
	            List<Long> pkList = new ArrayList<Long>(10);
	            int bomSize = Integer.parseInt(pageCache.get("nowBomSize"));
	            for(int i = 0; i < bomSize; i++) {
	            	pkList.add(Long.valueOf(pageCache.get("assign" +i)));	
	            }
	          
	        
	            if (TBL_ASSIGN.equals(operateKey)) {  
	            	List<String> numbers = new ArrayList<String>(10);
	                // numbers carries only the clicked BOM's number, while ids carries every BOM
	                // id from its subtree.
	                numbers.add(bomNumber);             
	                FormShowParameter param = new FormShowParameter();
	                Map<String, Object> params = new HashMap<String, Object>();
	                params.put("ids", pkList);
	                params.put("numbers", numbers);
	                params.put("query", Boolean.FALSE);
	                params.put("entityNumber", EntityNumber);
	                params.put("useOrgId", Long.valueOf(createOrg));
	                param.getOpenStyle().setShowType(ShowType.Modal);
	                param.setFormId(BOM_ASSIGN);
	                param.setCustomParams(params);
	                this.getView().showForm(param);
	            } else if (BTN_BD_UN_ASSIGN.equals(operateKey)) {   
	                // Cancel-assignment opens the organization tree list of the BOM control view,
	                // limited to control units, and rooted at the current organization when the
	                // strategy is "1". The strategy was recorded by checkAssignDatas in
	                // beforeDoOperation; without a control view nothing opens.
	                DynamicObject ctrlView = BaseDataServiceHelper.getCtrlview(EntityNumber);
	                if (null != ctrlView) {
	                    Long currentOrgId = Long.valueOf(createOrg);
	                    ListShowParameter parameter = ShowFormHelper.createShowListForm("bos_org", true);
	                    parameter.setFormId("bos_bd_orgtreelistf7");
	                    parameter.setCustomParam("orgViewSchemeNumber", ctrlView.getString("number"));
	                    parameter.setCustomParam("orgFuncId", ctrlView.getString("treetype"));
	                    parameter.setCustomParam("useOrgId", currentOrgId);
	                    parameter.setCustomParam("bd_ctrl_strategy", assignQueryCtrlStrategy);
	                    parameter.setCustomParam("cancel_data", pkList);
	                    parameter.setCustomParam("entityNumber", EntityNumber);
	                    if ("1".equals(assignQueryCtrlStrategy)) {
	                        parameter.setCustomParam("rootId", currentOrgId);
	                    }
	                    ListFilterParameter listFilterParameter = parameter.getListFilterParameter();
	                    if (null == listFilterParameter) {
	                        listFilterParameter = new ListFilterParameter();
	                        parameter.setListFilterParameter(listFilterParameter);
	                    }
	                    listFilterParameter.setFilter(new QFilter("structure.isctrlunit", "=", Boolean.TRUE));
	                    this.getView().showForm(parameter);
	                }
	            } else if (TBLASSIGN_SEARCH.equals(operateKey)) {
	            	showAssignForm(pkList,"bd_assign_query_new");
	            } else if (TBLUNASSIGN_SEARCH.equals(operateKey)) {
	            	showAssignForm(pkList,"bd_unassign_query");
	            }  else if (TBLASSIGN_SEARCHORG.equals(operateKey)) {
	            	showAssignQueryForm(pkList);
	            }
	        }
	    }

	    private boolean checkAssignDatas(List<Long> ids, String type) {
	        // Runs a platform pre-validator for the ids in the creating organization and records
	        // its control strategy for afterDoOperation; "assign_cancel" picks the tree or plain
	        // cancel validator by whether the entity is tree-typed, and any other type uses the
	        // assignment query validator.
	        String createOrg = this.getPageCache().get("nowBomCreateOrg");
	        boolean success = true;
	        if ("assign_cancel".equals(type)) {
	        	//判断基础信息是树形的
	        	if (BaseDataCommonService.isTreeType(EntityNumber)) {
	                Long orgId = Long.valueOf(this.getPageCache().get("nowBomCreateOrg"));
	                TreeBaseDataCancelAssignPreValidator v = new TreeBaseDataCancelAssignPreValidator(this.getView(), EntityNumber, orgId, "assign_cancel");
	                success = v.validateDataWithSpecificOpType(getAppId(), Long.valueOf(createOrg), ids);
	                assignQueryCtrlStrategy = v.getAssignQueryCtrlStrategy();
	            } else {
	                BaseDataCancelAssignPreValidator v = new BaseDataCancelAssignPreValidator(this.getView(), EntityNumber, "assign_cancel");
	                success = v.validateDataWithSpecificOpType(getAppId(), Long.valueOf(createOrg), ids);
	                assignQueryCtrlStrategy = v.getAssignQueryCtrlStrategy();
	            }
	       
	        } else {
	        	    BaseDataAssignQueryPreValidator v = new BaseDataAssignQueryPreValidator(this.getView(), EntityNumber, "assign_search");
	                success = v.validateDataWithSpecificOpType(getAppId(), Long.valueOf(createOrg), ids);
	                assignQueryCtrlStrategy = v.getAssignQueryCtrlStrategy();
	        
	        }
	        return success;
	    }
	    
	    /**
	     * @Description 数据校验
	     */
	    private boolean checkAssignDatas(List<Long> ids) {
	    	// Checks in order, stopping at the first failure with an error message: BOMs found,
	    	// organization match, audit and enable status, shared organization and strategy,
	    	// strategy range, permission, control view and control-unit membership. An empty
	    	// result returns false without a message.
	    	String message = ResManager.loadKDString("\u5206\u914d\u3002", "BOMAssignPlugin_22", "mmc-fmm-formplugin", new Object[] {});
	        String createOrg = getPageCache().get("nowBomCreateOrg");
	        String selectFields = "id, ctrlstrategy, status, createorg ,enable ,number";
	        QFilter[] qfArr = new QFilter[]{new QFilter("id", "in", ids)};
	        DynamicObjectCollection dyCol = QueryServiceHelper.query(EntityNumber,selectFields,qfArr);
	        if (dyCol.size() == 0) {
	            return false;
	        }
	        // The first returned row sets the reference organization and strategy that every row
	        // is compared with.
	        long orgId = dyCol.get(0).getLong("createorg");
	        String ctrlstrategy = dyCol.get(0).getString("ctrlstrategy");
	        // Strategy "2" requires the current organization, nowBomCreateOrg, to be the data's
	        // creating organization.
	        if ("2".equals(ctrlstrategy) && !createOrg.equals(orgId + "")) {
	            this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u5f53\u524d\u7ec4\u7ec7\u4e0d\u662f\u6570\u636e\u7684%1$s\uff0c\u4e0d\u80fd%2$s", "BOMAssignPlugin_4", "mmc-fmm-formplugin", new Object[] {}), getCreateOrgName(), message));
	            return false;
	        }
	        // Per row: status must be "C" and enable "1"; unless the strategy is "1", all rows
	        // must share the reference creating organization, and all must share its strategy.
	        for (int i = 0; i < dyCol.size(); i++) {
	            if (!"C".equalsIgnoreCase(dyCol.get(i).getString("status"))) {
	                this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u672a\u5ba1\u6838\u7684\u6570\u636e\u4e0d\u80fd%s", "BOMAssignPlugin_6", "mmc-fmm-formplugin", new Object[] {}), message));
	                return false;
	            } else if (!"1".equalsIgnoreCase(dyCol.get(i).getString("enable"))) {
	                this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u7f16\u7801\u4e3a%1$s\u7684\u6570\u636e\u5df2\u7ecf\u7981\u7528\uff0c\u8bf7\u5148\u542f\u7528\u518d%2$s", "BOMAssignPlugin_7", "mmc-fmm-formplugin", new Object[] {}), dyCol.get(i).getString("number"), message));
	                return false;
	            } else if (!"1".equals(ctrlstrategy) && orgId != dyCol.get(i).getLong("createorg")) {
	                this.getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s\u76f8\u540c\u7684\u6570\u636e\u624d\u80fd\u6279\u91cf%2$s", "BOMAssignPlugin_9", "mmc-fmm-formplugin", new Object[] {}), getCreateOrgName(), message));
	                return false;

	            } else if (!ctrlstrategy.equals(dyCol.get(i).getString("ctrlstrategy"))) {
	                this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u63a7\u5236\u7b56\u7565\u76f8\u540c\u7684\u6570\u636e\u624d\u80fd\u6279\u91cf%s", "BOMAssignPlugin_10", "mmc-fmm-formplugin", new Object[] {}), message));
	                return false;
	            }
	        }
	        // Only strategies "1" to "4" are accepted.
	        if (!"1".equals(ctrlstrategy) && !"2".equals(ctrlstrategy)
	                && !"3".equals(ctrlstrategy) && !"4".equals(ctrlstrategy)) {
	            this.getView().showErrorNotification(String.format(ResManager.loadKDString("\u63a7\u5236\u7b56\u7565\u4e3a\u5206\u914d\u7c7b\u578b\u7684\u6570\u636e\u624d\u80fd%s", "BOMAssignPlugin_11", "mmc-fmm-formplugin", new Object[] {}), message));
	            return false;
	        }
	        long userId = Long.parseLong(RequestContext.get().getUserId());
	        String appid = this.getAppId();
	        // Permission is checked for the current user in the creating organization against the
	        // fixed permission item id; only a result of 1 counts as granted.
	        boolean hasRight = PermissionServiceHelper.checkPermission(userId, "DIM_ORG", Long.parseLong(createOrg), appid, EntityNumber, "80513208000000ac") == 1 ? true : false;
	        if (!hasRight) {
	            this.getView().showErrorNotification(ResManager.loadKDString("\u6ca1\u6709\u5f53\u524d\u7ec4\u7ec7\u4e0b\u7684\u64cd\u4f5c\u6743\u9650\uff0c\u7981\u6b62\u64cd\u4f5c\u3002", "BOMAssignPlugin_24", "mmc-fmm-formplugin", new Object[] {}));
	            return false;
	        }
	        String selectProperties = "isctrlunit,name";
	        QFilter orgFilter = new QFilter("org", "=", Long.valueOf(createOrg));
	        DynamicObject view = BaseDataServiceHelper.getCtrlview(EntityNumber);
	        if (view == null) {
	        	 this.getView().showErrorNotification(ResManager.loadKDString("\u83b7\u53d6\u63a7\u5236\u7b56\u7565\u7684\u7ba1\u63a7\u89c6\u56fe\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u57fa\u7840\u6570\u636e\u63a7\u5236\u7b56\u7565\u914d\u7f6e\u3002", "BOMAssignPlugin_13", "mmc-fmm-formplugin", new Object[] {}));
	             return false;
	        }
	        QFilter viewFilter = new QFilter("view", "=", view.get("id"));
	        QFilter[] filters = new QFilter[]{orgFilter, viewFilter};
	        // The creating organization must appear in the control view's organization structure.
	        DynamicObject useOrg = BusinessDataServiceHelper.loadSingle("bos_org_structure", selectProperties, filters);
	        if (useOrg == null) {
	        	this.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u4e1a\u52a1\u7ec4\u7ec7\u4e0d\u5728\u7ba1\u63a7\u89c6\u56fe\u4e2d\u3002", "BOMAssignPlugin_14", "mmc-fmm-formplugin", new Object[] {}));
	            return false;
	        }
	        // Strategies "1" and "2" also need that organization to be a control unit; the message
	        // names the strategy.
	        if (("2".equals(ctrlstrategy) || "1".equals(ctrlstrategy)) && !useOrg.getBoolean("isctrlunit")) {
	        	String ctrlstrategyName = null;
	        	if ("2".equals(ctrlstrategy)) {
	        		ctrlstrategyName = ResManager.loadKDString("\u6309\u7ba1\u63a7\u5355\u5143\u81ea\u7531\u5206\u914d\u3002", "BOMAssignPlugin_25", "mmc-fmm-formplugin", new Object[] {});
				}else {
					ctrlstrategyName = ResManager.loadKDString("\u6309\u7ba1\u63a7\u5355\u5143\u9010\u7ea7\u5206\u914d\u3002", "BOMAssignPlugin_26", "mmc-fmm-formplugin", new Object[] {});
				}
	            getView().showErrorNotification(String.format(ResManager.loadKDString("\u4f7f\u7528\u7ec4\u7ec7%1$s\u4e0d\u662f\u7ba1\u63a7\u5355\u5143\uff0c\u4e0d\u80fd\u5206\u914d\u63a7\u5236\u7b56\u7565\u4e3a%2$s\u7684\u57fa\u7840\u6570\u636e\u3002", "BOMAssignPlugin_17", "mmc-fmm-formplugin", new Object[] {}), useOrg.getString("name"), ctrlstrategyName));
	            return false;
	        }
	        return true;
	    }


	    private String getAppId() {
	        // Resolves the app id from the form's app number; a blank number yields null, and a
	        // failed lookup falls back to the BOM entity's app id.
	        MainEntityType met = EntityMetadataCache.getDataEntityType(EntityNumber);
	        String appNumber = this.getView().getFormShowParameter().getAppId();
	        String appid = null;
	        if (!StringUtils.isBlank(appNumber)) {
	            try {
	                appid = AppMetadataCache.getAppInfo(appNumber).getId();
	            } catch (Exception ex) {
	                appid = met.getAppId();
	            }
	        }
	        return appid;
	    }

	    private String getCreateOrgName() {
	        // Uses the display name of the createorg property of this form's entity, or a fixed
	        // resource text when the property is absent.
	        String entityID = this.getView().getFormShowParameter().getFormId();
	        IDataEntityProperty createorgPro = EntityMetadataCache.getDataEntityType(entityID).getProperties().get("createorg");
	        return null != createorgPro ? createorgPro.getDisplayName().getLocaleValue() : ResManager.loadKDString("\u521b\u5efa\u7ec4\u7ec7", "BOMAssignPlugin_20", "mmc-fmm-formplugin", new Object[] {});
	    }

	    private boolean checkCtrlStrategy() {
	        // True when a control view exists for the BOM entity; otherwise an error is shown and
	        // the caller cancels the operation.
	        DynamicObject view = BaseDataServiceHelper.getCtrlview(EntityNumber);
	        if (view == null) {
	        	 this.getView().showErrorNotification(ResManager.loadKDString("\u83b7\u53d6\u63a7\u5236\u7b56\u7565\u7684\u7ba1\u63a7\u89c6\u56fe\u5931\u8d25\uff0c \u8bf7\u5728\u201c\u57fa\u7840\u6570\u636e\u7ba1\u63a7\u7b56\u7565\u201d\u4e2d\u5148\u914d\u7f6e\u65b0\u589e\u3002", "MFTBOMTreeListNewPlugin_13", "mmc-fmm-formplugin", new Object[] {}));
	            return false;
	        }
	        return true;
	    }
	    
	  
	    private void showAssignForm(List<Long> ids, String formId) {
	        // Opens the given assignment form modally for the ids in the creating organization;
	        // closedCallBack does not act on this callback id.
	        Map<String, Object> params = new HashMap<>(16);
	        params.put("ids", ids);
	        params.put("useOrgId", Long.valueOf(this.getPageCache().get("nowBomCreateOrg")));
	        params.put("entityNumber", EntityNumber);
	        CloseCallBack callBack = new CloseCallBack(this, "assignQueryCallBack");
	        showForm(formId, params, callBack, ShowType.Modal);
	    }

	    private void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType) {
	        // A null parameter map or callback is simply not set.
	        FormShowParameter param = new FormShowParameter();
	        param.getOpenStyle().setShowType(showType);
	        param.setFormId(formId);
	        if (params != null) {
	            param.setCustomParams(params);
	        }
	        if (closeCallBack != null) {
	            param.setCloseCallBack(closeCallBack);
	        }
	        this.getView().showForm(param);
	    }
	    
	    private void showAssignQueryForm(List<Long> ids) {
	        // 按数据查询分配情况，带上控制策略。
	        Map<String, Object> params = new HashMap<>(16);
	        // Like showAssignForm, but for bd_assign_query_by_data, and it also passes the
	        // strategy recorded by the last checkAssignDatas run.
	        params.put("ids", ids);
	        params.put("useOrgId", Long.valueOf(this.getPageCache().get("nowBomCreateOrg")));
	        params.put("entityNumber", EntityNumber);
	        params.put("ctrlstrategy", assignQueryCtrlStrategy);
	        CloseCallBack assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
	        showForm("bd_assign_query_by_data", params, assignQueryCallBack, ShowType.Modal);
	    }
}
