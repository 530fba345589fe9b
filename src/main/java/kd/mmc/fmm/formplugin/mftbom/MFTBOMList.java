package kd.mmc.fmm.formplugin.mftbom;

/**
 * 生产BOM列表（其他插件只用作日志类别）
 */
public class MFTBOMList {
}
