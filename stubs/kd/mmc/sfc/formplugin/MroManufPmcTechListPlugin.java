// Stand-in for the shop-floor app sfc (outside this program): the order list embedded in a plan page tells that page its page id and org.
package kd.mmc.sfc.formplugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.list.plugin.AbstractListPlugin;

public class MroManufPmcTechListPlugin extends AbstractListPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView parent = getView().getParentView();
        if (parent != null) {
            parent.getPageCache().put("orderPageId", getView().getPageId());
            parent.getPageCache().put("createOrg", String.valueOf(RequestContext.get().getOrgId()));
        }
    }
}
