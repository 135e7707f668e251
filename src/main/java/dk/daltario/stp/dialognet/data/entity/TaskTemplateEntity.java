/*
 * Holds a task template read from JSON through the Gson names in Fields and exposes it as a
 * TaskTemplate, whose getters forward to the plain ones. Fields start at -1 and empty strings, so
 * an object with no values set still returns those instead of null.
 */
package dk.daltario.stp.dialognet.data.entity;

import com.google.gson.annotations.SerializedName;

import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;

import java.io.Serializable;

public class TaskTemplateEntity implements Serializable, TaskTemplate {
    public static final String TAG = "TaskTemplateEntity";
    /**
     * Type value that marks the default template.
     */
    private static final String DEFAULT_TEMPLATE_TYPE = "default_template";

    @SerializedName(Fields.ID)
    private int id = -1;

    @SerializedName(Fields.TYPE)
    private String type = "";

    @SerializedName(Fields.NAME)
    private String name = "";

    @SerializedName(Fields.MEDIA)
    private String media = "";

    @SerializedName(Fields.COLOR)
    private String color = "";

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMedia() {
        return media;
    }

    public String getColor() {
        return color;
    }

    @Override
    public int getTemplateId() {
        return getId();
    }

    @Override
    public String getTemplateName() {
        return getName();
    }

    @Override
    public String getTemplateType() {
        return getType();
    }

    @Override
    public String getTemplateMedia() {
        return getMedia();
    }

    @Override
    public String getTemplateColor() {
        return getColor();
    }

    @Override
    public boolean isDefaultTemplate() {
        // Exact, case-sensitive match on type; a null type would throw NullPointerException here.
        return getType().equals(DEFAULT_TEMPLATE_TYPE);
    }


    public interface Fields {
        String ID = "id";
        String TYPE = "type";
        String NAME = "name";
        String MEDIA = "media";
        String COLOR = "color";
    }
}
