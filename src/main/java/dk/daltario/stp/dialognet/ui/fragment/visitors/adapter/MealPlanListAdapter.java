/*
 * Shows meal-plan entries as list rows with an image, a title in the accent colour, a start time
 * and an HTML description. A tap on a row hands the row's NodeEntity to an optional callback. Each
 * holder gets its context from its row view and uses the adapter's getEntityImage to choose a
 * thumbnail link.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.visitors.event.MealPlanCallbacks;
import dk.daltario.stp.dialognet.utils.NodeUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MealPlanListAdapter extends RecyclerView.Adapter<MealPlanListAdapter.MealPlanListHolder> {
	private List<NodeEntity> mAdapterItems;
	private int mColor;
	private MealPlanCallbacks listener;

	public MealPlanListAdapter(List<NodeEntity> items, int color, MealPlanCallbacks listener) {
        mAdapterItems = items;
		mColor = color;
		this.listener = listener;
	}

	@Override
	public MealPlanListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_meal_plan_list_item, parent, false);
        return new MealPlanListHolder(holderView, mColor);
	}

	@Override
	public void onBindViewHolder(MealPlanListHolder holder, int position) {
		holder.bindView(mAdapterItems.get(position));
	}

	@Override
	public int getItemCount() {
		return mAdapterItems.size();
	}

	/**
	 * Prefers the image over the icon. For example, an empty image with icon "x" gives the
	 * thumbnail link for "x" at widthPx. When both are empty the result is an empty string.
	 */
	public String getEntityImage(NodeEntity item, int widthPx) {
		String image = "";
		if (!TextUtils.isEmpty(item.getImage())) {
			image = MediaManager.getThumbLink(item.getImage(), widthPx);
		}
		else if (!TextUtils.isEmpty(item.getIcon())) {
			image = MediaManager.getThumbLink(item.getIcon(), widthPx);
		}
		return image;
	}

	public class MealPlanListHolder extends RecyclerView.ViewHolder {
		/**
		 * Formats the start time as a 24-hour hour:minute, e.g. 13:05.
		 */
		private static final String TIME_FORMAT = "HH:mm";

		private final Locale LOCALE_DK = new Locale("da", "DK");
		
		private Context context;

		private ViewGroup layout;
		private ImageView image;
		private TextView title;
		private TextView time;
		private TextView description;
		
		public MealPlanListHolder(View parent, int color) {
			super(parent);
			
			context = parent.getContext();
			
			layout = (ViewGroup) parent.findViewById(R.id.meal_plan_list_item_layout);
			image = (ImageView) parent.findViewById(R.id.meal_plan_list_item_image);
			
			title = (TextView) parent.findViewById(R.id.meal_plan_list_item_title);
			// The colour is applied once, when the holder is created, because it is the same for
			// every item.
			title.setTextColor(color);
			
			time = (TextView) parent.findViewById(R.id.meal_plan_list_item_time);
			description = (TextView) parent.findViewById(R.id.meal_plan_list_item_description);
		}
		
		protected void bindView(NodeEntity currentItem) {
			// The entity is kept in the tag so the listener reports the item this row currently
			// shows. A null listener makes taps do nothing.
			layout.setTag(currentItem);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick((NodeEntity) view.getTag());
					}
				}
			});
			
			// The thumbnail width is the item image width resource in pixels, so the link asks for
			// an image sized to the view.
			String imageLink = getEntityImage(currentItem, context.getResources().getDimensionPixelSize(R.dimen.meal_plan_list_item_image_width));
			Glide.with(context)
					.load(imageLink)
					.fitCenter()
					.placeholder(R.drawable.empty_image)
					.into(image);
			
			title.setText(NodeUtils.getNodeName(currentItem));
			// A new formatter is built on each bind, using the Danish locale.
			time.setText(new SimpleDateFormat(TIME_FORMAT, LOCALE_DK).format(currentItem.getStartDate()));
			// The text is treated as HTML, so its markup becomes styled text instead of showing as
			// tags.
			description.setText(Html.fromHtml(currentItem.getText()));
		}
	}
}
