/*
 * Shows the events under one node in two linked views, a month grid and a scrolling list, and lets
 * permitted users create events and copy them to or from the device calendar. onCreate reads the
 * node and theme colour from the arguments, builds the drawables and the month configuration, and
 * restores the selected day. onCreateView wires the widgets so that a day or month chosen in one
 * view is mirrored in the other and stored in selectedDay. loadEvents queries the dao in the
 * background, refills the shared eventList and pushes it to both widgets. Dialog results,
 * permission grants and bus events all end in a reload or a direct list edit.
 */
package dk.daltario.stp.dialognet.ui.fragment.calendar;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.calendar.CalendarConfiguration;
import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.event.OnDayChangeListener;
import dk.daltario.stp.calendar.event.OnEventClickListener2;
import dk.daltario.stp.calendar.event.OnMonthChangeListener;
import dk.daltario.stp.calendar.process.EventFactory;
import dk.daltario.stp.calendar.settings.ListCalendarConfiguration;
import dk.daltario.stp.calendar.settings.MonthCalendarConfiguration;
import dk.daltario.stp.calendar.ui.DisplayEventCallback;
import dk.daltario.stp.calendar.ui.list.widget.ListCalendar;
import dk.daltario.stp.calendar.ui.month2.adapter.decorator.MonthDayDecorator;
import dk.daltario.stp.calendar.ui.month2.adapter.decorator.WeekDayTitleDecorator;
import dk.daltario.stp.calendar.ui.month2.widget.StpMonthCalendarExtended2;
import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.calendar.utils.SyncUtils;
import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateNodeFragment;
import dk.daltario.stp.dialognet.utils.UserPermissions;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnCreateEditDoneListener so the create dialog opened from the action button reports
 * back through onAccept; the listener is set when the dialog is shown and set again in onResume
 * for a restored dialog.
 */
public class CalendarFragment2 extends BaseFragment implements CreateNodeFragment.OnCreateEditDoneListener {

    private final static String TAG = "CalendarFragment2";
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private final static String SELECTED_DAY_KEY = "selected_day";
    private final static String IS_COLLAPSED_KEY = "is_collapsed";

    private FragmentCallBacks listener;
    private NodeEntity currentNode;
    private StpMonthCalendarExtended2 monthCalendar;
    private ListCalendar listCalendar;
    private ListCalendarConfiguration listCalendarConfiguration;
    /**
     * The month calendar receives this same list instance in setup, so loadEvents refills it in
     * place with clear and addAll rather than assigning a new list.
     */
    private List<Event> eventList = new ArrayList<Event>();
    private FloatingActionButton floatingActionButton;
    private MonthCalendarConfiguration monthCalendarConfiguration;
    private boolean isUserCanCreateEvents = false;
    /**
     * Event whose calendar sync is waiting on the permission result.
     */
    private Event eventToSync;
    private Drawable selectedDayDrawable;
    private Drawable todayDrawable;
    /**
     * Null means no collapse state is known yet, and the widget's own default is then kept.
     * Because the fragment outlives its view on the back stack, the value set by the collapse
     * callbacks is applied again when the view is rebuilt.
     */
    private Boolean isCollapsed = null;
    private Drawable indicatorDrawable;
    private Drawable selectedIndicatorDrawable;
    /**
     * Holds 10 dp until onCreate replaces it with the pixel value used for the indicator bounds
     * and the negative drawable padding.
     */
    private int indicatorSize = 10;
    private int colorTheme;
    private Calendar pointingDay;
    /**
     * Day shared by both widgets and the create dialog. The listeners store it as a clone set to
     * midnight for a day change or to the month start for a month change, and it is saved across
     * recreation.
     */
    private Calendar selectedDay;

