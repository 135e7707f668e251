/*
 * A day-by-day pager for a meal plan: each page is a MealPlanList for one date in the date list,
 * and the page count equals the number of dates. Every page receives the same full event list, the
 * accent colour and the callback. Tabs get no text titles; instead setTabView builds a custom tab
 * per position showing the day of month and a short weekday name in Danish, with the day number
 * drawn in the accent colour when selected and in black otherwise.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.ui.fragment.visitors.event.MealPlanCallbacks;
import dk.daltario.stp.dialognet.ui.fragment.visitors.view.MealPlanList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MealPlanWeekContentPagerAdapter extends PagerAdapter {
	private static final Locale LOCALE = new Locale("da", "DK");
	
	private static final String HEADER_NUMBER_PATTERN = "dd";
	private static final String HEADER_DAY_PATTERN = "EEE";
	
	private Context mContext;
	private List<Date> mDatesList;
	private List<Event> mEventList;
	private int mColor;
	private MealPlanCallbacks mListener;
	
	public MealPlanWeekContentPagerAdapter(Context context, List<Date> dates, List<Event> events, int color, MealPlanCallbacks listener) {
		mContext = context;
		mDatesList = dates;
		mEventList = events;
		mColor = color;
		mListener = listener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh page view is built for each position and added to the container; returning the
		// view itself is what lets isViewFromObject match by identity.
		MealPlanList dailyEventsView = new MealPlanList(container.getContext());
		dailyEventsView.setup(mDatesList.get(position), mEventList, mColor, mListener);
		container.addView(dailyEventsView);
		return dailyEventsView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object was created by instantiateItem, so it is always a MealPlanList.
		container.removeView((MealPlanList) object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Returns null because the tabs are drawn by setTabView instead of from titles.
		return null;
	}
	
	public View setTabView(int position, boolean selected) {
		// Inflates without a parent, so the caller must attach the returned tab view.
		View tab = LayoutInflater.from(mContext).inflate(R.layout.meal_plan_tab, null);
		
		TextView dayNumber = (TextView) tab.findViewById(R.id.meal_plan_tab_day_number);
		// "dd" pads to two digits, e.g. the 5th shows "05".
		dayNumber.setText(new SimpleDateFormat(HEADER_NUMBER_PATTERN, LOCALE).format(mDatesList.get(position)));
		
		TextView weekDay = (TextView) tab.findViewById(R.id.meal_plan_tab_week_day);
		weekDay.setText(new SimpleDateFormat(HEADER_DAY_PATTERN, LOCALE).format(mDatesList.get(position)));
		
		if (selected) {
			dayNumber.setTextColor(mColor);
		}
		else {
			dayNumber.setTextColor(Color.BLACK);
		}
		
		return tab;
	}
	
	@Override
	public int getCount() {
		return mDatesList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
