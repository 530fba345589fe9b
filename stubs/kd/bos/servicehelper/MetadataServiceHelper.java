// Stand-in for the Kingdee Cosmic platform: the entity types of the metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Meta;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.entityType(entityNumber);
    }
}
