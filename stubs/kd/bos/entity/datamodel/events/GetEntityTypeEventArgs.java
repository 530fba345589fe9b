// Stand-in for the Kingdee Cosmic platform: lets a plug-in replace the entity type of a form.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs extends EventObject {
    private MainEntityType newEntityType;

    public GetEntityTypeEventArgs(Object source, MainEntityType originalEntityType) {
        super(source);
    }

    public MainEntityType getNewEntityType() {
        return newEntityType;
    }
}
