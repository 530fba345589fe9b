/*
 * Builds the rows and bars of the task view. It reads the parent links between entities from the
 * data source and loads the filtered task objects, walking each one up its parent chain. It then
 * adds group objects such as WBS that match the same filters. The nodes are linked into a tree,
 * sorted, and emitted depth-first into dataList. For each row the registered row decorators run
 * first, then its children are built, and only then its own bar, so a group's summary bar sees the
 * time range its children have already widened in the context. Bars are kept per row and flattened
 * in row order into taskDataList.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.build.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.gantt.enums.GanttRowTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCellModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttGroupDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttResourceDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractGanttComponent;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractGanttDecorator;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractResourceDecorator;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.GanttGroupComponent;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.GanttTaskComponent;
import kd.bd.mpdm.common.gantt.util.GanttMenusUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 任务视图的甘特图数据构建：按数据源的实体关系组成树（项目、WBS、任务），
 * 每行经行装饰者加工，每个任务的横道经登记的装饰者逐层包装，分组行生成汇总横道。
 */
public class GanttModelTaskViewDataBuild {

    /** 树的一个节点：业务对象与其上级 */
    private static final class Node {
        private final String entity;
        private final DynamicObject obj;
        private String parentKey;
        private final List<Node> children = new ArrayList<>();

        private Node(String entity, DynamicObject obj) {
            this.entity = entity;
            this.obj = obj;
        }
    }

    private GanttBuildContext context;
    private String taskEntity;
    /** 实体 → [{上级实体, 指向上级的字段}]，同实体的上级（如上级WBS）在前 */
    private final Map<String, List<String[]>> relations = new HashMap<>();
    /**
     * Keyed by entity plus "#" plus primary key, so a parent reached from several children is kept
     * as one node. Insertion order is load order.
     */
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final List<GanttRowDataModel> dataList = new ArrayList<>();
    /**
     * Only rows that got a component have an entry here, so readers use getOrDefault.
     */
    private final Map<GanttRowDataModel, List<GanttTaskModel>> bars = new LinkedHashMap<>();

