// Stand-in for the Kingdee Cosmic platform: parameters to show a list, also the F7 list of a base-data field.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private boolean lookUp;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    private boolean showApproved = true;

    /** Whether the list offers only approved data. */
    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    private boolean hasRight;

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("type", "list");
        map.put("billFormId", billFormId);
        List<String> filters = new ArrayList<>();
        for (QFilter filter : listFilterParameter.getQFilters()) {
            filters.add(filter.toSerializedString());
        }
        map.put("filters", filters);
        return map;
    }

    @Override
    protected void fromMap(Map<String, Object> map) {
        super.fromMap(map);
        if (getFormId() == null) {
            setFormId("bos_list");
        }
        billFormId = (String) map.get("billFormId");
        if (map.get("filters") instanceof List) {
            for (Object filter : (List<?>) map.get("filters")) {
                listFilterParameter.getQFilters().add(QFilter.fromSerializedString(filter.toString()));
            }
        }
    }

    /**
     * setShowTitle, setShowFrequent and setF7Style ignore their argument in this stub. The
     * platform keeps these settings to shape the list it shows.
     */
    public void setShowTitle(boolean showTitle) {
    }

    public void setShowFrequent(boolean showFrequent) {
    }

    public void setF7Style(int f7Style) {
    }
}
