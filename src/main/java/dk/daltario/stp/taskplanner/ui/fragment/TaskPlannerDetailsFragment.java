/*
 * Dialog fragment that shows one task's time, date, title, description, media, residents and
 * employees, and lets the user change its status or take the task. The task travels as a
 * serializable argument, and the data provider supplies the current user and the shared user lists
 * for names and addresses. The status button either assigns the current user or opens a popup of
 * statuses. Each choice updates the screen at once, then sends the task through the provider's
 * excludeTask call. A failed save restores the last saved status, employees and recurrence rule,
 * while a successful save adopts the server's copy.
 */
package dk.daltario.stp.taskplanner.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.RecurrentRule;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;
import dk.daltario.stp.taskplanner.event.OnTaskStatusChangedListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerCloseListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerFetchDataCallback;
import dk.daltario.stp.taskplanner.utils.FileUtils;
import dk.daltario.stp.taskplanner.utils.FormatUtils;
import dk.daltario.stp.taskplanner.utils.TaskPlannerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskPlannerDetailsFragment extends TaskPlannerBaseFragment {

	public static final String TAG = "TaskPlannerDetailsFragment";

	private static final String ARG_COLOR = "TaskUserColor";

	private TextView taskTimeTextView;
	private TextView taskDateTextView;
	private TextView taskTitleTextView;
	private TextView taskDescriptionTextView;
	private TextView taskResidentAddressTextView;
	private TextView taskEmployeeNameTextView;
	private TextView taskResidentNameTextView;
	private ImageView mediaImageView;
	private Button taskStatusToggleButton;

	private PopupMenu popupMenu;

	private OnTaskStatusChangedListener onTaskStatusChangedListener;
	private TaskPlannerCloseListener taskPlannerCloseListener;

	private View playVideoView;


	private MaterialDialog progressDialog;

	/**
	 * These hide the base class's StpList fields of the same names inside this class.
	 */
	private List<Task> taskList = new ArrayList<>();
	private List<TaskUser> taskUserList = new ArrayList<>();

	private Task task;

	/**
	 * The status and employees the server last saved, shown again when saving a change fails.
	 */
	private TaskStatus savedStatus;
	private List<Long> savedEmployeeId;

	public TaskPlannerDetailsFragment() {
	}

	/**
	 * The task is stored under the "Task" key, which onCreate and onSaveInstanceState also use.
	 */
	public static TaskPlannerDetailsFragment newInstance(Task task) {
		TaskPlannerDetailsFragment fragment = new TaskPlannerDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("Task", task);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeTaskPlannerDataProvider();

		// Light theme with no title or action bar.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);

		this.task = (Task)getArguments().getSerializable("Task");
		// Starts the rollback state from the task as it arrived.
		savedStatus = task.getTaskStatus();
		savedEmployeeId = task.getTaskEmployeeId();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes the current, possibly edited task back into the arguments, so a recreated
		// fragment reads it in onCreate instead of the task it was created with.
		getArguments().putSerializable("Task", task);
	}

	public void setTaskPlannerCloseListener(TaskPlannerCloseListener taskPlannerCloseListener) {
		this.taskPlannerCloseListener = taskPlannerCloseListener;
	}

	public void setOnTaskStatusChangedListener(OnTaskStatusChangedListener onTaskStatusChangedListener) {
		this.onTaskStatusChangedListener = onTaskStatusChangedListener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		View taskDetailsView = inflater.inflate(R.layout.task_details_layout, null);

		// The provider is fetched again here because the next line needs it, and the current user
		// is needed later for assigning.
		this.initializeTaskPlannerDataProvider();

		this.currentTaskUser = this.taskPlannerDataProvider.getTaskUser();

		progressDialog = new MaterialDialog.Builder(getActivity())
				.content("")
				.progress(true, 0)
				.build();

		taskTimeTextView = (TextView) taskDetailsView.findViewById(R.id.task_time);
		taskDateTextView = (TextView) taskDetailsView.findViewById(R.id.task_date);
		taskTitleTextView = (TextView) taskDetailsView.findViewById(R.id.task_title);
		taskDescriptionTextView = (TextView) taskDetailsView.findViewById(R.id.task_description);
		taskEmployeeNameTextView = (TextView) taskDetailsView.findViewById(R.id.task_employee_name);
		taskResidentNameTextView = (TextView) taskDetailsView.findViewById(R.id.task_resident_name);
		taskResidentAddressTextView = (TextView) taskDetailsView.findViewById(R.id.task_resident_address);
		taskStatusToggleButton = (Button) taskDetailsView.findViewById(R.id.task_status_button);
		mediaImageView = (ImageView) taskDetailsView.findViewById(R.id.media_cover);
		playVideoView = taskDetailsView.findViewById(R.id.playback_icon);

		// Media is shown only when its MIME type contains "image" or "video"; any other type
		// leaves the cover and play icon as the layout defines them.
		if (!TextUtils.isEmpty(task.getMediaUrl())) {
			if (FileUtils.getMimeType(task.getMediaUrl()).contains("image")) {
				Glide.with(this).load(task.getMediaUrl()).into(mediaImageView);
				playVideoView.setVisibility(View.GONE);
			} else if (FileUtils.getMimeType(task.getMediaUrl()).contains("video")) {
				// For video, a frame is drawn as the cover, and tapping it opens the URL in
				// whatever app handles ACTION_VIEW.
				FileUtils.retrieveVideoFrameFromVideo(task.getMediaUrl(), mediaImageView);
				playVideoView.setVisibility(View.VISIBLE);
				mediaImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent videoIntent = new Intent(Intent.ACTION_VIEW);
						videoIntent.setData(Uri.parse(task.getMediaUrl()));
						startActivity(videoIntent);
					}
				});
			}
		}

		updateUIForTaskStatus(task);

		taskTimeTextView.setText(FormatUtils.formatDate(task.getTaskStartDate(), 
				FormatUtils.DateFormat.HoursMinutes) + " - " + FormatUtils.formatDate(task.getTaskEndDate(),
				FormatUtils.DateFormat.HoursMinutes));
		taskDateTextView.setText(FormatUtils.formatDate(task.getTaskStartDate(),
				FormatUtils.DateFormat.ShortMonthDayYear));
		taskTitleTextView.setText(task.getTaskName());
		taskDescriptionTextView.setText(task.getTaskDescription());

		updateEmployeeView();

		// Resident names and addresses come from the "task_user_list_key" shared data, while
		// employee names come from "user_list_key".
		taskResidentNameTextView.setText(TaskPlannerUtils.createUserListString(this.task.getTaskResidentId(),
				(List<TaskUser>)this.taskPlannerDataProvider.getSharedData("task_user_list_key")));
		taskResidentAddressTextView.setText(TaskPlannerUtils.createUserLocationListString(this.task.getTaskResidentId(),
				(List<TaskUser>)this.taskPlannerDataProvider.getSharedData("task_user_list_key")));

		// The close action is only wired when the inflated layout contains it.
		if (taskDetailsView.findViewById(R.id.cancel_action) != null) {
			taskDetailsView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (taskPlannerCloseListener != null)
						taskPlannerCloseListener.onCloseClick(TaskPlannerDetailsFragment.this);
				}
			});
		}

		taskStatusToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no employees, the tap assigns the current user alone and saves at once.
				// Otherwise it opens the status menu.
				if (task.getTaskEmployeeId() == null || task.getTaskEmployeeId().isEmpty()) {
					task.setTaskEmployeeId(Arrays.asList(
							new Long[] {currentTaskUser.getTaskUserId()}));
					editTask(task);
					updateEmployeeView();
				} else {
					showPopupMenu(v);
				}
			}
		});

		return taskDetailsView;
	}


	private void updateEmployeeView() {
		taskEmployeeNameTextView.setText(TaskPlannerUtils.createUserListString(this.task.getTaskEmployeeId(),
				(List<TaskUser>)this.taskPlannerDataProvider.getSharedData("user_list_key")));
	}

	private void showPopupMenu(View v) {
		// The popup is built once, anchored to the first view passed, and reused afterwards.
		if (popupMenu == null) {
			popupMenu = new PopupMenu(getContext(), v);
			popupMenu.inflate(R.menu.task_status_menu);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();

					// Each status choice sets the status and redraws the button before saving, so
					// the screen shows the change while the request runs.
					if (id == R.id.undone) {
						task.setTaskStatus(TaskStatus.NEW);
						updateUIForTaskStatus(task);
						editTask(task);
						return true;
					}

					if (id == R.id.done) {
						task.setTaskStatus(TaskStatus.DONE);
						updateUIForTaskStatus(task);
						editTask(task);
						return true;
					}

					if (id == R.id.unable) {
						task.setTaskStatus(TaskStatus.UNABLE);
						updateUIForTaskStatus(task);
						editTask(task);
						return true;
					}

					// Returning false leaves unknown menu items to other handlers.
					return false;
				}
			});
		}

		popupMenu.show();
	}

	private void updateUIForTaskStatus(Task task) {
		// An unassigned task always shows the "assign to me" button, whatever its status.
		if (task.getTaskEmployeeId() == null || task.getTaskEmployeeId().isEmpty()) {
			taskStatusToggleButton.setText(R.string.task_assign_to_me);
			taskStatusToggleButton.setBackgroundColor(ContextCompat.getColor(getContext(),
					R.color.status_un_assigned));
		} else {
			switch (task.getTaskStatus()) {

				case NEW:
					taskStatusToggleButton.setText(R.string.task_status_undone);
					taskStatusToggleButton.setBackgroundColor(ContextCompat.getColor(getContext(),
							R.color.status_undone));
					break;

				case DONE:
					taskStatusToggleButton.setText(R.string.task_status_done);
					taskStatusToggleButton.setBackgroundColor(ContextCompat.getColor(getContext(),
							R.color.status_done));
					break;

				case UNABLE:
					taskStatusToggleButton.setText(R.string.task_status_unable_to_do);
					taskStatusToggleButton.setBackgroundColor(ContextCompat.getColor(getContext(),
							R.color.status_unable_to_do));
					break;
			}
		}
	}

	private void editTask(Task taskToEdit) {
		progressDialog.show();
		// The recurrence rule is taken off before the task is sent and is kept here for the
		// failure path. On success the rule is not put back; the task keeps it only if the
		// server's copy carries it.
		final RecurrentRule recurrentRule = taskToEdit.getRecurrentRule();
		taskToEdit.setRecurrentRule(null);
		taskPlannerDataProvider.excludeTask(taskToEdit, new TaskPlannerFetchDataCallback<List<Task>>() {
			@Override
			public void onDataFetchSuccess(List<Task> data) {
				progressDialog.dismiss();
				// An empty or null result keeps the local task, and the saved state is then taken
				// from it.
				if (data != null && !data.isEmpty())
					task = data.get(0);
				savedStatus = task.getTaskStatus();
				savedEmployeeId = task.getTaskEmployeeId();

				if (onTaskStatusChangedListener != null)
					onTaskStatusChangedListener.onTaskStatusChange();

				// The callback can arrive after the fragment is detached, when getContext returns
				// null and the colours could not be resolved.
				if (getContext() != null)
					updateUIForTaskStatus(task);
			}

			@Override
			public void onDataFetchFail() {
				// The change was not saved, so the task gets back its saved status, employees and
				// rule, and the screen shows them again.
				progressDialog.dismiss();
				Log.d("Fail", "Fail");
				// taskToEdit is the same object as the task field, since every call passes it, so
				// the UI refresh below shows the restored values.
				taskToEdit.setTaskStatus(savedStatus);
				taskToEdit.setTaskEmployeeId(savedEmployeeId);
				taskToEdit.setRecurrentRule(recurrentRule);
				if (getContext() != null) {
					updateUIForTaskStatus(task);
					updateEmployeeView();
				}
			}
		});
	}

}
