// Stand-in for the Kingdee Cosmic platform: a common filter column, with its combo items, multi-select and must-input.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private boolean multi = true;
    private boolean mustInput;
    private List<ComboItem> comboItems = new ArrayList<>();

    public CommonFilterColumn(String fieldName, LocaleString caption) {
        super(fieldName, caption);
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
