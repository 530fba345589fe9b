// Stand-in for the Kingdee Cosmic platform: code rules (bos_coderule records: entity, prefix, next serial); no rule gives no numbers.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CodeRuleServiceHelper {
    public static String[] getBatchNumber(String entityNumber, DynamicObject dataObject, String orgId, int count) {
        java.util.List<DynamicObject> rules = Store.find("bos_coderule", new QFilter("entity", "=", entityNumber));
        if (rules.isEmpty()) {
            return new String[0];
        }
        DynamicObject rule = rules.get(0);
        String[] numbers = new String[count];
        int serial = rule.getInt("serial");
        for (int i = 0; i < count; i++) {
            numbers[i] = rule.getString("prefix") + String.format("%04d", serial++);
        }
        rule.set("serial", serial);
        Store.save("bos_coderule", rule);
        return numbers;
    }
}
