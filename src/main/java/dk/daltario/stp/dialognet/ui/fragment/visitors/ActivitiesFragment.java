/*
 * Shows the events under one node in a list calendar, lets permitted users create new events
 * through a dialog, and toggles each event's copy in the device calendar. onCreate reads the node
 * and colour from the arguments and restores the selected day and any pending sync event.
 * onViewCreated wires the calendar listeners and the add button, then loadEvents fetches the
 * node's events from the dao off the UI thread and hands them to the calendar. selectedDay is
 * shared state: day and month changes, event clicks and created events all move it, it survives
 * configuration changes, and it seeds the create dialog's start date. A sync tap first requests
 * calendar permissions, and onPermissionsGranted finishes the work for the stored eventToSync.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.event.OnDayChangeListener;
import dk.daltario.stp.calendar.event.OnEventClickListener2;
import dk.daltario.stp.calendar.event.OnMonthChangeListener;
import dk.daltario.stp.calendar.settings.ListCalendarConfiguration;
import dk.daltario.stp.calendar.ui.DisplayEventCallback;
import dk.daltario.stp.calendar.ui.list.widget.ListCalendar;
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
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that show user calendar and list of activities on selected day.
 * Also user is able to create new events and sync them to device calendar.
 */
public class ActivitiesFragment extends BaseFragment implements CreateNodeFragment.OnCreateEditDoneListener {

    /**
     * Serves as this fragment's tag for item clicks, and handleDataOperationSuccess compares it
     * with a result's sender tag.
     */
    private static final String TAG = "ActivitiesFragment";
    private static final String SELECTED_DAY_KEY = "selected_day";
    /**
     * Key under which eventToSync is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String EVENT_TO_SYNC_KEY = "event_to_sync";
    /**
     * Calendar
     */
    private ListCalendar listCalendar;

    /**
     * Floating action button to add new event.
     */
    private FloatingActionButton actionButton;

    /**
     * Configuration for list calendar.
     */
    private ListCalendarConfiguration configuration;

    /**
     * List of events
     */
    private List<Event> mEventList = new ArrayList<>();

    /**
     * Indicator that signal user can create new event (if so we show action button).
     */
    private boolean isUserCanCreateEvents;

    /**
     * Event that were tapped to sync to device calendar.
     */
    private Event eventToSync;

    /**
     * Listeners for clicks on nodes in list
     */
    private FragmentCallBacks listener;

    /**
     * Selected day of calendar (stored on config changes)
     */
    private Calendar selectedDay;

    /**
     * Colour taken from the arguments; it tints the add button and is passed on to item clicks and
     * the create dialog.
     */
    private int mColorTheme;

    /**
     * Node whose events are listed, read from the "node" argument; it is also the parent passed to
     * the create dialog.
     */
    private NodeEntity mCurrentNode;

    /**
     * @param node : parent node
     */
    public static ActivitiesFragment newInstance(NodeEntity node, int mColorTheme) {
        // The keys "node" and "color" written here are the ones onCreate reads back.
        ActivitiesFragment instance = new ActivitiesFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("node", node);
        arguments.putInt("color", mColorTheme);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentNode = (NodeEntity) getArguments().getSerializable("node");
        // A missing node makes the host activity navigate back.
        if (mCurrentNode == null) {
            getActivity().onBackPressed();
        }
        mColorTheme = getArguments().getInt("color");

        // This result alone decides whether the add button is shown and wired in onViewCreated.
        isUserCanCreateEvents = UserPermissions.isAllowedToCreateEvent(mCurrentNode);

        if (savedInstanceState != null) {
            selectedDay = (Calendar) savedInstanceState.getSerializable(SELECTED_DAY_KEY);
            // The cast holds because onSaveInstanceState saves eventToSync only when it is a
            // NodeEntity; otherwise nothing is stored and this reads null.
            eventToSync = (NodeEntity) savedInstanceState.getSerializable(EVENT_TO_SYNC_KEY);
        } else {
            // On a fresh start the selection begins at the current date from DateUtils.
            selectedDay = DateUtils.getCalendarInstance();
        }

        configuration = new ListCalendarConfiguration.Builder(getContext())
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_activities, null);

