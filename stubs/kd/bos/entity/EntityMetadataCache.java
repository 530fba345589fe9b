// Stand-in for the Kingdee Cosmic platform: entity types, read from the metadata files.
package kd.bos.entity;

import standin.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return Meta.entityType(entityName);
    }
}
