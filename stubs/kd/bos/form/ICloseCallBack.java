// Stand-in for the Kingdee Cosmic platform: an object (not a plug-in) called back by class name when a shown form closes.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
    void closedCallBack(ClosedCallBackEvent event);
}
