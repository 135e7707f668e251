/*
 * Binds one catalog entry to a swipeable list row, setting its title, info text, badges, owner and
 * sync markers, and icon. The constructor looks up the row's views once. It routes clicks on the
 * row and on the rename and delete buttons through one listener, which reads the Catalog stored in
 * each view's tag, so a click carries an entity only after bindView has run. bindView either loads
 * a single icon with Glide or, for catalogs with children, calls loadBitmap to compose a 2x2 grid
 * of child icons on a Canvas. Composed grids go into a static LruCache that every holder shares,
 * keyed by catalog id and icon URL list.
 */
package dk.daltario.stp.list.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.daimajia.swipe.SwipeLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.widget.StpTextView;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.R;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Holder for catalog list items
 *
 */
public class NewsHolder extends  RecyclerView.ViewHolder {
    /**
     * Day and full month name, e.g. "05 March"; bindView puts datePrefix and a space in front of
     * it.
     */
    private final static String TIME_PATTERN = "dd MMMM";

    private RoundedImageView icon;
    private StpTextView title;
    private View contentContainerView;
    private SwipeLayout rootSwipeLayout;

    private TextView childCount;
    private ImageView syncIcon;
    private View ownView;
    private ImageView notification;
    private TextView text;

    private ImageView photoRenameButton;
    private ImageView photoDeleteButton;

    private Catalog mEntity;
    private Context context;
    private int themeColor;
    private Drawable placeholder;
    private dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter.OnItemClickListener listener;
    private dk.daltario.stp.extensions.event.DialogNetClickListener dialogNetOnClickListener;
    private String datePrefix;
    /**
     * Shared by every holder and created by the first loadBitmap call. It holds composed grid
     * bitmaps keyed by the catalog id followed by the URL list's string form.
     */
    private static LruCache<String, Bitmap> sMemoryCache;
    /**
     * Glide target of the latest single-icon request. Its own callback compares against it, so
     * only the current binding's request updates the icon, and each rebind clears it.
     */
    private SimpleTarget<Bitmap> iconTarget;

    public NewsHolder(final Context context, final View parent, Drawable placeholder, int themeColor, String datePrefix,
                      final dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter.OnItemClickListener listener) {
        super(parent);

        // Only the application context is kept; it serves resource lookups and Glide requests
        // here.
        this.context = context.getApplicationContext();
        this.themeColor = themeColor;
        this.placeholder = placeholder;
        this.listener = listener;
        this.datePrefix = datePrefix;

        // One listener serves all three clickable views, telling them apart by view id and reading
        // the bound Catalog from the clicked view's tag. With a null listener every click is
        // ignored.
        dialogNetOnClickListener = new DialogNetClickListener() {
            @Override
            public void onViewClick(View v) {
                final int id = v.getId();
                if (id == dk.daltario.stp.list.R.id.news_item_rename) {
                    if (listener != null) {
                        listener.onRenameClick(v, (Catalog) v.getTag());
                    }
                } else if (id == R.id.news_item_delete) {
                    if (listener != null) {
                        // Closes the swipe panel with animation before the delete is reported.
                        rootSwipeLayout.close(true);
                        listener.onDeleteClick(v, (Catalog) v.getTag());
                    }
                } else {
                    // Any other id, here the content container, counts as an item click.
                    if (listener != null) {
                        listener.onItemClick(v, (Catalog) v.getTag());
                    }
                }
            }
        };

        contentContainerView = parent.findViewById(dk.daltario.stp.list.R.id.news_item_root);
        rootSwipeLayout = (SwipeLayout) parent.findViewById(dk.daltario.stp.list.R.id.swipe_container);
        icon = (RoundedImageView) parent.findViewById(dk.daltario.stp.list.R.id.news_item_image);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder shows until the first bind loads an image.
        icon.setImageDrawable(placeholder);
        title = (StpTextView) parent.findViewById(R.id.news_item_title);
        text = (TextView) parent.findViewById(R.id.info_bar_text);
        notification = (ImageView) parent.findViewById(R.id.news_item_notification);
        childCount = (TextView) parent.findViewById(dk.daltario.stp.list.R.id.item_child_count);
        ownView = parent.findViewById(R.id.item_own);

        syncIcon = (ImageView) parent.findViewById(R.id.item_sync);

        // Initialize Admin buttons and set OnClick listeners
        photoRenameButton = (ImageView) parent.findViewById(dk.daltario.stp.list.R.id.news_item_rename);
        photoDeleteButton = (ImageView) parent.findViewById(R.id.news_item_delete);

        photoRenameButton.setOnClickListener(dialogNetOnClickListener);
        photoDeleteButton.setOnClickListener(dialogNetOnClickListener);

        // Set item click listener to the item's container
        contentContainerView.setOnClickListener(dialogNetOnClickListener);
    }

