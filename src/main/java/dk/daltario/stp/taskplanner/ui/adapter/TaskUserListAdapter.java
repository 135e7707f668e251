/*
 * Shows users with avatar, name and a check mark for selected ones, keeping selection in a map
 * keyed by TaskUser apart from the list itself. Selections arrive one at a time through
 * setTaskUserSelection, which also refreshes the rows, or in bulk by id through
 * setSelectedTaskUsers, and are read back as users or as ids. getView shows the mark only for
 * users mapped to true and loads avatars through Glide.
 */
package dk.daltario.stp.taskplanner.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.utils.RoundedTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskUserListAdapter extends ArrayAdapter<TaskUser> {

  private LayoutInflater layoutInflater;
  private Map<TaskUser, Boolean> taskUserSelection = new HashMap<>();
  private List<TaskUser> taskUserList;
  private int color;

  public TaskUserListAdapter(Context context, List<TaskUser> taskUserList, int color) {
    super(context, 0, taskUserList);
    this.taskUserList = taskUserList;
    this.color = color;
    layoutInflater = LayoutInflater.from(context);
  }

  public void setTaskUserSelection(TaskUser taskUser, boolean selection) {
    // A user set to false stays in the map and is filtered out when selections are read.
    taskUserSelection.put(taskUser, selection);
    notifyDataSetChanged();
  }

  public boolean isSelected(TaskUser taskUser) {
    // Users never set count as unselected.
    return taskUserSelection.get(taskUser) == null ? false : taskUserSelection.get(taskUser);
  }

  public void setSelectedTaskUsers(List<Long> selectedTaskUsers) {
    // Only adds selections: existing true entries stay, null or empty input changes nothing, and
    // unlike setTaskUserSelection the rows are not refreshed.
    if (selectedTaskUsers != null && !selectedTaskUsers.isEmpty()) {
      for (TaskUser taskUser : taskUserList) {
        if (taskUser != null && taskUser.getTaskUserId() != null) {
          for (Long taskUserId : selectedTaskUsers) {
            if (taskUserId != null) {
              // Comparing longValue matches equal ids held in different Long objects, which == on
              // the boxed values would not.
              if (taskUser.getTaskUserId().longValue() == taskUserId.longValue()) {
                taskUserSelection.put(taskUser, true);
                break;
              }
            }
          }
        }
      }
    }
  }

  public List<TaskUser> getSelectedTaskUsers() {
    List<TaskUser> selectedTaskUsers = new ArrayList<>();

    for (Map.Entry<TaskUser, Boolean> e : taskUserSelection.entrySet()) {
      // Result order follows HashMap iteration, not the list order.
      if (e.getValue()) {
        selectedTaskUsers.add(e.getKey());
      }
    }

    return selectedTaskUsers;
  }

  public List<Long> getSelectedTaskUsersIds() {
    List<Long> selectedTaskUsers = new ArrayList<>();

    for (Map.Entry<TaskUser, Boolean> e : taskUserSelection.entrySet()) {
      if (e.getValue()) {
        selectedTaskUsers.add(e.getKey().getTaskUserId());
      }
    }

    return selectedTaskUsers;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TaskUser taskUser = getItem(position);
    ViewHolder viewHolder;

    if (convertView == null) {
      viewHolder = new ViewHolder();

      convertView = layoutInflater.inflate(R.layout.task_user_list_item_layout, null);

      viewHolder.selectionUserIndicator = (ImageView) convertView.findViewById(R.id.user_selection_indicator);
      // The tint is fixed per adapter, so it is set once when the row is inflated.
      viewHolder.selectionUserIndicator.setColorFilter(color);
      viewHolder.taskUserNameTextView = (TextView) convertView.findViewById(R.id.task_user_name);
      viewHolder.taskUserAvatarImageView = (ImageView) convertView.findViewById(R.id.task_user_avatar);

      // Keyed tags let the holder and the bound user share one row view.
      convertView.setTag(R.integer.holder_id, viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag(R.integer.holder_id);
    }

    // Set on every bind so a recycled row reports the user it now shows.
    convertView.setTag(R.integer.task_user_tag_id, taskUser);

    // Both cases are set explicitly because a recycled row may still show the previous user's
    // mark.
    if (taskUserSelection.get(taskUser) == null || !taskUserSelection.get(taskUser)) {
      viewHolder.selectionUserIndicator.setVisibility(View.GONE);
    } else {
      viewHolder.selectionUserIndicator.setVisibility(View.VISIBLE);
    }

    // The empty avatar shows while loading and on failure, and the loaded image is rounded.
    Glide.with(getContext())
        .load(taskUser.getTaskUserAvatar())
        .error(R.drawable.empty_user_avatar)
        .placeholder(R.drawable.empty_user_avatar)
        .fitCenter()
        .transform(new RoundedTransformation(getContext()))
        .into(viewHolder.taskUserAvatarImageView);

    viewHolder.taskUserNameTextView.setText(taskUser.getTaskUserAlternateName());

    return convertView;
  }

  private class ViewHolder {
    ImageView selectionUserIndicator;
    TextView taskUserNameTextView;
    ImageView taskUserAvatarImageView;
  }
}
