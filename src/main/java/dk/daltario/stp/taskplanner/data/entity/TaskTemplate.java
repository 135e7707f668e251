/*
 * Read-only task template; its int id is the value Task.getTemplateId refers to.
 */
package dk.daltario.stp.taskplanner.data.entity;

import java.io.Serializable;

public interface TaskTemplate extends Serializable {

    String TAG = "TaskTemplate";

    int getTemplateId();

    String getTemplateName();

    String getTemplateType();

    String getTemplateMedia();

    String getTemplateColor();

    boolean isDefaultTemplate();

}
