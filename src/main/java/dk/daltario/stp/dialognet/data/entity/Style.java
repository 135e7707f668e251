/*
 * Serializable, so it can travel as a Bundle or Intent extra. It holds a colour int and a title,
 * and only the colour has a getter.
 */
package dk.daltario.stp.dialognet.data.entity;

import java.io.Serializable;

/**
 * The colour and title a screen opened for a node is drawn with; passed on as the "style" extra.
 */
public class Style implements Serializable {

    private int color;
    private String title;

    public Style(int color, String title) {
        this.color = color;
        this.title = title;
    }

    public int getColor() {
        return color;
    }
}
