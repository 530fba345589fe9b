/*
 * Imports manufacturing BOMs and checks each source row before it is saved. When import starts,
 * the material numbers and BOM type numbers from all rows are collected and queried once in
 * batches. The results are cached in static maps on MFTBOMConst, and any row whose identifying key
 * repeats an earlier row is recorded. For each row, beforeImportData then cancels duplicates and
 * rows whose status is not "A". It runs the header, component-entry and co-product-entry checks
 * against those caches, and rewrites versions given by name into version numbers. initImportData
 * must therefore run before beforeImportData on the same instance, because the later work reads
 * only the caches and errorMap that it fills. Failures are reported by cancelling the event and
 * adding a message, not by throwing.
 */
package kd.mmc.fmm.formplugin.mftbom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.common.constants.MFTBOMConst;
import kd.mmc.fmm.common.enums.MFTBOMEntryOwnerTypeEnum;
import kd.mmc.fmm.common.enums.MFTBOMEntryQtyTypeEnum;
import kd.mmc.fmm.common.enums.MFTBOMEntryTypeEnum;
import kd.mmc.fmm.common.enums.MaterialAttrEnum;

/**
 * Besides the two import callbacks, every method here is a helper. The helpers read source-row
 * maps and the MFTBOMConst caches, and report problems through the event they are given.
 */
public class BomImportPlugIn extends AbstractBillPlugIn {

    /**
     * Source-data keys. Reference fields under these keys arrive as nested objects that carry a
     * "number", which is read after converting them with JSON.toJSON.
     */
    private static final String KEY_NUMBER = "number";
    private static final String KEY_CREATEORG = "createorg";
    private static final String KEY_NAME = "name";
    private static final String KEY_STATUS = "status";
    private static final String KEY_MATERIAL = "material";
    private static final String KEY_MATERIALID = "materialid";
    private static final String KEY_REPBOM = "repbom";
    private static final String KEY_REPACENO = "replaceno";
    private static final String KEY_CONFIGCODE = "configuredcode";
    private static final String KEY_ENTRYMATERIAL = "entrymaterial";
    private static final String KEY_ENTRYMATERIALID = "entrymaterialid";
    private static final String KEY_ENTRYISJUMPLEVEL = "entryisjumplevel";
    private static final String KEY_ENTRYQTYTYPE = "entryqtytype";
    private static final String KEY_ENTRYMATERIALATTR = "entrymaterialattr";
    private static final String KEY_ENTRYREPLACEPLAN = "entryreplaceplan";
    private static final String KEY_ENTRYVALIDDATE = "entryvaliddate";
    private static final String KEY_ENTRYINVALIDDATE = "entryinvaliddate";
    private static final String KEY_COPENTRYVALIDDATE = "copentryvaliddate";
    private static final String KEY_COPENTRYINVALIDDATE = "copentryinvaliddate";

    /**
     * Maps a source row's rowNum to the duplicate message found for it in initImportData.
     * beforeImportData reads it per row, so both calls must run on the same plugin instance.
     */
    private Map<Integer, String> errorMap = new HashMap<>(10);


    /**
     * 预加载导入数据，并记录重复的BOM数据行
     * @param e
     */
    public void initImportData(InitImportDataEventArgs e){
        // Caching comes first so that every later check in beforeImportData finds material,
        // version, BOM and BOM type data in MFTBOMConst without a query per row.
        List<Map<String,Object>> datalist = e.getSourceDataList();
        this.preSearchImportData(datalist);

        // Composite keys of the rows seen so far. It is sized to the row count because each row
        // adds at most one key.
        Set<String> existSet = new HashSet<>(datalist.size());

        for(int i=0;i<datalist.size();i++){
            Map<String,Object> map = datalist.get(i);

            // JSON.toJSON turns each nested reference map into a JSONObject so its number can be
            // read. A missing field yields null.
            JSONObject orgJson = (JSONObject) JSON.toJSON(map.get(KEY_CREATEORG));
            JSONObject typeJson = (JSONObject) JSON.toJSON(map.get("type"));
            JSONObject matJson = (JSONObject) JSON.toJSON(map.get(KEY_MATERIALID));
            JSONObject verJson = (JSONObject) JSON.toJSON(map.get("version"));
            JSONObject repNumJson = (JSONObject) JSON.toJSON(map.get(KEY_REPACENO));
            JSONObject configCodeJson = (JSONObject) JSON.toJSON(map.get(KEY_CONFIGCODE));
            // The auxiliary properties stay a raw map because dealWithAuxp flattens them into a
            // key segment.
            Map<String,Object> auxpMap = (Map<String, Object>) map.get("auxproperty");
            JSONObject verRuleJson = (JSONObject) JSON.toJSON(map.get("bomversionrule"));
            // Rows without a creating org, BOM type or product material get no key and are never
            // flagged as duplicates. The creating org must be present but is not itself part of
            // the key.
            if(orgJson == null || typeJson == null || matJson == null){
                continue;
            }

            String typeNum = typeJson.getString("number");
            String matNum = matJson.getString("number");
            // Example: type "T1" and material "M1", with no auxiliary properties, replacement
            // number or config code, and version number "V1". This gives "T1-M1", then "-0" from
            // dealWithAuxp(null), "-0" for the replacement number, "-0" for the config code and
            // "-V1", so the key is "T1-M1-0-0-0-V1".
            String unique = typeNum + "-" + matNum;
            String auxpStr = dealWithAuxp(auxpMap);
            unique = unique + "-" + auxpStr;

            // An absent replacement number adds the placeholder segment 0 to the key.
            if(repNumJson == null){
                unique = unique + "-0";
            }
            else {
                String repNum = repNumJson.getString("number");
                unique = unique + "-" + repNum;
            }

            // An absent configuration code is handled the same way and adds the placeholder
            // segment 0.
            if(configCodeJson == null){
                unique = unique + "-0";
            }
            else {
                String codeNum = configCodeJson.getString("number");
                unique = unique + "-" + codeNum;
            }

            if(verJson == null){
                unique = unique + "-0";
            }
            else {
                // A version can be given by number or by name. When only a name is given and a
                // version rule exists, the key takes the rule number and the name, e.g. rule "R1"
                // and name "N1" add "-R1-N1". A version given by number and the same version given
                // by name therefore produce different keys.
                Object numObj = verJson.get("number");
                Object nameObj = verJson.get("name");
                if(numObj != null){
                    unique = unique + "-" + numObj;
                }
                else if(numObj == null && verRuleJson != null && nameObj != null){
                    Object ruleNumObj = verRuleJson.get("number");
                    unique = unique + "-" + ruleNumObj + "-" + nameObj;
                }
                else {
                    //没有版本号和规则编码时赋值0
                    unique = unique + "-0";
                }
            }

            // Only the second and later rows with a key are recorded; the first occurrence stays
            // importable. The source row must carry an integer rowNum, because the cast unboxes
            // it.
            if(existSet.contains(unique)){
                int rowNum = (int)map.get("rowNum");
                errorMap.put(rowNum,ResManager.loadKDString("存在“产品编码”、“BOM类型”、“版本号”、“替代号”、“辅助属性”、“配置号”相同的BOM数据，请至少修改一项。",
                        "BomImportPlugIn_1", "mmc-fmm-formplugin"));
            }else{
                existSet.add(unique);
            }
        }
        return;
    }