    /**
     * @param entryTag 画横道的业务实体，空时取数据源的实体
     * @return dataList（行，先序）与 taskDataList（横道）
     */
    public Map<String, Object> getTaskViewData(GanttBuildContext context, String entryTag) {
        this.context = context;
        DynamicObject dataSource = context.getmGanttSourceObj();
        // A blank entryTag falls back to the data source's own entity.
        taskEntity = StringUtils.isBlank(entryTag) ? dataSource.getString("entity") : entryTag;
        for (DynamicObject select : dataSource.getDynamicObjectCollection("entityselect")) {
            for (DynamicObject relation : select.getDynamicObjectCollection("entityrelation")) {
                String entity = relation.getDynamicObject("rentity").getString("number");
                String[] up = {relation.getDynamicObject("ruplevelentity").getString("number"), relation.getString("rfield")};
                List<String[]> list = relations.computeIfAbsent(entity, k -> new ArrayList<>());
                // A relation whose parent is the same entity, such as WBS under WBS, goes to index
                // 0 and the others are appended, so addNode tries the same-entity field first.
                // Example: project then wbs registered for wbs gives [wbs, project].
                list.add(entity.equals(up[0]) ? 0 : list.size(), up);
            }
        }
        // The same filters select the tasks here and, in addGroups, the group objects.
        List<QFilter> filters = context.getFilterArg().getQFilters();
        for (DynamicObject obj : BusinessDataServiceHelper.load(taskEntity, "*", filters.toArray(new QFilter[0]))) {
            addNode(taskEntity, obj);
        }
        for (String entity : relations.keySet()) {
            if (!entity.equals(taskEntity)) {
                addGroups(entity, filters);
            }
        }
        List<Node> roots = new ArrayList<>();
        // A node whose parent could not be found or loaded has a null parentKey and becomes a
        // root. Any key addNode returned is already in nodes.
        for (Node node : nodes.values()) {
            Node parent = node.parentKey == null ? null : nodes.get(node.parentKey);
            if (parent == null) {
                roots.add(node);
            } else {
                parent.children.add(node);
            }
        }
        for (Node root : sort(roots)) {
            buildRow(root, null, 0);
        }
        List<GanttTaskModel> taskDataList = new ArrayList<>();
        for (GanttRowDataModel row : dataList) {
            // Flattening in dataList order keeps taskDataList in the same pre-order as the rows.
            taskDataList.addAll(bars.getOrDefault(row, new ArrayList<>()));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", dataList);
        data.put("taskDataList", taskDataList);
        return data;
    }

    /** 加入节点及其上级（上级为空时沿上上级的字段找） */
    private String addNode(String entity, DynamicObject obj) {
        String key = entity + "#" + obj.getPkValue();
        // The node is put into nodes before its chain is walked, so a chain that loops back
        // returns the existing key instead of recursing forever.
        if (nodes.containsKey(key)) {
            return key;
        }
        Node node = new Node(entity, obj);
        nodes.put(key, node);
        String current = entity;
        // If none of the object's parent fields for the current entity is filled, the walk moves
        // to that entity's first other-entity parent and tries that entity's fields on the same
        // object. Example: a task whose wbs field is empty can still link to a project through a
        // project field that is defined for WBS, if the task has that field.
        while (current != null && relations.containsKey(current)) {
            String next = null;
            for (String[] relation : relations.get(current)) {
                DynamicObject parentRef = obj.containsProperty(relation[1]) ? obj.getDynamicObject(relation[1]) : null;
                if (parentRef != null) {
                    // The first filled field decides the parent. If the load returns null, the
                    // node stays a root and no further fields are tried.
                    DynamicObject parent = BusinessDataServiceHelper.loadSingle(parentRef.getPkValue(), relation[0]);
                    node.parentKey = parent == null ? null : addNode(relation[0], parent);
                    return key;
                }
                // Same-entity relations are skipped when choosing next, since moving to them would
                // revisit the same field list.
                if (next == null && !relation[0].equals(current)) {
                    next = relation[0];
                }
            }
            // The walk ends when next is null or the entity has no relations.
            current = next;
        }
        return key;
    }

    /** 分组实体（如WBS）按过滤的上级（如项目）全部成行，没有任务的也在内 */
    private void addGroups(String entity, List<QFilter> filters) {
        // The new empty object is only used to test whether this entity has a field named after
        // each filter's property.
        DynamicObject sample = BusinessDataServiceHelper.newDynamicObject(entity);
        List<QFilter> groupFilters = new ArrayList<>();
        boolean byParent = false;
        for (QFilter filter : filters) {
            // A dotted property such as "project.id" is cut to its first segment, "project".
            String field = filter.getProperty().split("\\.")[0];
            if (sample.containsProperty(field)) {
                groupFilters.add(filter);
                byParent |= relations.get(entity).stream().anyMatch(relation -> relation[1].equals(field));
            }
        }
        // Without a filter on one of the entity's parent fields, nothing is added here; such
        // objects appear only when a task's chain reaches them.
        if (byParent) {
            for (DynamicObject obj : BusinessDataServiceHelper.load(entity, "*", groupFilters.toArray(new QFilter[0]))) {
                addNode(entity, obj);
            }
        }
    }

    private List<Node> sort(List<Node> list) {
        // Sorts in place: group nodes first (key 0, tasks 1), then orderno (0 when the field is
        // absent), then number. Example: under one parent, a WBS with orderno 5 comes before a
        // task with orderno 1.
        list.sort(Comparator.comparing((Node n) -> taskEntity.equals(n.entity) ? 1 : 0)
                .thenComparing(n -> n.obj.containsProperty("orderno") ? n.obj.getInt("orderno") : 0).thenComparing(n -> n.obj.getString("number")));
        return list;
    }

    private void buildRow(Node node, GanttRowDataModel parent, int level) {
        String objId = String.valueOf(node.obj.getPkValue());
        boolean task = taskEntity.equals(node.entity);
        // The row id is entity + "_" + pk. A row is a leaf when its node has no children. The menu
        // key is the entity plus the bill form id.
        GanttRowDataModel row = new GanttRowDataModel(node.entity + "_" + objId, objId,
                node.obj.getString("name"), node.obj.getString("number"), node.children.isEmpty(), task, level, cells(node.obj),
                parent == null ? null : parent.getObjId(), node.entity,
                task ? GanttRowTypeEnum.NORMAL.getValue() : GanttRowTypeEnum.GROUP.getValue(),
                GanttMenusUtils.getMenus(node.entity + "_" + context.getBillFormId()));
        row.setEntityFlagIndex(task ? 1 : 0);
        row.setDataModelType(context.getDataModelType());
        // The row is added before its children, which gives dataList its pre-order.
        dataList.add(row);
        if (parent != null) {
            parent.getChildNodes().add(row);
        }
        // Each row decorator is a fresh reflected instance, run in registry order before the row's
        // children exist.
        for (String className : GanttResourceDecoratorSingleton.getSingleInstance().getDecoratorClass(node.entity)) {
            AbstractResourceDecorator decorator = newInstance(className);
            decorator.setResource(row, node.obj, context);
            decorator.createGanttModel();
        }
        // Children are built before this row's bar so that their dates are already in this row's
        // group time when GanttGroupComponent reads it.
        for (Node child : sort(node.children)) {
            buildRow(child, row, level + 1);
        }
        AbstractGanttComponent component = null;
        List<String> decorators = null;
        // Task rows always get a component. Group rows get one only when group decorators are
        // registered for their entity, so otherwise they have no summary bar.
        if (task) {
            component = new GanttTaskComponent(node.obj, context, row);
            decorators = GanttDecoratorSingleton.getSingleInstance().getDecoratorClass(node.entity);
        } else if (!GanttGroupDecoratorSingleton.getSingleInstance().getDecoratorClass(node.entity).isEmpty()) {
            component = new GanttGroupComponent(node.obj, context, row);
            decorators = GanttGroupDecoratorSingleton.getSingleInstance().getDecoratorClass(node.entity);
        }
        if (component != null) {
            // Each decorator wraps the chain built so far, so the last one registered is
            // outermost. Its createGanttModel is the one called, and delegation reaches the base
            // component through every wrapper.
            for (String className : decorators) {
                AbstractGanttDecorator decorator = newInstance(className);
                decorator.setGanttDecorator(component);
                component = decorator;
            }
            component.createGanttModel();
            // The stored list is the base component's own list, reached through the delegating
            // getters.
            bars.put(row, component.getGanttTaskModel());
            for (GanttTaskModel bar : component.getGanttTaskModel()) {
                GanttBuildContext.widen(context.getGlobalTime(), bar.getStartDate(), bar.getEndDate());
            }
        }
        if (parent != null) {
            // A task passes a fresh two-slot range built from its own bars. A group passes the
            // range its children already filled. Either one goes into the parent's group time, so
            // a task's span reaches its WBS, and the WBS span reaches its project.
            Long[] range = task ? new Long[2] : context.getGroupTime(objId);
            if (task) {
                for (GanttTaskModel bar : bars.getOrDefault(row, new ArrayList<>())) {
                    GanttBuildContext.widen(range, bar.getStartDate(), bar.getEndDate());
                }
            }
            GanttBuildContext.widen(context.getGroupTime(parent.getObjId()), range[0], range[1]);
        }
    }

    /**
     * Makes two enabled cells: number at column 0 and name at column 1.
     */
    private List<GanttCellModel> cells(DynamicObject obj) {
        List<GanttCellModel> cells = new ArrayList<>();
        String[] fields = {"number", "name"};
        for (int i = 0; i < fields.length; i++) {
            GanttCellModel cell = new GanttCellModel();
            cell.setColIndex(i);
            cell.setFieldFlag(fields[i]);
            cell.setVal(obj.getString(fields[i]));
            cell.setEnable(true);
            cells.add(cell);
        }
        return cells;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
