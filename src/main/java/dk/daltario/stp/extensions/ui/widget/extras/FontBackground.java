/*
 * Backgrounds for the widgets; getValue matches the fontBackground XML attribute code.
 */
package dk.daltario.stp.extensions.ui.widget.extras;

public enum FontBackground {

    Light(0),
    Dark(1),
    ;

    private final int id;

    private FontBackground(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

}
