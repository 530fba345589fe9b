/*
 * Colors the rows of the worktpentry sub-entry in a list. After each bind it collects the entry
 * primary keys and row keys shown on the current page. getStyles queries fmm_workgroup for each
 * entry's saved background and font colors and turns them into cell styles. getCell builds each
 * style, and the styles are applied back to the list.
 */
package kd.mmc.fmm.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 工作组列表插件
 * 
 */
public class WorkGroupListPlugin extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only rows whose entry key is worktpentry are styled. The map from entry key value to row
        // key tells getStyles which list row each queried record belongs to.
        BillList billlist = (BillList) this.getControl("billlistap");
        ListSelectedRowCollection allRowData = billlist.getCurrentListAllRowCollection();
        List<Object> ids = new ArrayList<>();
        Map<Object, Integer> map = new HashMap<Object, Integer>();
        for (ListSelectedRow listRow : allRowData) {
            String entryEntityKey = listRow.getEntryEntityKey();
            if ("worktpentry".equals(entryEntityKey)) {
                Object epk = listRow.getEntryPrimaryKeyValue();
                ids.add(epk);
                map.put(epk, listRow.getRowKey());
            }
        }
        // The query and style update are skipped when the page has no worktpentry rows.
        if (ids.size() > 0) {
            List<CellStyle> styles = this.getStyles(ids, map);
            if (styles.size() > 0) {
                billlist.setCellStyle(styles);
            }
        }
    }

    /**
     * 设置样式
     */
    protected List<CellStyle> getStyles(List<Object> ids, Map<Object, Integer> map) {
        // 以fmm_workgroup为例：子单据体字段名前要加上父实体的编号.
        // 例如某子分录的编号为"worktpentry"，就要更为"worktpentry.bgcolor"。
        String idField = "worktpentry.id";
        // Sub-entry fields are prefixed with their entry key, so the filter and selected fields
        // use "worktpentry." paths against the fmm_workgroup entity.
        QFilter filter = new QFilter(idField, "in", ids.toArray());
        String fields = "worktpentry.id,worktpentry.bgcolor_save,worktpentry.fontcolor_save";
        DynamicObjectCollection data = QueryServiceHelper.query("fmm_workgroup", fields, new QFilter[] {filter});
        List<CellStyle> styles = new ArrayList<>();
        if (data != null && data.size() > 0) {
            String bgColor, fontColor;
            Object id;
            int index;
            for (DynamicObject dyobj : data) {
                bgColor = dyobj.getString("worktpentry.bgcolor_save");
                fontColor = dyobj.getString("worktpentry.fontcolor_save");
                id = dyobj.get("worktpentry.id");
                index = map.get(id);
                
                // Missing colors fall back to white for the background and black for the font.
                // Every returned record therefore yields two styles, one for the "bgcolor" column
                // and one for the "fontcolor" column of the same row.
                bgColor = bgColor == null || bgColor.length() == 0 ? "#ffffff" : bgColor;
                styles.add(getCell(index, bgColor, "bgcolor"));
                
                fontColor = fontColor == null || fontColor.length() == 0 ? "#000000" : fontColor;
                styles.add(getCell(index, fontColor, "fontcolor"));
            }
        }
        return styles;
    }

    /**
     * Both calls put their color into setBackColor. The color therefore fills the background of
     * the cell whose column key is fieldKey on the given row.
     */
    protected CellStyle getCell(int index, String color, String fieldKey) {
        CellStyle c = new CellStyle();
        c.setRow(index);
        c.setFieldKey(fieldKey);
        c.setBackColor(color);
        return c;
    }

}
