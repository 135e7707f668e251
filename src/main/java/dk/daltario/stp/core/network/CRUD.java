/*
 * Read-only contract for one content item from the server. It covers identity, title and text,
 * author, photo, scheduling dates, display flags, media fields, type, parent id and icon, all
 * through getters with no setters.
 */
package dk.daltario.stp.core.network;

import java.net.URI;
import java.util.Date;

public interface CRUD {
    long getId();

    String getTitle();

    String getText();

    String getName();

    String getUserName();

    URI getPhoto();

    boolean isCommentable();

    boolean isImportant();

    Date getStartDate();

    String getColor();

    Date getEndDate();

    boolean isAllDay();

    String getRepeatedness();

    boolean isHide();

    String getFldExtra();

    String getFldVideoPreview();

    String getFldVideo();

    String getType();

    long getParentId();

    String getIcon();

    String getTempImagePath();

    boolean isSubscription();
}
