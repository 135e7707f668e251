/*
 * Feeds a RecyclerView laid out by the SuperSLim section layout from a flat list of MonthLineItem
 * rows, each of which is a month row, a section header row or an event row. getItemViewType picks
 * the row kind from the item's flags, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder binds the item's entity and then rewrites the view's GridSLM layout params so
 * the row is tied to its section. Event rows report clicks back to this adapter, which passes them
 * on to an outside listener when one is set. The header display mode and the margin setting are
 * kept as shared state and applied to header rows on every bind.
 */
package dk.daltario.stp.calendar.ui.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import dk.daltario.stp.calendar.R;
import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.event.OnEventClickListener;
import dk.daltario.stp.calendar.ui.list.adapter.extension.MonthLineItem;
import dk.daltario.stp.calendar.ui.list.adapter.holder.StpCalendarListItemViewHolder;
import dk.daltario.stp.calendar.ui.list.adapter.holder.StpListHeaderViewHolder;
import dk.daltario.stp.calendar.ui.list.adapter.holder.StpListMonthViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StpListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnEventClickListener {

    private static final String TAG = "StpListAdapter2";

    /**
     * Normal content
     */
    private final static int VIEW_TYPE_CONTENT = 0;

    /**
     * Header
     */
    private final static int VIEW_TYPE_HEADER = 1;

    /**
     * Month
     */
    private final static int VIEW_TYPE_MONTH = 2;

    private static final int LINEAR = 0;

    private Context context;
    private List<MonthLineItem> monthLineItems;
    private OnEventClickListener onEventClickListener;
    /**
     * Display flags copied into each header row's layout params on bind; setHeaderDisplay rebinds
     * every header row so the change shows.
     */
    private int headerDisplay;
    /**
     * When true, header margins are not automatic and non-overlay headers span the full width.
     */
    private boolean marginsFixed;
    private String allDayLabelText;

    public StpListAdapter2(Context context, List<MonthLineItem> monthLineItems) {
        this.context = context;
        this.monthLineItems = monthLineItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_MONTH) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stp_list_new_calendar_month_layout, parent, false);
            holder = new StpListMonthViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stp_list_new_calendar_header_layout, parent, false);
            holder = new StpListHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stp_list_new_calendar_event_layout, parent, false);
            // The all-day label is passed in when the holder is created, so setAllDayLabelText
            // only reaches holders created after it is called.
            holder = new StpCalendarListItemViewHolder(context, true, view, allDayLabelText);
        }
        return holder;
    }

    public void setOnEventClickListener(OnEventClickListener onEventClickListener) {
        this.onEventClickListener = onEventClickListener;
    }

    public MonthLineItem getItemAtPosition(int position) {
        return monthLineItems.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MonthLineItem item = monthLineItems.get(position);
        View itemView = holder.itemView;

        // Month is checked before header here and in getItemViewType, so an item with both flags
        // gets a month holder; the entity cast must match the flag or the cast throws.
        if (item.isMonth) {
            ((StpListMonthViewHolder) holder).bindView((Date) item.entity);
        } else if (item.isHeader) {
            ((StpListHeaderViewHolder) holder).bindView((Date) item.entity, item.isHide);
        } else {
            ((StpCalendarListItemViewHolder) holder).bindView((Event) item.entity, position, this);
        }

        // Builds section layout params from the view's current params, so the settings below
        // replace what was there on every bind.
        GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if(item.isHeader) {
            layoutParams.headerDisplay = headerDisplay;
            // For example, with marginsFixed true and an overlay header, neither condition holds
            // and the header wraps its content; an inline header always spans the full width.
            if (layoutParams.isHeaderInline()
                    || (marginsFixed && !layoutParams.isHeaderOverlay())) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Margins are computed automatically only while they are not fixed.
            layoutParams.headerEndMarginIsAuto = !marginsFixed;
            layoutParams.headerStartMarginIsAuto = !marginsFixed;
        }

        // Applied to every row kind, so month and event rows also use the linear section manager.
        layoutParams.setSlm(LinearSLM.ID);
        layoutParams.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        // sectionFirstPosition ties this row to the adapter position of its section's header.
        layoutParams.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(layoutParams);
    }

    public List<Event> getEvents() {
        List<Event> eventList = new ArrayList<>();
        for (MonthLineItem monthLineItem : monthLineItems) {
            // Only event rows carry an Event; month and header rows hold a Date and are skipped,
            // and the list order is kept.
            if (monthLineItem.entity instanceof Event) {
                eventList.add((Event) monthLineItem.entity);
            }
        }

        return eventList;
    }

    /**
     * Replaces the list without any notify call, so the caller must refresh the view itself.
     */
    public void setMonthLineItems(List<MonthLineItem> monthLineItems) {
        this.monthLineItems = monthLineItems;
    }

    /**
     * Call method when data is changes
     */
    public void updateData(List<MonthLineItem> monthLineItems) {
        this.monthLineItems = monthLineItems;
        notifyDataSetChanged();
    }

    public void insertDataToTheStart(List<MonthLineItem> monthLineItems) {
        if (this.monthLineItems != null) {
            // Inserts into the stored list in place, so the list passed to the constructor or to
            // updateData is changed too.
            this.monthLineItems.addAll(0, monthLineItems);
        } else {
            // With no stored list yet, a copy is kept, so later inserts leave the caller's list
            // alone.
            this.monthLineItems = new ArrayList<>(monthLineItems);
        }

        notifyDataSetChanged();
    }

    public void addDataToTheEnd(List<MonthLineItem> monthLineItems) {
        if (this.monthLineItems != null) {
            int insertedPosition = this.monthLineItems.size();

            // Adding at index size() appends the new rows after the existing ones.
            this.monthLineItems.addAll(insertedPosition, monthLineItems);
        } else {
            this.monthLineItems = new ArrayList<>(monthLineItems);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The stored list must be non-null before the RecyclerView asks for the count.
        return monthLineItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return monthLineItems.get(position).isMonth ? VIEW_TYPE_MONTH :
                (monthLineItems.get(position).isHeader ? VIEW_TYPE_HEADER :
                        VIEW_TYPE_CONTENT);
    }

    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    public void setHeaderDisplay(int headerDisplay) {
        this.headerDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        // Only header positions are marked changed, so the rebind re-runs the header width and
        // margin rules without rebinding other rows.
        for (int i = 0; i < monthLineItems.size(); i++) {
            MonthLineItem item = monthLineItems.get(i);
            if (item.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onEventClick(Event event, int position) {
        // Clicks are dropped when no outside listener has been set.
        if (onEventClickListener != null) {
            onEventClickListener.onEventClick(event, position);
        }
    }

    @Override
    public void onEditClick(Event event, int position) {
        if (onEventClickListener != null) {
            onEventClickListener.onEditClick(event, position);
        }
    }

    @Override
    public void onDeleteClick(Event event, int position) {
        if (onEventClickListener != null) {
            onEventClickListener.onDeleteClick(event, position);
        }
    }

    @Override
    public void onSyncClick(Event event, int position) {
        if (onEventClickListener != null) {
            onEventClickListener.onSyncClick(event, position);
        }
    }

    public void setAllDayLabelText(String allDayLabelText) {
        this.allDayLabelText = allDayLabelText;
    }
}
