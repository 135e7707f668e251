/*
 * Feeds a RecyclerView that uses the SuperSLIM layout classes with a flat list of day line items,
 * each either a section header or an event. getItemViewType maps the isHeader flag to a view type,
 * and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder binds the
 * entity, then rewrites the item's GridSLM layout params with its section data. The headerDisplay
 * and marginsFixed settings are read only while binding headers, so their setters rebind every
 * header.
 */
package dk.daltario.stp.calendar.ui.day.adapter;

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
import dk.daltario.stp.calendar.ui.day.adapter.extension.DayLineItem;
import dk.daltario.stp.calendar.ui.day.adapter.extension.SectionHeader;
import dk.daltario.stp.calendar.ui.day.adapter.holder.DayView2HeaderViewHolder;
import dk.daltario.stp.calendar.ui.list.adapter.holder.StpCalendarListItemViewHolder;

import java.util.List;

/**
 *
 * List adapter for day line items. It uses different view holders for section headers
 * and for events.
 *
 */
public class DayViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header display mode written into each header's layout params. It is 0 until setHeaderDisplay
     * is called.
     */
    private int headerDisplay;
    /**
     * When true, header margins are not auto-computed and non-overlay headers take the full width.
     */
    private boolean marginsFixed;

    private Context context;
    /**
     * Kept as passed in, not copied. getItemCount treats null as empty, but the other methods
     * index it directly.
     */
    private List<DayLineItem> dayLineItems;
    private OnEventClickListener onEventClickListener;

    /**
     * These values must match between getItemViewType and onCreateViewHolder.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    public DayViewRecyclerAdapter(Context context, List<DayLineItem> listItems) {
        this.context = context;
        this.dayLineItems = listItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.stp_day_view2_header_layout,
                    parent, false);
            holder = new DayView2HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.stp_list_new_calendar_event_layout, parent, false);
            holder = new StpCalendarListItemViewHolder(context, false, view, "");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DayLineItem lineItem = dayLineItems.get(position);
        final View itemView = holder.itemView;

        // The casts hold because getItemViewType chose the holder type from this same isHeader
        // flag for this position.
        if (lineItem.isHeader) {
            (((DayView2HeaderViewHolder) holder))
                    .bindView((SectionHeader) lineItem.entity);
        } else {
            (((StpCalendarListItemViewHolder) holder))
                    .bindView((Event) lineItem.entity, position, onEventClickListener);
        }

        // Converts the current params into GridSLM params so the section fields below can be set
        // on them.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (lineItem.isHeader) {
            /*
             * Overrides xml attrs.
             */
            lp.headerDisplay = headerDisplay;
            // Inline headers, or headers with fixed margins that are not in overlay mode, span the
            // parent. For example, with marginsFixed true and overlay mode, the header wraps its
            // content.
            if (lp.isHeaderInline() || (marginsFixed && !lp.isHeaderOverlay())) {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            }
            lp.headerEndMarginIsAuto = !marginsFixed;
            lp.headerStartMarginIsAuto = !marginsFixed;
        }

        // Applied to every item, header or event: a linear section layout and a column width taken
        // from resources.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(context.getResources().getDimensionPixelSize(
                R.dimen.grid_column_width));

        // Tells the layout manager which section the item belongs to, by the position where that
        // section starts.
        lp.setFirstPosition(lineItem.sectionFirstPosition);

        itemView.setLayoutParams(lp);
    }

    /**
     * The listener is handed to holders in onBindViewHolder, so only items bound after this call
     * get the new one.
     */
    public void setListener(OnEventClickListener listener) {
        this.onEventClickListener = listener;
    }

    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    public void setHeaderDisplay(int mode) {
        this.headerDisplay = mode;
        notifyHeaderChanges();
    }

    /*
     * Rebinds every header item so changed header settings are applied.
     */
    private void notifyHeaderChanges() {
        // notifyItemChanged makes onBindViewHolder run again for each header, which reapplies the
        // current header settings. Event items are not rebound.
        for (int i = 0; i < dayLineItems.size(); i++) {
            DayLineItem lineItem = dayLineItems.get(i);
            if (lineItem.isHeader) {
                notifyItemChanged(i);
            }
        }
    }


    @Override
    public int getItemCount() {
        return dayLineItems == null ? 0 : dayLineItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        DayLineItem item = dayLineItems.get(position);
        return item.isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

}
