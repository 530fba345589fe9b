/*
 * Bill form logic for a work group, with an entry of work types and their display colors. Clicking
 * the bgcolor or fontcolor field buttons opens a modal color selector, and closedCallBack stores
 * the chosen color in the matching _save field. propertyChanged then paints that color onto the
 * grid cell. The import menu opens the work-type tree selector with the ids already in the entry,
 * and its hyphen-joined reply replaces the entry rows. Changing a row's work type copies that
 * type's main flag and colors, and changing the group type switches whether industry is required.
 */
package kd.mmc.fmm.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
* 工作组
**/
public class WorkingGroupPlugin extends AbstractBillPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each color field opens the selector from its button. The callback action id is the field
        // key, which closedCallBack uses to pick the _save field to update.
        TextEdit bgc = this.getControl("bgcolor");
        bgc.addButtonClickListener(this);
        TextEdit fc = this.getControl("fontcolor");
        fc.addButtonClickListener(this);
        this.addItemClickListeners("tabap");

    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        boolean flag = false;
        if(("bgcolor".equals(key))||("fontcolor".equals(key))){
            // bgcolor maps to bgcolor_save and fontcolor maps to fontcolor_save; the saved value
            // is passed to the selector as its current color.
            String currTagStr = (flag=("bgcolor".equals(key)))?"bgcolor_save":"fontcolor_save";
            openColorChoose(key,currTagStr);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String operationKey = evt.getOperationKey();
        //点击导入菜单
        if("importmsg".equals(operationKey)){
            openWorkTypeChoose();
        }

    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Repaints every entry row on load. Main work-type rows have entryenable locked, and both
        // color cells get their saved color as background, or white when none is saved.
        int rowCount = this.getModel().getEntryRowCount("worktpentry");
        DynamicObject[] entryEntity = this.getModel().getEntryEntity("worktpentry",0,rowCount);
        List<CellStyle> styles = new ArrayList<>(16);
        String colorStr;
        for(int i =0 ;i<entryEntity.length;i++){
            boolean mainworktp = entryEntity[i].getBoolean("mainworktp");
            if(mainworktp){
                this.getView().setEnable(false,i,new String[]{"entryenable"});
            }
            colorStr = entryEntity[i].getString("bgcolor_save");
            colorStr = colorStr==null?"#ffffff":colorStr;
            // Both fields are given a background color, so the font-color cell shows its chosen
            // color as a swatch rather than as text color.
            styles.add(getBackGroundColorCell("bgcolor",colorStr,i));
            colorStr = entryEntity[i].getString("fontcolor_save");
            colorStr = colorStr==null?"#ffffff":colorStr;
            styles.add(getBackGroundColorCell("fontcolor",colorStr,i));
        }
        EntryGrid control = this.getControl("worktpentry");
        control.setCellStyle(styles);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only the first change in the set is handled.
        ChangeData changeSet = e.getChangeSet()[0];
        Object newValue = changeSet.getNewValue();
        changeSet.getOldValue();
        boolean flag = false;
        //行业类型必录
        if("grouptype".equals(name)){
            setIsRequre(newValue);
        }else if("worktype".equals(name)){
            //工作类型
            setWorkTpRowData(changeSet.getRowIndex(),newValue);
        }else if((flag = "fontcolor_save".equals(name))||"bgcolor_save".equals(name)){
            // Only the changed row's cell is restyled; flag tells which of the two saved color
            // fields changed.
            String colorField = flag?"fontcolor":"bgcolor";
            CellStyle c = getBackGroundColorCell(colorField,newValue,changeSet.getRowIndex());
            EntryGrid control = this.getControl("worktpentry");
            List<CellStyle> list = new ArrayList<>();
            list.add(c);
            control.setCellStyle(list);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent cevt) {
        super.closedCallBack(cevt);
        String actionId = cevt.getActionId();
        Object returnData = cevt.getReturnData();
        boolean flag = false;
        String currStr;
        if(("bgcolor".equals(actionId)|| "fontcolor".equals(actionId))){
            // A null return leaves the saved color untouched.
            if(returnData!=null && ((flag = "bgcolor".equals(actionId))||"fontcolor".equals(actionId))){
                currStr = flag?"bgcolor_save":"fontcolor_save";
                this.getModel().setValue(currStr,(String)returnData);
            }
        }else if("importmsg".equals(actionId)){
            workTypeCloseSet(returnData);
        }
    }

    protected void workTypeCloseSet(Object returnData){
        // A null return keeps the entry unchanged. Otherwise all existing rows are deleted first,
        // so an import replaces the entry rather than adding to it.
        if(returnData!=null){
            this.getModel().deleteEntryData("worktpentry");
            // Example: "101-205" splits into ids 101 and 205, which are looked up in
            // fmm_dispatchwktp for their main flag and colors.
            String[] idStr = ((String) returnData).split("-");
            long[] ids = new long[idStr.length];
            int i = 0;
            for(String s:idStr){
                if(s!=null && s.length()>0){
                    ids[i++] = Long.parseLong(s);
                }
            }
            String fileds  = "id,name,number,parent.name,fontcolor,bgcolor,mainwktp";
            QFilter filter = new QFilter("id","in",ids);
            DynamicObjectCollection data = QueryServiceHelper.query("fmm_dispatchwktp",fileds,new QFilter[]{filter});
            setEntryData(data);
        }

    }
    //设置工作类型分录信息
    protected void setEntryData(DynamicObjectCollection data){
        if(data!=null && data.size()>0){
            // One row is created per queried record, in the query's order, and filled from that
            // type's own mainwktp, bgcolor and fontcolor.
            int[] indexs = this.getModel().batchCreateNewEntryRow("worktpentry",data.size());
            int i = 0;
            for(DynamicObject dyobj:data){
                this.getModel().setValue("worktype",dyobj.getLong("id"),indexs[i]);
                boolean mainworktp = dyobj.getBoolean("mainwktp");
                if(mainworktp){
                    // Main work types get entryenable locked, as afterBindData does on load.
                    this.getView().setEnable(false,indexs[i],new String[]{"entryenable"});
                }
                this.getModel().setValue("mainworktp",mainworktp,indexs[i]);
                this.getModel().setValue("bgcolor_save",dyobj.getString("bgcolor"),indexs[i]);
                this.getModel().setValue("fontcolor_save",dyobj.getString("fontcolor"),indexs[i]);
                i++;
            }
        }
    }


    //打开工作类型选择界面
    protected void openWorkTypeChoose(){
        FormShowParameter formShowParameter = new FormShowParameter();
        // The current ids go out as JSON in selectedData so the selector preselects them. Its
        // reply comes back through closedCallBack under the action id importmsg.
        Set<Long> selectData = getAllDataId();
        formShowParameter.setCustomParam("selectedData",SerializationUtils.toJsonString(selectData));
        formShowParameter.setFormId("fmm_dispatchwktp_select");
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"importmsg"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }
    //打开颜色选择控件
    protected void openColorChoose(String key,String currTagStr){
        // Reads the saved color from bgcolor_save or fontcolor_save and hands it to the selector
        // as its color parameter. The selector's return value becomes the new saved color.
        Object value = this.getModel().getValue(currTagStr);
        Map<String,Object> customParams = new HashMap<>(2);
        customParams.put("color",value);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("mpdm_color_selector");
        formShowParameter.setHasRight(true);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,key));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setShowTitle(false);
        formShowParameter.setShowClose(false);
        this.getView().showForm(formShowParameter);
    }
    //设置样式
    protected CellStyle getBackGroundColorCell(String colorField,Object newValue,int rowIndex){
        // Colors only the given field's cell on one row; newValue must be a color string or null.
        CellStyle c = new CellStyle();
        c.setBackColor((String)newValue);
        c.setFieldKey(colorField);
        c.setRow(rowIndex);
        return c;
    }
    //更新工作类型之后，带出主工作类型标识和颜色
    protected void setWorkTpRowData(int rowIndex,Object newValue){
        // Clearing the work type leaves the copied flag and colors as they were.
        if(newValue!=null){
            DynamicObject dyNew = (DynamicObject)newValue;
            boolean mainwktp = dyNew.getBoolean("mainwktp");
            String bgcolor = dyNew.getString("bgcolor");
            String fontcolor = dyNew.getString("fontcolor");
            this.getModel().setValue("mainworktp",mainwktp,rowIndex);
            this.getModel().setValue("bgcolor_save",bgcolor,rowIndex);
            this.getModel().setValue("fontcolor_save",fontcolor,rowIndex);
        }
    }
    //设置行业类型时候是否为必录项
    protected void setIsRequre(Object newValue){
        // Both the edit control and its property are switched, so the required mark and the field
        // setting agree. Only group type number PRODUCTION_GP_S makes industry required; any other
        // value, or null, makes it optional.
        BasedataEdit bde = (BasedataEdit)this.getView().getControl("industry");
        BasedataProp bdp =(BasedataProp)bde.getProperty();
        if(newValue!=null){
            DynamicObject dyNew = (DynamicObject)newValue;
            String number = dyNew.getString("number");
            if(!StringUtils.isEmpty(number) && "PRODUCTION_GP_S".equals(number)){
                bde.setMustInput(true);
                bdp.setMustInput(true);
            }else{
                bde.setMustInput(false);
                bdp.setMustInput(false);
            }
        }else{
            bde.setMustInput(false);
            bdp.setMustInput(false);
        }
    }

    //获取全部数据
    protected Set<Long> getAllDataId() {
        // Rows without a work type are skipped, and duplicate ids collapse in the set.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("worktpentry");
        Set<Long> set = new HashSet<>(16);
        for (DynamicObject dyobj : entryEntity) {
            DynamicObject workType = (DynamicObject) dyobj.get("worktype");
            if (workType != null) {
                set.add(workType.getLong("id"));
            }
        }
        return set;
    }
}
