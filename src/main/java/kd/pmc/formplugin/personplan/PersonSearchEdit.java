/*
 * Search form plugin whose lifecycle hooks (listener registration, custom control metadata, entity
 * type, new data, binding, control lookup, click and before-close) hold no statements; only two
 * helpers return values, createDynamicPanel a bare panel and getRoleMap null.
 */
package kd.pmc.formplugin.personplan;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 人力计划搜索页面插件
 */
public class PersonSearchEdit extends AbstractFormPlugin {

    private static final String KEY_BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {

    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {

    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {

    }

    @Override
    public void createNewData(BizDataEventArgs e) {

    }

    @Override
    public void beforeBindData(EventObject e) {

    }

    @Override
    public void onGetControl(OnGetControlArgs e) {

    }

    private void registDynamicProps(MainEntityType newMainType, String key, LocaleString name) {

    }

    /**
     * Builds a FlexPanelAp with default settings only; formShowParameter is not read, so every
     * call yields an equivalent fresh panel, and callers must set its key and children themselves.
     */
    private FlexPanelAp createDynamicPanel(FormShowParameter formShowParameter) {
        FlexPanelAp headPanelAp = new FlexPanelAp();

        return headPanelAp;
    }

    @Override
    public void click(EventObject evt) {

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {

    }

    /**
     * Returns null whatever formShowParameter holds, so code iterating the role map must check for
     * null first.
     */
    private Map<String, LocaleString> getRoleMap(FormShowParameter formShowParameter) {

        return null;
    }
}