    /**
     * The "node" and "style" keys written here are the ones onCreate reads, so the fragment must
     * be created through this method or given the same arguments.
     */
    public static CalendarFragment2 newInstance(NodeEntity parent, int color) {
        Bundle args = new Bundle();
        args.putSerializable("node", parent);
        args.putInt("style", color);
        CalendarFragment2 fragment = new CalendarFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentNode = (NodeEntity) getArguments().getSerializable("node");
        colorTheme = getArguments().getInt("style");

        // mutate() gives this drawable its own state. Both highlights load the same resource, so
        // without it the fill colour set here and the stroke set below could leak into each other
        // and into other uses of that resource. An alpha of 128 makes the highlight about half
        // opaque.
        selectedDayDrawable = ContextCompat.getDrawable(getContext(), R.drawable.month_item_selected).mutate();
        ((GradientDrawable) selectedDayDrawable).setColor(colorTheme);
        selectedDayDrawable.setAlpha(128);

        todayDrawable = ContextCompat.getDrawable(getContext(), R.drawable.month_item_selected).mutate();
        ((GradientDrawable) todayDrawable).setStroke(Utils.convertDipToPixels(1), colorTheme);
        todayDrawable.setAlpha(128);

        indicatorSize = Utils.convertDipToPixels(indicatorSize);

        indicatorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.month_item_event_indicator);
        // setCompoundDrawables draws a drawable at its own bounds, so the indicator drawables need
        // explicit bounds here; without them they would take no space.
        indicatorDrawable.setBounds(0, 0, indicatorSize, indicatorSize);

        selectedIndicatorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.month_item_event_indicator_selected);
        selectedIndicatorDrawable.setBounds(0, 0, indicatorSize, indicatorSize);

        // Initialize calendar configuration
        CalendarConfiguration.Builder builder = new CalendarConfiguration.Builder();
        builder.setCalendarColor(colorTheme)
                .setCalendarLocale(new Locale("da", "DK"))
                .build();

        // Decides once per fragment instance whether the add button is shown in onCreateView.
        isUserCanCreateEvents = UserPermissions.isAllowedToCreateEvent(currentNode);

        pointingDay = DateUtils.getCalendarInstance();

        // After recreation the day comes from the bundle. The collapse flag defaults to false, and
        // onSaveInstanceState also writes false when no view existed.
        if (savedInstanceState != null) {
            selectedDay = (Calendar) savedInstanceState.getSerializable(SELECTED_DAY_KEY);
            isCollapsed = savedInstanceState.getBoolean(IS_COLLAPSED_KEY, false);
        } else {
            selectedDay = DateUtils.getCalendarInstance();
        }

        MonthCalendarConfiguration.Builder builder2 = new MonthCalendarConfiguration.Builder(getActivity());
        builder2.setInitialDay(selectedDay);
        builder2.setFirstDayOfWeek(Calendar.MONDAY);

        // The month calendar gets copies of events through clone() rather than the instances held
        // in eventList.
        builder2.setEventFactory(new EventFactory() {
            @Override
            public Event createEventCopy(Event originalEvent) {
                return originalEvent.clone();
            }
        });
        builder2.setMonthDayLayout(R.layout.view_month_calendar_item, new MonthDayDecorator() {
            @Override
            public void onBindDayView(View dayView, Calendar dayCal, List<Event> events, boolean isSelectedDay, boolean isToday) {
                TextView dayItem = (TextView) dayView.findViewById(R.id.month_day_item);

                dayItem.setText(String.valueOf(dayCal.get(Calendar.DATE)));

                // A selected day outranks today. For example, if today is selected it gets the
                // filled drawable with white text; if today is not selected it gets the ring with
                // theme-coloured text; any other day is transparent with black text.
                if (isToday && !isSelectedDay) {
                    dayItem.setBackground(todayDrawable);
                    dayItem.setTextColor(colorTheme);
                } else if (isSelectedDay) {
                    dayItem.setBackground(selectedDayDrawable);
                    dayItem.setTextColor(Color.WHITE);
                } else {
                    dayItem.setBackgroundColor(Color.TRANSPARENT);
                    dayItem.setTextColor(Color.BLACK);
                }

                // The dot is shown only for days that have events. It uses the selected variant on
                // the selected day so it stays visible on the filled background.
                if (events != null && !events.isEmpty()) {
                    if (isSelectedDay) {
                        dayItem.setCompoundDrawables(null, null, null, selectedIndicatorDrawable);
                    } else {
                        dayItem.setCompoundDrawables(null, null, null, indicatorDrawable);
                    }
                    // Negative padding equal to the indicator height pulls the dot up so it
                    // overlaps the bottom of the day number.
                    dayItem.setCompoundDrawablePadding(-indicatorSize);
                }
            }
        });

        builder2.setMondayTitle(R.string.monday)
                .setTuesdayTitle(R.string.tuesday)
                .setWednesdayTitle(R.string.wednesday)
                .setThursdayTitle(R.string.thursday)
                .setFridayTitle(R.string.friday)
                .setSaturdayTitle(R.string.saturday)
                .setSundayTitle(R.string.sunday)
                .setWeekTitlesSystemTranslationsEnabled(true);

        builder2.setDayWeekTitleLayout(R.layout.view_month_calendar_week_day_title, new WeekDayTitleDecorator() {
            @Override
            public void onBindWeekDayView(View weekDayView, int dayOfWeek, String dayShortName) {
                ((TextView) weekDayView.findViewById(R.id.week_day_title)).setText(dayShortName);
            }
        });

        // Built once in onCreate and reused for every view creation, so the initial day it holds
        // is the selectedDay known at onCreate.
        monthCalendarConfiguration = builder2.build();

        // Initialize calendar configuration
        listCalendarConfiguration = new ListCalendarConfiguration.Builder(getContext())
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_layout2, null);

        monthCalendar = (StpMonthCalendarExtended2) view.findViewById(R.id.month_calendar_ext);
        listCalendar = (ListCalendar) view.findViewById(R.id.list_calendar);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.calendar_action_button);

        // The widget is given the current selectedDay before setup, so a rebuilt view opens on the
        // last chosen day rather than the one captured in the configuration.
        monthCalendar.setInitialDay(selectedDay);

        // On devices flagged as 10-inch tablets the grid cannot collapse. Elsewhere a known
        // collapse state is restored.
        if (!getActivity().getResources().getBoolean(R.bool.is_10_inc_tablet_device)) {
            if (isCollapsed != null) {
                monthCalendar.setIsCalendarCollapsed(isCollapsed);
            }
        } else {
            monthCalendar.isCanCollapse(false);
        }

        // eventList is still empty here on a fresh load; it is filled later by loadEvents and
        // passed in again through monthCalendar.update.
        monthCalendar.setup(monthCalendarConfiguration, DateUtils.getCalendarInstance(), Calendar.MONDAY, eventList, colorTheme);
        monthCalendar.setMonthCalendarExtendedListener(new StpMonthCalendarExtended2.MonthCalendarExtendedListener() {
            @Override
            public void onCollapse() {
                isCollapsed = true;
            }

            @Override
            public void onExpand() {
                isCollapsed = false;
            }

            @Override
            public void onDaySelected(Calendar selectedDay) {
                // The day is cloned before being set to midnight, so the widget's own Calendar is
                // not altered. The list is then moved to the same day.
                CalendarFragment2.this.selectedDay = DateUtils.setTimeToMidnight((Calendar) selectedDay.clone());
                listCalendar.setSelectedDay(CalendarFragment2.this.selectedDay, true);
            }

            @Override
            public void onMonthChanged(Calendar selectedDay) {
                // Changing month selects the month start, as normalized by
                // DateUtils.setTimeToMonthStart. The grid is told of the new day with false, and
                // the list jumps to that month.
                CalendarFragment2.this.selectedDay = DateUtils.setTimeToMonthStart((Calendar) selectedDay.clone());

                monthCalendar.setSelectedDay(CalendarFragment2.this.selectedDay, false);

                listCalendar.setSelectedMonth(CalendarFragment2.this.selectedDay);
            }
        });

        // Enable the action button for creating a new event if the user has permissions
        if (isUserCanCreateEvents) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
        // Styling and the click handler are attached only for permitted users, so a hidden button
        // never opens the dialog.
        if (isUserCanCreateEvents) {
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton.setColorNormal(colorTheme);
            floatingActionButton.setColorPressed(colorTheme);
            floatingActionButton.setColorRipple(colorTheme);
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(final View view) {
                    // The dialog opens in create mode with selectedDay's date as the default date
                    // for the new event.
                    CreateNodeFragment createNodeFragment = CreateNodeFragment.newInstance(
                            currentNode, "docEvent", colorTheme,
                            StpBaseEntity.Mode.CREATE, true, selectedDay.getTime());
                    createNodeFragment.setOnCreateEditDoneListener(CalendarFragment2.this);
                    createNodeFragment.show(getChildFragmentManager(), "createDialog");
                }
            });
        }

        // list calendar configuration
        listCalendar.prepareCalendar(listCalendarConfiguration);

        listCalendar.setSelectedDay(selectedDay, false);

        listCalendar.setDayChangeListener(new OnDayChangeListener() {
            @Override
            public void onDayChanged(Calendar selectedDay) {

                // The list's day is mirrored into the grid first. The stored field is a midnight
                // clone, so later changes to it do not touch the list's Calendar.
                monthCalendar.setSelectedDay(selectedDay, false);

                CalendarFragment2.this.selectedDay = DateUtils.setTimeToMidnight((Calendar) selectedDay.clone());
            }
        });

        listCalendar.setMonthChangeListener(new OnMonthChangeListener() {
            @Override
            public void onMonthChanged(Calendar selectedMonth) {
                // A month change coming from the list is passed to the grid with true, unlike the
                // day change above.
                monthCalendar.setSelectedDay(selectedMonth, true);

                selectedDay = DateUtils.setTimeToMonthStart((Calendar) selectedMonth.clone());
            }
        });

        listCalendar.setOnEventClickListener(new OnEventClickListener2() {
            @Override
            public void onEventClick(Event event, int position) {
                // selectedDay is moved to the clicked event's day in place, so saved state and
                // later reloads return to that day.
                selectedDay.setTime(DateUtils.setTimeToMidnight(event.getEventStartDate()));
                if (listener != null) {
                    // An event whose node is no longer in the dao opens nothing.
                    NodeEntity eventNode = (NodeEntity) dao.findById(event.getEventId());
                    if (eventNode == null) return;
                    // The stored node gets the clicked event's start date before being handed to
                    // the host.
                    eventNode.setStartDate(event.getEventStartDate());
                    listener.onItemClick(eventNode, colorTheme, getFragmentTag());
                }
            }

            @Override
            public void onSyncClick(Event event, int position) {
                eventToSync = event;
                // The event is kept in a field because the permission result comes back later.
                askForPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSIONS_REQUEST_CODE);
            }
        });

        loadEvents(true);

        return view;
    }


    @Override
    protected void onPermissionsGranted(final int requestCode) {
        // eventToSync is only set by onSyncClick; a recreated fragment loses it, so a grant after
        // recreation has nothing to sync.
        if (requestCode == CALENDAR_PERMISSIONS_REQUEST_CODE && eventToSync != null) {
            syncEventWithDeviceCalendar(eventToSync);
        }
    }

    private void syncEventWithDeviceCalendar(Event event) {
        // A calendar id of null or 0 means the event is not on the device, so the click inserts
        // it. Otherwise the click deletes it and leaves calId at 0, which marks the node unsynced
        // and makes the next click insert it again.
        long calId = 0;
        if (event.getCalendarId() == null || event.getCalendarId() == 0) {
            calId = SyncUtils.insertEvent(getContext(), event);
            Toast.makeText(getActivity(), getString(R.string.calendar_screen_event_sync_label), Toast.LENGTH_SHORT).show();
        } else {
            SyncUtils.deleteEvent(getContext(), event.getCalendarId());
            Toast.makeText(getActivity(), getString(R.string.calendar_screen_event_un_sync_label), Toast.LENGTH_SHORT).show();
        }
        // The id is written to the stored node and then reloaded without scrolling, so the list
        // shows the new sync state where the user left it.
        NodeEntity node = (NodeEntity) dao.findById(event.getEventId());
        node.setCalendarId(calId);

        dao.updateNode(node);

        loadEvents(false);
    }

    /**
     * scrollTo is true for the first load and after a create, where the list should jump to
     * selectedDay. Refreshes after a sync or an update pass false and keep the position.
     */
    private void loadEvents(final boolean scrollTo) {
        dao.executeAsync(new AsyncJob.AsyncAction<List<Event>>() {
                             @Override
                             public List<Event> doAsync() {
                                 List<NodeEntity> eventsInDb = dao.getEvents(currentNode);
                                 List<Event> events = new ArrayList<>();
                                 for (NodeEntity node : eventsInDb) {
                                     // Stored nodes are added directly as Events; no conversion
                                     // takes place.
                                     events.add(node);
                                 }
                                 return events;
                             }
                         }, new AsyncJob.AsyncResultAction<List<Event>>() {
                             @Override
                             public void onResult(List<Event> events) {
                                 eventList.clear();
                                 eventList.addAll(events);
                                 // The month grid is updated at once. The list gets the events
                                 // only after the delay below.
                                 updateChildViews();

                                 // Display on the list is posted 100 ms later through the list
                                 // view. The callback logs how many milliseconds displayEvents
                                 // took to finish.
                                 listCalendar.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         final long start = new Date().getTime();
                                         listCalendar.displayEvents(eventList, new DisplayEventCallback() {
                                             @Override
                                             public void onEventsDisplayed() {
                                                 if (scrollTo) {
                                                     // The scroll runs only after the list reports that
                                                     // its events are shown, so it can land on the
                                                     // selected day's entries.
                                                     listCalendar.setSelectedDay(selectedDay, false);
                                                 }
                                                 Log.d(TAG, "onEventsDisplayed: " + (new Date().getTime() - start));
                                             }
                                         });
                                     }
                                 }, 100);
                             }
                         }
        );
    }

    private void updateChildViews() {
        updateMonthCalendar();
    }

    private void updateMonthCalendar() {
        monthCalendar.update(eventList);
    }

    @Override
    public void updateFragmentData() {
        // External refresh requests reload the data but keep the current list position.
        loadEvents(false);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // If the host does not implement FragmentCallBacks, listener stays null, and event clicks
        // and the onResume node update do nothing.
        if (context instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The widgets are released with the view, while the fragment's fields, including eventList
        // and selectedDay, survive for the next onCreateView.
        monthCalendar.release();
        listCalendar.releaseCalendar();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SELECTED_DAY_KEY, selectedDay);
        // Checks for a null monthCalendar, because state can be saved when no view was created;
        // false is written in that case.
        outState.putBoolean(IS_COLLAPSED_KEY, monthCalendar != null && monthCalendar.isCollapsed());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // Tells the host which node is shown each time the fragment becomes active.
            listener.setCurrentNode(currentNode);
        }

        // Uses the same tag as the show call in the add button handler.
        setDialogListener("createDialog");
    }

    // Re-attaches this fragment as listener of a restored CreateNodeFragment dialog
    private void setDialogListener(final String tag) {
        Fragment frg = getChildFragmentManager().findFragmentByTag(tag);
        if (frg != null) {
            ((CreateNodeFragment) frg).setOnCreateEditDoneListener(this);
        }
    }

    @Override
    public void onAccept(NodeEntity node, StpBaseEntity.Mode mode) {
        // A new event moves the selection to its day and reloads with scrolling. Edits and deletes
        // are applied directly to the list without a reload.
        if (mode == StpBaseEntity.Mode.CREATE) {
            selectedDay.setTime(DateUtils.setTimeToMidnight(node.getEventStartDate()));
            loadEvents(true);
        } else if (mode == StpBaseEntity.Mode.EDIT) {
            listCalendar.editEvent(node);
        } else if (mode == StpBaseEntity.Mode.DELETE) {
            listCalendar.removeEvent(node);
        }
    }

    @Override
    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess operationSuccess) {
        super.subscribeOnOperationSuccess(operationSuccess);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationFail(OperationFail operationFail) {
        super.subscribeOnOperationFail(operationFail);
    }

    @Override
    protected void handleEntityOperationsSuccess(OperationSuccess operationSuccess) {
        // Any entity operation other than a delete triggers a forced data request.
        if (operationSuccess.getType() != EventType.DELETE) {
            executeForceGetDataRequest();
        }
    }

    @Override
    protected void handleDataOperationSuccess(OperationSuccess operationSuccess) {
        // Only data results sent with this fragment's tag reload the events; results for other
        // screens are ignored.
        if (TAG.equals(operationSuccess.getSenderTag())) {
            loadEvents(false);
        }
    }
}
