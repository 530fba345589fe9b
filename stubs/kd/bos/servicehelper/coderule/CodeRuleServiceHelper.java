// Stand-in for the Kingdee Cosmic platform: numbers from the code rules in the data (bos_coderule: entity, prefix, length, serial); no rule gives none.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CodeRuleServiceHelper {
    public static String readNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId) {
        String[] numbers = getBatchNumber(entityNumber, dataEntity, mainOrgId, 1);
        return numbers.length == 0 ? "" : numbers[0];
    }

    /**
     * This stub ignores dataEntity and mainOrgId, though platform code rules can build numbers
     * from the organisation and bill fields.
     */
    public static String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId, int count) {
        DynamicObject rule = Store.find("bos_coderule", new QFilter("entity", "=", entityNumber)).stream().findFirst().orElse(null);
        if (rule == null) {
            return new String[0];
        }
        String[] numbers = new String[count];
        long serial = rule.getLong("serial");
        for (int i = 0; i < count; i++) {
            String no = String.valueOf(++serial);
            numbers[i] = rule.getString("prefix") + "0".repeat(Math.max(0, rule.getInt("length") - no.length())) + no;
        }
        rule.set("serial", serial);
        Store.save("bos_coderule", rule);
        return numbers;
    }
}
