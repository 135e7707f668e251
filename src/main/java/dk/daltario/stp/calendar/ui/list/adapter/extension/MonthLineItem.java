/*
 * Holds one list row's data: the wrapped entity, header and month flags, two section integers
 * stored exactly as passed, and a hide flag that the constructor leaves false.
 */
package dk.daltario.stp.calendar.ui.list.adapter.extension;

public class MonthLineItem {

    public boolean isHeader;
    public boolean isMonth;
    public Object entity;
    public boolean isHide = false;
    public int sectionManager;
    public int sectionFirstPosition;

    public MonthLineItem(Object entity, boolean isHeader, boolean isMonth, int sectionManager, int sectionFirstPosition) {
        this.isHeader = isHeader;
        this.isMonth = isMonth;
        this.entity = entity;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
    }

}
