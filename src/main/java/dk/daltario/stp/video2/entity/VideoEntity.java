/*
 * Serializable video description whose video and thumbnail URLs can be rewritten after analysis;
 * its other properties are read-only.
 */
package dk.daltario.stp.video2.entity;

import java.io.Serializable;

public interface VideoEntity extends Serializable {

    Long getId();

    String getVideoUrl();

    void setVideoUrl(String pVideoUrl);

    String getThumbnailUrl();

    void setThumbnailUrl(String pThumbnailUrl);

    String getVideoTitle();

    String getBaseApplicationUrl();
}