    /**
     * 预加载导入用到的数据至MFTBOMConst
     * @param datalist
     */
    private void preSearchImportData(List<Map<String,Object>> datalist){
        // A null list skips the queries, and the MFTBOMConst maps are left as they were.
        if(datalist == null){
            return;
        }
        // Material numbers from the header product, the component entries and the co-product
        // entries all go into one set, so each number is queried once however many rows use it.
        Set<String> matInfoSet = new HashSet<>(100);
        Set<String> typeInfoSet = new HashSet<>(100);

        for(int i=0;i<datalist.size();i++){
            Map<String,Object> map = datalist.get(i);
            JSONObject matJson = (JSONObject) JSON.toJSON(map.get(KEY_MATERIALID));
            JSONObject typeJson = (JSONObject) JSON.toJSON(map.get("type"));
            if(matJson != null){
               matInfoSet.add(matJson.getString("number"));
            }
            if(typeJson != null){
                typeInfoSet.add(typeJson.getString("number"));
            }
            // Component entries and co-product entries name their material field differently, so
            // the same helper is called with each entry key and its own field.
            Set<String> entryMatSet = getChildMatInfo(map,"entry",KEY_ENTRYMATERIALID);
            Set<String> copEntryMatSet = getChildMatInfo(map,"copentry","copentrymaterialid");
            matInfoSet.addAll(entryMatSet);
            matInfoSet.addAll(copEntryMatSet);
        }

        //查询所需的数据进行缓存
        this.searchData(matInfoSet,typeInfoSet);
    }

    /**
     * 获取子单据中的物料信息，用于查询物料信息相关数据。
     * @param map
     * @param entryName
     * @param fieldName
     * @return
     */
    private Set<String> getChildMatInfo(Map<String,Object> map,String entryName,String fieldName){
        Set<String> entryMatInfoSet = new HashSet<>(100);
        // A row without this entry list returns an empty set, which adds nothing to the caller's
        // set.
        JSONArray entryJsonArray = (JSONArray)JSON.toJSON(map.get(entryName));
        if(entryJsonArray == null){
            return entryMatInfoSet;
        }
        for(int i = 0; i < entryJsonArray.size(); i++) {
            // Each element is treated as a JSONObject. Entries with no material reference are
            // skipped, while a reference that has no number adds null to the set.
            JSONObject entryJson = (JSONObject) entryJsonArray.get(i);
            JSONObject entryMatJson = (JSONObject)entryJson.get(fieldName);
            if(entryMatJson != null){
                entryMatInfoSet.add(entryMatJson.getString("number"));
            }
        }
        return entryMatInfoSet;
    }

