/*
 * Holds one row of the day list, either a header or an entity, with the position where its section
 * starts.
 */
package dk.daltario.stp.calendar.ui.day.adapter.extension;

public class DayLineItem {
    public boolean isHeader;
    public Object entity;
    public int sectionFirstPosition;

    public DayLineItem(Object item, boolean isHeader, int orderId) {
        this.entity = item;
        this.isHeader = isHeader;
        this.sectionFirstPosition = orderId;
    }
}
