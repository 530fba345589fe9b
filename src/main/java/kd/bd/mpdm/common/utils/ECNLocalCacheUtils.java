/*
 * Restores a BOM change object from a page cache string by Base64-decoding it to UTF-8 text and
 * deserializing that as the pdm_ecobom entity.
 */
package kd.bd.mpdm.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.entity.EntityMetadataCache;

/**
 * 工程变更单页面缓存中的物料清单变更信息（Base64编码的序列化对象）
 */
public class ECNLocalCacheUtils {

    /**
     * 从缓存字符串还原物料清单变更信息；序列化器类型由变更单页面缓存给出，这里只有一种
     */
    public static DynamicObject deSerializeFromBase64(String base64, String serializeCacheType) {
        // Null or empty input gives null before any decoding.
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        String text = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        return (DynamicObject) DataEntitySerializer.deSerializerFromString(text, EntityMetadataCache.getDataEntityType("pdm_ecobom"));
    }
}
