package kd.mmc.fmm.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 物料清单引入用到的数据缓存
 */
public class MFTBOMConst {
    // 物料：物料编码 -> 物料
    public static Map<String, Object> matMap = new HashMap<>();
    // 物料生产信息：组织编码-物料编码 -> 物料生产信息
    public static Map<String, Object> matInfoMap = new HashMap<>();
    // BOM版本：物料编码-版本规则编码-版本名称 -> BOM版本
    public static Map<String, Object> bomVerMap = new HashMap<>();
    // 已审核BOM：BOM编码 -> BOM
    public static Map<String, Object> bomMap = new HashMap<>();
    // BOM类型：类型编码 -> BOM类型
    public static Map<String, Object> bomTypeMap = new HashMap<>();
}
