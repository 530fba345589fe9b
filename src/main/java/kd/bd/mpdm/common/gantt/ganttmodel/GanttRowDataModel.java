/*
 * One row of the Gantt tree table, standing for a business object. Rows name their parent by
 * parentObjId and can also hold child rows in childNodes. Each row carries its cells, menu items
 * and display settings such as color, selection and borders.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 甘特图左侧树表的一行：一个业务对象（项目、WBS、任务）
 */
public class GanttRowDataModel {
    /**
     * id and objId are separate strings, so the row key and the object key need not match.
     */
    private String id;
    private String objId;
    private String name;
    private String number;
    /**
     * getIsSealf exposes this flag to bean-based serializers as "isSealf".
     */
    private boolean isSealf;
    private boolean dropable;
    /**
     * Level is an int that reads as 0 until set; the constructor stores it as given.
     */
    private int level;
    private List<GanttCellModel> cellList = new ArrayList<>();
    private String parentObjId;
    private String entityFlag;
    /**
     * Row type is a plain string; if rows are typed with GanttRowTypeEnum, compare against its
     * getValue() codes "0" or "1", not the constant.
     */
    private String rowType;
    private List<GanttEnumModel> menus = new ArrayList<>();
    private String dataModelType;
    private String color;
    /**
     * getIsSelect exposes this as "isSelect", in the same way as getIsSealf.
     */
    private boolean isSelect;
    private int entityFlagIndex;
    /**
     * These layout flags are false and rowCount is 0 until set.
     */
    private boolean sq;
    private boolean borderBottom;
    private boolean borderRight;
    private int rowCount;
    /**
     * Starts empty under either constructor, since the argument constructor does not touch it.
     */
    private List<GanttRowDataModel> childNodes = new ArrayList<>();

    public GanttRowDataModel() {
    }

    /**
     * Stores the given values; null Boolean flags become false and a null menu list becomes empty,
     * but cellList is stored as given and can be null. Data model type, color and the layout
     * fields keep their defaults.
     */
    public GanttRowDataModel(String id, String objId, String name, String number, Boolean isSealf, Boolean dropable, int level,
                             List<GanttCellModel> cellList, String parentObjId, String entityFlag, String rowType, List<GanttEnumModel> menus) {
        this.id = id;
        this.objId = objId;
        this.name = name;
        this.number = number;
        this.isSealf = Boolean.TRUE.equals(isSealf);
        this.dropable = Boolean.TRUE.equals(dropable);
        this.level = level;
        this.cellList = cellList;
        this.parentObjId = parentObjId;
        this.entityFlag = entityFlag;
        this.rowType = rowType;
        // Keeps menus non-null, so callers can add items without a check.
        this.menus = menus == null ? new ArrayList<>() : menus;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getObjId() { return objId; }
    public void setObjId(String objId) { this.objId = objId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public boolean getIsSealf() { return isSealf; }
    public void setIsSealf(boolean isSealf) { this.isSealf = isSealf; }
    public boolean isDropable() { return dropable; }
    public void setDropable(boolean dropable) { this.dropable = dropable; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public List<GanttCellModel> getCellList() { return cellList; }
    public void setCellList(List<GanttCellModel> cellList) { this.cellList = cellList; }
    public String getParentObjId() { return parentObjId; }
    public void setParentObjId(String parentObjId) { this.parentObjId = parentObjId; }
    public String getEntityFlag() { return entityFlag; }
    public void setEntityFlag(String entityFlag) { this.entityFlag = entityFlag; }
    public String getRowType() { return rowType; }
    public void setRowType(String rowType) { this.rowType = rowType; }
    public List<GanttEnumModel> getMenus() { return menus; }
    public void setMenus(List<GanttEnumModel> menus) { this.menus = menus; }
    public String getDataModelType() { return dataModelType; }
    public void setDataModelType(String dataModelType) { this.dataModelType = dataModelType; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public boolean getIsSelect() { return isSelect; }
    public void setIsSelect(boolean isSelect) { this.isSelect = isSelect; }
    public int getEntityFlagIndex() { return entityFlagIndex; }
    public void setEntityFlagIndex(int entityFlagIndex) { this.entityFlagIndex = entityFlagIndex; }
    public boolean isSq() { return sq; }
    public void setSq(boolean sq) { this.sq = sq; }
    public boolean isBorderBottom() { return borderBottom; }
    public void setBorderBottom(boolean borderBottom) { this.borderBottom = borderBottom; }
    public boolean isBorderRight() { return borderRight; }
    public void setBorderRight(boolean borderRight) { this.borderRight = borderRight; }
    public int getRowCount() { return rowCount; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
    /** 树的下级行（前端按 parentObjId 组树，不再下发） */
    @JSONField(serialize = false)
    public List<GanttRowDataModel> getChildNodes() { return childNodes; }
    public void setChildNodes(List<GanttRowDataModel> childNodes) { this.childNodes = childNodes; }
}
