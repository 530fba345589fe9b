// Stand-in for the Kingdee Cosmic platform: a date field's edit control, with the range of dates it offers.
package kd.bos.form.field;

import java.util.Date;

import standin.Out;
import standin.Values;

public class DateTimeEdit extends FieldEdit {
    /**
     * Only prints in this stub; the platform limits which dates the picker offers.
     */
    public void setMinDate(Date minDate) {
        Out.println("  " + getKey() + " min date " + Values.show(minDate));
    }

    public void setMaxDate(Date maxDate) {
        Out.println("  " + getKey() + " max date " + Values.show(maxDate));
    }
}
