/*
 * Supplies the event, url and url id that Statistics.next copies into each element.
 */
package dk.daltario.stp.statistics.data.model;

public interface StatisticRecord {

    String getEvent();

    String getUrl();

    long getUrlId();
}
