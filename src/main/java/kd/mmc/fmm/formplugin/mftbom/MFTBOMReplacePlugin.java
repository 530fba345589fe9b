/*
 * Manages material substitution on the component grid of the production BOM and ECO BOM forms.
 * Before an operation it checks the selected rows. A direct delete of a substitute row is refused,
 * and a delete of a main row is widened to the substitute rows that share its plan. Entry type B
 * rows and empty materials can't be substituted, and ECO rows must be in mode A or C. After the
 * add operation it opens a list of substitution plans whose main entries fit the selection; the
 * plans picked there are validated, linked to the matching rows and expanded into new substitute
 * rows with rescaled quantities. The remove operation clears plan links and deletes the substitute
 * rows. Matching switches (version, auxiliary property, ratio, recomputation, reduction) come from
 * the newest enabled substitution config record.
 */
package kd.mmc.fmm.formplugin.mftbom;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mmc.fmm.common.util.MMCUtils;

/**
 * Keeps mutable per-view state between calls: percent carries a reference ratio between
 * isEntryExist calls for one plan, and isReduction is overwritten by each getRepConfigSet call
 * that finds a config row, so reduction follows the config read last.
 */
public class MFTBOMReplacePlugin extends AbstractFormPlugin {

	public static final String MFTBOM_FORM = "pdm_mftbom";
	/**
	 * Entity of the substitution plans; used for the picker list, both plan queries and the
	 * organization base-data filter.
	 */
	public static final String BOM_REPLACE_FORM = "mpdm_replaceplan";
	/**
	 * Operation keys compared with FormOperate.getOperateKey in beforeDoOperation and
	 * afterDoOperation; REPLACE_ADD also becomes the close-callback action id of the plan list.
	 */
	public static final String REPLACE_ADD = "btn_addreplace";
	public static final String REPLACE_DEL = "btn_delreplace";
	public static final String BTN_DEL = "deleteentry";
	// 生产BOM组件分录
	public static final String BOM_ENTRY = "entry";
	/**
	 * Master material of a component row, compared by id with the plans' masterid and written on
	 * new rows when the BOM type's purpose is B.
	 */
	public static final String BOM_ENTRY_MATERIALID = "entrymaterialid";
	/**
	 * Production-info reference of a component row, written on new rows instead of entrymaterialid
	 * when the purpose is not B.
	 */
	public static final String BOM_ENTRY_MATERIALINFOID = "entrymaterial";
	public static final String BOM_ENTRY_VERSION = "entryversion";
	public static final String BOM_ENTRY_AUXPROPERTY = "entryauxproperty";
	public static final String BOM_ENTRY_MOLE = "entryqtynumerator"; // 分子
	public static final String BOM_ENTRY_DONE = "entryqtydenominator"; // 分母
	public static final String BOM_ENTRY_QTYTYPE = "entryqtytype"; // 类型
	public static final String BOM_ENTRY_FIXSCRAP = "entryfixscrap"; // 固定损耗
	public static final String BOM_ENTRY_SCRAPRATE = "entryscraprate"; // 变动损耗
	public static final String BOM_ENTRY_LEADTIME = "entryleadtime"; // 提前期
	public static final String BOM_ENTRY_JUMPLEVEL = "entryisjumplevel"; // 跳层
	public static final String BOM_ENTRY_OWNTYPE = "entryownertype"; // 归属方
	/**
	 * Holds the plan id once a row is substituted; all rows carrying the same plan id form one
	 * group for deletion and removal.
	 */
	public static final String BOM_ENTRY_PLAN = "entryreplaceplan"; // 替代方案
	public static final String BOM_ENTRY_PLANMM = "entryisreplaceplanmm"; // 是否替代

	// 物料替代方案基本分录
	public static final String BOM_REPLACE_ID = "id";
	/**
	 * In queryMainPlan this is the alias for material.masterid, so getLong returns the master id
	 * directly; loaded plan objects reach it through the material field instead.
	 */
	public static final String BOM_REPLACE_MAINENTRY_MATERIAL = "masterid"; // 主物料主键
	public static final String BOM_REPLACE_MAINENTRY_MATERIALINFO = "material"; // 主物料物料版本
	public static final String BOM_REPLACE_MAINENTRY_BOMVERSION = "bomversion";
	public static final String BOM_REPLACE_MAINENTRY_AUXPTY = "auxpty";
	public static final String BOM_REPLACE_MAINENTRY_ISREPLACE = "isreplace";
	/**
	 * Plan main-entry ratio mole/deno, combined with the BOM row's ratio in isEntryExist and
	 * addRepMaterial.
	 */
	public static final String BOM_REPLACE_MAINENTRY_MOLE = "mole";
	public static final String BOM_REPLACE_MAINENTRY_DENO = "deno";

	/**
	 * 替代物料分录
	 */
	public static final String BOM_REPLACE_REPENTRY_REPMATERIAL = "repmasterid"; // 替代物料主键
	public static final String BOM_REPLACE_REPENTRY_REPMATERIALINFO = "repmaterial"; // 替代物料版本
	public static final String BOM_REPLACE_REPENTRY_REPBOMVERSION = "repbomversion";
	public static final String BOM_REPLACE_REPENTRY_REPAUXPTY = "repauxpty";
	/**
	 * Marks the primary substitute of a priority group in addRepMaterial.
	 */
	public static final String BOM_REPLACE_REPENTRY_REPISREPLACE = "isrep";
	public static final String BOM_REPLACE_REPENTRY_REPMOLE = "repmole";
	public static final String BOM_REPLACE_REPENTRY_REPDENO = "repdeno";
	private static final Log logger = LogFactory.getLog(MFTBOMReplacePlugin.class);
	/**
	 * Reference ratio for the plan currently being checked in getShowParams; reset to zero per
	 * plan and set by the first main entry that matches.
	 */
	BigDecimal percent = new BigDecimal(0);
	// 是否约分
	private boolean isReduction = true;
	
	/**
	 * Copied from the main component row onto each new substitute row on ECO BOMs; entrymode is
	 * copied here and then overwritten with A in addEntry.
	 */
	private static final String[] ECOBOM_UPDATE_FIELDS = {"entrymode", "entrygroupno", "entryrefno", "acttime", "entryvaliddate", "entryinvaliddate"};

