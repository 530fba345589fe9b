/*
 * Declares an after-build Gantt decorator with an empty body, so all behaviour is inherited.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractAfterBuildDecorator;

public class TaskIndexDecorator extends AbstractAfterBuildDecorator {
}
