/*
 * Shows enabled work types as a two-level selectable grid and returns the chosen ids to the
 * caller. afterCreateNewData queries the types, getTreeData groups them by parent id, and setTree
 * writes top-level rows followed by their children. setTree also records each row's parent row in
 * fparentnumber, and caches the total row count and a map from parent id to child rows.
 * afterBindData preselects rows from the caller's selectedData parameter. Row clicks compare the
 * grid selection with the cached one, so deselecting a parent drops its children and selecting a
 * child also selects its parent. The OK button returns the selected ids joined by hyphens.
 */
package kd.mmc.fmm.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @desc 工作类型层级树
 */
public class WorkTypeTreeSelectPlugin extends AbstractFormPlugin implements RowClickEventListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both buttons are routed to click, and row clicks on the grid go to entryRowClick, which
        // applies the parent/child selection rules.
        addClickListeners("btncancel","btnok");
        EntryGrid worktptree = this.getControl("worktptree");
        worktptree.addRowClickListener(this);
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Only records whose status is "C" and whose enable is "1" are loaded; if none match, no
        // rows are built.
        QFilter filter1 = new QFilter("status","=","C");
        QFilter filter2 = new QFilter("enable","=","1");
        String fileds  = "id,number,name,mainwktp,parent.id,parent.name";
        DynamicObjectCollection dataCollection = QueryServiceHelper.query("fmm_dispatchwktp",fileds,new QFilter[]{filter1,filter2});
        if(dataCollection!=null && dataCollection.size()>0){
            Map<Long,List<DynamicObject>> treeData = getTreeData(dataCollection);
            setTree(treeData);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formParameter = this.getView().getFormShowParameter();
        // The caller passes the already chosen work-type ids as JSON; without them, data stays
        // null and only the first main work type is preselected.
        String selectedData = (String) formParameter.getCustomParam("selectedData");
        Set<Long> data = null;
        if(selectedData!=null){
            data = (Set<Long>)SerializationUtils.fromJsonString(selectedData,Set.class);
        }
        setMiantypeChoosed(data);

    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if("btnok".equals(key)){
            // The result is a hyphen-joined id string such as "101-205", or an empty string when
            // nothing is selected.
            String str = getReturnStr();
            this.getView().returnDataToParent(str);
            this.getView().close();
        }else if("btncancel".equals(key)){
            this.getView().close();
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        EntryGrid entryControl = this.getControl("worktptree");
        // The grid reports the whole current selection and the previous one comes from the page
        // cache, so the branches below work out what changed from the difference between the two.
        int[] currSelectRows = entryControl.getSelectRows();
        Set<Integer> selectEntry = getSelectEntry();
        // count is the number of rows setTree wrote, and is used here to detect a select-all.
        int count = Integer.parseInt(this.getPageCache().get("count"));
        if(currSelectRows.length==0){
            //全部清空
            selectEntry.clear();
            this.putSelectEntry(selectEntry);
            return;
        }else if(currSelectRows.length==count) {
            //全选
            for(int x:currSelectRows){
                selectEntry.add(x);
            }
            entryControl.selectRows(currSelectRows,0);
            this.putSelectEntry(selectEntry);
            return;
        }else if(Math.abs(currSelectRows.length- selectEntry.size())==1){
            //少选或者增加了一个
            //找出当前变化的是哪一行
            int row = getRow(selectEntry,currSelectRows);
            // Exactly one row changed here; fparentnumber is -1 for a top-level row and otherwise
            // the row index of its parent. Example: parent at row 0 with children at rows 1 and 2,
            // and cache {0,1}. Clicking row 2 gives current {0,1,2}, so getRow returns 2 and prow
            // is 0. chooseParentRow then caches and selects {0,1,2}.
            int  prow = (int)this.getModel().getValue("fparentnumber",row);
            DynamicObject dyobj = (DynamicObject)this.getModel().getValue("fworkingtype",row);
            long id = dyobj.getLong("id");
            // Deselecting a top-level row clears its children. From {0,1,2}, unclicking row 0
            // leaves current {1,2}, and canCelChildRow selects nothing.
            if(prow==-1 && currSelectRows.length<selectEntry.size()){
                //当前取消了一个，如果是父节点，把所有子节点取消掉
                canCelChildRow(id,row,prow,selectEntry);
            }else if(prow!=-1 && currSelectRows.length>selectEntry.size()){
                //当前新添加了一个，如果是子节点，把父节点也选上
                chooseParentRow(prow,row,selectEntry);
            }else{
                //选中了父节点或取消了子节点，记下这一行的变化
                if(currSelectRows.length>selectEntry.size()){ selectEntry.add(row); }else{ selectEntry.remove(row); }
                this.putSelectEntry(selectEntry);
            }
        }else{
            //异常情况之类
            Set<Integer> set = new HashSet<>(currSelectRows.length);
            // More than one row changed at once, so the cache is reset to whatever the grid now
            // shows.
            for(int x:currSelectRows){
                set.add(x);
            }
            this.putSelectEntry(set);
        }
    }

    /**
     * Returns the single row that is in one selection but not the other, searching whichever is
     * larger; returns -1 if none differs.
     */
    protected int getRow(Set<Integer> selectEntry,int[] currSelectRows){
        int row = -1;
        if(selectEntry.size()> currSelectRows.length){
            for(int x:selectEntry){
                boolean flag = false;
                for(int y:currSelectRows){
                    if(x==y){
                        flag = true;
                    }
                }
                if(!flag){
                    row = x;
                    break;
                }
            }
        }else{
            for(int x:currSelectRows){
                if(!selectEntry.contains(x)){
                    row = x;
                    break;
                }
            }
        }


        return row;
    }

    /**
     * Drops a top-level row and all its children from the selection. The relation map was cached
     * as JSON, whose object keys are strings, so the parent id is looked up as a string.
     */
    protected void canCelChildRow(long id,int row,int parentRow,Set<Integer> selectEntry){
        /**
         * 取消其子节点
         */
        String str = String.valueOf(id);
        Map<Object,List<Integer>> relationMap =getRelationMap();
        List<Integer> child = relationMap.get(str);
        if(child!=null && child.size()>0){
            // Rebuilds the selection without the parent row or any of its children, then pushes it
            // to both the grid and the cache.
            Set<Integer> rows = new HashSet<>();
            for(int x:selectEntry){
                if(!child.contains(x) && x!=row){
                    rows.add(x);
                }
            }
            int[] newSelectRow = new int[rows.size()];
            int i = 0;
            for(int y:rows){
                newSelectRow[i++]= y;
            }
            EntryGrid entry = this.getControl("worktptree");
            entry.selectRows(newSelectRow,row);
            this.putSelectEntry(rows);
        }else{
            // A parent with no children only loses its own row.
            selectEntry.remove(row);
            this.putSelectEntry(selectEntry);
        }
    }

    /**
     * Adds the clicked row and its parent row to the cached selection, then reselects the whole
     * set on the grid so the parent shows as selected. The set absorbs a parent that was already
     * selected.
     */
    protected void chooseParentRow(int prow,int row,Set<Integer> selectEntry){
        selectEntry.add(row);
        if(prow!=-1){
            //将父节点也选中
            selectEntry.add(prow);
        }
        int[] rows  = new int[selectEntry.size()];
        int i = 0;
        for(int r:selectEntry){
            rows[i++]= r;
        }
        EntryGrid entryCol = this.getControl("worktptree");
        entryCol.selectRows(rows,row);
        this.putSelectEntry(selectEntry);
    }
    /**
     * Writes each top-level type as a new row with fparentnumber -1, marks main work types in
     * fmainworktp, and places its direct children right after it. Levels deeper than that are not
     * laid out. row tracks the next free index across parents and children, so its final value is
     * the total row count cached as count.
     */
    protected void setTree(Map<Long,List<DynamicObject>> treeData){
        List<DynamicObject> parent = treeData.get(-1L);
        int row  = 0;
        Map<Long,List<Integer>> relation = new HashMap<>();
        for(DynamicObject pobj:parent){
            this.getModel().createNewEntryRow("worktptree");
            long pid = pobj.getLong("id");
            boolean mainwktp = pobj.getBoolean("mainwktp");
            this.getModel().setValue("fworkingtype",pid,row);
            this.getModel().setValue("fparentnumber",-1,row);
            if(mainwktp){
                this.getModel().setValue("fmainworktp",true,row);
            }
            row++;
            List<DynamicObject> child = treeData.get(pid);
            if(child!=null && child.size()>0){
                //存在子节点的数据，
                List<Integer> clist = new ArrayList<>();
                // The list is registered before it is filled; setTreeNode appends the child row
                // indexes to it.
                relation.put(pid,clist);
                row = setTreeNode(row,child,clist);
            }
        }
        this.getPageCache().put("count",String.valueOf(row));
        this.putRelationMap(relation);
    }
    /**
     * Each child row's fparentnumber is set to row-1, the index of the parent just written, and
     * the child's index is added to clist. Example: a parent at row 0 with two children gives rows
     * 1 and 2, and the method returns 3.
     */
    protected int setTreeNode(int row,List<DynamicObject> child,List<Integer> clist){
        int childRow = row;
        for(DynamicObject cobj:child){
            this.getModel().insertEntryRow("worktptree",row-1);
            long cid = cobj.getLong("id");
            this.getModel().setValue("fworkingtype",cid,childRow);
            this.getModel().setValue("fparentnumber",row-1,childRow);
            clist.add(childRow);
            childRow++;
        }
        return childRow;
    }
    /**
     * Groups records by parent.id. Records whose parent id is zero or less go under key -1, which
     * is always present, so setTree can read it without a null check.
     */
    protected Map<Long,List<DynamicObject>> getTreeData(DynamicObjectCollection dataCollection){
        Map<Long,List<DynamicObject>> result = new HashMap<>();
        result.put(-1L,new ArrayList<DynamicObject>());
        for(DynamicObject dyobj: dataCollection){
            long pid = dyobj.getLong("parent.id");
            if(pid>0){
                if(result.containsKey(pid)){
                    result.get(pid).add(dyobj);
                }else{
                    List<DynamicObject> temp = new ArrayList<>();
                    temp.add(dyobj);
                    result.put(pid,temp);
                }
            }else{
                result.get(-1L).add(dyobj);
            }
        }
        return result;
    }

    protected void putSelectEntry(Set<Integer> selectSet){
        this.getPageCache().put("selectEntry", SerializationUtils.toJsonString(selectSet));
    }
    /**
     * Returns an empty set when nothing has been cached yet, so callers can add to it directly.
     */
    protected Set<Integer> getSelectEntry(){
        Set<Integer> selectSet = new HashSet<>(16);
        String selectEntry = this.getPageCache().get("selectEntry");
        if(StringUtils.isNotEmpty(selectEntry)){
            selectSet = (Set<Integer>) SerializationUtils.fromJsonString(selectEntry,Set.class);
        }
        return selectSet;
    }
    /**
     * Reads under the same cache key that putRelationMap writes, and returns an empty map when
     * nothing has been cached.
     */
    protected Map<Object,List<Integer>> getRelationMap(){
        Map<Object,List<Integer>> relationMap =new HashMap<>(16);
        String rMap = this.getPageCache().get("relatonMap");
        if(StringUtils.isNotEmpty(rMap)){
            relationMap = (Map<Object,List<Integer>>)SerializationUtils.fromJsonString(rMap,Map.class);
        }
        return relationMap;
    }
    protected void putRelationMap(Map<Long,List<Integer>> relationMap){
        this.getPageCache().put("relatonMap",SerializationUtils.toJsonString(relationMap));
    }
    /**
     * Reads the selection straight from the grid, not the cache, and joins each row's work-type id
     * with hyphens in selection order.
     */
    protected String getReturnStr(){
        EntryGrid entryControl = this.getControl("worktptree");
        int[] selectRows = entryControl.getSelectRows();
        StringBuilder sb = new StringBuilder();
        if(selectRows.length>0){
            DynamicObject dyobj = (DynamicObject)this.getModel().getValue("fworkingtype",selectRows[0]);
            sb.append(dyobj.getLong("id"));
            for(int i =  1;i<selectRows.length;i++){
                dyobj = (DynamicObject)this.getModel().getValue("fworkingtype",selectRows[i]);
                sb.append("-").append(dyobj.getLong("id"));
            }
        }
        return sb.toString();
    }
    /**
     * With no incoming ids, selects only the first row flagged as a main work type and stops.
     * Otherwise it selects every main work-type row plus every row whose id is in data. The result
     * goes to the grid and is cached as the starting selection for entryRowClick.
     */
    protected void setMiantypeChoosed(Set<Long> data){
        boolean flag =  data!=null && data.size()>0;
        int rowCount = this.getModel().getEntryRowCount("worktptree");
        Set<Integer> selectRows = new HashSet<>(16);
        for(int i = 0;i<rowCount;i++){
            boolean fmainworktp = (boolean)this.getModel().getValue("fmainworktp",i);
            if(fmainworktp){
                selectRows.add(i);
                if(!flag){
                    //数据是空的，没有重新选择，把第一个主工作类型选上
                    break;
                }
            }
            if(flag){
                long id = ((DynamicObject)this.getModel().getValue("fworkingtype",i)).getLong("id");
                if(data.contains(id)){
                    selectRows.add(i);
                }
            }
        }
        if(selectRows.size()>0){
            int[] selected = new int[selectRows.size()];
            int i = 0;
            for(int x :selectRows){
                selected[i++]=x;
            }
            EntryGrid entry = this.getControl("worktptree");
            entry.selectRows(selected,0);
            this.putSelectEntry(selectRows);
        }
    }
}
