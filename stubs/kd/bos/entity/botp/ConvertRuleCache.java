// Stand-in for the Kingdee Cosmic platform: the conversion rules between two bills, from the store's botp_convertrule records.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ConvertRuleCache {
    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (DynamicObject rule : Store.find("botp_convertrule", new QFilter("source", "=", sourceEntityNumber), new QFilter("target", "=", targetEntityNumber))) {
            rules.add(new ConvertRuleElement(rule.getString("number"), rule.getString("name"), rule.getBoolean("enabled"), rule.getBoolean("visibled")));
        }
        return rules;
    }
}
