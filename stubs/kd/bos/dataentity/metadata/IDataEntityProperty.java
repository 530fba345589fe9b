// Stand-in for the Kingdee Cosmic platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    int getOrdinal();

    IDataEntityType getParent();

    kd.bos.dataentity.entity.LocaleString getDisplayName();
}
