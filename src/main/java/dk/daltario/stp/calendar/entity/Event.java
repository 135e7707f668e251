/*
 * Contract for the calendar's event model. The processors read start, end and repeat period to
 * expand occurrences, and write the moved start onto copies made by clone or an EventFactory.
 */
package dk.daltario.stp.calendar.entity;

import android.support.v4.util.Pair;

import dk.daltario.stp.calendar.entity.extension.EventDbState;
import dk.daltario.stp.calendar.entity.extension.IconType;
import dk.daltario.stp.calendar.entity.extension.RepeatPeriod;

import java.util.Date;

/**
 * An event the calendar shows. For a repeating event the start is the first occurrence and the
 * end is the end of the series (null means it never ends).
 */
public interface Event {

    Long getEventId();

    String getEventTitle();

    String getEventDescription();

    Date getOriginalEventStartDate();

    Date getEventStartDate();

    Date getEventEndDate();

    /**
     * EventProcessor calls this on each occurrence copy with that occurrence's start; the end date
     * on the copy stays the series end.
     */
    void setEventStartDate(Date startEventDate);

    void setEventEndDate(Date endEventDate);

    void setCalendarId(Long calendarId);

    /**
     * Row id of the event in the device calendar; null or 0 when it is not synchronised.
     */
    Long getCalendarId();

    EventDbState getEventState();

    RepeatPeriod getEventRepeatPeriod();

    Pair<IconType, Object> getEventIcon();

    Boolean isEditable();

    Boolean isAllDayEvent();

    Event clone();
}
