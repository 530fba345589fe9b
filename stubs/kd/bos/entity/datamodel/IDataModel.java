// Stand-in for the Kingdee Cosmic platform: the data model of a form over one data object.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    IDataEntityProperty getProperty(String key);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void setItemValueByID(String key, Object pk);

    void setItemValueByID(String key, Object pk, int row);

    void beginInit();

    void endInit();

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryRowCount(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int createNewEntryRow(String entryKey);

    int insertEntryRow(String entryKey, int index);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    DynamicObject[] getEntryEntity(String entryKey, int start, int count);

    int[] appendEntryRow(String entryKey, int row, int count);

    int[] batchInsertEntryRow(String entryKey, int row, int count);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryData(String entryKey);

    void updateEntryCache(DynamicObjectCollection entryRows);

    void deleteEntryRows(String entryKey, int[] rows);

    void setDataChanged(boolean changed);

    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter);
}
