// Stand-in for the Kingdee Cosmic platform: the entity type of a form, handed to its plug-ins.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs extends EventObject {
    public GetEntityTypeEventArgs(Object source, MainEntityType originalEntityType) {
        super(source);
    }
}
