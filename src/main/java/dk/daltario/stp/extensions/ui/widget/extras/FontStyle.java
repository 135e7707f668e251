/*
 * Font weights for setFont; getValue gives the code the widgets map to a Roboto face.
 */
package dk.daltario.stp.extensions.ui.widget.extras;

public enum FontStyle {

    Bold(0),
    Medium(1),
    Regular(2),
    Light(3),
    ;

    private final int id;

    private FontStyle(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

}
