/*
 * Adapts an aggregate record to the Catalog list interface. Icon fields become thumbnail links
 * sized through MediaManager, the date shown depends on the record type, and ownership and comment
 * permission are derived from the current user. Both counts start at -1 until setChildCount or
 * setCommentsCount store a value. The home catalog and the child icon string are only held for
 * callers to set and read.
 */
package dk.daltario.stp.dialognet.data.entity;

import android.text.TextUtils;

import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.list.Catalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class CatalogEntity extends AggregateEntity implements Catalog {
    private String childIcons;
    private long childCount = -1;
    private long commentsCount = -1;
    private Catalog home;

    public CatalogEntity() {
    }

    /**
     * The copy takes the two counts but not childIcons or home, so those stay null on the copy.
     */
    public CatalogEntity(CatalogEntity catalogEntity) {
        super(catalogEntity);
        this.childCount = catalogEntity.childCount;
        this.commentsCount = catalogEntity.commentsCount;
    }

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public long getParentNodeId() {
        return super.getParentId();
    }

    @Override
    public String getCatalogIcon(int catalogIconProportion) {
        if (!TextUtils.isEmpty(getIcon())) {
            return MediaManager.getThumbLink(getIcon(), catalogIconProportion);
        } else if (!TextUtils.isEmpty(getImage())) {
            return MediaManager.getThumbLink(getImage(), catalogIconProportion);
        } else if (!TextUtils.isEmpty(getFldVideoPreview())) {
            return getFldVideoPreview() + "?width=" + String.valueOf(catalogIconProportion);
        } else {
            return "";
        }
    }

    @Override
    public String getCatalogHomeIcon(int catalogIconProportion) {
        if (!TextUtils.isEmpty(getHomeIcon())) {
            return MediaManager.getThumbLink(getHomeIcon(), catalogIconProportion);
        } else {
            return "";
        }
    }

    @Override
    public void setChildIcons(String childIcons) {
        this.childIcons = childIcons;
    }

    @Override
    public List<String> getChildIcons(int catalogIconProportion) {
        // Splits the stored comma-separated string. For example "a,b" yields two entries, and each
        // becomes a thumbnail link at the requested size.
        List<String> iconsLinks = Arrays.asList(childIcons.split(","));
        List<String> iconsThumbsLinks = new ArrayList<>();
        for (String link : iconsLinks) {
            iconsThumbsLinks.add(MediaManager.getThumbLink(link, catalogIconProportion));
        }
        return iconsThumbsLinks;
    }

    @Override
    public String getAuthor() {
        return getOwner();
    }

    @Override
    public Date getTime() {
        // Records of type docEvent show their start date; every other type shows its creation
        // date.
        return "docEvent".equals(getType()) ? getStartDate() : getCreateDate();
    }

    @Override
    public Date getUpdateDate() {
        return super.getUpdateDate();
    }

    @Override
    public int getCatalogColor() {
        return ColorManager.getColor(getColor());
    }

    @Override
    public long getChildCount() {
        return childCount;
    }

    @Override
    public void setChildCount(long childCount) {
        this.childCount = childCount;
    }

    @Override
    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    @Override
    public long getCommentsCount() {
        return commentsCount;
    }

    @Override
    public boolean canComment() {
        // A record can be commented on when its commentable flag is set, or whenever its type is
        // docMessage.
        return isCommentable() || getType().equals("docMessage");

    }

    @Override
    public boolean isUserOwner() {
        // Compares the current user ID as a string with the owner id, so user 42 matches owner
        // "42".
        return String.valueOf(UserManager.getCurrentUserID()).equals(getOwnerId());
    }

    @Override
    public String getPathIds() {
        return getPathId();
    }

    @Override
    public void setHome(Catalog catalog) {
        this.home = catalog;
    }

    @Override
    public Catalog getHome() {
        return home;
    }
}
