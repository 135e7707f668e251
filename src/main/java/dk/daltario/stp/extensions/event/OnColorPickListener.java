/*
 * Callback that receives the color int of the item a user picks.
 */
package dk.daltario.stp.extensions.event;

public interface OnColorPickListener {
    void onColorPicked(int colorValue);
}