    /**
     * 查询相关数据，并存入MFTBOMConst中，用于从缓存中取值
     * @param matInfoSet
     * @param typeInfoSet
     */
    private void searchData(Set<String> matInfoSet,Set<String> typeInfoSet){
        //查询物料
        String matField = "id,number,createorg,baseunit.number unitNum,configproperties";
        // Each of the five queries below filters on status "C" and enable "1". Records outside
        // those values never reach the caches, so later lookups report them as missing.
        QFilter numQfilter = new QFilter("number","in",matInfoSet);
        QFilter status = new QFilter("status","=","C");
        QFilter enable = new QFilter("enable","=","1");
        // Materials are keyed by number, and a later row with the same number overwrites an
        // earlier one. unitNum, the base unit number, is what the component and co-product unit
        // checks compare against.
        DynamicObjectCollection matObjCol = QueryServiceHelper.query("bd_material",matField,new QFilter[]{numQfilter,status,enable});
        for(int i=0;i < matObjCol.size();i++){
            DynamicObject matObj = matObjCol.get(i);
            String matNum = matObj.getString("number");
            MFTBOMConst.matMap.put(matNum,matObj);
        }

        //查询物料生产管理组织
        matField = "id,number,createorg.number orgNum,masterid.number matNum,materialattr";
        numQfilter = new QFilter("masterid.number","in",matInfoSet);
        status = new QFilter("status","=","C");
        enable = new QFilter("enable","=","1");
        DynamicObjectCollection matInfoObjCol = QueryServiceHelper.query("bd_materialmftinfo",matField,new QFilter[]{numQfilter,status,enable});
        for(int i=0;i < matInfoObjCol.size();i++){
            DynamicObject matInfoObj = matInfoObjCol.get(i);
            String matNum = matInfoObj.getString("matNum");
            String createOrgNum = matInfoObj.getString("orgNum");
            String uniqueKey = createOrgNum + "-" + matNum;
            MFTBOMConst.matInfoMap.put(uniqueKey,matInfoObj);
        }

        //BOM版本
        numQfilter = new QFilter("material.number","in",matInfoSet);
        // This query reuses the status and enable filters from the block above. Versions are keyed
        // as material number, version rule number and version name, e.g. "M1-R1-N1".
        // convertBomVersion builds the same key to turn a version name into its number.
        DynamicObjectCollection bomVerObjCol = QueryServiceHelper.query("bd_bomversion_new",
                "id,number,name,bomversionrule.number verRuleNum,material.id matId, material.number matNum",
                new QFilter[]{numQfilter,status,enable});
        for(int i=0;i < bomVerObjCol.size();i++){
            DynamicObject bomVerObj = bomVerObjCol.get(i);
            String matNum = bomVerObj.getString("matNum");
            String verRuleNum = bomVerObj.getString("verRuleNum");
            String name = bomVerObj.getString("name");
            String uniqueKey = matNum + "-" + verRuleNum + "-" + name;
            MFTBOMConst.bomVerMap.put(uniqueKey,bomVerObj);
        }

        //BOM
        numQfilter = new QFilter("material.masterid.number","in",matInfoSet);
        // BOMs are matched through the master number of their material and keyed by BOM number.
        // headValidate looks the source BOM up by that number when a replacement number is given.
        DynamicObjectCollection bomObjCol = QueryServiceHelper.query("pdm_mftbom","id,number,status",
                new QFilter[]{numQfilter,status,enable});
        for(int i=0;i < bomObjCol.size();i++){
            DynamicObject bomObj = bomObjCol.get(i);
            String uniqueKey = bomObj.getString("number");
            MFTBOMConst.bomMap.put(uniqueKey,bomObj);
        }

        //BOM类型
        numQfilter = new QFilter("number","in",typeInfoSet);
        // BOM types are keyed by number. setupValidate reads isinsloc from them to decide whether
        // setup positions may be imported.
        DynamicObjectCollection bomTypeObjCol = QueryServiceHelper.query("mpdm_bomtype","id,number,isinsloc,configtype,purpose",
                new QFilter[]{numQfilter,status,enable});
        for(int i=0;i < bomTypeObjCol.size();i++){
            DynamicObject bomTypeObj = bomTypeObjCol.get(i);
            String uniqueKey = bomTypeObj.getString("number");
            MFTBOMConst.bomTypeMap.put(uniqueKey,bomTypeObj);
        }

    }
    /**
     * 导入辅助属性字符拼接
     * @param auxpMap
     * @return
     */
    public String dealWithAuxp(Map<String,Object> auxpMap){
        // Joins each key directly to its value, with no separator, in the map's iteration order. A
        // HashMap value contributes its "number", and String.valueOf turns a missing number into
        // "null". Any other value must be a String or the cast fails. Example: {"color":
        // {"number": "RED"}} gives "colorRED". A null map gives "0", and an empty map gives "".
        String auxpStr = "";
        if(auxpMap == null){
            return "0";
        }

        Iterator<Map.Entry<String, Object>> mapItem = auxpMap.entrySet().iterator();
        while (mapItem.hasNext()){
            Map.Entry<String, Object> entry = mapItem.next();
            String keyStr = entry.getKey();
            String value = "";
            if(entry.getValue() instanceof HashMap){
                value = String.valueOf(((HashMap)entry.getValue()).get("number"));
            }
            else {
                value = (String) entry.getValue();
            }
            String auxpTmp = keyStr + value;
            if("".equals(auxpStr)){
                auxpStr = auxpTmp;
            }
            else {
                auxpStr += auxpTmp;
            }
        }
        return auxpStr;
    }
    /**
     * Runs per source row after initImportData. A failing check cancels the event, adds a message
     * and turns off after-import handling. The later checks still run, so one row can collect
     * several messages.
     */
    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        super.beforeImportData(e);

        Map<String,Object> sourceData = e.getSourceData();
        // The row number is unboxed as an Integer. A row recorded in errorMap as a duplicate is
        // cancelled with the stored message.
        if(sourceData.get("rowNum") != null){
            int rowNum = (Integer) sourceData.get("rowNum");
            String errorMsg = errorMap.get(rowNum);
            if(errorMsg != null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString(errorMsg, "BomImportPlugIn_0", "BomImportPlugIn_2"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
            }
        }

        //状态非“暂存”的BOM不能导入
        String status = String.valueOf(sourceData.get(KEY_STATUS));
        if(sourceData.get(KEY_STATUS) != null && !"A".equals(status)){
            e.setCancel(true);
            String strinfo = String.format(ResManager.loadKDString("只能引入“暂存”状态的数据。", "BomImportPlugIn_3", "mmc-fmm-formplugin"));
            e.addCancelMessage(0,0,strinfo);
            e.setFireAfterImportData(false);
        }

        //校验导入的BOM数据
        this.validate(e,sourceData);


        //物料BOM版本处理，根据版本名称、物料、版本规则查找数据库中对应的版本号，并真正导入时使用版本号
        this.dealWithBomVer(e,sourceData);
    }

