/*
 * Process-wide record of which business entities may be edited from a Gantt chart, kept per list
 * bill form.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 可从甘特图编辑的业务单据，按业务实体与列表单据登记
 */
public class GanttResourceEditSingleton {
    private static final GanttResourceEditSingleton INSTANCE = new GanttResourceEditSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttResourceEditSingleton getSingleInstance() {
        return INSTANCE;
    }

    /**
     * Stores the entity number under "entityNumber#billFormId"; registering the same pair twice
     * has no effect.
     */
    public void registerEditAble(String entityNumber, String billFormId) {
        registry.register(GanttClassRegistry.key(entityNumber, billFormId), entityNumber);
    }
}
