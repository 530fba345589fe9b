/*
 * Form plugin overriding the listener registration, new-data creation, click and before-close
 * hooks; none holds a statement, so clicks and closing run no code from this plugin.
 */
package kd.pmc.formplugin.personplan;

import java.util.EventObject;

import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PersonSegmentSelectEdit extends AbstractFormPlugin {


    @Override
    public void registerListener(EventObject e) {

    }

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    /**
     * ==========================================================
     * 按钮事件
     */
    @Override
    public void click(EventObject evt) {

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {

    }

}
