/*
 * Five widget kinds with ordinals NONE 0 through SIGNATURE 4, in declared order.
 */
package dk.daltario.stp.pdf;

public enum WidgetType {
    NONE,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}
