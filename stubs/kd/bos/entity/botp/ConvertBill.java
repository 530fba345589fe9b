// Stand-in for the Kingdee Cosmic platform: a target bill of a conversion with its rules.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.runtime.ConvertOpRule;

public class ConvertBill {
    private String entityNumber;
    private String entityName;
    private final List<ConvertOpRule> rules = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<ConvertOpRule> getRules() {
        return rules;
    }
}
