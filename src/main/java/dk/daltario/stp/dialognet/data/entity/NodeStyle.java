/*
 * Serializable holder for a node style's title, color and parent type, with plain accessors and a
 * toString that joins getTitle and getColor with a space.
 */
package dk.daltario.stp.dialognet.data.entity;

import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;

import java.io.Serializable;

public class NodeStyle implements Serializable {

    private String title;
    private String color;
    private String parentType;

    /**
     * The color is resolved once, when the class loads, through the application instance.
     * NodeStyle must therefore not be loaded before DialogNetApplication has been created and
     * attached.
     */
    public static final int default_application_color = DialogNetApplication.getInstance().getResources().getColor(R.color.default_application_color);

    public NodeStyle(String title, String color, String parentType) {
        this.title = title;
        this.color = color;
        this.parentType = parentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return "#797572";
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return getTitle() + " " + getColor();
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }
}
