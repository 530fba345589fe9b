/*
 * Bill plugin whose one override, afterCreateNewData, holds no statements and so sets no values on
 * newly created bills.
 */
package kd.pmc.formplugin.personplan;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

public class PersonSegmentEdit extends AbstractBillPlugIn {

    /**
     * ==========================================================
     * 事件处理
     */

    @Override
    public void afterCreateNewData(EventObject e) {

    }
}
