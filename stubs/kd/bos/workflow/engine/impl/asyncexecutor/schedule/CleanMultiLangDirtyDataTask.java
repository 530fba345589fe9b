// Stand-in for the Kingdee Cosmic platform: the workflow task class whose logger other code borrows.
package kd.bos.workflow.engine.impl.asyncexecutor.schedule;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CleanMultiLangDirtyDataTask {
    public static Log log = LogFactory.getLog(CleanMultiLangDirtyDataTask.class);
}
