// Part of the stand-in for the Kingdee Cosmic platform: reads the forms' and entities' design from metadata/<id>.json.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TreeEntryProp;

/**
 * Form and entity metadata are read from classpath JSON files under /metadata and cached per id in
 * static maps for as long as the class is loaded. The platform instead loads metadata from its own
 * metadata service.
 */
public final class Meta {
    private static final Map<String, Meta> FORMS = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public final String id;
    public final JSONObject json;

    private Meta(String id, JSONObject json) {
        this.id = id;
        this.json = json;
    }

    public static boolean exists(String formId) {
        return formId != null && (FORMS.containsKey(formId) || Meta.class.getResource("/metadata/" + formId + ".json") != null);
    }

    public static Meta form(String formId) {
        return FORMS.computeIfAbsent(formId, id -> {
            try (InputStream in = Meta.class.getResourceAsStream("/metadata/" + id + ".json")) {
                if (in == null) {
                    throw new IllegalStateException("没有元数据: " + id);
                }
                return new Meta(id, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static MainEntityType entityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            Meta meta = form(entityName);
            type = "bill".equals(meta.type()) ? new BillEntityType(entityName) : new MainEntityType(entityName);
            TYPES.put(entityName, type);
            type.setDisplayName(meta.json.getString("name"));
            if (type instanceof BillEntityType) {
                ((BillEntityType) type).setMainOrg(meta.json.getString("mainOrg"));
            }
            build(type, meta.json, meta.json.getJSONArray("treeEntries") == null ? new ArrayList<>()
                    : meta.json.getJSONArray("treeEntries").toJavaList(String.class));
        }
        return type;
    }

    private static void build(DynamicObjectType type, JSONObject json, List<String> treeEntries) {
        JSONObject fields = json.getJSONObject("fields");
        if (fields == null || !fields.containsKey("id")) {
            type.addProperty(new DynamicProperty("id", "long"));
        }
        if (type.isEntry() && (fields == null || !fields.containsKey("seq"))) {
            type.addProperty(new DynamicProperty("seq", "int"));
        }
        if (treeEntries.contains(type.getName()) && (fields == null || !fields.containsKey("pid"))) {
            type.addProperty(new DynamicProperty("pid", "long"));
        }
        JSONObject captions = json.getJSONObject("captions");
        if (fields != null) {
            for (String name : fields.keySet()) {
                Object spec = fields.get(name);
                DynamicProperty p = field(name, spec instanceof JSONObject ? ((JSONObject) spec).getString("kind") : (String) spec);
                if (spec instanceof JSONObject) {
                    p.setDefaultValue(((JSONObject) spec).get("default"));
                }
                if (captions != null && captions.containsKey(name)) {
                    p.setDisplayName(new kd.bos.dataentity.entity.LocaleString(captions.getString(name)));
                }
                type.addProperty(p);
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                rowType.setParent(type);
                build(rowType, entries.getJSONObject(name), treeEntries);
                type.addProperty(treeEntries.contains(name) ? new TreeEntryProp(name, rowType)
                        : type.isEntry() ? new kd.bos.entity.property.SubEntryProp(name, rowType) : new EntryProp(name, rowType));
            }
        }
    }

    private static DynamicProperty field(String name, String spec) {
        if (spec.startsWith("basedata:")) {
            return new BasedataProp(name, spec.substring(9));
        }
        if ("attachment".equals(spec)) {
            DynamicObjectType rowType = new DynamicObjectType(name);
            rowType.addProperty(new DynamicProperty("FPKID", "long"));
            rowType.addProperty(new BasedataProp("fbasedataid", "bd_attachment"));
            return new kd.bos.entity.property.AttachmentProp(name, rowType);
        }
        if (spec.startsWith("mulbasedata:")) {
            DynamicObjectType rowType = new DynamicObjectType(name);
            rowType.addProperty(new DynamicProperty("pkid", "long"));
            rowType.addProperty(new BasedataProp("fbasedataid", spec.substring(12)));
            return new MulBasedataProp(name, spec.substring(12), rowType);
        }
        return new DynamicProperty(name, spec);
    }

    public String type() {
        return json.getString("type");
    }

    /** The entity a form shows: its own id unless the metadata names another. */
    public String entity() {
        String entity = json.getString("entity");
        return entity == null ? id : entity;
    }

    public List<String> list(String key) {
        return json.getJSONArray(key) == null ? new ArrayList<>() : json.getJSONArray(key).toJavaList(String.class);
    }

    public java.util.Set<String> keys(String key) {
        JSONObject map = json.getJSONObject(key);
        return map == null ? new java.util.TreeSet<>() : new java.util.TreeSet<>(map.keySet());
    }

    public String map(String key, String name) {
        JSONObject map = json.getJSONObject(key);
        return map == null ? null : map.getString(name);
    }
}
