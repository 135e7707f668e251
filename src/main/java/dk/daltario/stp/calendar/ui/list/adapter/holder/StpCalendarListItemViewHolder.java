/*
 * Binds one calendar Event to a reusable, swipeable list row. The constructor finds the row's
 * views and, the first time any holder is built, fills the static pixel sizes, the HH:mm formatter
 * and the scaled indicator drawables that every holder then shares. The adapter must call bindView
 * each time the row shows a different event. bindView attaches four click listeners that pass the
 * event and its position to an OnEventClickListener. It also loads an optional asset icon with
 * Glide and sets the title, the sync button's alpha, the indicator icons, whether swiping is
 * allowed, and the time text.
 */
package dk.daltario.stp.calendar.ui.list.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daimajia.swipe.SwipeLayout;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.entity.extension.EventDbState;
import dk.daltario.stp.calendar.entity.extension.IconType;
import dk.daltario.stp.calendar.event.OnEventClickListener;
import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.extensions.utils.Utils;
import dk.daltario.stp.extensions.utils.spans.StpFontStyleSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class StpCalendarListItemViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View eventLayout;
    private SwipeLayout swipeLayout;
    private ImageView synchronizeButton;
    private ImageView eventEditButton;
    private ImageView eventDeleteButton;
    private TextView indicators;
    private TextView eventTitle;
    private TextView eventTime;
    private boolean showTime = false;
    private String allDayLabelText;
    private OnEventClickListener onEventClickListener;
    private SimpleTarget<Bitmap> iconTarget;
    private static Drawable serverSyncIcon;
    private static Drawable editIndicatorIcon;
    /**
     * A value of 0 means the size has not been computed yet, so the constructor recomputes it only
     * while it is still 0.
     */
    private static int syncEditIconsSizePx = 0;
    private static int smileSizePx = 0;
    private static DateFormat hoursMinutesDateFormat;

    public StpCalendarListItemViewHolder(Context context, boolean showTime, View itemView, String allDayLabel) {
        super(itemView);
        // These static values are computed from the first holder's context, and every later holder
        // reuses them.
        if (syncEditIconsSizePx == 0) {
            syncEditIconsSizePx = Utils.convertDipToPixels(context, 20);
        }
        if (smileSizePx == 0) {
            smileSizePx = Utils.convertDipToPixels(context, 24);
        }

        if (hoursMinutesDateFormat == null) {
            hoursMinutesDateFormat = new SimpleDateFormat("HH:mm");
        }

        if (serverSyncIcon == null) {
            serverSyncIcon = ContextCompat.getDrawable(context, dk.daltario.stp.calendar.R.drawable.item_sync_ico);
            // The ratio keeps the drawable's aspect ratio. For example, a 30x20 intrinsic size
            // gives 1.5, so a 40px target height (20dp at density 2) gives 60x40 bounds. Bounds
            // must be set here because setCompoundDrawables uses a drawable's existing bounds.
            double multiplier = ((double) serverSyncIcon.getIntrinsicWidth() / (double) serverSyncIcon.getIntrinsicHeight());
            serverSyncIcon.setBounds(0, 0, (int) (syncEditIconsSizePx * multiplier), syncEditIconsSizePx);
        }
        if (editIndicatorIcon == null) {
            editIndicatorIcon = ContextCompat.getDrawable(context, dk.daltario.stp.calendar.R.drawable.item_edit_ico);
            double multiplier = ((double) editIndicatorIcon.getIntrinsicWidth() / (double) editIndicatorIcon.getIntrinsicHeight());
            editIndicatorIcon.setBounds(0, 0, (int) (syncEditIconsSizePx * multiplier), syncEditIconsSizePx);
        }

        this.context = context;
        this.showTime = showTime;
        this.eventLayout = itemView.findViewById(dk.daltario.stp.calendar.R.id.event_layout);
        this.swipeLayout = (SwipeLayout) itemView.findViewById(dk.daltario.stp.calendar.R.id.swipe_container);
        this.synchronizeButton = (ImageView) itemView.findViewById(dk.daltario.stp.calendar.R.id.calendar_sync_icon);
        this.eventEditButton = (ImageView) itemView.findViewById(dk.daltario.stp.calendar.R.id.rename_button);
        this.eventDeleteButton = (ImageView) itemView.findViewById(dk.daltario.stp.calendar.R.id.delete_button);
        this.indicators = (TextView) itemView.findViewById(dk.daltario.stp.calendar.R.id.indicators_owner_synchronize);
        this.eventTitle = (TextView) itemView.findViewById(dk.daltario.stp.calendar.R.id.event_title_icon);
        this.eventTime = (TextView) itemView.findViewById(dk.daltario.stp.calendar.R.id.event_time);

        this.synchronizeButton.setImageResource(dk.daltario.stp.calendar.R.drawable.ico_sync);

        // When allDayLabel is null, the default all-day label from the string resources is used
        // instead.
        if (allDayLabel == null) {
            this.allDayLabelText = context.getResources().getString(dk.daltario.stp.calendar.R.string.default_all_day_label);
        } else {
            this.allDayLabelText = allDayLabel;
        }
    }

    /**
     * Each listener captures the event and the position given at bind time, so a click reports
     * those values until the row is bound again. The listeners call the onEventClickListener
     * parameter, not the field.
     */
    public void bindView(final Event event, final int position, final OnEventClickListener onEventClickListener) {
        this.onEventClickListener = onEventClickListener;
        eventLayout.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                if (onEventClickListener != null) {
                    onEventClickListener.onEventClick(event, position);
                }
            }
        });

        eventEditButton.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                if (onEventClickListener != null) {
                    onEventClickListener.onEditClick(event, position);
                }
            }
        });

        eventDeleteButton.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                if (onEventClickListener != null) {
                    onEventClickListener.onDeleteClick(event, position);
                }
            }
        });

        synchronizeButton.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                if (onEventClickListener != null) {
                    onEventClickListener.onSyncClick(event, position);
                }
            }
        });

        // Bind event icon
        Pair<IconType, Object> icon = event.getEventIcon();
        // Dropping the target after clearing it means a holder rebound to an event without an
        // asset icon holds no old target.
        if (iconTarget != null) {
            Glide.clear(iconTarget);
            iconTarget = null;
        }
        if (icon != null && icon.first == IconType.Assets && !TextUtils.isEmpty(String.valueOf(icon.second))) {
            // Glide loads asynchronously; a load still pending from an earlier binding is cleared
            // above so its result cannot land on this holder.
            Glide.with(context).load("file:///android_asset/smiles/" + icon.second + ".png").asBitmap().into(iconTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                    // The bitmap is scaled to smileSizePx tall with its aspect ratio kept. For
                    // example, a 48x48 bitmap gives a ratio of 1, so a 24dp square results.
                    double multiplier = ((double) drawable.getIntrinsicWidth() / (double) drawable.getIntrinsicHeight());
                    drawable.setBounds(0, 0, (int) (smileSizePx * multiplier), smileSizePx);
                    eventTitle.setCompoundDrawables(drawable, null, null, null);
                }
            });
        } else {
            // The row view is reused, so any icon left from a previously bound event must be
            // removed.
            eventTitle.setCompoundDrawables(null, null, null, null);
        }

        Spannable eventTitleSpannableText = new SpannableString(event.getEventTitle());
        // The span covers the whole title, from 0 to its length, so all of it is drawn in the
        // medium font style.
        eventTitleSpannableText.setSpan(new StpFontStyleSpan(context, FontStyle.Medium), 0, event.getEventTitle().length(), 0);
        eventTitle.setText(eventTitleSpannableText);

        // A null or 0 calendar id only dims the button to 40%. Its click listener stays attached,
        // so onSyncClick is still delivered.
        if (event.getCalendarId() == null || event.getCalendarId() == 0) {
            synchronizeButton.setAlpha(0.4f);
        } else {
            synchronizeButton.setAlpha(1.0f);
        }

        Drawable sync = null, edit = null;
        // A null state is treated like Synchronized, and swiping then follows isEditable. Any
        // other state shows the sync indicator and disables swiping even for editable events.
        if (EventDbState.Synchronized.equals(event.getEventState()) || event.getEventState() == null) {
            swipeLayout.setSwipeEnabled(event.isEditable());
        } else {
            sync = serverSyncIcon;
            swipeLayout.setSwipeEnabled(false);
        }

        if (event.isEditable()) {
            edit = editIndicatorIcon;
        }

        // The sync icon goes on the left and the edit icon on the right. A null slot shows
        // nothing. Both drawables already carry bounds set in the constructor.
        indicators.setCompoundDrawables(sync, null, edit, null);

        if (showTime) {
            if (event.isAllDayEvent()) {
                eventTime.setText(allDayLabelText);
            } else if (event.getEventEndDate() != null && !event.getEventEndDate().equals(DateUtils.setTimeToEndOfTheDay(event.getEventEndDate()))) {
                eventTime.setText(
                        hoursMinutesDateFormat.format(event.getEventStartDate()) + " - " + hoursMinutesDateFormat.format(event.getEventEndDate())
                );
            } else {
                eventTime.setText(hoursMinutesDateFormat.format(event.getEventStartDate()));
            }

            eventTime.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still reserves the view's space, so the row layout does not shift when
            // times are hidden.
            eventTime.setVisibility(View.INVISIBLE);
        }
    }
}