    /**
     * BOM导入时，版本号字段可输入版本号或者版本名称
     * 如果输入版本名称，需要根据版本名称、物料、版本规则查找数据库中对应的版本号，并真正导入时使用版本号
     * @param e
     * @param sourceData
     */
    private void dealWithBomVer(BeforeImportDataEventArgs e,Map<String,Object> sourceData){
        // The header version is resolved with the header material. Component and co-product
        // versions use their own materials but always the header's bomversionrule. The type codes
        // "1", "2" and "3" only change the wording of the not-found message.
        JSONObject matJson = (JSONObject) JSON.toJSON(sourceData.get(KEY_MATERIALID));
        JSONObject verJson = (JSONObject) JSON.toJSON(sourceData.get("version"));
        JSONObject verRuleJson = (JSONObject)JSON.toJSON(sourceData.get("bomversionrule"));

        convertBomVersion(e,matJson,verJson,verRuleJson,"1");

        // Entries that lack a material or a version are left alone, because convertBomVersion
        // returns at once when either is null.
        JSONArray entryJsonArray = (JSONArray) JSON.toJSON(sourceData.get("entry"));
        if(entryJsonArray != null){
            for (int i = 0; i < entryJsonArray.size(); i++){
                JSONObject entryJson = (JSONObject) entryJsonArray.get(i);
                JSONObject entryMatJson = (JSONObject)entryJson.get(KEY_ENTRYMATERIALID);
                JSONObject entryVerJson = (JSONObject)entryJson.get("entryversion");
                convertBomVersion(e,entryMatJson,entryVerJson,verRuleJson,"2");
            }
        }

        JSONArray copEntryJsonArray = (JSONArray) JSON.toJSON(sourceData.get("copentry"));
        if(copEntryJsonArray != null){
            for (int i = 0; i < copEntryJsonArray.size(); i++){
                JSONObject copEntryJson = (JSONObject) copEntryJsonArray.get(i);
                JSONObject copEntryMatJson = (JSONObject)copEntryJson.get("copentrymaterialid");
                JSONObject copEntryVerJson = (JSONObject)copEntryJson.get("copentryversion");
                convertBomVersion(e,copEntryMatJson,copEntryVerJson,verRuleJson,"3");
            }
        }
    }

