// Stand-in for the Kingdee Cosmic platform: the target bills a source bill converts to, from the store's botp_convertrule records.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ConvertMetaServiceHelper {
    public static List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
        Map<String, ConvertBill> bills = new LinkedHashMap<>();
        String side = opType == ConvertOpType.Push ? "source" : "target";
        for (DynamicObject rule : Store.find("botp_convertrule", new QFilter(side, "=", entityNumber))) {
            String other = rule.getString(opType == ConvertOpType.Push ? "target" : "source");
            bills.computeIfAbsent(other, k -> {
                ConvertBill bill = new ConvertBill();
                bill.setEntityNumber(k);
                return bill;
            });
        }
        return new ArrayList<>(bills.values());
    }
}