    /**
     * set the values to appropriate views
     *
     * @param entity  {@link Catalog} entity
     */
    public void bindView(Catalog entity) {
        mEntity = entity;

        // Catalog title
        title.setText(!TextUtils.isEmpty(entity.getTitle()) ? entity.getTitle() : entity.getName());

        // These tags are what the click listener casts back to Catalog.
        contentContainerView.setTag(entity);
        photoRenameButton.setTag(entity);
        photoDeleteButton.setTag(entity);

        // Cancels the previous single-icon request so a slow load for an earlier entity cannot
        // land on this row. Setting the field to null also makes any pending post fail its target
        // check.
        if (iconTarget != null) {
            Glide.clear(iconTarget);
            iconTarget = null;
        }
        icon.setImageDrawable(placeholder);

        // Dimensions are truncated to whole pixels; the same width picks the icon URLs from the
        // entity.
        int iconWidth = (int) context.getResources().getDimension(dk.daltario.stp.list.R.dimen.news_item_image_width);
        int iconHeight = (int) context.getResources().getDimension(dk.daltario.stp.list.R.dimen.news_item_image_height);
        long childCount = entity.getChildCount();
        // A catalog with children shows a count, a folder drawable and a grid of child icons; 3
        // children gives "3 " plus the plural string for quantity 3. Other catalogs show their own
        // icon and a date.
        if (childCount > 0) {
            String child_count = "" + childCount + " "
                    + context.getResources().getQuantityString(
                    dk.daltario.stp.list.R.plurals.item_count,
                    (int) childCount);
            text.setText(child_count);
            text.setCompoundDrawablesWithIntrinsicBounds(dk.daltario.stp.list.R.drawable.item_folder_ico,0,0,0);
            loadBitmap(entity.getChildIcons(iconWidth), icon, iconWidth, iconHeight, (int) entity.getChildCount(), entity.getId());

        } else {
            String imageUrl = entity.getCatalogIcon(iconWidth);
            // A null or empty URL is replaced with "/".
            imageUrl = TextUtils.isEmpty(imageUrl) ? "/" : imageUrl;

            // The update date serves as the cache signature, so Glide loads a fresh image when a
            // catalog's update date changes.
            iconTarget = Glide.with(context).load(imageUrl).asBitmap()
                    .signature(new StringSignature(String.valueOf(entity.getUpdateDate())))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            final Bitmap bitmap = resource;
                            final SimpleTarget<Bitmap> target = this;
                            // The bitmap is set through post on the view, and only if this target
                            // is still the current one.
                            icon.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null && target == iconTarget) {
                                        icon.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    });
            // Catalog date
            if (entity.getTime() != null) {
                // A new formatter per bind, using the default locale for the month name; the
                // result reads as prefix, space, date. The folder drawable is removed because this
                // branch shows a date.
                SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
                String date = datePrefix + " " + dateFormat.format(entity.getTime());
                text.setText(date);
                text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            }
        }

        boolean hide = false;

        // The home entity may suppress the "new" badge
        if (entity.getHome()!= null){
            hide = entity.getHome().hideBudge();
        }

        // Highlight the new item with the new list color
        if (entity.isNew() && !hide) {
            // New and not suppressed gives a bold title, the badge and a highlighted background.
            // Otherwise each is reset, which matters because holders are reused.
            title.setFont(FontStyle.Bold);
            notification.setVisibility(View.VISIBLE);
            contentContainerView.setBackgroundColor(ContextCompat.getColor(context, dk.daltario.stp.list.R.color.new_list_color));
        } else {
            title.setFont(FontStyle.Regular);
            notification.setVisibility(View.GONE);
            contentContainerView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Runs after the new-item block, so an owner's row hides the badge even for new items.
        // Only owners can swipe to reveal rename and delete.
        if (entity.isUserOwner()) {
            ownView.setVisibility(View.VISIBLE);
            rootSwipeLayout.setSwipeEnabled(true);
            notification.setVisibility(View.GONE);
        } else {
            ownView.setVisibility(View.GONE);
            rootSwipeLayout.setSwipeEnabled(false);
        }

        // A count of zero is still shown; a negative count or no permission to comment hides it.
        long commentsNumber = entity.getCommentsCount();
        if (entity.canComment() && commentsNumber >= 0) {
            this.childCount.setVisibility(View.VISIBLE);
            this.childCount.setText(String.valueOf(commentsNumber));
        } else {
            this.childCount.setVisibility(View.GONE);
        }

        // Runs last, so any state other than empty or "synchronized" shows the sync marker and
        // disables swiping even for owners. getState() must not return null here.
        if (!entity.getState().equals("") && !entity.getState().equals("synchronized")) {
            syncIcon.setVisibility(View.VISIBLE);
            rootSwipeLayout.setSwipeEnabled(false);
        } else {
            syncIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Load normal or canvas bitmap to imageview using Lru cache
     * @param urls - list of url
     * @param imageView - imageview to put bitmap
     * @param width - width of the imageview
     * @param height - height of the imageview
     * @param count - number of child items
     * @param entityId - id of the catalog, part of the cache key
     */
    private void loadBitmap(final List<String> urls, final RoundedImageView imageView, final int width, final int height, final int count, final long entityId) {
        // maxMemory is in bytes, and dividing by 1024 gives KiB, the same unit sizeOf returns. The
        // cache may therefore hold an eighth of the heap; a 256 MB heap gives 32768 KiB.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        // Only the first call creates the cache; later calls compute cacheSize but do not apply
        // it.
        if (sMemoryCache == null) {
            sMemoryCache = new LruCache<String, Bitmap> (cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        // The key is the id followed by the list's toString, e.g. id 42 with two URLs gives
        // "42[urlA, urlB]"; onPostExecute builds the same string.
        Bitmap imageBitmap = sMemoryCache.get(String.valueOf(entityId)+urls);
        if (imageBitmap != null) {
            imageView.setImageBitmap(imageBitmap);
        } else {
            final List<Bitmap> images = new ArrayList<>();

            int countForEach = 0;
            // Requires placeholder to be a BitmapDrawable, otherwise the cast throws. Each tile is
            // half the icon's width and height.
            final Bitmap placeHolder = ((BitmapDrawable) placeholder).getBitmap();
            final Bitmap holderSmall = Bitmap.createScaledBitmap(placeHolder, width / 2, height / 2, false);
            // The whole grid is drawn into this one bitmap, which is shown at once and then
            // painted over in place.
            final Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            // Set background color for picture
            final int backColor = Color.parseColor("#dce775");
            final Canvas canvas = new Canvas(background);
            canvas.drawColor(backColor);
            imageView.setImageBitmap(background);

            // At most four tiles fit the grid: 7 children gives 4 tiles, and 2 children fills only
            // the top row.
            if (count >= 4) {
                countForEach = 4;
            } else {
                countForEach = count;
            }

            for (int i = 0; i < countForEach; i++){
                images.add(holderSmall);
            }

            final int drawCount = countForEach;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before the background work and fills each slot with
                    // the small placeholder.
                    for (int i=0;i<drawCount;i++){
                        fillBackgroundWithImages(holderSmall, i);
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    int i = 0;
                    try {
                        for (String url : urls) {
                            if (context == null) {
                                return null;
                            }
                            // Each URL is loaded synchronously on a pool thread through Glide's
                            // future and cropped to tile size. A null result does not use up a
                            // slot.
                            Bitmap bitmap = Glide.with(context).load(url).asBitmap().centerCrop().into(width / 2, height / 2).get();
                            if (bitmap != null) {
                                // Loaded images fill slots 0 to drawCount-1 in URL order; the
                                // first image past the last slot ends the loop.
                                if (i < drawCount) {
                                    fillBackgroundWithImages(bitmap, i);
                                    i++;
                                } else {
                                    return null;
                                }
                            }
                        }
                    } catch (ExecutionException | InterruptedException ignored) {
                    }
                    // An execution failure or interruption ends loading early, and slots not yet
                    // reached keep their placeholder.
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Stores the finished grid unless an entry already exists for the same key.
                    if (sMemoryCache.get(String.valueOf(entityId) + String.valueOf(urls)) == null) {
                        sMemoryCache.put(String.valueOf(entityId) + String.valueOf(urls), background);
                    }
                    // The view already shows this bitmap, so invalidate redraws it with the pixels
                    // drawn since.
                    imageView.invalidate();
                }

                private void fillBackgroundWithImages(Bitmap image, int countImage){
                    // Slot 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right; any other
                    // index draws nothing. For a 200x100 icon, slot 3 goes at (100, 50).
                    if (countImage == 0) {
                        drawBitmap(canvas, image, 0, 0, backColor);
                    }
                    if (countImage == 1) {
                        drawBitmap(canvas, image, width / 2, 0, backColor);
                    }
                    if (countImage == 2) {
                        drawBitmap(canvas, image, 0, height / 2, backColor);
                    }
                    if (countImage == 3) {
                        drawBitmap(canvas, image, width / 2, height / 2, backColor);
                    }
                }

                private void drawBitmap(Canvas canvasParent, Bitmap bitmap, float left, float top, int backgroundColor){
                    Bitmap bm;
                    Bitmap output;
                    Canvas canvas;
                    Paint paint = new Paint();
                    // A 6dp border stroke and an 8dp corner radius, converted to pixels; density
                    // 2.0 gives 12 px and 16 px.
                    int border = 6;
                    int borderInDp = 8;
                    int borderSize = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, border, context.getResources().getDisplayMetrics());
                    int borderInDpI = (int)TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, borderInDp, context.getResources().getDisplayMetrics());
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF rectF = new RectF(rect);

                    bm = bitmap.copy(bitmap.getConfig(), true);
                    // The rounded mask and border are painted onto a new bitmap, not onto the
                    // passed one. bm is a separate copy of the original pixels, and it is recycled
                    // once it has been drawn into the output.
                    output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(output);
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawARGB(0, 0, 0, 0);
                    // The white rounded rectangle acts as a mask. SRC_IN then keeps the tile's
                    // pixels only where the mask is opaque, which rounds the corners.
                    canvas.drawRoundRect(rectF, borderInDpI, borderInDpI, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bm, rect, rect, paint);
                    bm.recycle();

                    // The stroke straddles the edge, so about half its width falls inside and
                    // paints a frame in the grid's background color between tiles.
                    paint.setColor(backgroundColor);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(borderSize);
                    canvas.drawRoundRect(rectF, borderInDpI, borderInDpI, paint);
                    // Reset clears the SRC_IN mode, so the tile is drawn onto the grid normally at
                    // the slot's offset.
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    canvasParent.drawBitmap(output, left, top, paint);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
