/*
 * Declares what the list adapters need from each item: identity, text fields, dates, colour,
 * icons, child and comment counts, flags, and a link to a home Catalog that can be read and
 * replaced.
 */
package dk.daltario.stp.list;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Extends Serializable, so Java serialization of an implementation succeeds only if its fields,
 * including the home Catalog, are serializable too.
 */
public interface Catalog extends Serializable {
    long getId();

    String getAuthor();

    String getName();

    String getText();

    String getTitle();

    boolean isNew();

    Date getTime();

    void setNew(boolean aNew);

    Date getUpdateDate();

    int getCatalogColor();

    long getParentNodeId();

    void setChildIcons(String icons);

    long getChildCount();

    void setChildCount(long count);

    List<String> getChildIcons(int resultId);

    Catalog getHome();

    void setHome(Catalog home);

    String getPathIds();

    String getState();

    String getRelatives();

    String getType();

    boolean isUserOwner();

    boolean canComment();

    String getCatalogIcon(int resultId);

    String getCatalogHomeIcon(int imageId);

    long getCommentsCount();

    void setCommentsCount(long commentsCount);

    boolean hideBudge();

    boolean isImportant();
}