        listCalendar = (ListCalendar) fragmentView.findViewById(R.id.list_calendar);
        actionButton = (FloatingActionButton) fragmentView.findViewById(R.id.activities_floating_action_button);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //Setup calendar
        listCalendar.prepareCalendar(configuration);
        listCalendar.setSelectedDay(selectedDay, false);
        listCalendar.setDayChangeListener(new OnDayChangeListener() {
            @Override
            public void onDayChanged(Calendar day) {
                // Works on a clone, so the object the calendar passed in is not the one stored or
                // normalised to midnight.
                selectedDay = DateUtils.setTimeToMidnight((Calendar) day.clone());
            }
        });
        listCalendar.setMonthChangeListener(new OnMonthChangeListener() {
            @Override
            public void onMonthChanged(Calendar month) {
                // A month change moves the selection to the first day of that month, so a new
                // event defaults to that date.
                selectedDay = DateUtils.setTimeToMonthStart((Calendar) month.clone());
            }
        });

        //Event click listener
        listCalendar.setOnEventClickListener(new OnEventClickListener2() {

            @Override
            public void onEventClick(Event affectedEvent, int position) {
                // Moves the selection to the clicked event's day, so a later reload with scrolling
                // returns to it.
                selectedDay.setTime(DateUtils.setTimeToMidnight(affectedEvent.getEventStartDate()));
                if (listener != null) {
                    // Reloads the full node from the dao by the event id and copies the event's
                    // start date onto it. The copy matters for events that occur on several dates.
                    // An event whose node is no longer in the dao opens nothing.
                    NodeEntity entity = (NodeEntity) dao.findById(affectedEvent.getEventId());
                    if (entity == null) return;
                    entity.setStartDate(affectedEvent.getEventStartDate());
                    listener.onItemClick(entity, mColorTheme, getFragmentTag());
                }
            }

            @Override
            public void onSyncClick(Event affectedEvent, int position) {
                eventToSync = affectedEvent;
                // The event is stored first because the grant result arrives later.
                askForPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSIONS_REQUEST_CODE);
            }
        });

        // Users without create permission never see the button.
        if (isUserCanCreateEvents) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        if (isUserCanCreateEvents) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setColorNormal(mColorTheme);
            actionButton.setColorPressed(mColorTheme);
            actionButton.setColorRipple(mColorTheme);
            actionButton.setImageResource(R.drawable.fab_add);

            actionButton.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The dialog creates a "docEvent" node under the current node, with the
                    // selected day as its default start date.
                    CreateNodeFragment f = CreateNodeFragment.newInstance(mCurrentNode, "docEvent", mColorTheme,
                            StpBaseEntity.Mode.CREATE, true, selectedDay.getTime());
                    // The result of the dialog comes back through onAccept.
                    f.setOnCreateEditDoneListener(ActivitiesFragment.this);
                    f.show(getChildFragmentManager(), "createDialog");
                }
            });
        }

        // The first load scrolls the calendar to the selected day.
        loadEvents(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements FragmentCallBacks; otherwise event
        // clicks and onResume skip it.
        if (context instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setCurrentNode(mCurrentNode);
        }
        // A create dialog that the child fragment manager restored is found by its "createDialog"
        // tag and pointed back at this fragment, so its result still reaches onAccept.
        setDialogListener("createDialog");
    }

    private void setDialogListener(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);

        if (fragment != null) {
            ((CreateNodeFragment) fragment).setOnCreateEditDoneListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the calendar release what it holds once the view is gone.
        listCalendar.releaseCalendar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SELECTED_DAY_KEY, selectedDay);
        // Only NodeEntity values are saved; any other Event kind is dropped, and eventToSync is
        // null after a restore.
        if (eventToSync instanceof NodeEntity) {
            outState.putSerializable(EVENT_TO_SYNC_KEY, (NodeEntity) eventToSync);
        }
    }

    @Override
    public void onAccept(NodeEntity affectedNode, StpBaseEntity.Mode mode) {
        // A created event triggers a full reload that scrolls to its day, while edits and
        // deletions are applied to the calendar in place without reloading.
        if (mode == StpBaseEntity.Mode.CREATE) {
            selectedDay.setTime(DateUtils.setTimeToMidnight(affectedNode.getEventStartDate()));
            loadEvents(true);
        } else if (mode == StpBaseEntity.Mode.EDIT) {
            listCalendar.editEvent(affectedNode);
        } else if (mode == StpBaseEntity.Mode.DELETE) {
            listCalendar.removeEvent(affectedNode);
        }
    }

    /**
     * Load events and if specify - scroll to selected day. Or in other cases - stay still.
     *
     * @param scrollTo : true - scroll
     */
    private void loadEvents(final boolean scrollTo) {
        // The dao query runs through executeAsync, and onResult takes the list and drives the
        // calendar.
        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                // Each load fills its own list on the UI thread in onResult, so overlapping loads
                // never share one list.
                return dao.getEvents(mCurrentNode);
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> nodeList) {
                // Each NodeEntity is added as an Event, which is what the calendar displays.
                final List<Event> eventList = new ArrayList<>();
                for (NodeEntity entity : nodeList) {
                    eventList.add(entity);
                }
                mEventList = eventList;
                //Display and scroll to selected day after a short delay
                listCalendar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listCalendar.displayEvents(eventList, new DisplayEventCallback() {
                            @Override
                            public void onEventsDisplayed() {
                                // With scrollTo false the calendar keeps its position, as after a
                                // sync or a data refresh.
                                if (scrollTo) {
                                    listCalendar.setSelectedDay(selectedDay, false);
                                }
                            }
                        });
                    }
                }, 100);
            }
        });
    }

    @Override
    protected void onPermissionsGranted(int permissionCode) {
        // Only the calendar request code continues the pending sync; other grants are ignored
        // here.
        if (permissionCode == CALENDAR_PERMISSIONS_REQUEST_CODE) {
            syncEventWithDeviceCalendar(eventToSync);
        }
    }

    /**
     * Sync affected event with device calendar.
     *
     * @param syncEvent : affected event
     */
    private void syncEventWithDeviceCalendar(Event syncEvent) {
        // Stays 0 when unsyncing, so the node is saved with calendar id 0, which the check below
        // treats as not synced. Example: an event with id 42 is deleted from the device calendar
        // and saved with 0; the next tap inserts it again and stores the new id.
        long eventId = 0;

        //If event is synced - remove sync - otherwise - sync
        if (syncEvent.getCalendarId() != null && syncEvent.getCalendarId() != 0) {
            SyncUtils.deleteEvent(getContext(), syncEvent.getCalendarId());
            Toast.makeText(getActivity(), getString(R.string.calendar_screen_event_un_sync_label), Toast.LENGTH_SHORT).show();
        } else {
            eventId = SyncUtils.insertEvent(getContext(), syncEvent);
            Toast.makeText(getActivity(), getString(R.string.calendar_screen_event_sync_label), Toast.LENGTH_SHORT).show();
        }

        //Update node (event) in dao with new calendar id value
        NodeEntity updateEntity = (NodeEntity) dao.findById(syncEvent.getEventId());
        updateEntity.setCalendarId(eventId);
        dao.updateNode(updateEntity);

        // Reloads without scrolling so the list shows the new sync state in place.
        loadEvents(false);
    }

    @Override
    public void updateFragmentData() {
        loadEvents(false);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null means no custom animation for this fragment's transitions.
        return null;
    }

    @Override
    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        super.subscribeOnOperationFail(failResult);
    }

    @Override
    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {
        // Every entity operation except a delete forces a fresh data request.
        if (successResult.getType() != EventType.DELETE) {
            executeForceGetDataRequest();
        }
    }

    @Override
    protected void handleDataOperationSuccess(OperationSuccess successResult) {
        // Only data results sent under this fragment's tag reload the events, and without
        // scrolling.
        if (TAG.equals(successResult.getSenderTag())) {
            loadEvents(false);
        }
    }
}
