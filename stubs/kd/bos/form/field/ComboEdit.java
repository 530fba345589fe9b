// Stand-in for the Kingdee Cosmic platform: a combo field's edit control; the items set by code replace the designed ones.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import standin.Out;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems;

    public void setComboItems(List<ComboItem> items) {
        comboItems = new ArrayList<>(items);
        List<String> shown = new ArrayList<>();
        for (ComboItem item : items) {
            shown.add(item.getValue() + " " + item.getCaption());
        }
        Out.println("  items " + getKey() + " = " + shown);
    }

    /** Whether the user can pick the value: any value while the code has set no items. */
    public boolean offers(Object value) {
        if (comboItems == null || value == null) {
            return true;
        }
        for (ComboItem item : comboItems) {
            if (value.toString().equals(item.getValue())) {
                return true;
            }
        }
        return false;
    }
}
