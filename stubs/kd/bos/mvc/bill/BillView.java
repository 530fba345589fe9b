// Stand-in for the Kingdee Cosmic platform: the view of a bill or base-data form.
package kd.bos.mvc.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import standin.Meta;

public class BillView extends FormView {
    public BillView(FormShowParameter parameter, Meta meta, IFormView parent) {
        super(parameter, meta, parent);
    }
}
