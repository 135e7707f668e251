/*
 * Shows one row per task user of a chosen role in a RecyclerView week view and hands each row's
 * data to a WeekItemHolder. The constructor takes the tasks by user, the full user list, the
 * templates, the shown date and the click listeners, and keeps them as they are. The row count
 * comes from the size of the task map. Each position is turned into a user by walking the full
 * user list and counting only users of the adapter's role, and that user's task list from the map
 * is then bound.
 */
package dk.daltario.stp.taskplanner.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.event.OnTaskAddClickListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerClickListener;
import dk.daltario.stp.taskplanner.ui.holder.WeekItemHolder;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeekTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;

	/**
	 * The empty map here is replaced by the constructor argument, so the row count and the lookups
	 * in onBindViewHolder use the caller's map.
	 */
	private Map<TaskUser, List<Task>> taskUserListMap = new LinkedHashMap<>();
	private List<TaskUser> taskUserList;
	private SparseArray<TaskTemplate> templates = new SparseArray<>();
	private Calendar currentDate;
	private TaskUserRole forTaskUserRole;

	private TaskPlannerClickListener listener;
	private OnTaskAddClickListener taskAddClickListener;

	public WeekTaskAdapter(Context context, TaskUserRole forTaskUserRole, Calendar currentDate,
			Map<TaskUser, List<Task>> taskUserListMap, List<TaskUser> taskUserList,
			SparseArray<TaskTemplate> templates, TaskPlannerClickListener listener,
			OnTaskAddClickListener taskAddClickListener) {
		this.context = context;
		this.forTaskUserRole = forTaskUserRole;
		this.currentDate = currentDate;
		this.taskUserListMap = taskUserListMap;
		this.taskUserList = taskUserList;
		this.listener = listener;
		this.taskAddClickListener = taskAddClickListener;
		this.templates = templates;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.task_week_item_layout, parent, false);

		// Each holder gets the adapter's role, so every row is laid out for the same kind of user.
		return new WeekItemHolder(context, forTaskUserRole, view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TaskUser taskUser = getTaskUserByPosition(position);
		// A null user means the position was past the last user of the adapter's role; the holder
		// is then left with whatever it showed before.
		if (taskUser != null) {
			((WeekItemHolder)holder).bindView(currentDate, taskUser, this.taskUserListMap.get(taskUser),
					taskUserList, this.templates, listener, taskAddClickListener);
		}
	}

	@Override
	public int getItemCount() {
		return taskUserListMap.size();
	}

	/**
	 * Counts matching users in list order until the count reaches the position. For example, with
	 * users [Employee A, Resident B, AdminEmployee C] and role Employee, position 1 gives C; with
	 * role Resident, position 0 gives B and position 1 gives null.
	 */
	private TaskUser getTaskUserByPosition(int position) {
		int currentIndex = 0;
		TaskUser taskUser = null;
		for (TaskUser user : taskUserList) {
			// Any role other than Resident, null included, takes the employee branch, which
			// matches both Employee and AdminEmployee users.
			if (forTaskUserRole == TaskUserRole.Resident) {
				if (user.getTaskUserRole() == TaskUserRole.Resident) {
					if (currentIndex == position) {
						taskUser = user;
						break;
					}

					currentIndex++;
				}
			} else {
				if (user.getTaskUserRole() == TaskUserRole.Employee || user.getTaskUserRole() == TaskUserRole.AdminEmployee) {
					if (currentIndex == position) {
						taskUser = user;
						break;
					}

					currentIndex++;
				}
			}
		}
		return taskUser;
	}
}
