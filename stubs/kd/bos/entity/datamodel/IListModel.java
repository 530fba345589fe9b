// Stand-in for the Kingdee Cosmic platform: the model of a list, typed by the listed entity.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IListModel {
    MainEntityType getDataEntityType();
}
