/*
 * Order matters: EventProcessor derives the week step from each constant's ordinal distance to
 * EveryWeek.
 */
package dk.daltario.stp.calendar.entity.extension;

/**
 * How an event repeats.
 */
public enum RepeatPeriod {
    None, EveryWeek, Every2Weeks, Every3Weeks, Every4Weeks, EveryMonth, EveryYear
}
