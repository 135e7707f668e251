/*
 * Shows employee records as list rows with photo, display name and position, and opens a detail
 * dialog when a row is tapped. Each row's view stores its NodeEntity as a tag, so the click
 * handler reads the entity back from the tapped view rather than from the position it was bound
 * at. The dialog fills one field per attribute and hides both the label and the value when the
 * attribute is empty. Tapping a phone number that passes the Danish number check opens the dialer
 * with that number. The context and accent colour are shared by the rows and the dialogs.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	
	/**
	 * Holds the caller's list itself, so getItemCount and binding always read its current
	 * contents; a caller that changes it must notify the adapter.
	 */
	private List<NodeEntity> mEmployees;
	
	/**
	 * Accent colour, used only for the close button of the detail dialog.
	 */
	private int mColor;
	
	public EmployeeAdapter(Context context, int color, List<NodeEntity> employees) {
		mContext = context;
		mColor = color;
		mEmployees = employees;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
		// row still gets the parent's layout params.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.employee_list_item, parent, false);
		return new EmployeeAdapter.EmployeeItemHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EmployeeItemHolder employeeHolder = (EmployeeItemHolder) holder;
		final NodeEntity currentItem = mEmployees.get(position);
		
		// The photo URL is the configured base URL with the entity's photo path appended; the
		// placeholder shows while loading and on failure, and dontAnimate avoids a cross-fade on
		// recycled rows.
		Glide.with(mContext)
			.load(AppSettings.getInstance().getBaseUrl() + currentItem.getFldPhoto())
			.placeholder(R.drawable.person_no_image)
			.error(R.drawable.person_no_image)
			.dontAnimate()
			.into(employeeHolder.mEmployeePhoto);
		// Falls back to the generic name when the dedicated name field is empty, e.g. fldName ""
		// and name "Reception" shows "Reception".
		employeeHolder.mEmployeeName.setText(TextUtils.isEmpty(currentItem.getFldName()) ? currentItem.getName() : currentItem.getFldName());
		employeeHolder.mEmployeePosition.setText(currentItem.getFldPosition());
		
		// The tag is rewritten on every bind, so a recycled row always opens the dialog for the
		// entity it currently shows.
		employeeHolder.mItemContent.setTag(currentItem);
		employeeHolder.mItemContent.setOnClickListener(new DialogNetClickListener() {
			@Override
			public void onViewClick(View view) {
				final NodeEntity selectedItem = (NodeEntity) view.getTag();
				
				// The custom view is built without its own scroll wrapper, and the single positive
				// button only dismisses the dialog.
				MaterialDialog detailDialog = new MaterialDialog.Builder(mContext)
						.customView(R.layout.employee_details_dialog_layout, false)
						.positiveText(R.string.general_close_label)
						.positiveColor(mColor)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								dialog.dismiss();
							}
						})
						.build();
				if (detailDialog != null) {
					View dialogLayout = detailDialog.getCustomView();
					if (dialogLayout != null) {
						ImageView employeeDetailsPhoto = (ImageView) dialogLayout.findViewById(R.id.employee_photo);
						// Loads the same URL as the row photo, with the same placeholder and error
						// image.
						Glide.with(mContext)
							.load(AppSettings.getInstance().getBaseUrl() + selectedItem.getFldPhoto())
							.placeholder(R.drawable.person_no_image)
							.error(R.drawable.person_no_image)
							.dontAnimate()
							.into(employeeDetailsPhoto);
						
						TextView employeeDetailsName = (TextView) dialogLayout.findViewById(R.id.employee_name);
						employeeDetailsName.setText(TextUtils.isEmpty(selectedItem.getFldName()) ? selectedItem.getName() : selectedItem.getFldName());
						
						// Department
						TextView employeeDepartment = (TextView) dialogLayout.findViewById(R.id.employee_department);
						if (TextUtils.isEmpty(selectedItem.getFldDepartment())) {
							employeeDepartment.setVisibility(View.GONE);
						}
						else {
							employeeDepartment.setVisibility(View.VISIBLE);
							employeeDepartment.setText(selectedItem.getFldDepartment());
						}
						
						// Position
						TextView employeeDetailsPosition = (TextView) dialogLayout.findViewById(R.id.employee_position);
						if (TextUtils.isEmpty(selectedItem.getFldPosition())) {
							employeeDetailsPosition.setVisibility(View.GONE);
						}
						else {
							employeeDetailsPosition.setVisibility(View.VISIBLE);
							employeeDetailsPosition.setText(selectedItem.getFldPosition());
						}
						
						// Location
						TextView employeeDetailsLocateLabel = (TextView) dialogLayout.findViewById(R.id.employee_locate_label);
						TextView employeeDetailsLocate = (TextView) dialogLayout.findViewById(R.id.employee_locate);
						// Label and value are hidden or shown together, so no label is left
						// without its value.
						if (TextUtils.isEmpty(selectedItem.getFldRoomNumber())) {
							employeeDetailsLocateLabel.setVisibility(View.GONE);
							employeeDetailsLocate.setVisibility(View.GONE);
						}
						else {
							employeeDetailsLocateLabel.setVisibility(View.VISIBLE);
							employeeDetailsLocate.setVisibility(View.VISIBLE);
							employeeDetailsLocate.setText(selectedItem.getFldRoomNumber());
						}
						
						// Phone
						TextView phoneNumberLabel = (TextView) dialogLayout.findViewById(R.id.employee_phone_label);
						TextView phoneNumber = (TextView) dialogLayout.findViewById(R.id.employee_phone);
						// An empty phone field hides the row and attaches no click listener, so
						// only visible numbers can start a call.
						if (TextUtils.isEmpty(selectedItem.getFldPhone())) {
							phoneNumberLabel.setVisibility(View.GONE);
							phoneNumber.setVisibility(View.GONE);
						}
						else {
							phoneNumberLabel.setVisibility(View.VISIBLE);
							phoneNumber.setVisibility(View.VISIBLE);
							phoneNumber.setText(selectedItem.getFldPhone());
							phoneNumber.setOnClickListener(new DialogNetClickListener() {
								@Override
								public void onViewClick(View view) {
									// Reads the number from the tapped view's text, which at this
									// point is the entity's phone value.
									String phonenumber = ((TextView) view).getText().toString();
									if (Utils.isValidDanishPhoneNumber(phonenumber)) {
										try {
											// The number is first normalised by the utility method
											// and then put into a tel: URI; ACTION_DIAL only
											// pre-fills the dialer and places no call.
											Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Utils.preparePhoneNumber(phonenumber)));
											mContext.startActivity(intent);
										}
										catch (Exception e) {}
									}
								}
							});
						}
						
						// When the app is not locked to portrait, the dialog window width is set
						// from a dimension resource. This must happen before show so that the
						// width takes effect when the dialog first appears.
						if (!AppConfig.getInstance().isPortraitOnlyOrientation()) {
							WindowManager.LayoutParams params = new WindowManager.LayoutParams();
							params.copyFrom(detailDialog.getWindow().getAttributes());
							params.width = mContext.getResources().getDimensionPixelSize(R.dimen.default_dialog_width);
							detailDialog.getWindow().setAttributes(params);
						}
						detailDialog.show();
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mEmployees.size();
	}
	
	/**
	 * Caches the row's views once per inflated layout so that binding does no further lookups.
	 */
	class EmployeeItemHolder extends RecyclerView.ViewHolder {
		private ViewGroup mItemContent;
		private RoundedImageView mEmployeePhoto;
		private TextView mEmployeeName;
		private TextView mEmployeePosition;
		
		public EmployeeItemHolder(View layout) {
			super(layout);
			mItemContent = (ViewGroup) layout.findViewById(R.id.employee_list_item_content);
			mEmployeePhoto = (RoundedImageView) layout.findViewById(R.id.employee_photo);
			mEmployeeName = (TextView) layout.findViewById(R.id.employee_name);
			mEmployeePosition = (TextView) layout.findViewById(R.id.employee_position);
		}
	}
}
