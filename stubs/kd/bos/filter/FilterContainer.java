// Stand-in for the Kingdee Cosmic platform: the filter container of a list form, with its listeners and client filters.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.events.AfterBindDataListener;

public class FilterContainer extends Control {
    private String billFormId;
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
    private final List<AfterSearchClickListener> searchListeners = new ArrayList<>();
    private final Context context = new Context();

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void addFilterContainerInitListener(FilterContainerInitListener l) {
        initListeners.add(l);
    }

    public void addAfterBindDataListener(AfterBindDataListener l) {
        afterBindDataListeners.add(l);
    }

    public void addAfterSearchClickListener(AfterSearchClickListener l) {
        searchListeners.add(l);
    }

    public List<FilterContainerInitListener> getInitListeners() {
        return initListeners;
    }

    public List<AfterBindDataListener> getAfterBindDataListeners() {
        return afterBindDataListeners;
    }

    public List<AfterSearchClickListener> getSearchListeners() {
        return searchListeners;
    }

    public Context getContext() {
        return context;
    }

    public static class Context {
        private final FilterParameter clientQueryFilterParameter = new FilterParameter();

        public FilterParameter getClientQueryFilterParameter() {
            return clientQueryFilterParameter;
        }
    }
}