	/**
	 * Vets the selection before the three substitution-related operations run; throwing
	 * KDBizException aborts the operation with the message shown to the user.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		IFormView view = this.getView();
		IDataModel model = view.getModel();
		DynamicObjectCollection entryCol = model.getEntryEntity(BOM_ENTRY);
		FormOperate operate = (FormOperate) args.getSource();
		String key = operate.getOperateKey();
		EntryGrid entryGrid = getControl(BOM_ENTRY);
		// Selected indexes are positions in entryCol, which every check reads by position.
		int[] index = entryGrid.getSelectRows();
		Set<Integer> delSet = new HashSet<Integer>();
		if (StringUtils.equals(key, BTN_DEL)) {
			for (int i = 0; i < index.length; i++) {
				DynamicObject entryObj = entryCol.get(index[i]);
				String entryisreplace = entryObj.getString("entryisreplace");
				String seq = entryObj.getString("seq");
				// A substitute row (entryisreplace "true") may only go through
				// remove-substitution, so the whole delete is refused on the first one found.
				if ("true".equals(entryisreplace)) {
					args.setCancel(true);
					throw new KDBizException(String.format(
							ResManager.loadKDString("第【%s】行是替代件，请通过【替代删除】实施删除。", "MFTBOMReplacePlugin_1",
									"mmc-fmm-formplugin", new Object[0]),
							seq));
				}
				delSet.add(index[i]);
			}
			// getDelReplace returns the 1-based seq of every substitute row sharing a plan with
			// the selection and clears the plan link on that plan's non-substitute rows; seq - 1
			// turns it into a grid index. Example: selecting index 2 whose plan also sits on
			// substitute rows seq 4 and 5 gives {2, 3, 4}.
			int[] delData = SetToInt(delSet);
			List<Integer> delIndexList = getDelReplace(delData, entryCol);
			for (Integer seq : delIndexList) {
				delSet.add(seq - 1);
			}
			delData = SetToInt(delSet);
			// Reselecting the grid makes the delete that follows act on the main rows and their
			// substitute rows together.
			entryGrid.selectRows(delData, 0);

		} else if (StringUtils.equals(key, REPLACE_ADD)) {
			boolean isEcoBom = isEcoBom();
			for (int i = 0; i < index.length; i++) {
				DynamicObject entryObj = entryCol.get(index[i]);
				String seq = entryObj.getString("seq");
				String entrytype = entryObj.getString("entrytype");
				// Rows of entry type B are refused for substitution outright.
				if ("B".equals(entrytype)) {
					throw new KDBizException(
							ResManager.loadKDString("选项类组件，不允许设置替代。", "MFTBOMReplacePlugin_2",
									"mmc-fmm-formplugin", new Object[0]));
				}
				// A row without material can't be matched to any plan, so the operation is
				// cancelled naming its seq.
				DynamicObject material = (DynamicObject) entryObj.get(BOM_ENTRY_MATERIALID);
				if (material == null) {
					args.setCancel(true);
					throw new KDBizException(String.format(
							ResManager.loadKDString("组件分录：第【%s】行物料编码为空，不能实施替代。", "MFTBOMReplacePlugin_33",
									"mmc-fmm-formplugin", new Object[0]),
							seq));
				}
				
				// On an ECO BOM only rows in mode A or C that have no plan yet may be substituted;
				// on the other form the existing-plan check runs later in validate_rep.
				if (isEcoBom) {
					if (!isAddOrAfterChange(entryObj)) {
						args.setCancel(true);
						throw new KDBizException(String.format(
								ResManager.loadKDString("组件分录：第【%s】行行标识不是[新增]或[变更后]，不能实施替代。", "MFTBOMReplacePlugin_20",
										"mmc-fmm-formplugin", new Object[0]),
								seq));
					}
					DynamicObject entryreplaceplan = (DynamicObject) entryObj.get(BOM_ENTRY_PLAN);
					if (entryreplaceplan != null) {
						args.setCancel(true);
						throw new KDBizException(String.format(
								ResManager.loadKDString("组件分录：第【%s】行已经被替代，不允许继续进行替代。", "MFTBOMReplacePlugin_29",
										"mmc-fmm-formplugin", new Object[0]),
								seq));
					}
				}
				
				
			}

		} else if (StringUtils.equals(key, REPLACE_DEL) && isEcoBom()) {
			// Remove-substitution is only gated on ECO BOMs, where each selected row must be in
			// mode A or C; no check runs here for other forms.
			for (int i = 0; i < index.length; i++) {
				DynamicObject entryObj = entryCol.get(index[i]);
				String seq = entryObj.getString("seq");
				
				if (!isAddOrAfterChange(entryObj)) {
					args.setCancel(true);
					throw new KDBizException(String.format(
							ResManager.loadKDString("组件分录：第【%s】行行标识不是[新增]或[变更后]，不能进行替代删除。", "MFTBOMReplacePlugin_30",
									"mmc-fmm-formplugin", new Object[0]),
							seq));
				}
			}
		}
	}

	/**
	 * Runs after the add operation on each selected row: a row that already has a plan or is
	 * marked jump-level stops the flow with a KDBizException before the plan list opens.
	 */
	public void validate_rep(int[] index, DynamicObjectCollection entryCol) {
		for (int i = 0; i < index.length; i++) {
			DynamicObject entryObj = entryCol.get(index[i]);
			DynamicObject rePlan = (DynamicObject) entryObj.get(BOM_ENTRY_PLAN);
			if (rePlan != null) {
				throw new KDBizException(
						ResManager.loadKDString(
								"该组件已经被替代，如要继续替代，请通过替代删除操作，删除对应的替代物料后再尝试改操作。",
								"MFTBOMReplacePlugin_3", "mmc-fmm-formplugin", new Object[0]));
			}
			boolean JumpLevel = entryObj.getBoolean(BOM_ENTRY_JUMPLEVEL);
			if (JumpLevel) {
				throw new KDBizException(
						ResManager.loadKDString("该组件已设置跳层，不允许进行替代。", "MFTBOMReplacePlugin_4",
								"mmc-fmm-formplugin", new Object[0]));
			}

		}
	}

	/**
	 * Carries out the add and remove operations once the platform has accepted them; the delete
	 * operation needs no follow-up here.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		IFormView view = this.getView();
		IDataModel model = view.getModel();
		DynamicObjectCollection entryCol = model.getEntryEntity(BOM_ENTRY);
		FormOperate operate = (FormOperate) e.getSource();
		String key = operate.getOperateKey();
		EntryGrid entryGrid = getControl(BOM_ENTRY);
		int[] index = entryGrid.getSelectRows();
		// Add needs at least one selected row; after validate_rep the list is opened restricted to
		// the plans getShowParams judges to fit the selection.
		if (StringUtils.equals(key, REPLACE_ADD)) {
			if (index.length <= 0) {
				this.getView(). showTipNotification(
						ResManager.loadKDString("请选择一条数据。", "MFTBOMReplacePlugin_5",
								"mmc-fmm-formplugin", new Object[0]));
				return;
			}
			validate_rep(index, entryCol);
			List<QFilter> qFilters = getShowParams(index, entryCol);
			showBomList(qFilters, key);
		} else if (StringUtils.equals(key, REPLACE_DEL)) {
			if (index.length <= 0) {
				this.getView(). showTipNotification(
						ResManager.loadKDString("请选择数据。", "MFTBOMReplacePlugin_6",
								"mmc-fmm-formplugin", new Object[0]));
				return;
			}
			// delReplace edits entryCol in place, so the model cache and the grid are refreshed
			// from it afterwards.
			delReplace(index, entryCol);
			getModel().updateEntryCache(entryCol);
			this.getView(). updateView(BOM_ENTRY);
		} else if (StringUtils.equals(key, BTN_DEL)) {

		}
	}

	/**
	 * Gathers the plan ids of the selected rows, then walks every row: a substitute row with one
	 * of those plans contributes its seq, and any other row with one of them has its plan and
	 * replace flag cleared in place. Seqs come back in row order; a selection with no plans gives
	 * an empty list.
	 */
	public List<Integer> getDelReplace(int[] index, DynamicObjectCollection entryCol) {
		List<Integer> retList = new ArrayList<Integer>();
		// Plan ids are read from a clone of the collection, while the clearing below works on
		// entryCol itself.
		DynamicObjectCollection entryCol2 = (DynamicObjectCollection) entryCol.clone();
		Set<Long> repSet = new HashSet<Long>();
		for (int i = 0; i < index.length; i++) {
			DynamicObject entryObj = entryCol2.get(index[i]);
			DynamicObject entryreplaceplan = (DynamicObject) entryObj.get(BOM_ENTRY_PLAN);
			if (entryreplaceplan != null) {
				// The key is unboxed from getPkValue; the scan below passes over plans whose id
				// reads 0.
				long replanId = (long) entryreplaceplan.getPkValue();
				repSet.add(replanId);
			}
		}

		for (int i = 0; i < entryCol.size(); i++) {
			DynamicObject entryObj = entryCol.get(i);
			DynamicObject entryreplaceplan = (DynamicObject) entryObj.get(BOM_ENTRY_PLAN);
			long entryReplacePlanId = 0;
			if (entryreplaceplan != null) {
				entryReplacePlanId = entryreplaceplan.getLong(BOM_REPLACE_ID);
				if (entryReplacePlanId != 0 && repSet.contains(entryReplacePlanId)) {
					String entryisreplace = entryObj.getString("entryisreplace");
					if ("true".equals(entryisreplace)) {
						retList.add(entryObj.getInt("seq"));
					} else {
						entryObj.set(BOM_ENTRY_PLAN, null);
						entryObj.set(BOM_ENTRY_PLANMM, null);
					}
				}
			}
		}
		return retList;
	}

