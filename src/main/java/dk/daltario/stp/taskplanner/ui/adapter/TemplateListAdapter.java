/*
 * Shows task templates with a color swatch, an optional icon, the name, and a mark on the one
 * template whose id is selected. When the adapter is set as a ListView's item click listener, a
 * click selects that template and redraws; otherwise selection changes only through
 * setSelectedItemId. Each bind resets visibility and tint explicitly because rows are recycled.
 */
package dk.daltario.stp.taskplanner.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.TaskTemplate;

import java.util.List;

public class TemplateListAdapter extends ArrayAdapter<TaskTemplate> implements AdapterView.OnItemClickListener {

  private List<TaskTemplate> templates;
  private int selectedItemId;

  public TemplateListAdapter(Context context, List<TaskTemplate> objects) {
    super(context, 0, objects);
    templates = objects;
    // Starts at 0, so a template whose id is 0 shows as selected until another id is set.
    selectedItemId = 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TaskTemplate taskTemplate = getItem(position);
    ViewHolder viewHolder;

    if (convertView == null) {
      viewHolder = new ViewHolder();

      convertView = LayoutInflater.from(getContext()).inflate(R.layout.task_template_list_item_layout, null);
      viewHolder.templateColor = convertView.findViewById(R.id.templateColor);
      viewHolder.templateIcon = (ImageView) convertView.findViewById(R.id.templateIcon);
      viewHolder.templateName = (TextView) convertView.findViewById(R.id.templateName);
      viewHolder.selectedIndicator = ((ImageView) convertView.findViewById(R.id.selectIndicator));

      // The holder goes under a keyed tag so the plain tag slot stays free for the template id.
      convertView.setTag(R.integer.holder_id, viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag(R.integer.holder_id);
    }

    // The plain tag holds the id of the template this row now shows.
    convertView.setTag(taskTemplate.getTemplateId());

    String templateIconUrl = taskTemplate.getTemplateMedia();

    if (!TextUtils.isEmpty(templateIconUrl)) {
      viewHolder.templateIcon.setVisibility(View.VISIBLE);
      Glide.with(getContext())
          .load(templateIconUrl)
          .fitCenter()
          .into(viewHolder.templateIcon);
    } else {
      // INVISIBLE keeps the icon's space in the layout.
      viewHolder.templateIcon.setVisibility(View.INVISIBLE);
    }

    try {
      // A missing or malformed color string throws here; the catch hides the swatch and clears the
      // icon tint, while on success the icon is tinted with the same color.
      int colorInt = Color.parseColor(taskTemplate.getTemplateColor());
      viewHolder.templateColor.setBackgroundColor(colorInt);
      viewHolder.templateColor.setVisibility(View.VISIBLE);
      viewHolder.templateIcon.setColorFilter(colorInt);
    } catch (Exception ex) {
      viewHolder.templateColor.setVisibility(View.INVISIBLE);
      viewHolder.templateIcon.clearColorFilter();
    }

    viewHolder.templateName.setText(taskTemplate.getTemplateName());

    // Exactly the rows whose template id equals the stored id show the mark.
    if (taskTemplate.getTemplateId() == selectedItemId) {
      viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
    } else {
      viewHolder.selectedIndicator.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes the same list passed to super, so it maps to the clicked template.
    selectedItemId = templates.get(position).getTemplateId();
    notifyDataSetChanged();
  }

  public int getSelectedItemId() {
    return selectedItemId;
  }

  public void setSelectedItemId(int selectedItemId) {
    // Does not refresh rows; the caller must notify for the mark to move.
    this.selectedItemId = selectedItemId;
  }

  /**
   * List view item ui holder.
   */
  private class ViewHolder {
    View templateColor;
    ImageView templateIcon;
    TextView templateName;
    ImageView selectedIndicator;
  }

}
