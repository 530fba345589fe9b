/*
 * Returns a fixed comma-separated select list of standard task fields: identity, project, plan
 * type, WBS, schedule type, status, plan dates, plan time and duration unit.
 */
package kd.pmc.pmts.common.util;

/**
 * 项目任务读取的标准字段
 */
public class SaveStandardTaskUtils {
    private static final String TASK_FIELDS = "id,number,name,projectnum,plantype,wbs,scheduletype,status,planstartdate,planenddate,plantime,durationunit";

    private SaveStandardTaskUtils() {
    }

    public static String getTaskFields() {
        return TASK_FIELDS;
    }
}
