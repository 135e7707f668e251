/*
 * Shows one day's meal events as a list inside a frame layout. setup keeps the color and
 * callbacks, filters the given events to the processed date through EventProcessor, casts each one
 * to NodeEntity and sorts them with NodeUtils.dateAscComparator. It then calls init, which throws
 * away any earlier child view and inflates a fresh list whose adapter gets the day's nodes, the
 * color and the callbacks. init reads the fields that setup fills.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.process.impl.EventProcessor;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.visitors.adapter.MealPlanListAdapter;
import dk.daltario.stp.dialognet.ui.fragment.visitors.event.MealPlanCallbacks;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.list.ui.view.StpRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MealPlanList extends FrameLayout {

    /**
     * setup clears and refills this list on each call.
     */
    private List<NodeEntity> mDailyEvents = new ArrayList<>();
    private StpRecyclerView mMealList;
    private Context mContext;
    private MealPlanCallbacks clickListener;
    private int mColor;

    public MealPlanList(@NonNull Context context) {
        this(context, null);
    }

    public MealPlanList(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setup(Date processedDate, List<Event> events , int color, MealPlanCallbacks listener){
        this.clickListener = listener;
        mColor = color;

        mDailyEvents.clear();
        List<Event> eventForDate =  new EventProcessor(events).getEventsForDate(processedDate);
        for(Event event : eventForDate ){
            // Every event that falls on the date must be a NodeEntity, or this cast throws
            // ClassCastException.
            mDailyEvents.add((NodeEntity) event);
        }
        // The list is sorted before init builds the adapter, so the rows are shown in the
        // comparator's date order.
        Collections.sort(mDailyEvents, NodeUtils.dateAscComparator);
        init();
    }

    /**
     * Each call inflates the list afresh in place of the one shown before.
     */
    public void init(){
        // Removing the old children first means repeated setup calls replace the list and do not
        // stack a second one beside it.
        removeAllViews();
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_meal_plan_list, null);
        mMealList = (StpRecyclerView)v.findViewById(R.id.meal_list);
        TextView emptyView = (TextView)v.findViewById(R.id.no_results);
        emptyView.setText(mContext.getResources().getString(R.string.meal_plan_empty));
        mMealList.setEmptyView(emptyView);
        mMealList.setLayoutManager(new LinearLayoutManager(mContext));

        mMealList.setAdapter(new MealPlanListAdapter(mDailyEvents, mColor, clickListener));

        addView(v);
    }
}
