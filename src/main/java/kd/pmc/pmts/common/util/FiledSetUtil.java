/*
 * Builds a comma-separated select list for an entity from its cached metadata, for use in load
 * calls. Top-level fields are listed by name. Each entry property is expanded into entry.field for
 * every field of its row type, so loading with the list brings in entry rows too.
 */
package kd.pmc.pmts.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

/**
 * 字段工具：实体的全部字段（含分录字段，分录.字段）
 */
public class FiledSetUtil {

    private FiledSetUtil() {
    }

    /**
     * @param entityNumber 实体编码
     * @param excludeFields 不要的字段，可为空
     * @return 逗号分隔的字段
     */
    public static String queryAllFileds(String entityNumber, Set<String> excludeFields) {
        List<String> fields = new ArrayList<>();
        for (DynamicProperty property : EntityMetadataCache.getDataEntityType(entityNumber).getPropertyList()) {
            // Exclusion checks top-level names only. Naming an entry drops all of its fields,
            // while entry.field names are never matched.
            if (excludeFields != null && excludeFields.contains(property.getName())) {
                continue;
            }
            if (property instanceof EntryProp) {
                for (DynamicProperty entryField : ((CollectionProperty) property).getItemType().getPropertyList()) {
                    fields.add(property.getName() + "." + entryField.getName());
                }
            } else {
                fields.add(property.getName());
            }
        }
        return String.join(",", fields);
    }
}