    /**
     * 根据版本名称、物料、版本规则反查引入的BOM版本是否在系统中。
     * 如果存在，查询该版本记录的版本号并进行赋值，并将importprop字段改成number。真正导入时按版本号导入。如果不存在，则进行提示。
     *
     * @param verJson 单据头或者分录上的版本信息
     * @param verRuleJson 单据头上的BOM版本规则
     * @param type 1代表产品，2代表组件，3代表联副产品
     */
    public void convertBomVersion(BeforeImportDataEventArgs e,JSONObject matJson,JSONObject verJson,JSONObject verRuleJson,String type){
        Map<String,Object> verMap = MFTBOMConst.bomVerMap;
        // The lookup key needs the material number, so nothing happens unless both the version and
        // the material are present.
        if(verJson == null || matJson == null){return;}
        Object verNameObj = verJson.get("name");
        Object verNum = verJson.get("number");
        // There are three cases. A name without a number is looked up and replaced by a number.
        // With neither, the number is set to null. With a number present, the version is left
        // unchanged.
        if(verNameObj != null && verNum == null){
            String verName = String.valueOf(verNameObj);
            // Looking up a version by name needs the header version rule with a non-empty number,
            // because that rule number is part of the cache key. Without it the row is cancelled.
            if(verRuleJson == null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("BOM版本规则为空，无法按BOM版本名称导入。", "BomImportPlugIn_4", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                return;
            }
            String verRuleNum = verRuleJson.getString("number");
            if(StringUtils.isEmpty(verRuleNum)){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("BOM版本规则为空，无法按BOM版本名称导入。", "BomImportPlugIn_4", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                return;
            }
            String matNum = matJson.getString("number");
            // Example: material "M1", rule "R1" and name "N1" give "M1-R1-N1", the same form of
            // key that searchData used to fill bomVerMap.
            String uniqueKey = matNum + "-" + verRuleNum + "-" + verName;
            DynamicObject bomVer = (DynamicObject) verMap.get(uniqueKey);
            // The message prefix is built before the lookup result is known. Type "1" selects the
            // product wording, "2" the component wording, and any other value the co-product
            // wording.
            StringBuilder msg = new StringBuilder(ResManager.loadKDString("不存在", "BomImportPlugIn_5", "mmc-fmm-formplugin"));
            if("1".equals(type)){
                msg.append(ResManager.loadKDString("\"产品编码+版本号+版本规则\"", "BomImportPlugIn_6", "mmc-fmm-formplugin"));
            }
            else if("2".equals(type)){
                msg.append(ResManager.loadKDString("\"组件编码+版本号+版本规则\"", "BomImportPlugIn_7", "mmc-fmm-formplugin"));
            }
            else {
                msg.append(ResManager.loadKDString("\"联副产品+版本号+版本规则\"", "BomImportPlugIn_8", "mmc-fmm-formplugin"));
            }

            if(bomVer == null){
                e.setCancel(true);
                msg.append(ResManager.loadKDString("对应的版本号。", "BomImportPlugIn_9", "mmc-fmm-formplugin"));
                String strinfo = String.format(ResManager.loadKDString(msg.toString(), "BomImportPlugIn_0", "BomImportPlugIn_2"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                return;
            }

            // On a match, the version's number is written into verJson and importprop is set to
            // "number", so the version is then matched by number instead of by name.
            String bomVerNum = bomVer.getString("number");
            verJson.put("number",bomVerNum);
            verJson.put("importprop","number");
        }
        else if(verNameObj == null && verNum == null){
            verJson.put("number",null);
            verJson.put("importprop","number");
        }
        else {
            return;
        }
    }

    /**
     * 根据业务需求校验导入的BOM数据
     * 包括头字段、分录字段和联副产品分录字段
     * @param e
     * @param sourceData
     */
    public void validate(BeforeImportDataEventArgs e,Map<String,Object> sourceData){
        //获取缓存的物料信息
        Map<String,Object> matMap = MFTBOMConst.matMap;

        //头校验
        this.headValidate(e,sourceData,matMap);

        //分录校验
        JSONArray entryJsonArray = (JSONArray) JSON.toJSON(sourceData.get("entry"));
        // Entry checks run whatever headValidate returned. When they report failure, the
        // co-product checks are skipped for this row.
        boolean entryRet = this.entryValidate(e,entryJsonArray,matMap,sourceData);
        if(!entryRet){return;}

        //联副产品分录校验
        JSONArray copEntryJsonArray = (JSONArray) JSON.toJSON(sourceData.get("copentry"));
        boolean copRet = this.copValidate(e,copEntryJsonArray,matMap);
        if(!copRet){return;}

    }

    /**
     * 头校验
     * bom类型、来源bom
     * @param e
     * @param sourceData
     * @param matMap
     * @return true:校验通过，false:校验失败
     */
    public boolean headValidate(BeforeImportDataEventArgs e,Map<String,Object> sourceData,Map<String,Object> matMap){
        // bomMap holds only BOMs whose material is among the imported materials and that passed
        // the status and enable filters.
        Map<String,Object> bomMap = MFTBOMConst.bomMap;
        boolean flag = true;
        //判断bom类型
        JSONObject typeObj = (JSONObject) JSON.toJSON(sourceData.get("type"));
        // A missing BOM type ends the header check at once, before the source BOM check runs.
        if(typeObj == null){
            e.setCancel(true);
            String strinfo = String.format(ResManager.loadKDString("请填写bom类型。", "BomImportPlugIn_10", "mmc-fmm-formplugin"));
            e.addCancelMessage(0,0,strinfo);
            e.setFireAfterImportData(false);
            flag = false;
            return flag;
        }

        //来源bom
        JSONObject repBomJson = (JSONObject)JSON.toJSON(sourceData.get(KEY_REPBOM));
        JSONObject repNoJson = (JSONObject) JSON.toJSON(sourceData.get(KEY_REPACENO));
        // A replacement number requires a source BOM, and that BOM's number must be found in
        // bomMap.
        if(repNoJson != null){
            if(repBomJson == null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("引入数据存在替代号，请填写来源BOM。", "BomImportPlugIn_11", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            String repBomNum = repBomJson.getString("number");
            // A source BOM outside the cached set is reported as missing even if it exists with
            // another status.
            DynamicObject repBomObj = (DynamicObject) bomMap.get(repBomNum);
            if(repBomObj == null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("不存在已审核的来源BOM，请检查来源BOM[%s]", "BomImportPlugIn_12", "mmc-fmm-formplugin"),repBomNum);
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }
        }

        //联副产品
        boolean iscoproduct = false;
        if(sourceData.get("iscoproduct") != null){
            iscoproduct = (Boolean)sourceData.get("iscoproduct");
        }

        JSONArray copEntryJsonArray = (JSONArray) JSON.toJSON(sourceData.get("copentry"));
        if(copEntryJsonArray == null){
            return true;
        }

        return flag;
    }

    /**
     * 分录数据校验
     * @param e
     * @param entryJsonArray
     * @param matMap
     * @return true:校验通过，false:校验失败
     */
    public boolean entryValidate(BeforeImportDataEventArgs e,JSONArray entryJsonArray,Map<String,Object> matMap,Map<String,Object> sourceData){
        boolean flag = true;

        // A row without components passes. The BOM type is required here only when components are
        // present.
        if(entryJsonArray == null){return flag;}
        JSONObject typeObj = (JSONObject) JSON.toJSON(sourceData.get("type"));
        if(typeObj == null){
            e.setCancel(true);
            String strinfo = String.format(ResManager.loadKDString("请填写bom类型。", "BomImportPlugIn_10", "mmc-fmm-formplugin"));
            e.addCancelMessage(0,0,strinfo);
            e.setFireAfterImportData(false);
            flag = false;
            return flag;
        }

        DynamicObject typeInfo =  (DynamicObject) MFTBOMConst.bomTypeMap.get(typeObj.getString("number"));
        for(int i = 0; i < entryJsonArray.size(); i++){
            JSONObject entryJson = (JSONObject) entryJsonArray.get(i);
            // The row and entry rowNum values default to 0 when absent. Their difference is passed
            // only with the date-parse error message.
            Object rowNumObj = sourceData.get("rowNum");
            Object entryRowNumObj = entryJson.get("rowNum");
            int rowNum = 0;
            int entryRowNum = 0;
            if(rowNumObj != null){
                rowNum = (int)rowNumObj;
            }
            if(entryRowNumObj != null){
                entryRowNum = (int) entryRowNumObj;
            }

            String entryisjumplevel = String.valueOf(entryJson.get(KEY_ENTRYISJUMPLEVEL));//是否跳层
            String entryqtytype = String.valueOf(entryJson.get(KEY_ENTRYQTYTYPE));//用量类型
            String entrymaterialattr = String.valueOf(entryJson.get(KEY_ENTRYMATERIALATTR));//物料属性
            Object entryreplaceplan = entryJson.get(KEY_ENTRYREPLACEPLAN);//替代方案
            JSONArray setupentryArray = (JSONArray)entryJson.get("setupentry");//安装位置
            JSONObject entryMatJson = (JSONObject) entryJson.get(KEY_ENTRYMATERIALID);//组件编码
            JSONObject featuretype = (JSONObject) entryJson.get("featuretype");//组件特征类
            // A null entry type becomes "", so the emptiness check below covers both a missing
            // type and an empty one.
            String entryType = entryJson.get("entrytype") == null ? "" : entryJson.getString("entrytype");//组件类型

            //校验组件类型
            if (entryType == null || "".equals(entryType)) {
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("组件类型为空，请填写组件类型。", "BomImportPlugIn_16", "mmc-fmm-formplugin"));
                e.addCancelMessage(i + 1, 0, strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            } else if (MFTBOMEntryTypeEnum.STORAGE.getValue().equals(entryType)) {
                if (entryMatJson == null) {
                    e.setCancel(true);
                    String strinfo = String.format(ResManager.loadKDString("组件类型为库存时，组件编码不能为空。", "BomImportPlugIn_33", "mmc-fmm-formplugin"));
                    e.addCancelMessage(i + 1, 0, strinfo);
                    e.setFireAfterImportData(false);
                    flag = false;
                    return flag;
                }
            } else {
                if (featuretype == null) {
                    e.setCancel(true);
                    String strinfo = String.format(ResManager.loadKDString("组件类型为选项类时，特征类不能为空。", "BomImportPlugIn_34", "mmc-fmm-formplugin"));
                    e.addCancelMessage(i + 1, 0, strinfo);
                    e.setFireAfterImportData(false);
                    flag = false;
                    return flag;
                }
            }

            //当组件编码没填写时，进行下一步
            if(entryMatJson == null || entryMatJson.getString("number") == null){
                continue;
            }

            //根据组件编码获取物料信息，未找到物料时不做后续校验
            String entryMatNum = entryMatJson.getString("number");
            DynamicObject entryMatObj = (DynamicObject) matMap.get(entryMatNum);
            // A material missing from the cache, whether not found or filtered out, also skips the
            // remaining checks. Unlike with co-products, this is not reported as an error.
            if(entryMatObj == null){
                continue;
            }

            String entryMatUnitNum = entryMatObj.getString("unitNum");

            //校验组件计量单位与组件编码的物料的基本单位一致
            JSONObject entryunitJson = (JSONObject) entryJson.get("entryunit");
            String starDateStr = entryJson.getString(KEY_ENTRYVALIDDATE);
            String endDateStr = entryJson.getString(KEY_ENTRYINVALIDDATE);
            // Dates must match yyyy-MM-dd HH:mm:ss. Both are parsed only when both are present, so
            // a component with a single date skips the order check.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date starDate = null;
            Date endDate = null;

            try{
                if(starDateStr != null && endDateStr != null){
                    starDate = simpleDateFormat.parse(starDateStr);
                    endDate = simpleDateFormat.parse(endDateStr);
                }
            }catch (ParseException ex){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("日期格式转换错误。", "BomImportPlugIn_14", "mmc-fmm-formplugin"));
                e.addCancelMessage(0, (entryRowNum - rowNum) ,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            //校验组件生效时间小于失效时间
            if(starDate != null && starDate.after(endDate)){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("组件生效时间必须小于失效时间。", "BomImportPlugIn_15", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            //校验组件跳层件不能设为阶梯用量
            if(MFTBOMEntryQtyTypeEnum.STEP.getValue().equals(entryqtytype) && "true".equals(entryisjumplevel)){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("组件为跳层件，[用量类型]不能为[阶梯]。", "BomImportPlugIn_35", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            //校验组件跳层件不能设为替代方案
            if(entryreplaceplan != null && "true".equals(entryisjumplevel)){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("组件为跳层件，不能存在替代方案。", "BomImportPlugIn_17", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            //组件若物料属性是虚拟，用量类型不能为阶梯
            if(MFTBOMEntryQtyTypeEnum.STEP.getValue().equals(entryqtytype) && MaterialAttrEnum.PHANTOMPART.getValue().equals(entrymaterialattr)){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("组件[物料属性]为[虚拟]，[用量类型]不能为[阶梯]。", "BomImportPlugIn_18", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            //组件若物料属性是虚拟，不能设置安装位置信息
            if(setupentryArray != null && setupentryArray.size() > 0 && MaterialAttrEnum.PHANTOMPART.getValue().equals(entrymaterialattr)){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("组件[物料属性]为[虚拟]，不能设置位置信息。", "BomImportPlugIn_19", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            // A mismatch is reported only when the material's base unit and the entered unit are
            // both non-empty and differ. A missing unit on either side passes.
            if(entryunitJson != null){
                String entryUnitNum = entryunitJson.getString("number");
                if (!StringUtils.isEmpty(entryMatUnitNum) && !StringUtils.isEmpty(entryUnitNum) && !entryMatUnitNum.equals(entryUnitNum)){
                    e.setCancel(true);
                    String strinfo = String.format(ResManager.loadKDString("组件计量单位和组件编码对应物料基本单位不匹配。", "BomImportPlugIn_20", "mmc-fmm-formplugin"));
                    e.addCancelMessage(0,0,strinfo);
                    e.setFireAfterImportData(false);
                    flag = false;
                    return flag;
                }
            }

            //[供应方式]为[客户]或者[供应商]时， [领送料方式]不能为[生产领料]
            String entryownertype = entryJson.getString("entryownertype");
            String entryissuemode = entryJson.getString("entryissuemode");
            // The issue mode is compared with the literal code 11010 only when the owner type is
            // supplier or customer.
            if ((MFTBOMEntryOwnerTypeEnum.SUPPLIER.getValue().equals(entryownertype) || MFTBOMEntryOwnerTypeEnum.CUSTOMER.getValue().equals(entryownertype)) && "11010".equals(entryissuemode)) {
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("供应方式为客户或者供应商时，领送料方式不能为生产领料。", "BomImportPlugIn_21", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            //校验组件阶梯用量批量
            JSONArray qtyEntryJsonArray = (JSONArray) entryJson.get("qtyentry");
            // Unlike the checks above, the step-quantity and setup checks only clear flag and do
            // not return. Later components are still checked and may add more messages.
            if(!qtyValidate(e,qtyEntryJsonArray,entryJson)){
                flag = false;
            }

            //校验组件安装位置与BOM类型
            if(!setupValidate(e,sourceData,setupentryArray)){
                flag = false;
            }

        }

        return flag;
    }

    /**
     * 联副产品分录校验
     * @param e
     * @param copEntryJsonArray
     * @param matMap
     * @return true:校验通过，false:校验失败
     */
    public boolean copValidate(BeforeImportDataEventArgs e,JSONArray copEntryJsonArray,Map<String,Object> matMap){
        // The creating org is read from the event's own source data, not from a parameter.
        Map<String,Object> sourceData = e.getSourceData();
        boolean flag = true;
        // A row without co-product entries passes.
        if(copEntryJsonArray == null){return flag;}
        for(int i = 0; i < copEntryJsonArray.size(); i++){
            JSONObject copEntryJson = (JSONObject) copEntryJsonArray.get(i);
            JSONObject copEntryMatJson = (JSONObject) copEntryJson.get("copentrymaterialid");
            //联副产品为空时，不能引入
            if(copEntryMatJson == null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("请填写联副产品编码。", "BomImportPlugIn_22", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                break;
            }

            if(copEntryMatJson.getString("number") == null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("请填写联副产品编码。", "BomImportPlugIn_22", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                break;
            }

            String copEntryMatNum = copEntryMatJson.getString("number");
            // Unlike a component, a co-product whose material is not in the cache fails the row.
            DynamicObject copEntryMatObj = (DynamicObject) matMap.get(copEntryMatNum);

            if(copEntryMatObj == null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("不存在已审核的物料[%s]", "BomImportPlugIn_23", "mmc-fmm-formplugin"),copEntryMatNum);
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                break;
            }

            String copEntryMatUnitNum = copEntryMatObj.getString("unitNum");
            //校验联副产品计量单位和联副产品对应物料基本单位一致
            JSONObject copEntryunitJson = (JSONObject) copEntryJson.get("copentryunit");
            JSONObject createOrg = (JSONObject) JSON.toJSON(sourceData.get(KEY_CREATEORG));
            String createOrgNum = createOrg == null ? null : createOrg.getString("number");
            String matInfoUnique = createOrgNum + "-" + copEntryMatNum;
            if(copEntryunitJson != null){
                String entryUnitNum = copEntryunitJson.getString("number");
                // Same unit rule as for components: both units must be non-empty and differ before
                // a mismatch is reported.
                if (!StringUtils.isEmpty(copEntryMatUnitNum) && !StringUtils.isEmpty(entryUnitNum) && !copEntryMatUnitNum.equals(entryUnitNum)){
                    e.setCancel(true);
                    String strinfo = String.format(ResManager.loadKDString("联副产品计量单位和联副产品对应物料基本单位不匹配。", "BomImportPlugIn_24", "mmc-fmm-formplugin"));
                    e.addCancelMessage(0,0,strinfo);
                    e.setFireAfterImportData(false);
                    flag = false;
                    return flag;
                }
            }

            //校验联副产品生效时间小于失效时间
            String copStarDateStr = copEntryJson.getString(KEY_COPENTRYVALIDDATE);
            String copEndDateStr = copEntryJson.getString(KEY_COPENTRYINVALIDDATE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date starDate = null;
            Date endDate = null;

            try{
                // Unlike components, co-products need both dates. A missing start is reported
                // first, then a missing end, and the message identifies the entry by its 1-based
                // position.
                if(copStarDateStr != null && copEndDateStr != null){
                    starDate = simpleDateFormat.parse(copStarDateStr);
                    endDate = simpleDateFormat.parse(copEndDateStr);
                }
                else if(copStarDateStr == null){
                    e.setCancel(true);
                    String strinfo = String.format(ResManager.loadKDString("联副产品分录第%s行[生效时间]不能为空。", "BomImportPlugIn_31", "mmc-fmm-formplugin", new Object[]{i+1}));
                    e.addCancelMessage(0,0,strinfo);
                    e.setFireAfterImportData(false);
                    flag = false;
                    return flag;
                }else if(copEndDateStr == null){
                    e.setCancel(true);
                    String strinfo = String.format(ResManager.loadKDString("联副产品分录第%s行[失效时间]不能为空。", "BomImportPlugIn_32", "mmc-fmm-formplugin", new Object[]{i+1}));
                    e.addCancelMessage(0,0,strinfo);
                    e.setFireAfterImportData(false);
                    flag = false;
                    return flag;
                }

            }catch (ParseException ex){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("日期格式转换错误。", "BomImportPlugIn_14", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }

            // compareTo >= 0 rejects equal start and end dates as well as reversed ones.
            if(starDate != null && starDate.compareTo(endDate) >= 0){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("联副产品生效时间必须小于失效时间。", "BomImportPlugIn_25", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                return flag;
            }
        }

        return flag;
    }

    /**
     * 校验阶梯用量批量
     * @param e
     * @param qtyEntryJsonArray
     * @param entryJsonObj
     * @return true:校验通过，false:校验失败
     */
    public boolean qtyValidate(BeforeImportDataEventArgs e,JSONArray qtyEntryJsonArray, JSONObject entryJsonObj){
        boolean flag = true;
        // An absent or empty step list passes. A non-empty one requires the component's quantity
        // type to be STEP.
        if(qtyEntryJsonArray == null || qtyEntryJsonArray.isEmpty()){
            return flag;
        }
        String entryQtyType = entryJsonObj.getString(KEY_ENTRYQTYTYPE);
        if(!MFTBOMEntryQtyTypeEnum.STEP.getValue().equals(entryQtyType)){
            e.setCancel(true);
            String strinfo = String.format(ResManager.loadKDString("用量类型为\"阶梯\"才能引入阶梯用量。", "BomImportPlugIn_29", "mmc-fmm-formplugin"));
            e.addCancelMessage(0,0,strinfo);
            e.setFireAfterImportData(false);
            return false;
        }
        for(int i = 0; i < qtyEntryJsonArray.size(); i++){
            JSONObject qtyEntryJson = (JSONObject) qtyEntryJsonArray.get(i);
            // Each step entry must carry an integer rowNum, because the cast unboxes it.
            int rowNum = (int)qtyEntryJson.get("rowNum");
            BigDecimal batchStart = qtyEntryJson.getBigDecimal("qtyentrybatchstartqty");
            BigDecimal batchEnd = qtyEntryJson.getBigDecimal("qtyentrybatchendqty");
            // A missing bound, or a start not below its end, breaks the outer loop. The overlap
            // check is then skipped for this entry and every later one.
            if(batchStart == null || batchEnd == null){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("批量开始/批量结束不能为空。", "BomImportPlugIn_26", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                break;
            }

            if(batchStart.compareTo(batchEnd) >= 0){
                e.setCancel(true);
                String strinfo = String.format(ResManager.loadKDString("阶梯用量批量开始必须小于批量结束。", "BomImportPlugIn_36", "mmc-fmm-formplugin"));
                e.addCancelMessage(0,0,strinfo);
                e.setFireAfterImportData(false);
                flag = false;
                break;
            }

            // Each entry is compared with every later one. Two ranges are disjoint when start >=
            // otherEnd or end <= otherStart, so ranges that only touch are allowed. Example: 0–10
            // and 10–20 pass because 10 <= 10, while 0–10 and 5–20 overlap. Entries missing a
            // bound are skipped here and checked by the outer loop. An overlap does not stop the
            // loop, so each overlapping pair adds a message.
            for(int j = i+1;j < qtyEntryJsonArray.size(); j++){
                JSONObject qtyEntryTmp = (JSONObject) JSON.toJSON(qtyEntryJsonArray.get(j));
                BigDecimal batchStartTmp = qtyEntryTmp.getBigDecimal("qtyentrybatchstartqty");
                BigDecimal batchEndTmp = qtyEntryTmp.getBigDecimal("qtyentrybatchendqty");
                if(batchStartTmp == null || batchEndTmp == null || batchStart.compareTo(batchEndTmp) >= 0 || batchEnd.compareTo(batchStartTmp) <= 0){
                    continue;
                }
                else {
                    e.setCancel(true);
                    String strinfo = String.format(ResManager.loadKDString("阶梯用量批量数据重叠。", "BomImportPlugIn_30", "mmc-fmm-formplugin"));
                    e.addCancelMessage(0,0,strinfo);
                    e.setFireAfterImportData(false);
                    flag = false;
                }
            }

        }

        return flag;
    }

    /**
     * 校验组件安装位置与BOM类型
     * @param e
     * @param sourceData
     * @param setupArray
     * @return true:校验通过，false:校验失败
     */
    public boolean setupValidate(BeforeImportDataEventArgs e,Map<String,Object> sourceData,JSONArray setupArray){
        boolean flag = true;
        // A component without a setup list passes without any BOM type lookup.
        if(setupArray == null){
            return flag;
        }

        //获取缓存的BOM类别
        Map<String,Object> bomTypeMap = MFTBOMConst.bomTypeMap;
        // entryValidate already required the BOM type before calling this, so typeObj is non-null
        // on that path.
        JSONObject typeObj = (JSONObject) JSON.toJSON(sourceData.get("type"));
        String bomTypeNum = typeObj.getString("number");
        // An empty type cache or a missing type number gives the same message as a type that is
        // absent from the cache.
        if(bomTypeMap.isEmpty() || bomTypeNum == null){
            e.setCancel(true);
            String strinfo = String.format(ResManager.loadKDString("BOM类型不存在，请检查BOM类型填写是否正确。", "BomImportPlugIn_27", "mmc-fmm-formplugin"));
            e.addCancelMessage(0,0,strinfo);
            e.setFireAfterImportData(false);
            return false;
        }

        DynamicObject bomTypeObj = (DynamicObject) bomTypeMap.get(bomTypeNum);
        if(bomTypeObj == null){
            e.setCancel(true);
            String strinfo = String.format(ResManager.loadKDString("BOM类型不存在，请检查BOM类型填写是否正确。", "BomImportPlugIn_27", "mmc-fmm-formplugin"));
            e.addCancelMessage(0,0,strinfo);
            e.setFireAfterImportData(false);
            return false;
        }

        String isinsloc = bomTypeObj.getString("isinsloc");
        // isinsloc is compared as text. Only "false" together with a non-empty setup list rejects
        // the row.
        if("false".equals(isinsloc) && !setupArray.isEmpty()){
            e.setCancel(true);
            String strinfo = String.format(ResManager.loadKDString("BOM类型不支持安装位置，不能导入安装位置信息。", "BomImportPlugIn_28", "mmc-fmm-formplugin"));
            e.addCancelMessage(0,0,strinfo);
            e.setFireAfterImportData(false);
            return false;
        }

        return flag;
    }

}