	/**
	 * Groups by plan like getDelReplace, but removes the substitute rows from entryCol and keeps
	 * the main rows apart from their cleared plan link. If no substitute row is found, including
	 * when no selected row has a plan, a KDBizException is raised after the clearing has already
	 * been applied.
	 */
	public void delReplace(int[] index, DynamicObjectCollection entryCol) {
		DynamicObjectCollection entryCol2 = (DynamicObjectCollection) entryCol.clone();
		Set<Long> repSet = new HashSet<Long>();
		for (int i = 0; i < index.length; i++) {
			DynamicObject entryObj = entryCol2.get(index[i]);
			DynamicObject entryreplaceplan = (DynamicObject) entryObj.get(BOM_ENTRY_PLAN);
			if (entryreplaceplan != null) {
				long replanId = (long) entryreplaceplan.getPkValue();
				repSet.add(replanId);
			}
		}
		List<DynamicObject> retList = updateBomEntryForDel(repSet, entryCol);
		if (retList.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("您选择的组件不存在替代件。", "MFTBOMReplacePlugin_7",
					"mmc-fmm-formplugin", new Object[0]));
		}
		// Rows are removed only after the scan, so positions are not shifted while
		// updateBomEntryForDel's index loop is still running.
		for (int m = 0; m < retList.size(); m++) {
			DynamicObject empObj = retList.get(m);
			entryCol.remove(empObj);
		}
	}

	/**
	 * Returns the substitute rows whose plan id is in repSet and, as a side effect, clears the
	 * plan link and replace flag on the other rows of those plans; the caller removes the returned
	 * rows.
	 */
	public List<DynamicObject> updateBomEntryForDel(Set<Long> repSet, DynamicObjectCollection entryCol) {

		List<DynamicObject> list = new ArrayList<DynamicObject>();
		for (int i = 0; i < entryCol.size(); i++) {
			DynamicObject entryObj = entryCol.get(i);
			DynamicObject entryreplaceplan = (DynamicObject) entryObj.get(BOM_ENTRY_PLAN);
			long entryReplacePlanId = 0;
			if (entryreplaceplan != null) {
				entryReplacePlanId = entryreplaceplan.getLong(BOM_REPLACE_ID);
				if (entryReplacePlanId != 0 && repSet.contains(entryReplacePlanId)) {
					String entryisreplace = entryObj.getString("entryisreplace");
					if ("true".equals(entryisreplace)) {
						list.add(entryObj);
					} else {
						entryObj.set(BOM_ENTRY_PLAN, null);
						entryObj.set(BOM_ENTRY_PLANMM, null);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Builds the picker filter in two stages. A query narrows plans by the first selected row's
	 * material (plus version and auxiliary property when the config asks), the creating
	 * organization's base-data scope and status C with enable 1. Each candidate is then loaded and
	 * kept only if its main-entry count equals the number of selected rows and each main entry
	 * fits a selected row per isEntryExist. Rows other than the first are checked only in the
	 * second stage.
	 */
	public List<QFilter> getShowParams(int[] index, DynamicObjectCollection entryCol) {
		Map<String, Boolean> configMap = getRepConfigSet();
		boolean isNeedVer = configMap.getOrDefault("isNeedVer", false);
		boolean isNeedAuxp = configMap.getOrDefault("isNeedAuxp", false);
		boolean isNeedNum = configMap.getOrDefault("isNeedNum", false);

		List<QFilter> qFilters = new ArrayList<QFilter>();
		// index[0] relies on afterDoOperation returning early on an empty selection.
		DynamicObject entryObj = entryCol.get(index[0]);
		DynamicObject entrymaterialObj = (DynamicObject) entryObj.get(BOM_ENTRY_MATERIALID);

		// 物料
		long entrymaterialId;
		if (entrymaterialObj != null) {
			entrymaterialId = entrymaterialObj.getLong("id");
		} else {
			entrymaterialId = 0;
		}
		// A missing material, version or auxiliary property is filtered as id 0.
		QFilter materialFilter = new QFilter("mainmaterentry.material" + "." + BOM_REPLACE_MAINENTRY_MATERIAL, QCP.equals,
				entrymaterialId);

		// BOM版本
		DynamicObject verObj = (DynamicObject) entryObj.get(BOM_ENTRY_VERSION);
		long entryversion;
		if (verObj != null) {
			entryversion = verObj.getLong("id");
		} else {
			entryversion = 0;
		}

		QFilter versionFilter = new QFilter("mainmaterentry" + "." + BOM_REPLACE_MAINENTRY_BOMVERSION, QCP.equals,
				entryversion);

		// 辅助属性
		DynamicObject auxpro = (DynamicObject) entryObj.get(BOM_ENTRY_AUXPROPERTY);
		long auxpty = auxpro == null ? 0 : (Long) auxpro.getPkValue();
		QFilter auxptyFilter = new QFilter("mainmaterentry" + "." + BOM_REPLACE_MAINENTRY_AUXPTY, QCP.equals, auxpty);

		// Version and auxiliary property narrow the query only when the config asks for them; the
		// material condition is always applied.
		QFilter rowFilter = materialFilter;
		if (isNeedVer) {
			rowFilter = rowFilter.and(versionFilter);
		}
		if (isNeedAuxp) {
			rowFilter = rowFilter.and(auxptyFilter);
		}
		qFilters.add(rowFilter);

		// 根据BOM生产组织过滤替代方案
		DynamicObject orgObj = (DynamicObject) this.getView().getModel().getValue("createorg");
		// createorg is read without a null check and its key unboxed as long to obtain the
		// organization's base-data visibility filter.
		QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(BOM_REPLACE_FORM, (long) orgObj.getPkValue());
		qFilters.add(orgFilter);

		QFilter status = new QFilter("status", QCP.equals, "C");
		QFilter enable = new QFilter("enable", QCP.equals, "1");
		qFilters.add(status);
		qFilters.add(enable);

		// 判断尺寸是否一致
		DynamicObjectCollection planCol = QueryServiceHelper.query(BOM_REPLACE_FORM, BOM_REPLACE_ID,
				qFilters.toArray(new QFilter[0]));
		Set<Long> set = new HashSet<Long>(100);
		for (int i = 0; i < planCol.size(); i++) {
			DynamicObject planObj = planCol.get(i);
			long pkId = planObj.getLong(BOM_REPLACE_ID);
			set.add(pkId);
		}

		String fields = "mainmaterentry.material,mainmaterentry.bomversion,mainmaterentry.auxpty,mainmaterentry.mole,mainmaterentry.deno";
		DynamicObject[] planArrayObj = BusinessDataServiceHelper.load(BOM_REPLACE_FORM, fields,
				new QFilter[] { new QFilter(BOM_REPLACE_ID, QCP.in, set) });
		Set<Long> retIdSet = new HashSet<Long>(100);
		for (int i = 0; i < planArrayObj.length; i++) {
			DynamicObject planObj = planArrayObj[i];

			DynamicObjectCollection repMainCol = planObj.getDynamicObjectCollection("mainmaterentry");
			// A plan is kept only if it has exactly as many main entries as rows are selected, so
			// selecting two rows shows only plans with two main entries.
			if (repMainCol.size() != index.length) {
				continue;
			}
			boolean isAdapt = false;
			// Resetting per plan lets the first matching main entry set the reference ratio for
			// that plan alone.
			percent = new BigDecimal(0);
			for (int j = 0; j < repMainCol.size(); j++) {
				DynamicObject repMainObj = repMainCol.get(j);
				isAdapt = isEntryExist(repMainObj, isNeedVer, isNeedAuxp, isNeedNum);
				// 这个判断有问题，左右两方都多条数据如何处理
				if (!isAdapt) {
					break;
				}
			}

			if (!isAdapt) {
				continue;
			}

			// The id is parsed from the key's string form before being added to the result set.
			retIdSet.add(Long.parseLong(planObj.getPkValue().toString()));
		}

		List<QFilter> retQFilters = new ArrayList<QFilter>();
		if (!retIdSet.isEmpty()) {
			QFilter retQFilter = new QFilter(BOM_REPLACE_ID, QCP.in, retIdSet);
			retQFilters.add(retQFilter);
		} else {
			// With no fitting plan the returned filter 1 != 1 matches no plan, so the list opens
			// empty rather than unfiltered.
			QFilter retQFilter = new QFilter("1", QCP.not_equals, 1);
			retQFilters.add(retQFilter);
		}

		return retQFilters;
	}

	/**
	 * Tells whether one plan main entry fits a selected BOM row: material must match, version and
	 * auxiliary property only when required. It reads the grid selection itself and returns on the
	 * first selected row that matches, even when that row's ratio differs and a later row would
	 * agree.
	 */
	public boolean isEntryExist(DynamicObject repMainObj, boolean isNeedVer, boolean isNeedAuxp, boolean isNeedNum) {
		DynamicObjectCollection entryCol = getModel().getEntryEntity(BOM_ENTRY);
		EntryGrid entryGrid = getControl(BOM_ENTRY);
		int[] index = entryGrid.getSelectRows();

		DynamicObject repMainMatObj = (DynamicObject) repMainObj.get(BOM_REPLACE_MAINENTRY_MATERIALINFO);
		DynamicObject repMainVerObj = (DynamicObject) repMainObj.get(BOM_REPLACE_MAINENTRY_BOMVERSION);
		BigDecimal mole = repMainObj.getBigDecimal(BOM_REPLACE_MAINENTRY_MOLE);
		BigDecimal deno = repMainObj.getBigDecimal(BOM_REPLACE_MAINENTRY_DENO);

		long repMainMatId;
		if (repMainMatObj != null) {
			// The plan's material field is a production-info record; its masterid gives the master
			// id compared with the row's entrymaterialid.
			DynamicObject matObj = (DynamicObject) repMainMatObj.get(BOM_REPLACE_MAINENTRY_MATERIAL);
			repMainMatId = matObj.getLong("id");
		} else {
			repMainMatId = 0;
		}

		long repMainVerId;
		if (repMainVerObj != null) {
			repMainVerId = repMainVerObj.getLong("id");
		} else {
			repMainVerId = 0;
		}

		DynamicObject repMainAuxptyObj = repMainObj.getDynamicObject(BOM_REPLACE_MAINENTRY_AUXPTY);
		long repMainAuxpty = repMainAuxptyObj == null ? 0 : (long) repMainAuxptyObj.getPkValue();
		boolean isEcoBom = isEcoBom();

		for (int m = 0; m < index.length; m++) {
			DynamicObject bomEntryObj = entryCol.get(index[m]);
			DynamicObject entryMatObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_MATERIALID);
			if (entryMatObj == null) {
				throw new KDBizException(ResManager.loadKDString("BOM分录选择的数据对应字段子物料为空。", "MFTBOMReplacePlugin_8",
						"mmc-fmm-formplugin", new Object[0]));
			}
			long entryMatId = entryMatObj.getLong("id");
			
			// On ECO BOMs rows not in mode A or C are passed over, so they can't satisfy a main
			// entry.
			if (isEcoBom && !isAddOrAfterChange(bomEntryObj)) {
				continue;
			}

			DynamicObject entryVerObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_VERSION);
			long entryVerId;
			if (entryVerObj != null) {
				entryVerId = entryVerObj.getLong("id");
			} else {
				entryVerId = 0;
			}
			DynamicObject auxproObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_AUXPROPERTY);
			BigDecimal bomMole = bomEntryObj.getBigDecimal(BOM_ENTRY_MOLE);
			BigDecimal bomDone = bomEntryObj.getBigDecimal(BOM_ENTRY_DONE);
			long entryauxproperty = auxproObj == null ? 0 : (long) auxproObj.getPkValue();
			boolean verFlag = false;
			if (!isNeedVer || (isNeedVer && repMainVerId == entryVerId)) {
				verFlag = true;
			} else {
				verFlag = false;
			}
			boolean verAuxp = false;
			if (!isNeedAuxp || (isNeedAuxp && repMainAuxpty == entryauxproperty)) {
				verAuxp = true;
			} else {
				verAuxp = false;
			}
			if (repMainMatId == entryMatId && verFlag && verAuxp) {
				// Ratio of plan quantity to BOM quantity, (mole × bomDone) / (deno × bomMole), at
				// 20 places, rounding mode 4 (half-up). Example: plan 1/1 against a row of 2/1
				// gives 0.5; a second entry 2/1 against a row of 4/1 also gives 0.5, so both fit
				// when the ratio check is on. A zero BOM numerator or plan denominator makes
				// divide throw ArithmeticException.
				BigDecimal tmpPercent = mole.multiply(bomDone).divide(deno.multiply(bomMole), 20, 4);
				// The first match for the plan fixes the reference while percent is still zero;
				// later entries must equal it under compareTo when isNeedNum is set.
				if (percent.compareTo(new BigDecimal(0)) == 0) {
					percent = tmpPercent;
				}
				if (!isNeedNum) {
					return true;
				} else {
					if (percent.compareTo(tmpPercent) == 0) {
						return true;
					}
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Opens the plan list with qFilters applied; its close callback carries the operation key as
	 * action id and is handled in closedCallBack.
	 */
	public void showBomList(List<QFilter> qFilters, String key) {
		ListShowParameter showParams = ShowFormHelper.createShowListForm(BOM_REPLACE_FORM, false);
		ListFilterParameter filterParam = showParams.getListFilterParameter();
		filterParam.setQFilters(qFilters);
		CloseCallBack callBack = new CloseCallBack(this, key);
		showParams.setCloseCallBack(callBack);
		this.getView().showForm(showParams);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The config is read again here, which also refreshes isReduction for the reduction done
		// in addRepMaterial.
		Map<String, Boolean> configMap = getRepConfigSet();
		boolean isNeedVer = configMap.getOrDefault("isNeedVer", false);
		boolean isNeedAuxp = configMap.getOrDefault("isNeedAuxp", false);
		boolean isCalculate = configMap.getOrDefault("isCalculate", false);

		IFormView view = this.getView();
		IDataModel model = view.getModel();
		ListSelectedRowCollection retCol = (ListSelectedRowCollection) e.getReturnData();
		if (retCol == null) {
			return;
		}
		Set<Long> replaceIds = new HashSet<Long>(retCol.size());
		for (int i = 0; i < retCol.size(); i++) {
			final ListSelectedRow row = retCol.get(i);
			final long pkId = Long.parseLong(row.getPrimaryKeyValue().toString());
			replaceIds.add(pkId);
		}

		// queryMainPlan yields one row per plan main entry and queryRepPlan one per substitute
		// entry, both flattened under aliases.
		DynamicObjectCollection mainPlanCol = queryMainPlan(replaceIds);
		DynamicObjectCollection repPlanCol = queryRepPlan(replaceIds);
		if (!validate(mainPlanCol, isNeedVer, isNeedAuxp)) {
			return;
		}
		updateBomEntry(mainPlanCol, isNeedVer, isNeedAuxp);
		addRepMaterial(mainPlanCol, repPlanCol, isCalculate, isNeedVer, isNeedAuxp);
	}

	/**
	 * For each plan main entry, writes the plan id and its isreplace flag onto every selected row
	 * whose material, and version or auxiliary property when required, matches. Rows are addressed
	 * by seq - 1, which relies on seq equalling grid position plus one.
	 */
	public void updateBomEntry(DynamicObjectCollection mainPlanCol, boolean isNeedVer, boolean isNeedAuxp) {
		IFormView view = this.getView();
		IDataModel model = view.getModel();
		DynamicObjectCollection entryCol = model.getEntryEntity(BOM_ENTRY);
		EntryGrid entryGrid = getControl(BOM_ENTRY);
		int[] index = entryGrid.getSelectRows();

		// 替代主物料信息
		boolean isEcoBom = isEcoBom();
		for (int i = 0; i < mainPlanCol.size(); i++) {
			DynamicObject mainObj = mainPlanCol.get(i);
			long materialId = mainObj.getLong(BOM_REPLACE_MAINENTRY_MATERIAL);
			long version = mainObj.getLong(BOM_REPLACE_MAINENTRY_BOMVERSION);
			long auxpty = mainObj.getLong(BOM_REPLACE_MAINENTRY_AUXPTY);
			String isReplace = mainObj.getString(BOM_REPLACE_MAINENTRY_ISREPLACE);
			long id = mainObj.getLong(BOM_REPLACE_ID);
			for (int j = 0; j < index.length; j++) {
				DynamicObject bomEntryObj = entryCol.get(index[j]);
				if (isEcoBom && !isAddOrAfterChange(bomEntryObj)) {
					continue;
				}
				// 子物料
				DynamicObject entrymaterialObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_MATERIALID);
				long entrymaterialId = entrymaterialObj == null ? -1 : entrymaterialObj.getLong("id");

				DynamicObject verObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_VERSION);
				long entryversion;
				if (verObj != null) {
					entryversion = verObj.getLong("id");
				} else {
					entryversion = 0;
				}

				DynamicObject auxproObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_AUXPROPERTY);
				long entryauxproperty = auxproObj == null ? 0 : (long) auxproObj.getPkValue();
				boolean verFlag = false;
				if (!isNeedVer || (isNeedVer && version == entryversion)) {
					verFlag = true;
				} else {
					verFlag = false;
				}
				boolean verAuxp = false;
				if (!isNeedAuxp || (isNeedAuxp && auxpty == entryauxproperty)) {
					verAuxp = true;
				} else {
					verAuxp = false;
				}

				if (materialId == entrymaterialId && verFlag && verAuxp) {
					model.setValue(BOM_ENTRY_PLAN, id, bomEntryObj.getInt("seq") - 1);
					model.setValue(BOM_ENTRY_PLANMM, isReplace, bomEntryObj.getInt("seq") - 1);
				}
			}
		}

	}

	/**
	 * Inserts substitute rows for the picked plans. The plan main entry flagged isreplace "true"
	 * is the anchor, the last one winning if several are; the BOM row it matches gives the base
	 * quantity. Each substitute entry flagged isrep "true" heads one group per priority, and every
	 * substitute entry of that priority is added with its quantity rescaled from the anchor.
	 */
	public void addRepMaterial(DynamicObjectCollection mainPlanCol, DynamicObjectCollection repPlanCol, boolean isCalculate, boolean isNeedVer, boolean isNeedAuxp) {
		IFormView view = this.getView();
		IDataModel model = view.getModel();

		// 检验主替代物料，并获取
		DynamicObject mainMainObj = null;
		for (int i = 0; i < mainPlanCol.size(); i++) {
			DynamicObject mainObj = mainPlanCol.get(i);
			String isReplace = mainObj.getString(BOM_REPLACE_MAINENTRY_ISREPLACE);
			if ("true".equals(isReplace)) {
				mainMainObj = mainObj;
			}
		}
		if (mainMainObj == null) {
			throw new KDBizException(
					ResManager.loadKDString("选择的替代方案主物料没有替代主料。", "MFTBOMReplacePlugin_9",
							"mmc-fmm-formplugin", new Object[0]));
		}

		// 主替代物料基本信息
		long materialId = mainMainObj.getLong(BOM_REPLACE_MAINENTRY_MATERIAL);
		long version = mainMainObj.getLong(BOM_REPLACE_MAINENTRY_BOMVERSION);
		long auxpty = mainMainObj.getLong(BOM_REPLACE_MAINENTRY_AUXPTY);
		BigDecimal mole = mainMainObj.getBigDecimal(BOM_REPLACE_MAINENTRY_MOLE);
		BigDecimal deno = mainMainObj.getBigDecimal(BOM_REPLACE_MAINENTRY_DENO);

		// Production-info ids of all substitute entries are gathered for one cached lookup in
		// initMat.
		Set<Object> matInfoSet = new HashSet<Object>(repPlanCol.size());
		Map<String, DynamicObject> repMainObjMap = new LinkedHashMap<String, DynamicObject>();
		for (int i = 0; i < repPlanCol.size(); i++) {
			DynamicObject repObj = repPlanCol.get(i);
			// 替代物料版本
			matInfoSet.add(repObj.getLong(BOM_REPLACE_REPENTRY_REPMATERIALINFO));
			String isReplace = repObj.getString(BOM_REPLACE_REPENTRY_REPISREPLACE);
			// The LinkedHashMap keeps priorities in the order their first primary appears (entries
			// arrive sorted by repmaterentry.seq); a later primary of the same priority replaces
			// the earlier one.
			if ("true".equals(isReplace)) {
				String reppriority = repObj.getString("reppriority");
				repMainObjMap.put(reppriority, repObj);
			}

		}
		if (repMainObjMap.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("选择的替代方案替代物料没有替代主料。", "MFTBOMReplacePlugin_10",
					"mmc-fmm-formplugin", new Object[0]));
		}
		// 获取替代物料版本信息
		Map<Long, DynamicObject> matInfoMap = initMat(matInfoSet);

		// 检验BOM分录中是否存在该对象，并获取
		DynamicObject bomEnrtyMainObj = null;
		// Scans all rows, not only the selection, and keeps the last row matching the anchor.
		DynamicObjectCollection entryCol = model.getEntryEntity(BOM_ENTRY);
		boolean isEcoBom = isEcoBom();
		for (int i = 0; i < entryCol.size(); i++) {
			DynamicObject bomEntryObj = entryCol.get(i);
			if (isEcoBom && !isAddOrAfterChange(bomEntryObj)) {
				continue;
			}
			// 子物料
			DynamicObject entrymaterialObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_MATERIALID);
			long entrymaterialId = entrymaterialObj == null ? -1 : entrymaterialObj.getLong("id");
			
			DynamicObject verObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_VERSION);
			long entryversion;
			if (verObj != null) {
				entryversion = verObj.getLong("id");
			} else {
				entryversion = 0;
			}

			DynamicObject auxproObj = (DynamicObject) bomEntryObj.get(BOM_ENTRY_AUXPROPERTY);
			long entryauxproperty = auxproObj == null ? 0 : (long) auxproObj.getPkValue();
			boolean verFlag = false;
			if (!isNeedVer || (isNeedVer && version == entryversion)) {
				verFlag = true;
			} else {
				verFlag = false;
			}
			boolean verAuxp = false;
			if (!isNeedAuxp || (isNeedAuxp && auxpty == entryauxproperty)) {
				verAuxp = true;
			} else {
				verAuxp = false;
			}

			if (materialId == entrymaterialId && verFlag && verAuxp) {
				bomEnrtyMainObj = bomEntryObj;
			}
		}
		if (bomEnrtyMainObj == null) {
			throw new KDBizException(
					ResManager.loadKDString("选择的替代方案，主物料在BOM组件分录中不存在。", "MFTBOMReplacePlugin_11",
							"mmc-fmm-formplugin", new Object[0]));
		}
		// This row's quantity is the base for every substitute of every priority.
		BigDecimal bomMole = bomEnrtyMainObj.getBigDecimal(BOM_ENTRY_MOLE);
		BigDecimal bomDone = bomEnrtyMainObj.getBigDecimal(BOM_ENTRY_DONE);

		Iterator<Entry<String, DynamicObject>> iterator = repMainObjMap.entrySet().iterator();
		// no counts rows inserted across all priorities so each new row lands after the previous
		// one.
		int no = 0;
		while (iterator.hasNext()) {
			Entry<String, DynamicObject> entryMap = iterator.next();
			String key = entryMap.getKey();
			// 替代物料分录主替代物料
			DynamicObject repMainObj = entryMap.getValue();
			BigDecimal repMainmole = repMainObj.getBigDecimal(BOM_REPLACE_REPENTRY_REPMOLE);
			BigDecimal repMaindeno = repMainObj.getBigDecimal(BOM_REPLACE_REPENTRY_REPDENO);
			long entryMainId = repMainObj.getLong("entryId");

			// 替代方案替代物料分录主替代物料的新比例
			BigDecimal newMainMole = repMainmole.multiply(bomMole).multiply(deno);
			BigDecimal newMainDone = repMaindeno.multiply(bomDone).multiply(mole);

			for (int i = 0; i < repPlanCol.size(); i++) {
				DynamicObject repObj = repPlanCol.get(i);
				String reppriority = repObj.getString("reppriority");
				// 替代方案分录id
				long entryId = repObj.getLong("entryId");
				// 相同替代优先级
				if (key == null || !key.equals(reppriority)) {
					continue;
				}
				DynamicObject material = matInfoMap
						.get(repObj.getLong(BOM_REPLACE_REPENTRY_REPMATERIALINFO));
				String isrep = repObj.getString(BOM_REPLACE_REPENTRY_REPISREPLACE);
				BigDecimal repmole = repObj.getBigDecimal(BOM_REPLACE_REPENTRY_REPMOLE);
				BigDecimal repdeno = repObj.getBigDecimal(BOM_REPLACE_REPENTRY_REPDENO);
				// The primary is reduced in place: with reduction on, 6/2 becomes 3.0000/1.0000.
				// The variables keep the reduced pair, so entries later in the loop scale from it;
				// the ratio is the same either way apart from 4-place rounding.
				if ("true".equals(isrep) && entryMainId == entryId) {
					BigDecimal pointNum = getMultiplyNumber(newMainMole, newMainDone);
					newMainMole = newMainMole.multiply(pointNum);
					newMainDone = newMainDone.multiply(pointNum);
					BigDecimal commomDivisor = getCommomDivisor(newMainMole.intValue(), newMainDone.intValue());

					newMainMole = newMainMole.divide(commomDivisor, 4, 4);
					newMainDone = newMainDone.divide(commomDivisor, 4, 4);
					addEntry(model, bomEnrtyMainObj, repObj, material, newMainMole, newMainDone, no, isCalculate);
					no += 1;
				} else {
					// Other entries keep their ratio to the primary: the com step cancels to
					// repMaindeno × repmole × newMainMole over repMainmole × repdeno ×
					// newMainDone. Example: primary 3/2, entry 1/1, primary result 6/2 gives 12/6,
					// reduced by 6 to 2/1. A zero primary numerator or denominator makes divide
					// throw ArithmeticException.
					BigDecimal com = repMainmole.multiply(repMaindeno);
					BigDecimal newMole = com.multiply(repmole).divide(repMainmole, 4, 4).multiply(newMainMole);
					BigDecimal newDone = com.multiply(repdeno).divide(repMaindeno, 4, 4).multiply(newMainDone);
					BigDecimal pointNum = getMultiplyNumber(newMole, newDone);
					newMole = newMole.multiply(pointNum);
					newDone = newDone.multiply(pointNum);
					BigDecimal commomDivisor = getCommomDivisor(newMole.intValue(), newDone.intValue());
					newMole = newMole.divide(commomDivisor, 4, 4);
					newDone = newDone.divide(commomDivisor, 4, 4);
					addEntry(model, bomEnrtyMainObj, repObj, material, newMole, newDone, no, isCalculate);
					no += 1;
				}
			}
		}

	}

	/**
	 * Inserts one substitute row after the highest selected row, offset by no, copying quantity
	 * type, process sequence, operation number and change order from the main row, and material,
	 * version, auxiliary property, priority and plan link from the plan entry. With isCalculate
	 * off the plan entry's own repmole and repdeno replace the computed ratio.
	 */
	public void addEntry(IDataModel model, DynamicObject bomEnrtyMainObj, DynamicObject repObj, DynamicObject material,
			BigDecimal mole, BigDecimal done, int no, boolean isCalculate) {
		if (!isCalculate) {
			mole = repObj.getBigDecimal(BOM_REPLACE_REPENTRY_REPMOLE);
			done = repObj.getBigDecimal(BOM_REPLACE_REPENTRY_REPDENO);
		}
		int maxSelectIndex = getMaxSelectIndex(BOM_ENTRY);
		maxSelectIndex += no;
		// Example: highest selected index 3 and no = 1 pass 4 to appendEntryRow and write the
		// values at index 5.
		int curIndex = maxSelectIndex + 1;
		String entryqtytype = bomEnrtyMainObj.getString(BOM_ENTRY_QTYTYPE);
		String entryprocessseq = bomEnrtyMainObj.getString("entryprocessseq");
		String entryoperationnumber = bomEnrtyMainObj.getString("entryoperationnumber");
		DynamicObject entryecn = bomEnrtyMainObj.getDynamicObject("entryecn");
		DynamicObject repmaterialObj = material.getDynamicObject("masterid");
		String matAttr = material.getString("materialattr");

		long repmaterialId = repmaterialObj == null ? -1 : repmaterialObj.getLong("id");
		// The BOM type's purpose picks the material field: B writes the master id, any other value
		// the production-info id.
		DynamicObject typeObj = (DynamicObject) model.getValue("type");
		String purpose = typeObj.getString("purpose");
		// 替代物料基本信息
		long repmaterialInfoId = repObj.getLong(BOM_REPLACE_REPENTRY_REPMATERIALINFO);
		long repBomVerion = repObj.getLong(BOM_REPLACE_REPENTRY_REPBOMVERSION);
		String isrep = repObj.getString(BOM_REPLACE_REPENTRY_REPISREPLACE);
		long repauxpty = repObj.getLong(BOM_REPLACE_REPENTRY_REPAUXPTY);
		long id = repObj.getLong(BOM_REPLACE_ID);
		String reppriority = repObj.getString("reppriority");
		Date entryvaliddate = repObj.getDate("repeffectdate");
		Date entryinvaliddate = repObj.getDate("repinvaliddate");

		// 在选中行之后插入行
		model.appendEntryRow(BOM_ENTRY, maxSelectIndex, 1);
		model.setValue("entrytype", "A", curIndex);
		model.setValue(BOM_ENTRY_QTYTYPE, entryqtytype, curIndex);
		// Marks the row as a substitute, the flag the delete and removal code tests as "true".
		model.setValue("entryisreplace", "1", curIndex);
		model.setValue(BOM_ENTRY_OWNTYPE, "bos_org", curIndex);
		if ("B".equals(purpose)) {
			model.setValue(BOM_ENTRY_MATERIALID, repmaterialId, curIndex);
		} else {
			model.setValue(BOM_ENTRY_MATERIALINFOID, repmaterialInfoId, curIndex);
		}

		model.setValue(BOM_ENTRY_VERSION, repBomVerion, curIndex);
		model.setValue(BOM_ENTRY_PLAN, id, curIndex);
		model.setValue(BOM_ENTRY_PLANMM, isrep, curIndex);

		model.setValue("entryauxproperty", repauxpty, curIndex);

		model.setValue(BOM_ENTRY_MOLE, mole, curIndex);
		model.setValue(BOM_ENTRY_DONE, done, curIndex);
		model.setValue("reppriority", reppriority, curIndex);
		model.setValue("entrymaterialattr", matAttr, curIndex);
		model.setValue("entryprocessseq", entryprocessseq, curIndex);
		model.setValue("entryoperationnumber", entryoperationnumber, curIndex);
		model.setValue("entryecn", entryecn, curIndex);

		// On ECO BOMs the validity dates are written with isIgnoreChangeListener "true" in the
		// page cache, reset right after so only these two writes carry it; the start date is the
		// acttime just copied from the main row, and entrymode is set to A last, overriding the
		// copied mode.
		if (isEcoBom()) {
			for (String field : ECOBOM_UPDATE_FIELDS) {
				model.setValue(field, bomEnrtyMainObj.get(field), curIndex);
			}
			getPageCache().put("isIgnoreChangeListener", "true");
			model.setValue("entryvaliddate", model.getValue("acttime", curIndex), curIndex);
			model.setValue("entryinvaliddate", entryinvaliddate, curIndex);
			getPageCache().put("isIgnoreChangeListener", "false");
			model.setValue("entrymode", "A", curIndex);
		} else {
			model.setValue("entryvaliddate", entryvaliddate, curIndex);
			model.setValue("entryinvaliddate", entryinvaliddate, curIndex);
			// On the production BOM every field of the new row is locked.
			setEnable(curIndex);
		}
		
		
	}

	/**
	 * Disables, on one row, each property of the component entry type through the view.
	 */
	private void setEnable(int index) {
		DynamicObjectCollection bomEnrtyCol = getModel().getEntryEntity(BOM_ENTRY);
		DataEntityPropertyCollection propertyCol = bomEnrtyCol.getDynamicObjectType().getProperties();
		for (IDataEntityProperty property : propertyCol) {
			String fieldName = property.getName();
			this.getView().setEnable(false, index, fieldName);
		}
	}

	/**
	 * Largest selected row index; 0 both when nothing is selected and when only row 0 is.
	 */
	public int getMaxSelectIndex(String entryName) {
		int retIndex = 0;
		EntryGrid entryGrid = getControl(entryName);
		int[] selectIndex = entryGrid.getSelectRows();
		for (int i = 0; i < selectIndex.length; i++) {
			int index = selectIndex[i];
			if (index > retIndex) {
				retIndex = index;
			}
		}
		return retIndex;
	}

	/**
	 * Returns 10 raised to the larger getNumberOfPoint of the two values, lifting both to whole
	 * numbers before a common divisor is taken; ONE when reduction is off. Example: 1.5 and 0.25
	 * give counts 2 and 3, so 1000, turning them into 1500 and 250.
	 */
	public BigDecimal getMultiplyNumber(BigDecimal Mole, BigDecimal Done) {
		if (!isReduction) {
			return BigDecimal.ONE;
		}
		int moleIndex = getNumberOfPoint(Mole);
		int doneIndex = getNumberOfPoint(Done);
		int tmpIndex = doneIndex;
		if (moleIndex > doneIndex) {
			tmpIndex = moleIndex;
		}
		StringBuilder pointNumStr = new StringBuilder("1");
		for (int num = 0; num < tmpIndex; num++) {
			pointNumStr = pointNumStr.append("0");
		}
		BigDecimal pointNum = new BigDecimal(pointNumStr.toString());
		return pointNum;
	}

	/**
	 * Greatest common divisor found by counting down from the smaller argument, as BigDecimal; ONE
	 * when reduction is off. Example: 1500 and 250 give 250. When the smaller argument is 0 or
	 * negative the loop doesn't run and 1 is returned. The count-down is linear in the smaller
	 * value.
	 */
	public BigDecimal getCommomDivisor(int param1, int param2) {
		if (!isReduction) {
			return BigDecimal.ONE;
		}
		// 存放公约数的变量
		int result = 1;
		int tmp = param1;
		//取两个数的较小者
		if(param1 > param2) {
			tmp = param2;
		}
		for (int i = tmp; i > 0; i--) {
			if(param1 % i == 0 && param2 % i ==0) {
				result = i;
				break;
			}
		}
		return new BigDecimal(result);
	}

	/**
	 * Counts characters from the decimal point to the end of the plain string once trailing zeros
	 * are stripped, one more than the digits after the point: 0.25 gives "0.25", 4 - 1 = 3; 12.000
	 * strips to "12" and gives 0.
	 */
	public int getNumberOfPoint(BigDecimal dec) {
		String str = dec.stripTrailingZeros().toPlainString();
		int index = str.indexOf(".");
		if (index <= 0) {
			return 0;
		}
		return str.length() - index;
	}

	/**
	 * Checks that each plan main entry has a component row with the same material, and version or
	 * auxiliary property when required, over all rows, skipping type B rows and, on ECO BOMs, rows
	 * not in mode A or C. A matching jump-level row or an entry with no match shows an error
	 * notification and returns false at once; a row reached without material raises a
	 * KDBizException.
	 */
	public boolean validate(DynamicObjectCollection replacePlanCol, boolean isNeedVer, boolean isNeedAuxp) {
		boolean retFlag = true;
		IFormView view = this.getView();
		IDataModel model = view.getModel();
		DynamicObjectCollection entryCol = model.getEntryEntity(BOM_ENTRY);
		boolean isEcoBom = isEcoBom();

		for (int j = 0; j < replacePlanCol.size(); j++) {
			DynamicObject obj = replacePlanCol.get(j);
			long materialId = obj.getLong("masterid");
			long version = obj.getLong("bomversion");
			long auxpty = obj.getLong("auxpty");

			String number = obj.getString("number");
			boolean isExist = false;
			for (int i = 0; i < entryCol.size(); i++) {
				DynamicObject entryObj = entryCol.get(i);
				// 子物料
				DynamicObject entrymaterialObj = (DynamicObject) entryObj.get(BOM_ENTRY_MATERIALID);
				String entryType = entryObj.getString("entrytype");
				if ("B".equals(entryType) || isEcoBom && !isAddOrAfterChange(entryObj)) {
					continue;
				}
				if (entrymaterialObj == null) {
					throw new KDBizException(ResManager.loadKDString("BOM分录选择的数据对应字段子物料为空。", "MFTBOMReplacePlugin_8",
							"mmc-fmm-formplugin", new Object[0]));
				}
				long entrymaterialId = entrymaterialObj.getLong("id");

				DynamicObject verObj = (DynamicObject) entryObj.get(BOM_ENTRY_VERSION);
				long entryversion;
				if (verObj != null) {
					entryversion = verObj.getLong("id");
				} else {
					entryversion = 0;
				}

				DynamicObject auxproObj = (DynamicObject) entryObj.get(BOM_ENTRY_AUXPROPERTY);
				long entryauxproperty = auxproObj == null ? 0 : (long) auxproObj.getPkValue();
				boolean verFlag = false;
				if (!isNeedVer || (isNeedVer && version == entryversion)) {
					verFlag = true;
				} else {
					verFlag = false;
				}
				boolean verAuxp = false;
				if (!isNeedAuxp || (isNeedAuxp && auxpty == entryauxproperty)) {
					verAuxp = true;
				} else {
					verAuxp = false;
				}

				// The jump-level check runs before the break below, so the first matching row
				// decides.
				if (materialId == entrymaterialId && verFlag && verAuxp) {
					boolean JumpLevel = entryObj.getBoolean(BOM_ENTRY_JUMPLEVEL);
					String seq = entryObj.getString("seq");
					if (JumpLevel) {

						this.getView().showErrorNotification(String.format(
								ResManager.loadKDString("组件分录：第【%s】行已设置跳层，不允许进行替代。", "MFTBOMReplacePlugin_12",
										"mmc-fmm-formplugin", new Object[0]),
								seq));
						return false;
					}
				}
				if (materialId == entrymaterialId && verFlag && verAuxp) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				view.showErrorNotification(
						String.format(
								ResManager.loadKDString(
										"您选择的替代方案中主物料【%s】在BOM分录中不存在，不能进行组合替代。",
										"MFTBOMReplacePlugin_13", "mmc-fmm-formplugin", new Object[0]),
								number));
				retFlag = false;
				return retFlag;
			}
		}

		return retFlag;
	}

	/**
	 * Flattens the substitute entries of the given plans into one row per entry, aliasing each
	 * field to its constant name and the entry id to entryId; ordering by repmaterentry.seq gives
	 * addRepMaterial its row order. The repmasterid alias is the master behind the substitute's
	 * production info.
	 */
	public DynamicObjectCollection queryRepPlan(Set<Long> replacePlanIds) {
		QFilter idFilter = new QFilter(BOM_REPLACE_ID, QCP.in, replacePlanIds);
		StringBuilder field = new StringBuilder();
		field.append(BOM_REPLACE_ID);
		// 获取替代物料版本信息
		field.append(",repmaterentry." + BOM_REPLACE_REPENTRY_REPISREPLACE + " " + BOM_REPLACE_REPENTRY_REPISREPLACE);
		field.append(
				",repmaterentry." + BOM_REPLACE_REPENTRY_REPMATERIALINFO + " " + BOM_REPLACE_REPENTRY_REPMATERIALINFO);
		field.append(",repmaterentry." + BOM_REPLACE_REPENTRY_REPMATERIALINFO + "." + BOM_REPLACE_MAINENTRY_MATERIAL + " "
				+ BOM_REPLACE_REPENTRY_REPMATERIAL);
		field.append(
				",repmaterentry." + BOM_REPLACE_REPENTRY_REPBOMVERSION + " " + BOM_REPLACE_REPENTRY_REPBOMVERSION);
		field.append(",repmaterentry." + BOM_REPLACE_REPENTRY_REPAUXPTY + " " + BOM_REPLACE_REPENTRY_REPAUXPTY);
		field.append(",repmaterentry." + BOM_REPLACE_REPENTRY_REPMOLE + " " + BOM_REPLACE_REPENTRY_REPMOLE);
		field.append(",repmaterentry." + BOM_REPLACE_REPENTRY_REPDENO + " " + BOM_REPLACE_REPENTRY_REPDENO);
		field.append(",repmaterentry." + BOM_REPLACE_ID + " entryId");

		field.append(",repmaterentry.repeffectdate repeffectdate");
		field.append(",repmaterentry.repinvaliddate repinvaliddate");
		field.append(",repmaterentry.reppriority reppriority");

		return QueryServiceHelper.query(BOM_REPLACE_FORM, field.toString(), new QFilter[] { idFilter },
				"repmaterentry.seq");
	}

	/**
	 * One row per main entry of the given plans, with the master material's id aliased masterid
	 * and its number aliased number for the message in validate; no ordering is requested.
	 */
	public DynamicObjectCollection queryMainPlan(Set<Long> replacePlanIds) {
		QFilter idFilter = new QFilter(BOM_REPLACE_ID, QCP.in, replacePlanIds);
		StringBuilder field = new StringBuilder();
		field.append(BOM_REPLACE_ID);
		// 替代方案主物料分录
		field.append(",mainmaterentry." + BOM_REPLACE_MAINENTRY_ISREPLACE + " " + BOM_REPLACE_MAINENTRY_ISREPLACE);
		field.append(
				",mainmaterentry." + BOM_REPLACE_MAINENTRY_MATERIALINFO + " " + BOM_REPLACE_MAINENTRY_MATERIALINFO);
		field.append(",mainmaterentry." + BOM_REPLACE_MAINENTRY_MATERIALINFO + "." + BOM_REPLACE_MAINENTRY_MATERIAL + ".number"
				+ " " + "number");
		field.append(",mainmaterentry." + BOM_REPLACE_MAINENTRY_MATERIALINFO + "." + BOM_REPLACE_MAINENTRY_MATERIAL + " "
				+ BOM_REPLACE_MAINENTRY_MATERIAL);
		field.append(
				",mainmaterentry." + BOM_REPLACE_MAINENTRY_BOMVERSION + " " + BOM_REPLACE_MAINENTRY_BOMVERSION);
		field.append(",mainmaterentry." + BOM_REPLACE_MAINENTRY_AUXPTY + " " + BOM_REPLACE_MAINENTRY_AUXPTY);
		field.append(",mainmaterentry." + BOM_REPLACE_MAINENTRY_MOLE + " " + BOM_REPLACE_MAINENTRY_MOLE);
		field.append(",mainmaterentry." + BOM_REPLACE_MAINENTRY_DENO + " " + BOM_REPLACE_MAINENTRY_DENO);
		return QueryServiceHelper.query(BOM_REPLACE_FORM, field.toString(), new QFilter[] { idFilter });
	}

	/**
	 * Loads the production-info records by id through the cache with only id, masterid and
	 * materialattr, and rekeys them by the long id so getLong values can be used for lookup.
	 */
	public Map<Long, DynamicObject> initMat(Set<Object> matInfoSet) {
		QFilter filter = new QFilter(BOM_REPLACE_ID, QCP.in, matInfoSet);
		String field = "id,masterid,materialattr";
		Map<Object, DynamicObject> mftMap = BusinessDataServiceHelper.loadFromCache("bd_materialmftinfo", field,
				new QFilter[] { filter });
		Map<Long, DynamicObject> matInfoMap = new HashMap<Long, DynamicObject>(mftMap.size());
		// 按物料生产信息主键建立映射
		for (Entry<Object, DynamicObject> entry : mftMap.entrySet()) {
			DynamicObject matInfo = entry.getValue();
			long id = matInfo.getLong("id");
			matInfoMap.put(id, matInfo);
		}
		return matInfoMap;

	}

	private static int[] SetToInt(Set<Integer> allSet) {
		return MMCUtils.SetToInt(allSet);
	}

	/**
	 * Returns the flags of the substitution config. With no enabled row, or when the query throws
	 * (logged), the map is empty and callers default every flag to false, while isReduction keeps
	 * its previous value.
	 */
	private Map<String, Boolean> getRepConfigSet() {
		Map<String, Boolean> retMap = new HashMap<String, Boolean>(12);
		
        QFilter filter = new QFilter("enable", QCP.equals, "1");
        String fields = "createorg,entrymaterial,entryver,auxproperties,numrate,isreduction,iscalculate";
        
        // try-with-resources closes the DataSet on every path, including the exit after reading
        // one row.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mpdm_bomrepconfig", fields, new QFilter[] { filter }, "modifytime desc")){
	        // Only the first row is used; with modifytime desc ordering that is the most recently
	        // modified enabled config, and its isreduction is written straight into the
	        // isReduction field.
	        if (dataSet.hasNext()) {
	        	Row row = dataSet.next();
	        	boolean isNeedOrg = row.getBoolean("createorg");
	        	boolean isNeedMat = row.getBoolean("entrymaterial");
	            boolean isNeedVer = row.getBoolean("entryver");
	            boolean isNeedAuxp = row.getBoolean("auxproperties");
	            boolean isNeedNum = row.getBoolean("numrate");
	            boolean isCalculate = row.getBoolean("iscalculate");
	            isReduction = row.getBoolean("isreduction");
	            
	            retMap.put("isNeedOrg", isNeedOrg);
	            retMap.put("isNeedMat", isNeedMat);
	            retMap.put("isNeedVer", isNeedVer);
	            retMap.put("isNeedAuxp", isNeedAuxp);
	            retMap.put("isNeedNum", isNeedNum);
	            retMap.put("isCalculate", isCalculate);
	        }
        } catch (Exception e) {
        	logger.error(e);
        }
        return retMap;
	}

	/**
	 * True when the plugin runs on the pdm_ecobom form, compared ignoring case; it turns on the
	 * row-mode checks and the ECO field copying.
	 */
	private boolean isEcoBom() {
		String formId = getView().getFormShowParameter().getFormId();
		return "pdm_ecobom".equalsIgnoreCase(formId);
	}	
	
	/**
	 * Only modes A and C take part in substitution on ECO BOMs; a null or any other mode gives
	 * false.
	 */
	private boolean isAddOrAfterChange(DynamicObject entryObj) {
		String entryMode = entryObj.getString("entrymode");
		return "A".equals(entryMode) || "C".equals(entryMode);
	}
}
