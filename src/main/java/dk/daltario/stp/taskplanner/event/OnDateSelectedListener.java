/*
 * Callback interface that receives a chosen date as a Calendar.
 */
package dk.daltario.stp.taskplanner.event;

import java.util.Calendar;

public interface OnDateSelectedListener {
    void onDateSelected(Calendar calendar);
}
