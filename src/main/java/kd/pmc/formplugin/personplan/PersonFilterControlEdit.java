/*
 * Form plugin that overrides the new-data, property-changed, custom-event and closed-callback
 * hooks of AbstractFormPlugin; none of the four overrides holds a statement, so no event changes
 * the form.
 */
package kd.pmc.formplugin.personplan;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PersonFilterControlEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

    }

    @Override
    public void customEvent(CustomEventArgs e) {

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {

    }
}
