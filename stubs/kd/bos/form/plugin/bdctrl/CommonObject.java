// Stand-in for the Kingdee Cosmic platform: an id/name pair with extra values, used by base-data control code.
package kd.bos.form.plugin.bdctrl;

import java.util.HashMap;
import java.util.Map;

public class CommonObject {
    private String id;
    private String name;
    private final Map<String, Object> objects = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void putObject(String key, Object value) {
        objects.put(key, value);
    }
}
