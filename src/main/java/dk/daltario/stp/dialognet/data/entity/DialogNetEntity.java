/*
 * Exposes a node as a calendar Event by translating its stored strings into calendar fields and
 * enums. The title falls back to the name, state and repeat strings map to EventDbState and
 * RepeatPeriod, and the icon prefers an asset name over a URL. originalStartDate is a copy of the
 * start date taken on first read or during clone, so later start-date edits leave it unchanged.
 * Editing requires that the current user owns the node, is not a common user, and that the node is
 * not read-only.
 */
package dk.daltario.stp.dialognet.data.entity;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.entity.extension.EventDbState;
import dk.daltario.stp.calendar.entity.extension.IconType;
import dk.daltario.stp.calendar.entity.extension.RepeatPeriod;
import dk.daltario.stp.core.utils.user.UserManager;

import java.util.Date;

public class DialogNetEntity extends CrudEntity implements Event {

    /**
     * Stays null until getOriginalEventStartDate or clone fills it.
     */
    private Date originalStartDate;

    public DialogNetEntity() {
    }

    public DialogNetEntity(DialogNetEntity dialogNetEntity) {
        super(dialogNetEntity);

    }

    @Override
    public Long getEventId() {
        // Returns the id field inherited from the entity hierarchy.
        return id;
    }

    @Override
    public String getEventTitle() {
        // TextUtils.isEmpty treats null as empty, so a null or empty title falls back to the name.
        return TextUtils.isEmpty(getTitle()) ? getName() : getTitle();
    }

    @Override
    public String getEventDescription() {
        return getText();
    }

    @Override
    public Date getOriginalEventStartDate() {
        if (originalStartDate == null) {
            originalStartDate = (Date) getStartDate().clone();
        }
        return originalStartDate;
    }

    @Override
    public Date getEventStartDate() {
        return getStartDate();
    }

    @Override
    public Date getEventEndDate() {
        return getEndDate();
    }

    @Override
    public void setEventStartDate(Date startEventDate) {
        this.setStartDate(startEventDate);
    }

    @Override
    public void setEventEndDate(Date endEventDate) {
        this.setEndDate(endEventDate);
    }

    @Override
    public void setCalendarId(Long calendarId) {
        this.setEventCalendarId(calendarId);
    }

    @Override
    public Long getCalendarId() {
        return this.getEventCalendarId();
    }

    @Override
    public EventDbState getEventState() {
        // Any state string not listed maps to Synchronized, the same result as "synchronized".
        switch (state) {
            case "created": {
                return EventDbState.Created;
            }
            case "edited": {
                return EventDbState.Edited;
            }
            case "deleted": {
                return EventDbState.Deleted;
            }
            case "synchronized": {
                return EventDbState.Synchronized;
            }
            default: {
                return EventDbState.Synchronized;
            }
        }
    }

    @Override
    public dk.daltario.stp.calendar.entity.extension.RepeatPeriod getEventRepeatPeriod() {
        String repeatPeriod = getRepeatedness();
        // Any value not listed here, for example "daily", maps to RepeatPeriod.None.
        switch (repeatPeriod) {
            case "weekly": {
                return dk.daltario.stp.calendar.entity.extension.RepeatPeriod.EveryWeek;
            }
            case "every2weeks": {
                return dk.daltario.stp.calendar.entity.extension.RepeatPeriod.Every2Weeks;
            }
            case "every3weeks": {
                return dk.daltario.stp.calendar.entity.extension.RepeatPeriod.Every3Weeks;
            }
            case "every4weeks": {
                return dk.daltario.stp.calendar.entity.extension.RepeatPeriod.Every4Weeks;
            }
            case "monthly": {
                return dk.daltario.stp.calendar.entity.extension.RepeatPeriod.EveryMonth;
            }
            case "yearly": {
                return dk.daltario.stp.calendar.entity.extension.RepeatPeriod.EveryYear;
            }
            default: {
                return dk.daltario.stp.calendar.entity.extension.RepeatPeriod.None;
            }
        }
    }

    @Override
    public Pair<IconType, Object> getEventIcon() {
        // A non-empty new-style icon is returned as an asset name; otherwise the older icon is
        // returned as a URL. Returns null when both are empty, so callers must handle null.
        if (!TextUtils.isEmpty(getCalendarIconNew())) {
            return new Pair<>(IconType.Assets, getCalendarIconNew());
        } else if (!TextUtils.isEmpty(getCalendarIcon())) {
            return new Pair<>(IconType.Url, getCalendarIcon());
        }

        return null;
    }

    @Override
    public Boolean isEditable() {
        return String.valueOf(UserManager.getCurrentUserID()).equals(getOwnerId()) && !UserManager.getCurrentUser().isCommonUser() && !isReadOnly();
    }

    @Override
    public Event clone() {
        // The copy constructor chain does not carry originalStartDate, so the copy captures its
        // own on first read. This object's originalStartDate is reset to a copy of the clone's
        // start date.
        DialogNetEntity dialogNetEntity = new DialogNetEntity(this);
        this.originalStartDate = (Date) dialogNetEntity.getEventStartDate().clone();
        return dialogNetEntity;
    }

    @Override
    public Boolean isAllDayEvent() {
        return isAllDay();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean hideBudge() {
        return isHideBadge();
    }
}
