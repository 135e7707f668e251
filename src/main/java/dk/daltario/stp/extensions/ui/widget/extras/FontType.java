/*
 * Text roles that setFontType turns into an alpha; getValue matches the fontType XML attribute
 * code.
 */
package dk.daltario.stp.extensions.ui.widget.extras;

public enum FontType {

    Primary(0),
    Secondary(1),
    Disabled(2),
    Hint(3),
    ;

    private final int id;

    private FontType(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

}
