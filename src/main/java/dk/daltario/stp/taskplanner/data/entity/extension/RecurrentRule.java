package dk.daltario.stp.taskplanner.data.entity.extension;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Recurrence definition; times are stored as Unix seconds, not milliseconds.
 */
public class RecurrentRule implements Serializable {
    /**
     * Defines what happens with due date
     */
    private Frequency frequency;
    /**
     * Defines how long sequence should be, presented in seconds.<br/>
     * Read as zero when not set.
     */
    private Long repeatLength;
    /**
     * Defines up to which date sequence should be created for, in seconds
     */
    private Long stopDate;
    /**
     * Denotes when recurrence rule has started to apply, in seconds
     */
    private Long starttime;
    /**
     * How often sequences repeat
     */
    private int repeatInterval;
    /**
     * Defines on which intervals should the rule be applied<br/>
     * See {@link Intervals}.
     */
    private List<Integer> intervals;
    /**
     * Defines on which specific days something will happen<br/>
     * See {@link Days}.
     */
    private List<Integer> days;

    public RecurrentRule(){
    }

    public RecurrentRule(Frequency frequency, Long repeatLength, Long stopDate){
        this.frequency = frequency;
        this.repeatLength = repeatLength;
        this.stopDate = stopDate;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public Long getRepeatLength() {
        // A null length reads as 0, so callers never get null.
        return repeatLength == null ? 0L : repeatLength;
    }

    public void setRepeatLength(Long repeatLength) {
        this.repeatLength = repeatLength;
    }

    public Long getStopDate() {
        return stopDate;
    }

    public void setStopDate(Long stopDate) {
        this.stopDate = stopDate;
    }

    public Long getStarttime() {
        return starttime;
    }

    public void setStarttime(Long starttime) {
        this.starttime = starttime;
    }

    public void setStopDateAsDate(Date date){
        // A null date leaves the current value unchanged; the division drops the milliseconds, so
        // 1500 ms gives 1 s.
        if(date != null)
            this.stopDate = date.getTime() / 1000;
    }


    public Date getStopDateAsDate(){
        // An unset stop date gives the epoch, new Date(0), not null.
        return new Date((stopDate == null ? 0L : stopDate) * 1000);
    }

    public void setStartSequenceDate(Date date){

        // A null date leaves the starttime unchanged.
        if(date != null)
            this.starttime = date.getTime() / 1000;
    }

    public Date getStartSequenceDate(){
        // Converts seconds back to milliseconds; an unset start gives the epoch.
        return new Date((starttime == null ? 0L : starttime) * 1000);
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    /**
     * Interval values as in Intervals.getValue(); the list may be null.
     */
    public List<Integer> getIntervals() {
        return intervals;
    }

    public void setIntervals(List<Integer> intervals) {
        this.intervals = intervals;
    }

    /**
     * Day values as in Days.getValue(); the list may be null.
     */
    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }
}
