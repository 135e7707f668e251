/*
 * Pairs a template id with a flag for hiding its icon. It is Serializable because TaskEntity
 * stores it in a single serialized column, and Gson reads it through the names in Fields. Defaults
 * of -1 and false match what TaskEntity reports when it has no template.
 */
package dk.daltario.stp.dialognet.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Template implements Serializable {
    public static final String TAG = "Template";

    @SerializedName(Fields.TEMPLATE_ID)
    private int templateId = -1;
    @SerializedName(Fields.HIDE_ICON)
    private Boolean hideIcon = false;

    /**
     * Leaves the defaults of -1 and false in place.
     */
    public Template() { }

    public Template(int id, boolean hideIcon) {
        this.templateId = id;
        this.hideIcon = hideIcon;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int id) {
        this.templateId = id;
    }

    public Boolean getHideIcon() {
        return hideIcon;
    }

    public void setHideIcon(Boolean hideIcon) {
        this.hideIcon = hideIcon;
    }


    public interface Fields {
        String TEMPLATE_ID = "template_id";
        String HIDE_ICON = "hide_icon";
    }
}
