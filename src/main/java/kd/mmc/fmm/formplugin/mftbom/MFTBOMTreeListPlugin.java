/*
 * Drives a BOM screen made of a tree of BOM levels, a BOM list and an entry list, all kept in
 * step. initTree loads the BOM passed as the "bomId" parameter and walks its entries level by
 * level through loadChildNode, matching each entry to a sub-BOM. It stores the finished tree in
 * the page cache as JSON, and tree clicks, search and expand or collapse read it back through
 * getRoot. Tree clicks and filter searches each write their own filter set to the page cache and
 * then join both sets before refreshing the BOM list. A list row click loads that BOM's entries
 * into the entry list.
 */
package kd.mmc.fmm.formplugin.mftbom;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.TreeView.TreeState;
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
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.mmc.fmm.common.enums.MaterialAttrEnum;

/**
 * 树形BOM列表插件
 */
public class MFTBOMTreeListPlugin
		extends AbstractFormPlugin
		implements SearchEnterListener, TreeNodeClickListener, FilterContainerInitListener, AfterSearchClickListener, HyperLinkClickListener, ListRowClickListener,AfterBindDataListener {

	/**
	 * Depth limit handed to the TreeNode lookups getTreeNode, getTreeNodeByText and
	 * getTreeNodeListByText, so nodes nested deeper than this are not found by clicks or search.
	 */
	private static final int MAX_LEVEL = 50;
	// 表单标识
	private static final String KEY_ENTITY = "billlistap";
	/**
	 * The second list control, which shows the entries of the BOM row selected in the main list;
	 * clearEntryData empties it whenever the main list is filtered again.
	 */
	private static final String KEY_ENTRY = "billlistapentry";
	
	private static final String KEY_TREEVIEW = "treeview";
	private static final String KEY_BAR = "toolbarap";
	
	// 按钮
	private static final String KEY_EDIT = "btnedit";
	private static final String KEY_OPEN = "btnopen";
	private static final String KEY_COLLAPSE = "btncollapse";
	
	// 字段
	private static final String KEY_ID = "id";
	private static final String KEY_MATERIAL = "material";
	/**
	 * Read from a material object rather than a BOM, so it gives the material's number;
	 * getNodeName uses it as the node label when no display settings are cached.
	 */
	private static final String KEY_MATERIAL_NUMBER = "masterid.number";
	
    private static final String KEY_MATERIAL_ATTR = "materialattr";
	private static final String KEY_VERSION = "version";
	private static final String KEY_AUXPRO = "auxproperty";
	private static final String KEY_CONFIGCODE = "configuredcode";
	private static final String KEY_CREATEORG = "createorg";
	private static final String KEY_REPLACENO = "replaceno";
	private static final String KEY_TYPE = "type";
	private static final String KEY_BOMENTRY = "entry";
	private static final String KEY_ENTYRMATERIAL = "entrymaterial";
	private static final String KEY_ENTYRVERSION = "entryversion";
	private static final String KEY_ENTRYAUXPRO = "entryauxproperty";
	private static final String KEY_ENTRYCONFIGCODE = "entryconfiguredcode";
	private static final String KEY_SEARCH = "searchap";
	 /**
	  * Checkbox on the form: when it is checked, selecting a node lists that BOM and every BOM
	  * below it; when it is not, only the node's own BOM is listed.
	  */
	 private static final String ISCONTAINLOWER = "iscontainlower";
	private static final String BOM_NUMBER = "pdm_mftbom";
	private static final String CONTROL_FORMID = "pdm_treebomcontrol";
	private static final String FILTERCONTAINERID = "filtercontainerap";
	
	// 缓存键
	private static final String CACHEKEY_INITFILTER = "init_filter";
	/**
	 * Holds a JSON map from material property name to a visible flag, returned by the
	 * display-settings dialog; getNodeName builds node labels from it.
	 */
	private static final String CACHEKEY_CONTROL = "control";
	/**
	 * Holds the whole tree as JSON; getRoot returns null until initTree has stored a tree, and
	 * every handler that needs the tree stops early in that case.
	 */
	private static final String CACHEKEY_ROOT = "root";
	// 列表节点过滤
	private static final String CACHEKEY_NODEQFILTER = "nodefilter";
	// 快速查询、普通过滤器
	private static final String CACHEKEY_QUERYQFILTER = "queryfilter";
	// 记录搜索的字符串，判断是否需要改变
	private static final String CACHEKEY_OLDSEARCHETEXT = "old_searchtext";
	// 自动搜索计数
	private static final String CACHEKEY_SEARCHINDEX = "search_index";
	// 保存搜索的节点，用于前往下一个节点
	private static final String CACHEKEY_SEARCHNODES = "search_nodes";
	// 记录每个节点的ID的计数器
	private int count = 0;

	/** 初始化事件，设置过滤容器 **/
	@Override
	public void initialize() {
		// The filter container must always be told which entity it filters, even on later
		// requests.
		super.initialize();
		
		IPageCache pageCache = this.getPageCache();
		// 为树形BOM设置单据类型
		FilterContainer filterControl = getControl(FILTERCONTAINERID);
		filterControl.setBillFormId(BOM_NUMBER);
		
		String filterInit = pageCache.get(CACHEKEY_INITFILTER);
		
		// The flag in the page cache means the after-bind-data listener is attached only while the
		// flag is absent, that is, on the first initialize for this page.
		if (filterInit == null) {
			pageCache.put(CACHEKEY_INITFILTER, "true");
			filterControl.addFilterContainerInitListener(this);
			filterControl.addAfterBindDataListener(this);
		}
	}

	/** registerListener方法，注册监听，注意需要调用父类方法进行注册 **/
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		// 主控事件监听
		FilterContainer filterControl = this.getControl(FILTERCONTAINERID);
		// The init and search-click listeners on the filter container are attached on every
		// registration, so filterContainerInit and click(SearchClickEvent) fire on each request.
		filterControl.addFilterContainerInitListener(this);
		filterControl.addAfterSearchClickListener(this);
		
		this.addClickListeners(new String[] {KEY_EDIT, KEY_OPEN, KEY_COLLAPSE});
		
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		treeView.addTreeNodeClickListener(this);
		
		Search search = this.getControl(KEY_SEARCH);
		search.addEnterListener(this);

		BillList billList = this.getControl(KEY_ENTITY);

		billList.addListRowClickListener(this);
		billList.addHyperClickListener(this);
		this.addItemClickListeners(new String[] {KEY_BAR});
		
	}

	/**
	 * propertyChanged，值改变监听
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		
		// Reads only the first change in the set; the cast below assumes the changed field holds a
		// Boolean, which holds for the checkbox handled here.
		ChangeData changeData = e.getChangeSet()[0];
		
		Object newValue = changeData.getNewValue();
		
		String name = e.getProperty().getName();
		
		if (StringUtils.equals(ISCONTAINLOWER, name)) {
			
			// Switching the checkbox re-runs the current node's filter in the new mode straight
			// away, so the list stays consistent with the node in focus.
			boolean isContainAll = (Boolean) newValue;
			
			if (isContainAll) {
				
				this.showAll();
				
			} else {
				
				this.showSingle();
			}
		}
		
    }

	/**
	 * 单个显示
	 */
	private void showSingle() {
		
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		
		TreeState treeState = treeView.getTreeState();
		
		String focusNodeId = treeState.getFocusNodeId();
		
		if (StringUtils.isBlank(focusNodeId)) {
			
			return;
		}
		
		// The node id carries a counter suffix, so it is reduced to the numeric id before it is
		// used in the list filter.
		Long realId = this.getRealId(focusNodeId);
		
		BillList billList = this.getControl(KEY_ENTITY);
		
		billList.clearSelection();
		
		// The returned list is changed in place; filters added to it become part of the next
		// refresh.
		List<QFilter> filters = billList.getFilterParameter().getQFilters();
		
		filters.add(new QFilter(KEY_ID, "=", realId));
		
		// Cached before the query filters are added, so the node cache holds the list's filters
		// plus this id filter but not the search filters; click(SearchClickEvent) does the same in
		// reverse, and refresh and operate rejoin the two.
		this.cacheQFilters(filters, CACHEKEY_NODEQFILTER);
		
		List<QFilter> cacheQFilters = this.getCacheQFilters(CACHEKEY_QUERYQFILTER);
		
		filters.addAll(cacheQFilters);
		
		billList.refresh();
		
		this.clearEntryData();
	}

	/**
	 * 全部显示
	 */
	private void showAll() {
		
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		
		TreeState treeState = treeView.getTreeState();
		
		String focusNodeId = treeState.getFocusNodeId();
		
		if (StringUtils.isBlank(focusNodeId)) {
			
			return;
		}
		
		TreeNode root = this.getRoot();
		
		if (root == null) {
			
			return;
		}
		
		// The focused node is found again in the cached copy, because only that copy holds the
		// children that getAllNodeId walks.
		TreeNode currNode = root.getTreeNode(focusNodeId,MAX_LEVEL);
		
		// Takes the ids of the node and every node below it; a null currNode gives an empty set,
		// so the "in" filter then matches nothing.
		Set<Long> allNodeId = getAllNodeId(currNode);
		
		BillList billList = this.getControl(KEY_ENTITY);
		
		billList.clearSelection();
		
		List<QFilter> filters = billList.getFilterParameter().getQFilters();
		
		filters.add(new QFilter(KEY_ID, "in", allNodeId));
		
		this.cacheQFilters(filters, CACHEKEY_NODEQFILTER);
		
		List<QFilter> cacheQFilters = getCacheQFilters(CACHEKEY_QUERYQFILTER);
		
		filters.addAll(cacheQFilters);
		
		billList.refresh();
		
		this.clearEntryData();
	}

	/** beforeBindData方法，绑定数据前设置树形控件的状态 **/
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		this.initTree();
	}
	
	/**
	 * 初始化数形视图
	 */
	private void initTree() {
		
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		
		// Without this parameter nothing is built and the cache keeps no root, so tree-based
		// handlers do nothing.
		Object bomId = formShowParameter.getCustomParam("bomId");
		
		if (bomId == null) {
			
			return;
		}
		
		//设为单选
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		
		treeView.setMulti(false);
		
		// Loads only the fields listed in getSelectFields, which cover both the header values used
		// for matching and the entry columns used to find children.
		DynamicObject bom = BusinessDataServiceHelper.loadSingle(bomId, BOM_NUMBER, this.getSelectFields());
		
		//根节点
		if (bom == null) {
			
			return;
		}
		
        DynamicObject material = bom.getDynamicObject(KEY_MATERIAL);
		
		if (material == null) {
			
			return;
		}
		
		//初始化树形根节点数据
        String rootNodeName = getNodeName(material);
        
 		// The root keeps the plain BOM id with no counter suffix, and its parent id is empty.
 		TreeNode rootNode = new TreeNode("", bomId.toString(), rootNodeName);
 		
 		//初始化子节点数据并关联
 		List<TreeNode> childListNode = loadChildNode(bom,rootNode.getId(),"");
 		
 		if (childListNode != null) {
 			
 			rootNode.setChildren(childListNode);
 		}
 		
 		rootNode.setIsOpened(true);
 		
		// Rebuilding from scratch after settings change relies on closedCallBack clearing the old
		// nodes first.
		treeView.setRootVisible(true);
		
		//添加根节点
		treeView.addNode(rootNode);
		
		//设置缓存
		this.setRoot(rootNode);
		
	}
	
	/**
	 * 预装子节点
	 * 
	 * @param bom
	 * @param parentId
	 * @param bomIdStr 上级BOM的ID拼接串，用于判断死循环
	 * @return
	 */
	private List<TreeNode> loadChildNode(DynamicObject bom, String parentId,String bomIdStr) {
		
		// Stays null when the BOM has no material or no entries, or when a repeat is found;
		// callers treat null as a leaf.
		List<TreeNode> childNodes = null;
		
		if (bom == null) {
			return childNodes;
		}
		
		DynamicObject material = bom.getDynamicObject(KEY_MATERIAL);
		
		if (material == null) {
			
			return childNodes;
		}
		
		// A repeat stops the walk at this level and shows the BOM number; without it a BOM that
		// contains itself, directly or through other BOMs, would recurse without end.
		if(bomIdStr != null  && isRepeatBom(bom, bomIdStr)){
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("BOM在[%s]处出现死循环。", "MFTBOMTreeListPlugin_23", "mmc-fmm-formplugin", new Object[0]),bom.getString("number")));
			return childNodes;
		}
		// Each id is wrapped in commas so the lookup in isRepeatBom matches whole ids only; for
		// example id 12 with ancestor 5 gives ",5,,12,".
		bomIdStr += "," + bom.getPkValue().toString() + ",";

		
		//获取子节点
		DynamicObjectCollection entryColls = bom.getDynamicObjectCollection(KEY_BOMENTRY);
		
		// Entries are needed before any query, since the child BOM search filters by the entry
		// materials.
		if (entryColls.isEmpty()) {
			
			return childNodes;
		}
		
		// Child BOMs must share the parent's creating organisation and type.
		Object createOrgId = bom.getDynamicObject(KEY_CREATEORG).getPkValue();
		
		Object typeId = bom.getDynamicObject(KEY_TYPE).getPkValue();
		
		DynamicObject replaceNo = bom.getDynamicObject(KEY_REPLACENO);
		
		// A missing replacement number is treated as 0 so that it can be compared and filtered
		// like any other id.
		Object replaceId = replaceNo == null ? 0L : replaceNo.getPkValue();
		
		QFilter filter1 = new QFilter(KEY_CREATEORG, "=", createOrgId);
		
		QFilter filter2 = new QFilter(KEY_REPLACENO, "=", replaceId);
		
		// A parent with replacement number 7 accepts child BOMs with 7 or with 0, while a parent
		// with 0 accepts only 0.
		if (!StringUtils.equals("0", replaceId.toString())) {
			
			filter2.or(new QFilter(KEY_REPLACENO, "=", 0L));
		}
		
		QFilter filter3 = new QFilter(KEY_TYPE, "=", typeId);
		
		// Each set gathers one column of the entries, and these later become separate "in" filters
		// for the sub-BOM query.
		Set<Object> materialSet = new HashSet<>(entryColls.size());
		
		Set<Object> versionSet = new HashSet<>(entryColls.size());
		
		Set<Object> auxpSet = new HashSet<>(entryColls.size());
		
        Set<Object> configCodeSet = new HashSet<>(entryColls.size());
        
		//存储物料、版本、辅助属性和配置代码作为键，子节点作为值的Map
		
		Map<String, Set<TreeNode>> dataMap = new HashMap<>();
		
		// First pass: every entry becomes a node named after its material, with an id built from
		// the material id and the counter. The node is kept both in the result list and under a
		// match key for the second pass.
		for (DynamicObject entryObj : entryColls) {
			
			DynamicObject entryMaterial = entryObj.getDynamicObject(KEY_ENTYRMATERIAL);
			
			materialSet.add(entryMaterial.getPkValue());
			
			DynamicObject entryVersion = entryObj.getDynamicObject(KEY_ENTYRVERSION);
			
			Object entryVersionId = entryVersion == null ? 0L : entryVersion.getPkValue();
			
			versionSet.add(entryVersionId);
			
			DynamicObject entryAuxpro = entryObj.getDynamicObject(KEY_ENTRYAUXPRO);
			
			Object entryAuxproId = entryAuxpro == null ? 0L : entryAuxpro.getPkValue();
			
			auxpSet.add(entryAuxproId);
			
			DynamicObject entryConfigcode = entryObj.getDynamicObject(KEY_ENTRYCONFIGCODE);
			
			Object configcodeId = entryConfigcode == null ? 0L : entryConfigcode.getPkValue();
			
			configCodeSet.add(configcodeId);
			
			// The key joins material, version, auxiliary property and configuration code ids, with
			// absent values as 0, and must be built the same way as the key in the second pass so
			// that an entry meets its sub-BOM.
			String key = String.valueOf(entryMaterial.getPkValue()) + entryVersionId + entryAuxproId + configcodeId;
			
			Set<TreeNode> nodeSet = dataMap.get(key);
			
			if (nodeSet == null) {
				
				nodeSet = new HashSet<>();
			}
			
			String childNodeName = getNodeName(entryMaterial);
			
			// The shared counter field makes node ids distinct even when the same material appears
			// on several entries or levels; the tree relies on unique ids.
			TreeNode childNode = new TreeNode(parentId, entryMaterial.getString(KEY_ID) 
					+ "_" + (count++), childNodeName);
			
			nodeSet.add(childNode);
			
			dataMap.put(key, nodeSet);
			
			if (childNodes == null) {
				
				childNodes = new ArrayList<>();
			}
			
			childNodes.add(childNode);
		}
		
		// Each column is filtered on its own, so the query may return BOMs whose combination
		// matches no single entry; the key check in the second pass drops those.
		QFilter filter4 = new QFilter(KEY_MATERIAL, "in", materialSet);
		
		QFilter filter5 = new QFilter(KEY_VERSION, "in", versionSet);
		
		QFilter filter6 = new QFilter(KEY_AUXPRO, "in", auxpSet);
		
		QFilter filter7 = new QFilter(KEY_CONFIGCODE, "in", configCodeSet);
		
		QFilter[] filters = new QFilter[] {filter1, filter2, filter3, filter4, filter5, filter6, filter7};
		
		// One query per level fetches all candidate sub-BOMs for this BOM's entries.
		DynamicObject[] nextBoms = BusinessDataServiceHelper.load(BOM_NUMBER, this.getSelectFields(), filters);
		
		if (nextBoms.length == 0) {
			
			return childNodes;
		}
		
		// Second pass: each loaded BOM claims one waiting node with the same key and turns it into
		// a BOM node with its own children.
		for (DynamicObject nextBom : nextBoms) {
			
			DynamicObject nextMaterial = nextBom.getDynamicObject(KEY_MATERIAL);
			
			DynamicObject nextVersion = nextBom.getDynamicObject(KEY_VERSION);
			
			DynamicObject auxpro = nextBom.getDynamicObject(KEY_AUXPRO);
			
			DynamicObject configcode = nextBom.getDynamicObject(KEY_CONFIGCODE);
			
			Object versionId = nextVersion == null ? 0L : nextVersion.getPkValue();
			
			Object auxproId = auxpro == null ? 0L : auxpro.getPkValue();
			
			Object configcodeId = configcode == null ? 0L : configcode.getPkValue();
			
			String key = String.valueOf(nextMaterial.getPkValue()) + versionId + auxproId + configcodeId;
			
			// A BOM with no matching entry key is ignored; entries that no BOM claims stay as
			// leaves that keep their material-based ids.
			if (dataMap.containsKey(key)) {
				
             	Set<TreeNode> nodeSet = dataMap.get(key);
				
				Iterator<TreeNode> iterator = nodeSet.iterator();
					
				if (iterator.hasNext()) {
					
					// Removing the node from its set means two BOMs with the same key take two
					// different entries, and a third BOM finds the set empty and is skipped.
					TreeNode childNode = iterator.next();
						
					iterator.remove();
						
					dataMap.put(key, nodeSet);
						
					if (childNodes != null) {
							
						// The node is taken out and added back after recursion, so nodes with a
						// sub-BOM end up after the leaf nodes, in the order the query returned the
						// BOMs.
						childNodes.remove(childNode);
					}
						
					// The id now starts with the sub-BOM id, which getRealId later extracts for
					// list filters.
					childNode.setId(nextBom.getString(KEY_ID) + "_" + (count++));
						
					// Recurses with the chain that now includes this BOM, building the whole tree
					// depth-first.
					childNode.setChildren(loadChildNode(nextBom, childNode.getId(),bomIdStr));
						
					if (childNodes != null) {
							
						childNodes.add(childNode);
					}	
				}
			} 
		}
		// The list holds leaf nodes first, then the nodes that were matched to sub-BOMs.
		return childNodes;
	}
	 /**
     * 判断是否重复用了同一个bom
     * @param bom
     * @param bomIdStr
     * @return
     */
    private boolean isRepeatBom(DynamicObject bom,String bomIdStr){

    	
    	boolean retFlag = false;
    	// Wrapping the id in commas as it was stored keeps id 1 from matching inside ,11, in the
    	// chain.
    	String lastBomId = "," + bom.getPkValue().toString() + ",";
    	int lastEntryIndex = bomIdStr.lastIndexOf(lastBomId);
    	//同一BOM的ID出现了多次，视为死循环
    	if(bomIdStr.indexOf(lastBomId)<lastEntryIndex){
    		retFlag = true;
    	}
    	
    	return retFlag;
    }
	/**
	 * 获取节点名称
	 * @param material
	 * @return
	 */
	private String getNodeName(DynamicObject material) {
		
		StringBuilder nodeName = new StringBuilder();
		
		// With no saved settings the label is just the material number; otherwise it is built from
		// the visible properties.
		String mapStr = this.getPageCache().get(CACHEKEY_CONTROL);
		
		if (StringUtils.isBlank(mapStr)) {
			
			nodeName.append(material.getString(KEY_MATERIAL_NUMBER));
		} else {
			
			// Properties are used in the map's iteration order, and entries flagged false are
			// skipped.
			Map<String, Boolean> controlMap = SerializationUtils.fromJsonString(mapStr, Map.class);
			
			int index = 0;
			
			Set<Entry<String, Boolean>> entrySet = controlMap.entrySet();
			
			for (Entry<String, Boolean> entry : entrySet) {
				
				String key = entry.getKey();
				
				Boolean isVisible = entry.getValue();
				
				if (!isVisible) {
					
					continue;
				}
				
				Object value = material.get(key);
				
				if (StringUtils.equals(KEY_MATERIAL_ATTR, key)) {
					
					// The material attribute is stored as a code, so it is turned into its display
					// name.
					value = MaterialAttrEnum.getName(value.toString());
				}
				// The first visible value is the label and the rest follow in brackets; for
				// example number M01 and name Bolt give "M01[Bolt]".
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
	 * 获取树视图查询字段
	 * 
	 * @return
	 */
	private String getSelectFields() {
		// Every field read by initTree, loadChildNode and getNodeName must be listed here, because
		// the BOMs are loaded with only these fields.
		return "number, version, material, material.masterid.number, "
				+ "material.masterid.name, createorg, type, replaceno,auxproperty,configuredcode, "
				+ "entry, entry.entrymaterial, entry.entryversion,entry.entryauxproperty,entry.entryconfiguredcode ";
	}
	
	/**
	 * 树形节点单击事件
	 * 
	 * @param evt
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		
		String currNodeId = evt.getNodeId().toString();
		
		TreeNode root = this.getRoot();
		
		if (root == null) {
			
			return;
		}
		
		// The node is looked up in the cached tree, since the event carries only the clicked id.
		TreeNode currNode = root.getTreeNode(currNodeId,MAX_LEVEL);
		
		Object allNodeId;
		
		// Reads the checkbox on the form model to choose between the node's subtree and the single
		// node.
		boolean iscontainAll = (boolean) this.getModel().getValue(ISCONTAINLOWER);
		
		if (iscontainAll) {
			
			allNodeId = this.getAllNodeIdAndExpand(currNode);
		} else {
			
			// In single mode only the clicked node is expanded, and only when it has children.
			if (currNode != null && currNode.getChildren() != null) {
				
				TreeView treeView = (TreeView)evt.getSource();
				
				treeView.expand(currNodeId);
			}
			
			// allNodeId is either one Long or a set of Longs; the "in" filter below accepts both.
			allNodeId = this.getRealId(currNodeId); 
		}
		
		BillList billList = this.getControl(KEY_ENTITY);
		
		billList.clearSelection();
		
		// Same order as showSingle: add the id filter, cache it as the node filter, then append
		// the cached search filters before refreshing.
		List<QFilter> filters = billList.getFilterParameter().getQFilters();
		
		filters.add(new QFilter(KEY_ID, "in", allNodeId));
		
		// The node filter must be cached here so that later searches, refreshes and operations
		// keep the chosen node.
		this.cacheQFilters(filters, CACHEKEY_NODEQFILTER);
		
		List<QFilter> cacheFilters = getCacheQFilters(CACHEKEY_QUERYQFILTER);
		
		filters.addAll(cacheFilters);
		
		billList.refresh();
		
		this.clearEntryData();
	}
	
	/**
	 * 将过滤器序列化存入缓存
	 * 
	 * @param filters
	 * @param cacheKey
	 */
	private void cacheQFilters(List<QFilter> filters, String cacheKey) {
		
		// Each filter is stored in its serialized string form inside a JSON array, so the whole
		// list fits in one page-cache value.
		String[] serializedFilters = new String[filters.size()];
		
		for (int i = 0; i < filters.size(); i++) {
			
			serializedFilters[i] = filters.get(i).toSerializedString();
		}
		
		this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(serializedFilters));
	}
	
	/**
	 * 从缓存中获取过滤器
	 * 
	 * @param cacheKey
	 * @return
	 */
	private List<QFilter> getCacheQFilters(String cacheKey) {
		
		// A blank cache gives an empty list, so callers can add the result without checking for
		// null.
		List<QFilter> filters = new ArrayList<>(15);
		
		String cachedText = this.getPageCache().get(cacheKey);
		
		if (StringUtils.isBlank(cachedText)) {
			
			return filters;
		}
		
		// Reverses cacheQFilters; each string is parsed back into a QFilter.
		List<String> strList = SerializationUtils.fromJsonString(cachedText, List.class);
		
		for (String filterStr : strList) {
			
			filters.add(QFilter.fromSerializedString(filterStr));
		}
		
		return filters;
	}
	
	/**
	 * 递归获取所有子节点的ID并展开节点
	 * 
	 * @param root
	 * @return
	 */
	private Set<Long> getAllNodeIdAndExpand(TreeNode root) {
		
		Set<Long> idSet = new HashSet<>();
		
		if (root == null) {
			
			return idSet;
		}
		
		// Adds the node's own id before looking at its children, so a leaf still yields its own
		// id.
		idSet.add(this.getRealId(root.getId()));
		
		List<TreeNode> children = root.getChildren();
		
		if (children == null) {
			
			return idSet;
		}
		
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		
		// Only nodes that have children are expanded, since the method returns before this line
		// when there are none.
		treeView.expand(root.getId());
		
		for (TreeNode treeNode : children) {
			
			String nodeId = treeNode.getId();
			
			idSet.add(this.getRealId(nodeId));
			
			if (treeNode.getChildren() != null) {
				
				// Recurses into every child with children, so the whole subtree is expanded and
				// collected.
				idSet.addAll(getAllNodeIdAndExpand(treeNode));
			}
		}
		
		return idSet;
	}
	
	/**
	 * 递归获取所有子节点和ID
	 * 
	 * @param currNode
	 * @return
	 */
	private Set<Long> getAllNodeId(TreeNode currNode) {
		
		Set<Long> idSet = new HashSet<>();
		
		if (currNode == null) {
			
			return idSet;
		}
		
		// Like getAllNodeIdAndExpand but leaves the tree view as it is.
		idSet.add(this.getRealId(currNode.getId()));
		
		List<TreeNode> children = currNode.getChildren();
		
		if (children == null) {
			
			return idSet;
		}
		
		for (TreeNode treeNode : children) {
			
			String nodeId = treeNode.getId();
			
			idSet.add(this.getRealId(nodeId));
			
			if (treeNode.getChildren() != null) {
				
				idSet.addAll(this.getAllNodeId(treeNode));
			}
		}
		
		return idSet;
	}
	
	/**
	 * 获取真正的ID
	 * 
	 * @param nodeId
	 * @return
	 */
	private Long getRealId(String nodeId) {
		
		Long realId;
		
		// Ids built in loadChildNode have the form id_counter; the part before the underscore is
		// parsed, while the root id has no suffix and is parsed whole.
		if (nodeId.indexOf(95) != -1) {
			
			String[] split = StringUtils.split(nodeId, "_");
			
			realId = Long.parseLong(split[0]);
		} else {
			
			realId = Long.parseLong(nodeId);
		}
		
		return realId;
	}
	
	/**
	 * 缓存树形数图
	 * 
	 * @param treeNode
	 */
	private void setRoot(TreeNode treeNode) {
		
		// The whole tree, children included, is stored as one JSON string.
		String rootJson = SerializationUtils.toJsonString(treeNode);
		
		this.getPageCache().put(CACHEKEY_ROOT, rootJson);
	}
	
	/**
	 * 从缓存中获取数形视图
	 * 
	 * @return
	 */
	private TreeNode getRoot() {
		
		// Returns null until initTree has stored a tree.
		String rootJson = this.getPageCache().get(CACHEKEY_ROOT);
		
		if (StringUtils.isBlank(rootJson)) {
			
			return null;
		}
		
		return SerializationUtils.fromJsonString(rootJson, TreeNode.class);
	}
	
	// 工具栏侧按钮监听事件
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		
		Object source = evt.getSource();
		
		// Only the side buttons are handled here; toolbar items arrive through itemClick.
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
					break;
			}
		}
	}
	
	/**
	 * 展开
	 */
	private void openTree() {
		
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		
		TreeState treeState = treeView.getTreeState();
		
		// With no focused node the action applies to the root; with no cached tree, null is passed
		// on to the view.
		String focusNodeId = treeState.getFocusNodeId();
		
		if (StringUtils.isBlank(focusNodeId)) {
			
			TreeNode root = this.getRoot();
			
			if (root == null) {
				
				focusNodeId = null;
			} else {
				
				focusNodeId = root.getId();
			}
		}
		
		// Expands only the focused node or the root, not every level.
		treeView.expand(focusNodeId);
	}
	
	/**
	 * 合上树形BOM
	 */
	private void collapseTree() {
		
		TreeView treeView = this.getControl(KEY_TREEVIEW);
		
		TreeState treeState = treeView.getTreeState();
		
		// Same fallback as openTree: focused node, else root, else null.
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
	 * 单据控制按钮点击事件
	 */
	private void openControlBill() {
		
		FormShowParameter formShowParameter = new FormShowParameter();

		formShowParameter.setFormId(CONTROL_FORMID);
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, KEY_EDIT));

		// The current settings, possibly null, are passed to the dialog; its result comes back in
		// closedCallBack under the action id KEY_EDIT.
		String mapStr = this.getPageCache().get(CACHEKEY_CONTROL);
		formShowParameter.setCustomParam(CACHEKEY_CONTROL, mapStr);
		this.getView().showForm(formShowParameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		
		String actionId = event.getActionId();
		
		if (StringUtils.equals(KEY_EDIT, actionId)) {
			
			Object returnData = event.getReturnData();
		
			// Only a map result is used, so closing the dialog without returning a map changes
			// nothing.
			if (returnData instanceof Map) {
				Map<String, Boolean> returnMap = (Map<String, Boolean>) returnData;
				
				String mapStr = SerializationUtils.toJsonString(returnMap);
				
				this.getPageCache().put(CACHEKEY_CONTROL, mapStr);
				
				TreeView treeView = this.getControl(KEY_TREEVIEW);
				// Old nodes are removed before initTree adds the root again; the rebuild renames
				// every node from the new settings.
				treeView.deleteAllNodes();
				this.initTree();
			}
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		// The entry list starts empty until a BOM row is clicked.
		this.clearEntryData();
	}

	@Override
	public void afterBindData(AfterBindDataEvent afterBindDataEvent) {
		// Copies the parent page's creating organisation into this page's cache.
		PageCache parentPageCache = (PageCache) this.getView().getParentView().getService(IPageCache.class);
		if (parentPageCache != null) {
			this.getPageCache().put("createOrg", parentPageCache.get("createOrg"));
		}
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();

		Object bomId = formShowParameter.getCustomParam("bomId");

		BillList billList = this.getControl(KEY_ENTITY);
		
		List<QFilter> needFilters = billList.getClientQueryFilterParameter().getQFilters();
		
		FilterContainer filterContainer = (FilterContainer) afterBindDataEvent.getSource();
		
		List<QFilter> filters = filterContainer.getContext().getClientQueryFilterParameter().getQFilters();
		
		if (bomId != null) {
			
			// When a BOM was passed in, the list is narrowed to that BOM on first display.
			filters.add(new QFilter(KEY_ID, "=", bomId));
		}
		
		// The filter container's filters are joined to the list's client query filters, which the
		// list applies on load.
		needFilters.addAll(filters);
	}
	
	/**
	 * 列表行点击事件，刷新分录列表
	 * 
	 * @param evt
	 */
	public void listRowClick(ListRowClickEvent evt) {
		
		BillList entryList = this.getControl(KEY_ENTRY);
		
		ListSelectedRowCollection selectedRowColls = evt.getListSelectedRowCollection();
		
		if (!selectedRowColls.isEmpty()) {
			
			// Only the first selected row's primary key is used to filter the entry list.
			QFilter filter = new QFilter(KEY_ID, "=", selectedRowColls.getPrimaryKeyValues()[0]);
			
			entryList.setFilterParameter(new FilterParameter(filter, null));
			
			entryList.refresh();
		} else {
			
			this.clearEntryData();
		}
	}
	
	/**
	 * 超链接点击事件，打开BOM单据
	 * 
	 * @param event
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		
		String fieldName = event.getFieldName();
		
		if (StringUtils.equals("number", fieldName)) {
			
			BillList billList = (BillList) event.getSource();
			
			ListSelectedRow currSelectRow = billList.getCurrentSelectedRowInfo();
			
			// Clicking the number opens that BOM in edit mode in a new tab.
			this.openBomBill(currSelectRow.getPrimaryKeyValue(), OperationStatus.EDIT, null);
		}
	}
	
	/**
	 * 过滤容器搜索点击事件
	 * 
	 * @param searchClickEvent
	 */
	public void click(SearchClickEvent searchClickEvent) {
		
		BillList billList = this.getControl(KEY_ENTITY);
		
		billList.clearSelection();
		
		// Fast filters and filter-panel filters are added to the list's query filter list in
		// place.
		List<QFilter> needFilters = billList.getQueryFilterParameter().getQFilters();
		
		List<QFilter> fastQFilters = searchClickEvent.getFastQFilters();
		
		needFilters.addAll(fastQFilters);
		
		List<QFilter> searchFilters = searchClickEvent.getFilterParameter().getQFilters();
		
		needFilters.addAll(searchFilters);
		
		// Cached before the node filters are appended, so the query cache holds only the list's
		// filters and the search filters.
		this.cacheQFilters(needFilters, CACHEKEY_QUERYQFILTER);
		
		// The node filter from the last tree action is appended so the search stays inside the
		// selected part of the tree.
		List<QFilter> cacheQFilters = this.getCacheQFilters(CACHEKEY_NODEQFILTER);
		
		needFilters.addAll(cacheQFilters);
		
		billList.refresh();
		
		this.clearEntryData();
	}
	
	/**
	 * 清空分录列表数据
	 */
	private void clearEntryData() {
		
		BillList entryList = this.getControl(KEY_ENTRY);
		
		entryList.clearSelection();
		
		entryList.clearData();
	}
	
	/**
	 * 过滤容器初始化，移除使用组织过滤
	 * 
	 * @param filterContainerInitEvent
	 */
	public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
		
		// The use-organisation column is taken out of the common filters offered by the container.
		FilterColumn useOrgFilter = filterContainerInitEvent.getFilterColumn("useorg.id");
		
		filterContainerInitEvent.getCommonFilterColumns().remove(useOrgFilter);
	}
	
	/**
	 * 获取默认主组织ID
	 * 
	 * @param comboItems
	 * @return
	 */
	private Long getDefaultOrgId(List<ComboItem> comboItems) {
		
		List<Long> mainOrgIds = new ArrayList<>();
		
		Iterator<ComboItem> iterator = comboItems.iterator();
		
		while (iterator.hasNext()) {
			
			ComboItem comboItem = iterator.next();
			
			// Blank combo values are skipped; any other value is parsed as a Long, so a
			// non-numeric value throws.
			if (!StringUtils.isBlank(comboItem.getValue())) {
				
				Long orgId = Long.parseLong(comboItem.getValue());
				
				mainOrgIds.add(orgId);
			}
		}
		
		// The choice among the collected ids is left to PermissionFilterUtil.
		return PermissionFilterUtil.getDefaultMainOrgId(mainOrgIds);
	}
	
	/**
	 * 工具栏按钮点击事件
	 * 
	 * @param evt
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		
		String itemKey = evt.getItemKey();
		
		// Toolbar keys map to new, copy, refresh and the listed operations, which act on the BOM
		// list selection.
		switch (itemKey) {
			case "tblnew":
				this.openNew();
				break;
			case "tblcopy":
				this.copy();
				break;
			case "tbldel":
				this.operate("delete");
				break;
			case "tblsubmit":
				this.operate("submit");
				break;
			case "tblunsubmit":
				this.operate("unsubmit");
				break;
			case "tblaudit":
				this.operate("audit");
				break;
			case "tblunaudit":
				this.operate("unaudit");
				break;
			case "tbldisable":
				this.operate("disable");
				break;
			case "tblenable":
				this.operate("enable");
				break;
			case "tblrefresh":
				this.refresh();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 新增BOM，若分录列表有选中行则带入该分录
	 */
	private void openNew() {
		
		BillList billList = this.getControl(KEY_ENTRY);
		
		ListSelectedRow currSelRowInfo = billList.getCurrentSelectedRowInfo();
		
		Map<String, Object> customMap = null;
		
		// A BOM is prefilled only when an entry row is selected; otherwise an empty BOM opens.
		if (currSelRowInfo != null) {
			
			// The whole BOM is loaded here, with no field list, so the entry can be serialized in
			// full.
			DynamicObject bom = BusinessDataServiceHelper.loadSingle(currSelRowInfo.getPrimaryKeyValue(), BOM_NUMBER);
			
			DynamicObjectCollection entryColls = bom.getDynamicObjectCollection(KEY_BOMENTRY);
			
			for (DynamicObject entryObj : entryColls) {
				
				// The entry's first property value is compared as a string with the selected
				// entry's primary key.
				String entryId = entryObj.getString(0);
				
				if (StringUtils.equals(entryId, currSelRowInfo.getEntryPrimaryKeyValue().toString())) {
					
					customMap = new HashMap<>(1);
					
					DynamicObjectType dt = entryColls.getDynamicObjectType();
					
					// The matched entry is serialized with its collection's type, so the new BOM
					// form can rebuild it from the "entryObj" parameter.
					String serialize = DynamicObjectSerializeUtil.serialize(new Object[] {entryObj}, dt);
					
					customMap.put("entryObj", serialize);
					
					break;
				}
			}
		}
		
		// With no pk and ADDNEW status, a new bill opens.
		this.openBomBill(null, OperationStatus.ADDNEW, customMap);
	}
	
	/**
	 * 刷新列表
	 */
	private void refresh() {
		
		BillList billList = this.getControl(KEY_ENTITY);
		
		// Both cached filter sets are reapplied so a refresh keeps the selected node and the last
		// search.
		List<QFilter> nodeFilters = this.getCacheQFilters(CACHEKEY_NODEQFILTER);
		
		List<QFilter> queryFilters = this.getCacheQFilters(CACHEKEY_QUERYQFILTER);
		
		List<QFilter> needFilters = billList.getQueryFilterParameter().getQFilters();
		
		needFilters.addAll(nodeFilters);
		
		needFilters.addAll(queryFilters);
		
		billList.refresh();
	}
	
	/**
	 * 执行操作
	 * 
	 * @param operateKey
	 */
	private void operate(String operateKey) {
		
		BillList billList = this.getControl(KEY_ENTITY);
		
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		
		List<Long> bomIds = new ArrayList<>();
		
		// Keys are turned into Longs through their text form, for the id filter used after the
		// operation.
		Object[] primaryKeys = selectedRows.getPrimaryKeyValues();
		
		if (primaryKeys != null && primaryKeys.length > 0) {
			
			for (int k = 0; k < primaryKeys.length; k++) {
				
				String str = String.valueOf(primaryKeys[k]);
				
				bomIds.add(Long.valueOf(str));
			}
		}
		
		// The check comes after collecting keys, so an empty selection simply leaves bomIds empty
		// before returning.
		if (selectedRows.isEmpty()) {
			
			this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "MFTBOMTreeListPlugin_12", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		
		// Runs the operation on all selected BOMs at once, with no operate option.
		OperationResult executeOperate = OperationServiceHelper.executeOperate(operateKey, BOM_NUMBER,
				selectedRows.getPrimaryKeyValues(), (OperateOption) null);
		
		if (executeOperate.isSuccess()) {
			
			switch (operateKey) {
				case "delete":
					this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "MFTBOMTreeListPlugin_13", "mmc-fmm-formplugin", new Object[0]));
					break;
				case "submit":
					this.getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "MFTBOMTreeListPlugin_14", "mmc-fmm-formplugin", new Object[0]));
					break;
				case "unsubmit":
					this.getView().showSuccessNotification(ResManager.loadKDString("撤销成功。", "MFTBOMTreeListPlugin_15", "mmc-fmm-formplugin", new Object[0]));
					break;
				case "audit":
					this.getView().showSuccessNotification(ResManager.loadKDString("审核成功。", "MFTBOMTreeListPlugin_16", "mmc-fmm-formplugin", new Object[0]));
					break;
				case "unaudit":
					this.getView().showSuccessNotification(ResManager.loadKDString("反审核成功。", "MFTBOMTreeListPlugin_17", "mmc-fmm-formplugin", new Object[0]));
					break;
				case "disable":
					this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "MFTBOMTreeListPlugin_18", "mmc-fmm-formplugin", new Object[0]));
					break;
				case "enable":
					this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "MFTBOMTreeListPlugin_19", "mmc-fmm-formplugin", new Object[0]));
					break;
				default:
					break;
			}
			
			// After success the list is rebuilt from both caches and limited to the processed ids,
			// so only those rows show after the refresh.
			List<QFilter> queryFilters = this.getCacheQFilters(CACHEKEY_QUERYQFILTER);
			
			List<QFilter> nodeFilters = this.getCacheQFilters(CACHEKEY_NODEQFILTER);
			
			List<QFilter> newFilters = billList.getQueryFilterParameter().getQFilters();
			
			newFilters.addAll(queryFilters);
			
			newFilters.addAll(nodeFilters);
			
			if (bomIds.size() > 0) {
				
				List<QFilter> filterList = new ArrayList<>();
				
				QFilter idsFilter = new QFilter(KEY_ID, "in", bomIds);
				
				filterList.add(idsFilter);
				
				newFilters.addAll(filterList);
			}
			
			billList.refresh();
		} else {
			
			// On failure the list is not refreshed, and the operation's messages are shown.
			this.getView().showOperationResult(executeOperate);
		}
	}
	
	/**
	 * 复制BOM
	 */
	private void copy() {
		
		BillList billList = this.getControl(KEY_ENTITY);
		
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		
		if (selectedRows.isEmpty()) {
			
			this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "MFTBOMTreeListPlugin_12", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		
		// Copying works on exactly one BOM; more selected rows are refused with a message.
		if (selectedRows.size() > 1) {
			
			this.getView().showErrorNotification(ResManager.loadKDString("不支持进行批量BOM替代，请重新选择数据。", "MFTBOMTreeListPlugin_20", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		
		Map<String, Object> customParam = new HashMap<>(1);
		
		// The copy opens as a new bill built from the selected BOM's pk, with "iscopy" set for the
		// bill form.
		customParam.put("iscopy", Boolean.TRUE);
		
		this.openBomBill(selectedRows.getPrimaryKeyValues()[0], OperationStatus.ADDNEW, customParam);
	}
	
	/**
	 * 打开BOM单据
	 * 
	 * @param pkId
	 * @param operationStatus
	 * @param customParam
	 */
	private void openBomBill(Object pkId, OperationStatus operationStatus, Map<String, Object> customParam) {
		
		BillShowParameter billShowParameter = new BillShowParameter();
		
		billShowParameter.setFormId(BOM_NUMBER);
		
		// A null pk together with ADDNEW status opens an empty new bill.
		billShowParameter.setPkId(pkId);
		
		if (customParam != null) {
			
			billShowParameter.getCustomParams().putAll(customParam);
		}
		
		billShowParameter.setStatus(operationStatus);
		
		// Each bill opens in its own new main tab.
		billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		
		this.getView().showForm(billShowParameter);
	}
	
	/**
	 * 树形节点搜索，重复搜索同一文本时依次定位下一个节点
	 * 
	 * @param evt
	 */
	public void search(SearchEnterEvent evt) {
		
		String text = evt.getText();
		
		TreeNode root = this.getRoot();
		
		if (root == null) {
			
			return;
		}
		
		// A quick check that any node matches; with none a message is shown and the search state
		// is left unchanged.
		TreeNode resultNode = root.getTreeNodeByText(text, MAX_LEVEL);
		
		if (resultNode == null) {
			
			this.getView().showTipNotification(ResManager.loadKDString("已完成搜索,没有找到搜索项。", "MFTBOMTreeListPlugin_21", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		
		IPageCache pageCache = this.getPageCache();
		
		String oldSearchText = pageCache.get(CACHEKEY_OLDSEARCHETEXT);
		
		List<TreeNode> treeNodes;
		
		// Pressing Enter again with the same text goes on from the cached match list; new text
		// starts a fresh list at index 0.
		if (StringUtils.isNotBlank(oldSearchText) && StringUtils.equals(text, oldSearchText)) {
			
			String cacheNodes = pageCache.get(CACHEKEY_SEARCHNODES);
			
			treeNodes = SerializationUtils.fromJsonStringToList(cacheNodes, TreeNode.class);
		} else {
			
			// The text, index and match list are cached together, so the next Enter with the same
			// text can continue.
			pageCache.put(CACHEKEY_OLDSEARCHETEXT, text);
			
			pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(0));
			
			treeNodes = root.getTreeNodeListByText(new LinkedList<>(), text, MAX_LEVEL);
			
			pageCache.put(CACHEKEY_SEARCHNODES, SerializationUtils.toJsonString(treeNodes));
		}
		
		// An empty match list is computed again and the counter reset, with the not-found message
		// shown.
		if (treeNodes.isEmpty()) {
			
			pageCache.put(CACHEKEY_OLDSEARCHETEXT, text);
			
			pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(0));
			
			treeNodes = root.getTreeNodeListByText(new LinkedList<>(), text, MAX_LEVEL);
			
			pageCache.put(CACHEKEY_SEARCHNODES, SerializationUtils.toJsonString(treeNodes));
			
			this.getView().showTipNotification(ResManager.loadKDString("已完成搜索,没有找到搜索项。", "MFTBOMTreeListPlugin_21", "mmc-fmm-formplugin", new Object[0]));
		} else {
			
			TreeView treeView = this.getControl(KEY_TREEVIEW);
			
			int searchIndex = Integer.parseInt(pageCache.get(CACHEKEY_SEARCHINDEX));
			
			// Steps through matches one Enter at a time; with 3 matches, Enters 1 to 3 focus nodes
			// 0 to 2, the 4th shows "search complete" and resets, and the 5th starts again at node
			// 0.
			if (searchIndex < treeNodes.size()) {
				
				// The parent is shown first so the matched node is visible before it gets focus.
				treeView.showNode(treeNodes.get(searchIndex).getParentid());
				
				treeView.focusNode(treeNodes.get(searchIndex));
				
				searchIndex++;
				
				pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(searchIndex));
			} else {
				
				// Resetting to 0 makes the next Enter with the same text start from the first
				// match.
				this.getView().showTipNotification(ResManager.loadKDString("已完成搜索。", "MFTBOMTreeListPlugin_22", "mmc-fmm-formplugin", new Object[0]));
				
				pageCache.put(CACHEKEY_SEARCHINDEX, String.valueOf(0));
			}
		}
	}
}
