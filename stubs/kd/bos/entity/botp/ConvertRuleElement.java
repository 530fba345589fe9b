// Stand-in for the Kingdee Cosmic platform: a conversion rule from a source bill to a target bill.
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.LocaleString;

public class ConvertRuleElement {
    private final String id;
    private final LocaleString name;
    private final boolean enabled;
    private final boolean visibled;

    public ConvertRuleElement(String id, String name, boolean enabled, boolean visibled) {
        this.id = id;
        this.name = new LocaleString(name);
        this.enabled = enabled;
        this.visibled = visibled;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisibled() {
        return visibled;
    }
}
