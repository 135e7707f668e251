/*
 * Binds catalog items to card views in a RecyclerView. Each item's counts and home catalog are
 * filled in from the database on a background task while the cards are shown. setEntities and
 * updateItem both cancel any running CardsTask and start a new one. In populate mode, each
 * processed item is appended to the adapter list and inserted; in update mode, the existing row is
 * refreshed. CardViewHolder renders a card from the Catalog fields, loads images with Glide, and
 * routes clicks and popup menu picks to the listeners the adapter holds.
 */
package dk.daltario.stp.dialognet.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;
import android.support.annotation.MenuRes;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.makeramen.roundedimageview.RoundedImageView;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.activity.BaseActivity;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardListAdapter extends BaseCatalogAdapter {
  /**
   * Task modes: populate appends each processed item to an emptied list, while update only redraws
   * rows already present.
   */
  private final static int  MODE_POPULATE = 0;
  private final static int  MODE_UPDATE   = 1;
  /**
   * The single task currently filling or refreshing cards; setEntities and updateItem cancel it
   * before replacing it.
   */
  private CardsTask         cardsTask;
  /**
   * Menu resource inflated into each card's popup; it is used only when itemClickListener is
   * non-null.
   */
  private @MenuRes int      menuRes;
  private IMenuItemClickListener  itemClickListener;
  private IMenuItemVisibilityPredicate  itemVisibilityPredicate;
  private IMenuVisibilityPredicate      menuVisibilityPredicate;
  /**
   * One click listener, created by the first view holder and then shared by every card (see
   * setClickListenerForView).
   */
  private DialogNetClickListener          dialogNetClickListener;

  /* --- BASIC IMPLEMENTATION --- */

  public CardListAdapter(Context context) {
    // With no menu listener, onCreateViewHolder adds no popup menu items to the cards.
    super(context);
  }

  public CardListAdapter(Context context, @MenuRes int menuRes, IMenuItemClickListener itemClickListener) {
    super(context);
    this.menuRes = menuRes;
    this.itemClickListener = itemClickListener;
  }

  /* --- INNER INTERFACES --- */

  public interface IMenuItemClickListener {

    boolean menuItemClicked(@IdRes int menuItemId, int pos);

  }

  public interface IMenuItemVisibilityPredicate {

    boolean checkItemVisibility(@IdRes int menuItemId, Catalog entity);

  }

  public interface IMenuVisibilityPredicate {

    boolean checkMenuVisibility(Catalog entity);

  }

  /* --- METHODS --- */

  public void setItemVisibilityPredicate(IMenuItemVisibilityPredicate itemVisibilityPredicate) {
    this.itemVisibilityPredicate = itemVisibilityPredicate;
  }

  public void setMenuVisibilityPredicate(IMenuVisibilityPredicate menuVisibilityPredicate) {
    this.menuVisibilityPredicate = menuVisibilityPredicate;
  }

  @Override
  public void setEntities(List<Catalog> entities) {
    // The list is emptied and redrawn at once; cards then reappear one by one as the task
    // publishes positions 0, 1, 2 and so on.
    mEntities.clear();
    notifyDataSetChanged();
    // cancel(false) does not interrupt the running thread. The old task stops after its current
    // item, and progress still queued is dropped because onProgressUpdate checks isCancelled.
    if (cardsTask != null) cardsTask.cancel(false);
    // The task keeps the caller's list and reads items from it by index when inserting them.
    cardsTask = new CardsTask(MODE_POPULATE, entities);
    cardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void updateItem(int pos, Catalog entity) {
    // The replacement goes into the adapter list first, so pos must be a valid index of that list.
    mEntities.set(pos, entity);
    if (cardsTask != null && cardsTask.mode == MODE_POPULATE
        && cardsTask.getStatus() != AsyncTask.Status.FINISHED) {
      // Cards are still being added, so the load is started again with the updated item in place.
      List<Catalog> all = new ArrayList<Catalog>(cardsTask.entities);
      all.set(pos, entity);
      setEntities(all);
      return;
    }
    // A previous update task is cancelled; the new task processes every item again from index 0,
    // so rows the old one had not reached are still covered.
    if (cardsTask != null) cardsTask.cancel(false);
    // In update mode the task walks a copy of the adapter's list, so each progress call only
    // refreshes the row at that index.
    cardsTask = new CardsTask(MODE_UPDATE, new ArrayList<Catalog>(mEntities));
    cardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Returns the live adapter list, not a copy, so a caller's changes to it are not followed by any
   * notify call.
   */
  public List<Catalog> getEntities() {
    return mEntities;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The popup menu is added once, at creation, because holders are reused across positions; item
    // visibility is then redone on every bind.
    View itemView = LayoutInflater.from(context).inflate(R.layout.entity_card_view, parent, false);
    // The placeholder is shown until the Glide load for the card's image delivers a bitmap.
    CardViewHolder cardViewHolder = new CardViewHolder(
        context,
        itemView,
        context.getResources().getDrawable(R.drawable.empty_image_small),
        listener);
    if (itemClickListener != null) {
      cardViewHolder.addMenu(menuRes, itemClickListener);
    }
    return cardViewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    CardViewHolder cardViewHolder = (CardViewHolder) holder;
    // The predicates are handed over before render, because render reads them for the menu items
    // and the menu button.
    cardViewHolder.setItemVisibilityPredicate(itemVisibilityPredicate);
    cardViewHolder.setMenuVisibilityPredicate(menuVisibilityPredicate);
    cardViewHolder.render(mEntities.get(position));
  }

  /* --- VIEW HOLDER --- */

  private class CardViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
    /**
     * 'dd MMMM' gives the day and the full month name. 'kk' in DATE_TIME_FORMAT counts hours 1 to
     * 24, whereas 'HH' in FULL_FORMAT counts 0 to 23.
     */
    private final SimpleDateFormat DATE_FORMAT      = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    private final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd MMMM, kk:mm", Locale.getDefault());
    private final SimpleDateFormat FULL_FORMAT      = new SimpleDateFormat("dd.MM.yyyy, 'kl.' HH:mm", Locale.getDefault());
    private final BaseCatalogAdapter.OnItemClickListener listener;
    private final Context context;
    private final Drawable placeholder;
    private final View rootView;
    private final RoundedImageView titleBar;
    private final ImageView toolbarIcon;
    private final TextView toolbarTitle;
    private final View toolbarMenu;
    private final ImageView image;
    private final TextView title;
    private final TextView text;
    private final TextView subtext;
    private final TextView infoBarText;
    private final ImageView important;
    private final TextView childCount;
    private final View ownView;
    private final ImageView syncIcon;
    private IMenuItemClickListener  menuItemClickListener;
    private IMenuItemVisibilityPredicate  itemVisibilityPredicate;
    private IMenuVisibilityPredicate      menuVisibilityPredicate;
    private final PopupMenu popupMenu;
    /**
     * Counter incremented on each render; the asynchronous image callbacks compare their captured
     * value with it to tell whether the card has been rebound since.
     */
    private int imageRequest;

    public CardViewHolder(Context context, View itemView, Drawable placeholder,
        BaseCatalogAdapter.OnItemClickListener listener) {
      super(itemView);
      this.context = context;
      this.placeholder = placeholder;
      this.listener = listener;
      // The clickable area; render stores the bound Catalog in its tag, and the click listener
      // reads it back from there.
      rootView = itemView.findViewById(R.id.click_view);
      titleBar = (RoundedImageView) itemView.findViewById(R.id.card_titlebar);
      titleBar.setScaleType(ImageView.ScaleType.CENTER_CROP);
      toolbarIcon = (ImageView) itemView.findViewById(R.id.toolbar_icon);
      toolbarTitle = (TextView) itemView.findViewById(R.id.toolbar_title);
      toolbarMenu = itemView.findViewById(R.id.toolbar_menu);
      // The popup is anchored to the overflow button and opens when that button is tapped; it has
      // items only after addMenu.
      popupMenu = new PopupMenu(context, toolbarMenu);
      toolbarMenu.setOnClickListener(new DialogNetClickListener() {
        @Override
        public void onViewClick(View v) {
          popupMenu.show();
        }
      });
      image = (RoundedImageView) itemView.findViewById(R.id.card_image);
      image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      image.setImageDrawable(placeholder);
      title = (TextView) itemView.findViewById(R.id.card_title);
      text = (TextView) itemView.findViewById(R.id.card_text);
      subtext = (TextView) itemView.findViewById(R.id.card_subtext);
      infoBarText = (TextView) itemView.findViewById(R.id.info_bar_text);
      important = (ImageView) itemView.findViewById(R.id.item_important);
      childCount = (TextView) itemView.findViewById(R.id.item_child_count);
      ownView = itemView.findViewById(R.id.item_own);
      syncIcon = (ImageView) itemView.findViewById(R.id.item_sync);
      setClickListenerForView(rootView);
    }

    /**
     * Add menu for popup menu
     * @param menuRes is resource for menu
     * @param menuItemClickListener is listener for popup menu
     */
    public void addMenu(@MenuRes int menuRes, IMenuItemClickListener menuItemClickListener) {
      // Each call adds the resource's items again; the adapter calls it once per holder, in
      // onCreateViewHolder.
      popupMenu.inflate(menuRes);
      popupMenu.setOnMenuItemClickListener(this);
      toolbarMenu.setVisibility(View.VISIBLE);
      this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * Set visibility predicate for items in popup menu
     * This must be set before render, otherwise items will not have visibility rules
     * @param itemVisibilityPredicate is predicate that will determine if item is visible or not
     */
    public void setItemVisibilityPredicate(IMenuItemVisibilityPredicate itemVisibilityPredicate) {
      this.itemVisibilityPredicate = itemVisibilityPredicate;
    }

    /**
     * Set visibility predicate for popup menu
     * This must be set before render, otherwise menu will not have predicate
     * @param menuVisibilityPredicate is predicate that will determine if menu is visible or not
     */
    public void setMenuVisibilityPredicate(IMenuVisibilityPredicate menuVisibilityPredicate) {
      this.menuVisibilityPredicate = menuVisibilityPredicate;
    }

    /**
     * Each popup item is shown or hidden by asking the predicate with the item id and the entity.
     * With no predicate, the items keep whatever visibility they had from the previous binding.
     */
    private void setPopupMenuItemsVisibility(Catalog entity) {
      Menu menu = popupMenu.getMenu();
      if (menu != null && itemVisibilityPredicate != null) {
        for (int i = 0; i < menu.size(); i++) {
          MenuItem menuItem = menu.getItem(i);
          menuItem.setVisible(itemVisibilityPredicate.checkItemVisibility(menuItem.getItemId(), entity));
        }
      }
    }

    public void render(Catalog entity) {
      setPopupMenuItemsVisibility(entity);
      rootView.setTag(entity);
      // Loads started for an earlier binding see another number and leave this card alone.
      final int request = ++imageRequest;
      // The home catalog is set by the task. Before the task reaches this item, or if its lookup
      // threw, it can be null, and the default colour is used instead.
      Catalog homeCatalog = entity.getHome();
      if (homeCatalog != null) {
        Log.i("CARD_LIST_ADAPTER", homeCatalog.getType());
        // The title falls back to the name when empty, the same rule the card title uses below.
        toolbarTitle.setText(!TextUtils.isEmpty(homeCatalog.getTitle()) ? homeCatalog.getTitle() : homeCatalog.getName());
        titleBar.setImageDrawable(new ColorDrawable(homeCatalog.getCatalogColor()));
        // The icon is requested at 20 dp converted to pixels.
        int icoSize = Utils.convertDipToPixels(20);
        if (!TextUtils.isEmpty(homeCatalog.getCatalogHomeIcon(icoSize))) {
          Glide.with(context)
              .load(homeCatalog.getCatalogHomeIcon(icoSize))
              .asBitmap()
              .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                  // The update is posted to the icon view and skipped if the card was bound again
                  // in the meantime.
                  toolbarIcon.post(new Runnable() {
                    @Override
                    public void run() {
                      if (request != imageRequest) return;
                      toolbarIcon.setVisibility(View.VISIBLE);
                      toolbarIcon.setImageBitmap(resource);
                      // setImageAlpha exists from API 16; older versions use setAlpha. A value of
                      // 230 out of 255 leaves the icon slightly transparent.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        toolbarIcon.setImageAlpha(230);
                      } else {
                        toolbarIcon.setAlpha(230);
                      }
                    }
                  });
                }
              });
        } else toolbarIcon.setVisibility(View.GONE);
      } else {
        toolbarTitle.setText("");
        titleBar.setBackgroundColor(context.getResources().getColor(R.color.default_application_color));
        toolbarIcon.setVisibility(View.GONE);
      }
      title.setText(!TextUtils.isEmpty(entity.getTitle()) ? entity.getTitle() : entity.getName());
      // Only docMessage cards show a body, parsed from HTML; every other type hides the text view.
      if (entity.getType().equals("docMessage")) {
        CharSequence chars = Html.fromHtml(entity.getText());
        text.setText(chars);
        text.setVisibility(View.VISIBLE);
      } else {
        text.setVisibility(View.GONE);
      }

      // The subtext, its icon and the info bar are reset first because the holder may still show
      // values from a previous item. With no date, they stay empty.
      subtext.setText("");
      subtext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      infoBarText.setText("");
      Date date = entity.getTime();
      if (date != null) {
        String dateText;
        // Messages show the time of day in the info bar; other types show only the day and month.
        if (entity.getType().equals("docMessage")) {
          dateText = DATE_TIME_FORMAT.format(date);
        } else {
          dateText = DATE_FORMAT.format(date);
        }
        infoBarText.setText(dateText);
        subtext.setVisibility(View.VISIBLE);
        // Events repeat the full date and time with a calendar icon, and messages show the author
        // with a person icon. Any other type hides the subtext.
        if (entity.getType().equals("docEvent")) {
          subtext.setText(FULL_FORMAT.format(date));
          subtext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_calendar, 0, 0, 0);
        } else if (entity.getType().equals("docMessage")) {
          subtext.setText(entity.getAuthor());
          subtext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_person, 0, 0, 0);
        } else {
          subtext.setVisibility(View.GONE);
        }
      }
      // The image URL is requested for the configured card image width in pixels.
      int width = (int) context.getResources().getDimension(R.dimen.news_item_image_width);
      String url = entity.getCatalogIcon(width);
      if (!TextUtils.isEmpty(url)) {
        // The placeholder replaces any bitmap left from the previous item until the new one
        // arrives.
        image.setImageDrawable(placeholder);
        image.setVisibility(View.VISIBLE);
        final String link = url;
        // The update time becomes the cache signature, so an item whose update date changes is
        // fetched again rather than served from Glide's cache. getUpdateDate must be non-null
        // whenever a URL is present.
        final StringSignature key = new StringSignature(String.valueOf(entity.getUpdateDate().getTime()));
        Glide.with(context)
            .load(link)
            .asBitmap()
            .signature(key)
            .into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                image.post(new Runnable() {
                  @Override public void run() {
                    // A null bitmap or a newer binding leaves the placeholder, or the newer image,
                    // in place.
                    if (bitmap != null && request == imageRequest) {
                      image.setImageBitmap(bitmap);
                    }
                  }
                });
              }
            });
      } else {
        image.setVisibility(View.GONE);
      }
      if (entity.isImportant()) {
        important.setVisibility(View.VISIBLE);
      } else {
        important.setVisibility(View.GONE);
      }
      if (entity.isUserOwner()) {
        ownView.setVisibility(View.VISIBLE);
      } else {
        ownView.setVisibility(View.GONE);
      }
      // The count is shown only when commenting is allowed. A negative count hides it, while 0 is
      // shown as "0".
      long count = entity.getCommentsCount();
      if (entity.canComment() && count >= 0) {
        childCount.setVisibility(View.VISIBLE);
        childCount.setText(String.valueOf(count));
      } else {
        childCount.setVisibility(View.GONE);
      }
      // The sync marker appears for any state other than empty or "synchronized".
      if (!entity.getState().equals("") && !entity.getState().equals("synchronized")) {
        syncIcon.setVisibility(View.VISIBLE);
      } else {
        syncIcon.setVisibility(View.GONE);
      }
      // A predicate returning false hides the overflow button for this entity; otherwise the
      // button is shown. The toolbar icon is set to gone in both branches, and only the posted
      // icon load above makes it visible again.
      if (menuVisibilityPredicate != null && !menuVisibilityPredicate.checkMenuVisibility(entity)) {
        toolbarIcon.setVisibility(View.GONE);
        toolbarMenu.setVisibility(View.GONE);
      } else {
        toolbarMenu.setVisibility(View.VISIBLE);
        toolbarIcon.setVisibility(View.GONE);
      }
    }

    /**
     * The listener is created only on the first call and stored in the adapter field, so all
     * holders share it. It reads the bound Catalog from the clicked view's tag and picks rename,
     * delete or item click by view id.
     */
    private void setClickListenerForView(View view) {
      if (view != null) {
        if (dialogNetClickListener == null) {
          dialogNetClickListener = new DialogNetClickListener() {
            @Override public void onViewClick(View view) {
              int id = view.getId();
              if (id == R.id.news_item_rename) {
                if (listener != null) {
                  listener.onRenameClick(view, (Catalog) view.getTag());
                }
              } else if (id == R.id.news_item_delete) {
                if (listener != null) {
                  listener.onDeleteClick(view, (Catalog) view.getTag());
                }
              } else {
                if (listener != null) {
                  listener.onItemClick(view, (Catalog) view.getTag());
                }
              }
            }
          };
        }
        view.setOnClickListener(dialogNetClickListener);
      }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      // The position is looked up at click time because the holder may have moved.
      // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout change is pending.
      // This method is registered in addMenu, so menuItemClickListener is already set when it
      // runs.
      return menuItemClickListener.menuItemClicked(item.getItemId(), getAdapterPosition());
    }

  }

  /* --- POPULATE TASK --- */

  @Retention(RetentionPolicy.SOURCE)
  @IntDef({MODE_POPULATE, MODE_UPDATE})
  private @interface TaskMode {}

  /**
   * Fills in per-item data from the DAO off the main thread and publishes each item's index in
   * list order, so the main thread can insert or refresh that row.
   */
  private class CardsTask extends AsyncTask<Void, Integer, Void> {
    private final @TaskMode int mode;
    /**
     * Items are changed in place, so in update mode the adapter's own objects are the ones
     * updated.
     */
    private List<Catalog> entities;

    public CardsTask(@TaskMode int mode, List<Catalog> entities) {
      this.mode = mode;
      this.entities = entities;
    }

    @Override
    protected Void doInBackground(Void... params) {
      int pos = 0;
      // The adapter's context must be a BaseActivity, whose dao serves every query below.
      NodeDao dao = ((BaseActivity) context).dao;
      for (Catalog item : entities) {
        // Any exception for one item, including a failed cast to NodeEntity, is swallowed. That
        // item keeps its earlier values and is still published.
        try {
          List<NodeEntity> children = dao.getChildNodes(item.getId());
          item.setChildCount(children.size());
          long newItemsCount = dao.getNewItemsCount((NodeEntity) item);
          // The new flag is set when the DAO reports a count above zero and cleared otherwise.
          if (newItemsCount > 0) item.setNew(true);
          else item.setNew(false);
          long commentsCount = dao.getCommentsCount(item.getId());
          item.setCommentsCount(commentsCount);
          Catalog root = NodeUtils.findHomeNode(item, dao);
          item.setHome(root);
        } catch (Exception e) {
          //ignore
        }
        // Cancellation is checked after each item and before publishing it, so a cancelled task
        // publishes no further positions.
        if (isCancelled()) break;
        publishProgress(pos++);
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      // Progress calls queued before cancel still arrive; this check drops them so a replaced task
      // cannot add or refresh rows.
      if (!isCancelled()) {
        if (mode == MODE_UPDATE) {
          CardListAdapter.this.notifyItemChanged(values[0]);
        } else if (mode == MODE_POPULATE) {
          // Positions arrive in increasing order from 0, and setEntities cleared the list.
          // Position n is therefore added when the list holds n items, and it lands at index n.
          CardListAdapter.this.mEntities.add(entities.get(values[0]));
          CardListAdapter.this.notifyItemInserted(values[0]);
        }
      }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      //ignore
    }
  }

}
