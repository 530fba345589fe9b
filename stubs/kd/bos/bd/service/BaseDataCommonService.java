// Stand-in for the Kingdee Cosmic platform: base-data facts; an entity is a tree when its metadata names a parent field.
package kd.bos.bd.service;

import kd.bos.entity.EntityMetadataCache;

public class BaseDataCommonService {
    public static boolean isTreeType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber).getProperty("parent") != null;
    }
}
