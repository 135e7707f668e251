/*
 * Collects a node's title, description and type-specific fields, then either edits the stored node
 * or creates a child node under it. The type-specific fields are event dates, times, repeat period
 * and icon; an article photo or video cover; or a message colour and importance flag. newInstance
 * packs the arguments and onCreate reads them, reloads the node from the DAO and prepares the
 * formatters and time listeners. onCreateView then inflates the layout, hides sections per node
 * type and prefills fields in edit mode. Media flows from the cover button through pickMedia, the
 * permission callbacks and onActivityResult (or the cloud loader's savingFinished) into filePath
 * and previewFilePath. The toolbar's add action runs isDataCorrect and then saveEntity, which
 * sends a network request, writes the DAO, notifies the listener and dismisses.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.calendar.utils.SyncUtils;
import dk.daltario.stp.camera.StpCamera;
import dk.daltario.stp.camera.internal.configuration.StpCameraConfiguration;
import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.error.StpDataException;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.request.CreateRequest;
import dk.daltario.stp.core.network.request.EditRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.DialogNetEntity;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.adapter.IconAdapter;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.helper.CloudMediaLoaderTask;
import dk.daltario.stp.dialognet.ui.helper.DialogHelper;
import dk.daltario.stp.dialognet.ui.helper.MediaSource;
import dk.daltario.stp.dialognet.ui.helper.MediaType;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.event.OnColorPickListener;
import dk.daltario.stp.extensions.ui.view.datetimepicker.date.DatePickerDialog;
import dk.daltario.stp.extensions.ui.view.datetimepicker.time.RadialPickerLayout;
import dk.daltario.stp.extensions.ui.view.datetimepicker.time.TimePickerDialog;
import dk.daltario.stp.extensions.ui.widget.StpColorPicker;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;

/**
 * Dialog fragment for creating or editing a node.
 */
public class CreateNodeFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
        CloudMediaLoaderTask.GoogleMediaLoaderListener {

    /**
     * 24-hour hour and minute, so a start at half past five in the afternoon shows as 17:30; used
     * by timeFormat for both time fields.
     */
    private static final String TIME_PATTERN = "HH:mm";
    /**
     * Day of month, abbreviated weekday, abbreviated month and four-digit year; formatted with the
     * Danish locale, so weekday and month names come out in Danish.
     */
    private static final String DATE_PATTERN = "dd EEE, MMM yyyy";
    /**
     * Asset folder holding the icon images; showIcon appends the icon name plus ".png" to this
     * prefix.
     */
    private static final String SMILE_PATH = "file:///android_asset/smiles/";


    /**
     * Argument keys written by newInstance and read in onCreate; the node and type themselves
     * travel under the literal keys "node" and "type".
     */
    private static final String DIALOG_MODE = "mode";
    private static final String DIALOG_FULLSCREEN = "fullscreen";
    /**
     * Saved-state key only, so a node type switched by onActivityResult (article to video or back)
     * survives recreation.
     */
    private static final String NODE_TYPE_KEY = "nodeType";

    private static final String COLOR_THEME = "color";
    /**
     * Picker dialog tags; onDateSet compares the dialog's tag with START_DATE_DIALOG to decide
     * which calendar to change, so any other tag updates the end calendar.
     */
    private static final String START_TIME_DIALOG = "startTimePicker";
    private static final String START_DATE_DIALOG = "startDatePicker";
    private static final String END_TIME_DIALOG = "endTimePicker";
    private static final String END_DATE_DIALOG = "endDatePicker";
    /**
     * Keys used by onSaveInstanceState and read back near the end of onCreateView.
     */
    private static final String SMILE_KEY = "smile_key";
    private static final String PATH_KEY = "path";
    private static final String PREVIEW_PATH_KEY = "previewPath";
    private static final String COVER_URI_KEY = "cover_uri_key";

    /**
     * Request codes used both for askForPermissions and for starting the picker or camera;
     * onPermissionsGranted and onActivityResult dispatch on them, so the four values must stay
     * distinct.
     */
    private static final int PICK_VIDEO_REQUEST_CODE = 545;
    private static final int PICK_PHOTO_REQUEST_CODE = 551;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 289;
    private static final int CAMERA_CAPTURE_PHOTO_REQUEST_CODE = 295;

    /**
     * Argument key for the day a new event starts on; onCreate substitutes the current date when
     * it is absent.
     */
    private static final String INITIAL_DATE = "initial_date";

    public static final String CREATE_DIALOG = "createDialog";
    public static final String EDIT_DIALOG = "editDialog";
    /**
     * Locale shared by dateFormat and timeFormat.
     */
    public static Locale danish = new Locale("da", "DK");

    /**
     * Used as the log tag and as the sender tag on edit and create requests.
     */
    public static final String TAG = "CreateNodeFragment";

    private Toolbar toolbar;

    private AppCompatEditText etTitle;
    private AppCompatEditText etDescription;

    /**
     * Set only on the docEvent path of onCreateView; for every other type they stay null and
     * isDataCorrect and saveEntity fall back to the current time.
     */
    private Calendar calendarStart;
    private Calendar calendarEnd;

    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Built in onCreate; each writes the picked hour and minute into its calendar and refreshes
     * all four date and time fields.
     */
    private TimePickerDialog.OnTimeSetListener startTimePickerListener;
    private TimePickerDialog.OnTimeSetListener endTimePickerListener;

    /**
     * Looked up only for docEvent, so they are null for other node types; update() depends on them
     * being set.
     */
    private AppCompatEditText tvStartDatePicker;
    private AppCompatEditText tvStartTimePicker;
    private AppCompatEditText tvEndDatePicker;
    private AppCompatEditText tvEndTimePicker;
    /**
     * Shows the label of the chosen repeat period, while repeatPeriod keeps the server value from
     * the parallel values array.
     */
    private AppCompatEditText tvRepeatPeriodPicker;

    private GridView gvSelectIcon;
    private TextView tvSelectedIcon;
    private ImageView ivSelectedIcon;

    private MaterialDialog chooseIconDlg;

    private AppCompatCheckBox cbAllowSubscription;
    private AppCompatCheckBox cbAllowComments;
    private AppCompatCheckBox cbAllDay;

    /**
     * A value from R.array.repeat_period_values, not the visible label; the label with the same
     * index is what the user sees.
     */
    private String repeatPeriod;

    /**
     * Icon name taken from icons, or an empty string when "no icon" was chosen; icons is loaded
     * from resources in onCreate.
     */
    private String selectedIcon;
    private String[] icons;

    private Drawable arrowDrawable;
    private Drawable iconDrawable;

    /**
     * ARGB colour used to tint the toolbar, input hints, cover button, cover background and picker
     * dialogs.
     */
    private int colorTheme;
    /**
     * Day a new event is placed on; never null after onCreate.
     */
    private Date initialDate;

    private ImageView ivImportantImage;
    private ImageView coverImageView;
    /**
     * Local path of the attached media; empty until something is attached and reset to empty when
     * a cloud copy fails, and saveEntity treats an empty value as nothing new attached.
     */
    private String filePath = "";
    /**
     * Path of the saved video thumbnail, set by displayCoverImage for video files and sent with
     * video articles.
     */
    private String previewFilePath;
    /**
     * Message colour as "#rrggbb"; starts at the first palette entry and is replaced by the stored
     * colour in edit mode or by the picker.
     */
    private String selectedColor = "#888888";

    /**
     * Built on first use in takePhotoWithStpCamera and takeVideoWithStpCamera and reused for later
     * launches.
     */
    private StpCameraConfiguration photoCameraConfiguration;
    private StpCameraConfiguration videoCameraConfiguration;

    /**
     * CREATE or EDIT; in CREATE mode currentNode is the parent the new item is attached to, in
     * EDIT mode it is the node being changed.
     */
    private StpBaseEntity.Mode mode;
    /**
     * Starts from the argument but can be switched between "docArticle" and "docArticleVideo" when
     * media is captured or picked.
     */
    private String nodeType;

    /**
     * Stays null if the DAO lookup fails; saveEntity checks for null before writing.
     */
    private NodeDao dao;
    private DialogNetEntity currentNode;
    /**
     * Message importance flag, toggled by changeImportance and saved for message types.
     */
    private boolean isImportant = false;
    private AppBarLayout photoContainer;
    private FloatingActionButton attachCoverPhoto;
    private TextView coverTextView;

    /**
     * Content URI of the picked or cloud-copied media; kept across recreation.
     */
    private Uri coverUri;
    /**
     * Created with the fragment, so the delayed scroll in onCreateView runs on the thread that
     * created it.
     */
    private Handler handler = new Handler();
    /**
     * Single click listener shared by every clickable view; it branches on the view id.
     */
    private DialogNetClickListener dialogNetClickListener;
    /**
     * True from displayPlaceholder until savingFinished succeeds or reports an empty path;
     * saveEntity refuses to save while it is set.
     */
    private boolean loadingResourceFromCloud = false;

    /**
     * Name typed by a common user before a message is saved; used as the message owner.
     */
    private String commonUserName;

    /**
     * Convenience overload that passes a null initial date, which onCreate turns into the current
     * date.
     */
    public static CreateNodeFragment newInstance(DialogNetEntity calendarNode, String nodeType, int color, StpBaseEntity.Mode mode, boolean fullscreen) {
        return newInstance(calendarNode, nodeType, color, mode, fullscreen, null);
    }

    /**
     * Packs the node, type, theme colour, mode, fullscreen flag and optional initial date into the
     * fragment's arguments; node and date are stored as Serializable values and read back in
     * onCreate.
     */
    public static CreateNodeFragment newInstance(DialogNetEntity calendarNode,
                                                 String nodeType,
                                                 int color,
                                                 StpBaseEntity.Mode mode,
                                                 boolean fullScreen,
                                                 Date initialDate) {
        CreateNodeFragment f = new CreateNodeFragment();
        Bundle args = new Bundle();
        args.putInt(COLOR_THEME, color);
        args.putSerializable(DIALOG_MODE, mode);
        args.putBoolean(DIALOG_FULLSCREEN, fullScreen);
        // These literal keys must match the literals used in onCreate's getString("type") and
        // getSerializable("node").
        args.putString("type", nodeType);
        args.putSerializable("node", calendarNode);
        args.putSerializable(INITIAL_DATE, initialDate);
        f.setArguments(args);
        return f;
    }

    /**
     * Receives the saved entity; assigned by the setter or, when still null, by onAttach from a
     * host that implements the interface.
     */
    private OnCreateEditDoneListener onCreateEditDoneListener;

    /**
     * Reads the arguments, loads the DAO and node, chooses the dialog style and builds formatters
     * and time listeners; runs before onCreateView, which relies on all of these.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu.
        setHasOptionsMenu(true);

        Resources res = getResources();
        // A failing lookup is only logged, leaving dao null for later null checks.
        try {
            dao = (NodeDao) DialogNetApplication.getInstance().getStpDatabaseHelper().getStpDao(NodeEntity.class);
        } catch (StpDataException e) {
            Log.d(TAG, "Can't get DAO" + e);
        }

        currentNode = (NodeEntity) getArguments().getSerializable("node");
        initialDate = (Date) getArguments().getSerializable(INITIAL_DATE);
        // A missing date argument means "today" for new events.
        if (initialDate == null) {
            initialDate = new Date();
        }

        // Without a node there is nothing to edit and no parent to attach a new node to, so the
        // dialog is dismissed.
        if (currentNode == null) {
            dismiss();
        } else {
            // Reloads the node from the database by id so edits start from the stored state rather
            // than the serialized argument; skipped when there is no node.
            currentNode = (DialogNetEntity) dao.findById(currentNode.getId());
        }

        colorTheme = getArguments().getInt(COLOR_THEME);
        mode = (StpBaseEntity.Mode) getArguments().getSerializable(DIALOG_MODE);
        nodeType = getArguments().getString("type");

        boolean fullscreen = getArguments().getBoolean(DIALOG_FULLSCREEN);

        // Only fullscreen in a portrait-only configuration gets the device's light no-action-bar
        // theme; every other case keeps the fragment's current theme without a title.
        if (fullscreen) {
            if (AppConfig.getInstance().isPortraitOnlyOrientation()) {
                setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            } else {
                setStyle(STYLE_NO_TITLE, getTheme());
            }
        } else {
            setStyle(STYLE_NO_TITLE, getTheme());
        }

        // Icon names; index 0 is treated as "no icon" when an existing event is loaded.
        icons = res.getStringArray(R.array.icons);

        dateFormat = new SimpleDateFormat(DATE_PATTERN, danish);
        timeFormat = new SimpleDateFormat(TIME_PATTERN, danish);

        // Only hour and minute change, so the date chosen through the date picker is kept.
        startTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                calendarStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendarStart.set(Calendar.MINUTE, minute);
                update();
            }
        };

        endTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                calendarEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendarEnd.set(Calendar.MINUTE, minute);
                update();
            }
        };
    }

    /**
     * Writes only non-null values (and the icon only when non-empty), matching the containsKey
     * checks in onCreateView's restore block.
     */
    @Override
    public void onSaveInstanceState(Bundle outputBundle) {
        super.onSaveInstanceState(outputBundle);
        if (coverUri != null) {
            outputBundle.putParcelable(COVER_URI_KEY, coverUri);
        }

        if (!TextUtils.isEmpty(selectedIcon)) {
            outputBundle.putString(SMILE_KEY, selectedIcon);
        }
        // filePath starts as an empty string, so this key is normally present and the restore path
        // calls displayCoverImage even when nothing was attached; that method swallows its own
        // exceptions.
        if (filePath != null) {
            outputBundle.putString(PATH_KEY, filePath);
        }
        if (previewFilePath != null) {
            outputBundle.putString(PREVIEW_PATH_KEY, previewFilePath);
        }

        if (nodeType != null) {
            outputBundle.putString(NODE_TYPE_KEY, nodeType);
        }
    }

    /**
     * Builds the form: toolbar, themed inputs and cover area, then hides and fills sections by
     * nodeType and mode, and finally applies saved state so restored values win over prefilled
     * ones.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pans the dialog window when the soft keyboard opens instead of resizing it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final Resources res = getResources();

        final View fragment = LayoutInflater.from(getContext()).inflate(R.layout.fragment_add2, null);

        toolbar = (Toolbar) fragment.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_add);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        toolbar.setBackgroundColor(colorTheme);
        // Back navigation closes without saving.
        toolbar.setNavigationOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        // The add action validates first. A common user posting a message is asked for a name, and
        // saving then runs from that dialog's callback while this click returns false; otherwise
        // the result of saveEntity is returned.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_add) {
                    if (isDataCorrect()) {
                        if (UserManager.getCurrentUser().isCommonUser() && ("docMessage".equals(nodeType) || "message_type".equals(nodeType))) {
                            DialogHelper.showEnterNameDialog(getActivity(), new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    commonUserName = input.toString();
                                    saveEntity();
                                }
                            });
                        } else {
                            return saveEntity();
                        }
                    }
                }
                return false;
            }
        });

        TextView toolbarTitle = (TextView) fragment.findViewById(R.id.title);
        // Title text depends on both mode and node type.
        toolbarTitle.setText(Utils.makeToolbarTitle(getActivity(), mode, nodeType));

        etTitle = (AppCompatEditText) fragment.findViewById(R.id.title_edit_text);
        etDescription = (AppCompatEditText) fragment.findViewById(R.id.description_edit_text);

        // Every input layout gets the theme colour, including date fields that are hidden for
        // non-event types.
        Utils.setColorForInput((TextInputLayout) fragment.findViewById(R.id.title_edit_hint), colorTheme);
        Utils.setColorForInput((TextInputLayout) fragment.findViewById(R.id.description_edit_hint), colorTheme);
        Utils.setColorForInput((TextInputLayout) fragment.findViewById(R.id.start_date_hint), colorTheme);
        Utils.setColorForInput((TextInputLayout) fragment.findViewById(R.id.start_time_hint), colorTheme);
        Utils.setColorForInput((TextInputLayout) fragment.findViewById(R.id.end_date_hint), colorTheme);
        Utils.setColorForInput((TextInputLayout) fragment.findViewById(R.id.end_time_hint), colorTheme);
        Utils.setColorForInput((TextInputLayout) fragment.findViewById(R.id.repeat_period_hint), colorTheme);

        photoContainer = (AppBarLayout) fragment.findViewById(R.id.app_bar);
        // Alpha 45 of 255 gives about 18% opacity of the theme colour; for example, theme
        // 0xFF2196F3 becomes 0x2D2196F3.
        photoContainer.setBackgroundColor(Color.argb(45, Color.red(colorTheme), Color.green(colorTheme), Color.blue(colorTheme)));
        coverTextView = (TextView) fragment.findViewById(R.id.photo_cover_text);
        coverImageView = (ImageView) fragment.findViewById(R.id.photo_cover);
        attachCoverPhoto = (FloatingActionButton) fragment.findViewById(R.id.photo_picker_button);
        attachCoverPhoto.setBackgroundTintList(ColorStateList.valueOf(colorTheme));
        setClickListenerForView(attachCoverPhoto);

        // An empty stored title falls back to the node's name.
        if (mode == StpBaseEntity.Mode.EDIT) {
            etTitle.setText(currentNode.getTitle().isEmpty() ? currentNode.getName() : currentNode.getTitle());
            etDescription.setText(currentNode.getText());

            // The cover is expanded only when the node already has an image or a video preview.
            if (!TextUtils.isEmpty(currentNode.getImage()) || !TextUtils.isEmpty(currentNode.getFldVideoPreview())) {
                coverTextView.setVisibility(View.GONE);
                coverImageView.setVisibility(View.VISIBLE);
                photoContainer.setExpanded(true, false);

                String link;
                // Video articles use the stored preview link directly; other types build the link
                // from the image value through NodeUtils.
                if ("docArticleVideo".equals(nodeType)) {
                    link = currentNode.getFldVideoPreview();
                } else {
                    link = NodeUtils.getImageLink(currentNode.getImage());
                }

                // Keying the Glide cache on the node's update time reloads the image after each
                // edit; an unchanged time reuses the cached bitmap.
                StringSignature key = new StringSignature(String.valueOf(currentNode.getUpdateDate().getTime()));
                Glide.with(this)
                        .load(link)
                        .signature(key)
                        .placeholder(R.drawable.empty_image)
                        .error(R.drawable.empty_image)
                        .into(coverImageView);

                // After one second the content is scrolled down by 75 dp; a NullPointerException
                // (for example when the fragment is detached and getContext returns null) is
                // ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fragment.findViewById(R.id.content_layout).scrollTo(0,
                                    UiUtils.convertDipToPixels(getContext()
                                            .getApplicationContext(), 75));
                        } catch (NullPointerException e) {
                        }
                    }
                }, 1000);

            }
        }

        // Comments keep only the description and cover areas.
        if (nodeType.equals("docComment")) {
            fragment.findViewById(R.id.title_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.dates_period_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.permissions_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.select_icon_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.important_container).setVisibility(View.GONE);
        }

        // Articles keep only the allow-comments checkbox visible; the checkbox fields are looked
        // up here because saveEntity reads cbAllowComments for article types.
        if (nodeType.equals("docArticle") || "docArticleVideo".equals(nodeType)) {
            fragment.findViewById(R.id.dates_period_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.select_icon_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.important_container).setVisibility(View.GONE);

            cbAllowSubscription = (AppCompatCheckBox) fragment.findViewById(R.id.allow_subscription_check_box);
            cbAllDay = (AppCompatCheckBox) fragment.findViewById(R.id.all_day_check_box);
            cbAllowComments = (AppCompatCheckBox) fragment.findViewById(R.id.allow_comments_check_box);

            cbAllowSubscription.setVisibility(View.GONE);
            cbAllDay.setVisibility(View.GONE);

            if (mode == StpBaseEntity.Mode.EDIT) {
                cbAllowComments.setChecked(currentNode.isCommentable());
            }
        }
        // Events get the date, time, repeat and icon pickers, the three checkboxes and the icon
        // chooser.
        if (nodeType.equals("docEvent")) {
            fragment.findViewById(R.id.important_container).setVisibility(View.GONE);

            tvStartDatePicker = (AppCompatEditText) fragment.findViewById(R.id.start_date_value);
            setClickListenerForView(tvStartDatePicker);
            tvStartTimePicker = (AppCompatEditText) fragment.findViewById(R.id.start_time_value);
            setClickListenerForView(tvStartTimePicker);
            tvEndDatePicker = (AppCompatEditText) fragment.findViewById(R.id.end_date_value);
            setClickListenerForView(tvEndDatePicker);
            tvEndTimePicker = (AppCompatEditText) fragment.findViewById(R.id.end_time_value);
            setClickListenerForView(tvEndTimePicker);
            tvRepeatPeriodPicker = (AppCompatEditText) fragment.findViewById(R.id.repeat_period_value);
            setClickListenerForView(tvRepeatPeriodPicker);
            cbAllowSubscription = (AppCompatCheckBox) fragment.findViewById(R.id.allow_subscription_check_box);
            cbAllDay = (AppCompatCheckBox) fragment.findViewById(R.id.all_day_check_box);
            cbAllowComments = (AppCompatCheckBox) fragment.findViewById(R.id.allow_comments_check_box);

            // All-day disables and dims both time fields; the date fields stay active.
            cbAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    tvStartTimePicker.setEnabled(!checked);
                    tvEndTimePicker.setEnabled(!checked);
                    if (checked) {
                        tvStartTimePicker.setAlpha(0.5f);
                        tvEndTimePicker.setAlpha(0.5f);
                    } else {
                        tvStartTimePicker.setAlpha(1.0f);
                        tvEndTimePicker.setAlpha(1.0f);
                    }
                }
            });

            // Placeholder shown when no icon is chosen; the arrow is multiplied with gray so the
            // white drawable appears gray.
            iconDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_smile_placeholder);
            arrowDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_right_white_24dp);
            arrowDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

            ivSelectedIcon = (ImageView) fragment.findViewById(R.id.selected_icon);
            ivSelectedIcon.setImageDrawable(iconDrawable);
            tvSelectedIcon = (TextView) fragment.findViewById(R.id.select_icon);
            setClickListenerForView(tvSelectedIcon);
            tvSelectedIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

            // New events start on initialDate's day at the current hour and minute and end one
            // hour later. For example, opened at 14:20 gives 14:20 to 15:20, and at 23:30 the end
            // rolls over to 00:30 on the next day.
            if (mode != StpBaseEntity.Mode.EDIT) {
                repeatPeriod = res.getStringArray(R.array.repeat_period_values)[0];

                Calendar initTime = DateUtils.getCalendarInstance();
                initTime.setTime(initialDate);
                initTime.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                initTime.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
                calendarStart = (Calendar) initTime.clone();
                calendarEnd = (Calendar) initTime.clone();
                calendarEnd.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                // Existing events copy repeat period and dates from the node; with no stored end
                // date the end calendar stays at the current time.
                repeatPeriod = currentNode.getRepeatedness();

                calendarStart = Calendar.getInstance();
                calendarEnd = Calendar.getInstance();
                calendarStart.setTime(currentNode.getStartDate());
                if (currentNode.getEndDate() != null) {
                    calendarEnd.setTime(currentNode.getEndDate());
                }

                // Values and labels are parallel arrays, so a stored value at index 2 of
                // repeat_period_values shows the label at index 2 of repeat_periods_labels.
                List<String> serverRepeatPeriod = new ArrayList<String>(
                        Arrays.asList(res.getStringArray(R.array.repeat_period_values)));
                String[] labelRepeatPeriod = res.getStringArray(R.array.repeat_periods_labels);

                // An empty stored period is replaced by the first server value and the field keeps
                // its default text.
                if (repeatPeriod.isEmpty()) {
                    repeatPeriod = res.getStringArray(R.array.repeat_period_values)[0];
                } else {
                    tvRepeatPeriodPicker.setText(labelRepeatPeriod[serverRepeatPeriod.indexOf(currentNode.getRepeatedness())]);
                }

                cbAllowSubscription.setChecked(currentNode.isSubscription());
                cbAllowComments.setChecked(currentNode.isCommentable());
                cbAllDay.setChecked(currentNode.isAllDay());


                // The newer calendar icon field takes precedence; the older icon field is used
                // only when it is empty.
                selectedIcon = TextUtils.isEmpty(currentNode.getCalendarIconNew()) ?
                        currentNode.getIcon() : currentNode.getCalendarIconNew();

                String icon = selectedIcon;
                // The first entry of icons and an empty name both mean "no icon" and show the
                // placeholder.
                if (icon.equals(icons[0]) || icon.isEmpty()) {
                    showNoneIcon();
                } else {
                    showIcon(icon);
                }
            }
            // Fills all four date and time fields from the two calendars, which are set on both
            // branches above.
            update();
        }

        // Messages hide dates, permissions, icon and cover and show the importance toggle and
        // colour picker.
        if (nodeType.equals("docMessage") || nodeType.equals("message_type")) {
            fragment.findViewById(R.id.dates_period_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.permissions_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.select_icon_container).setVisibility(View.GONE);
            fragment.findViewById(R.id.photo_container).setVisibility(View.GONE);
            // Disabled as well as hidden, so no media can be attached to a message.
            attachCoverPhoto.setVisibility(View.GONE);
            attachCoverPhoto.setEnabled(false);

            int initPosition = 0;

            // Palette whose positions are the picker's positions; the first entry equals the
            // default selectedColor.
            final int[] colors = new int[]{
                    Color.parseColor("#888888"),
                    Color.parseColor("#b6d043"),
                    Color.parseColor("#fb6b4f"),
                    Color.parseColor("#f8db54")};

            ivImportantImage = (ImageView) fragment.findViewById(R.id.important_image);
            setClickListenerForView(ivImportantImage);

            if (mode == StpBaseEntity.Mode.EDIT) {
                if (currentNode.isImportant()) {
                    ivImportantImage.setImageResource(R.drawable.ic_important_pre);
                    isImportant = true;
                } else {
                    ivImportantImage.setImageResource(R.drawable.ic_important_nor);
                    isImportant = false;
                }
                // The picker starts at the stored colour's index in the palette;
                // ArrayUtils.indexOf returns -1 when the colour is not in the list.
                initPosition = ArrayUtils.indexOf(colors, Color.parseColor(currentNode.getColor()));
                selectedColor = currentNode.getColor();

            }

            StpColorPicker colorPicker = (StpColorPicker) fragment.findViewById(R.id.colorPicker);
            colorPicker.setupParams(colors, initPosition, new OnColorPickListener() {
                @Override
                public void onColorPicked(int color) {
                    // toHexString of an opaque colour gives eight hex digits and dropping the
                    // first two removes the alpha, so 0xFFB6D043 becomes "ffb6d043" and then
                    // "#b6d043".
                    selectedColor = "#" + Integer.toHexString(color).substring(2);
                }
            });
        }


        // Restores state written by onSaveInstanceState; it runs after the prefill so restored
        // values replace those from the node.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(COVER_URI_KEY)) {
                coverUri = savedInstanceState.getParcelable(COVER_URI_KEY);
            }

            if (savedInstanceState.containsKey(SMILE_KEY)) {
                selectedIcon = savedInstanceState.getString(SMILE_KEY);
                // showIcon draws into ivSelectedIcon, which is only set for events; the key is
                // saved only when an icon name is non-empty.
                showIcon(selectedIcon);
            }

            if (savedInstanceState.containsKey(PREVIEW_PATH_KEY)) {
                previewFilePath = savedInstanceState.getString(PREVIEW_PATH_KEY);
            }

            if (savedInstanceState.containsKey(PATH_KEY)) {
                filePath = savedInstanceState.getString(PATH_KEY);
                // Redisplays the cover from the restored path, producing a video thumbnail or an
                // image as the MIME type dictates.
                displayCoverImage(Utils.getMimeType(filePath));
            }

            if (savedInstanceState.containsKey(NODE_TYPE_KEY)) {
                nodeType = savedInstanceState.getString(NODE_TYPE_KEY);
            }
        }

        UiUtils.setupUI(fragment, getActivity());

        return fragment;
    }

    /**
     * Takes the host as the listener only when it implements the interface and no listener was set
     * through the setter.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof OnCreateEditDoneListener) {
            if (onCreateEditDoneListener == null) {
                onCreateEditDoneListener = (OnCreateEditDoneListener) activity;
            }
        }
    }

    /**
     * Creates the shared listener on first call and attaches it to the view; null views are
     * skipped, so fields missing from the current layout cause no error.
     */
    private void setClickListenerForView(View view) {
        if (view != null) {
            if (dialogNetClickListener == null) {
                dialogNetClickListener = new DialogNetClickListener() {
                    @Override
                    public void onViewClick(final View view) {
                        switch (view.getId()) {
                            case R.id.start_date_value:
                                // Seeds the picker from the current start calendar; the chosen
                                // date comes back through onDateSet, which tells start from end by
                                // the dialog tag.
                                DatePickerDialog dlgStart = DatePickerDialog.newInstance(CreateNodeFragment.this,
                                        calendarStart.get(Calendar.YEAR),
                                        calendarStart.get(Calendar.MONTH),
                                        calendarStart.get(Calendar.DAY_OF_MONTH));
                                dlgStart.setColorTheme(colorTheme);
                                dlgStart.show(getFragmentManager(), START_DATE_DIALOG);
                                break;

                            case R.id.start_time_value:
                                showStartTimePickerDialog();
                                break;

                            case R.id.end_date_value:
                                DatePickerDialog dlgEnd = DatePickerDialog.newInstance(CreateNodeFragment.this,
                                        calendarEnd.get(Calendar.YEAR),
                                        calendarEnd.get(Calendar.MONTH),
                                        calendarEnd.get(Calendar.DAY_OF_MONTH));
                                dlgEnd.setColorTheme(colorTheme);
                                dlgEnd.show(getFragmentManager(), END_DATE_DIALOG);
                                break;

                            case R.id.end_time_value:
                                showEndTimePickerDialog();
                                break;

                            case R.id.repeat_period_value:
                                chooseRepeatPeriod();
                                break;

                            case R.id.important_image:
                                changeImportance();
                                break;

                            case R.id.select_icon:
                                showIconSelectDialog(getActivity());
                                break;
                            // New docArticle nodes let the user choose photo or video; video
                            // articles always pick video; all other cases pick a photo.
                            case R.id.photo_picker_button:

                                if (mode == StpBaseEntity.Mode.CREATE && "docArticle".equals(nodeType)) {
                                    DialogHelper.showImageAndVideoPicker(getActivity(), new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence mediaTypeTitle) {
                                            // The list items are MediaType objects, so the
                                            // selected CharSequence is cast back to get its
                                            // option.
                                            pickMedia((MediaType) mediaTypeTitle);
                                            materialDialog.dismiss();
                                        }
                                    });

                                } else if ("docArticleVideo".equals(nodeType)) {
                                    pickMedia(new MediaType(MediaType.MediaTypeOption.Video, getString(R.string.media_source_video)));
                                } else {
                                    pickMedia(new MediaType(MediaType.MediaTypeOption.Photo, getString(R.string.media_source_photo)));
                                }
                                break;
                        }
                    }
                };
            }
            view.setOnClickListener(dialogNetClickListener);
        }
    }

    /**
     * Asks whether to pick existing media or take new media, maps the media type and source to a
     * request code and permission set, and leaves the launch to onPermissionsGranted.
     */
    private void pickMedia(final MediaType mediaType) {
        DialogHelper.showMediaSourcePicker(getActivity(), new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence mediaSourceTitle) {
                MediaSource mediaSource = (MediaSource) mediaSourceTitle;
                switch (mediaSource.getMediaSourceOption()) {
                    case Pick:
                        int pickRequest;
                        if (mediaType.getMediaTypeOption() == MediaType.MediaTypeOption.Photo) {
                            pickRequest = PICK_PHOTO_REQUEST_CODE;
                        } else {
                            pickRequest = PICK_VIDEO_REQUEST_CODE;
                        }
                        // Picking needs only storage permissions; the request code records whether
                        // a photo or a video is wanted.
                        askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, pickRequest);
                        break;
                    case Take:
                        if (mediaType.getMediaTypeOption() == MediaType.MediaTypeOption.Photo) {
                            askForPermissions(new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    CAMERA_CAPTURE_PHOTO_REQUEST_CODE);

                        } else {
                            // Video capture also needs RECORD_AUDIO in addition to camera and
                            // storage.
                            askForPermissions(new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    CAMERA_CAPTURE_VIDEO_REQUEST_CODE);

                        }
                        break;
                }
                materialDialog.dismiss();
            }
        });
    }

    /**
     * Runs after the permissions behind requestCode are granted; pickers are started from the
     * hosting activity with the same code that onActivityResult later dispatches on.
     */
    @Override
    protected void onPermissionsGranted(final int requestCode) {
        switch (requestCode) {
            case CAMERA_CAPTURE_VIDEO_REQUEST_CODE:
                takeVideoWithStpCamera();
                break;
            case CAMERA_CAPTURE_PHOTO_REQUEST_CODE:
                takePhotoWithStpCamera();
                break;
            case PICK_VIDEO_REQUEST_CODE:
                Intent pickVideoIntent = new Intent();
                pickVideoIntent.setAction(Intent.ACTION_PICK);
                pickVideoIntent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(pickVideoIntent, requestCode);
                break;
            case PICK_PHOTO_REQUEST_CODE:
                Intent pickPhotoIntent = new Intent();
                pickPhotoIntent.setAction(Intent.ACTION_PICK);
                pickPhotoIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(pickPhotoIntent, requestCode);
                break;
        }
    }

    /**
     * A plain denial does nothing, leaving the dialog as it was.
     */
    @Override
    protected void onPermissionsDenied(int requestCode) {
    }

    /**
     * When the user chose not to be asked again, a settings dialog is offered for that request.
     */
    @Override
    protected void onPermissionsDeniedNeverAsk(final int requestCode) {
        showSettingsDialog(requestCode);
    }

    /**
     * Builds the photo camera configuration once, launches the camera with it, and ignores a
     * SecurityException.
     */
    private void takePhotoWithStpCamera() {
        try {
            if (photoCameraConfiguration == null) {
                StpCameraConfiguration.Builder builder = new StpCameraConfiguration.Builder(getActivity(), CAMERA_CAPTURE_PHOTO_REQUEST_CODE);
                builder.setMediaAction(101);
                builder.setMediaQuality(13);
                photoCameraConfiguration = builder.build();
            }
            StpCamera stpCamera = new StpCamera(photoCameraConfiguration);
            stpCamera.launchCamera();
        } catch (SecurityException e) {
        }
    }

    /**
     * Builds the video configuration once; 50L * 1024 * 1024 equals 52,428,800 and is passed to
     * setVideoFileSize.
     */
    private void takeVideoWithStpCamera() {
        try {
            if (videoCameraConfiguration == null) {
                StpCameraConfiguration.Builder builder = new StpCameraConfiguration.Builder(getActivity(), CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
                builder.setMediaAction(100);
                builder.setMediaQuality(10);
                builder.setVideoFileSize(50L * 1024 * 1024);
                videoCameraConfiguration = builder.build();
            }
            StpCamera stpCamera = new StpCamera(videoCameraConfiguration);
            stpCamera.launchCamera();
        } catch (SecurityException e) {
        }
    }

    /**
     * Handles only RESULT_OK. It stores the returned path or URI and adjusts nodeType to match the
     * media, then shows the cover, except for cloud files, which are copied asynchronously and
     * finished in savingFinished.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE_VIDEO_REQUEST_CODE:
                    filePath = data.getStringExtra("dk.daltario.stp.camera_video_file_path");
                    // Capturing a video turns the node into a video article; a photo turns a video
                    // article back into a plain article and leaves other types unchanged.
                    nodeType = "docArticleVideo";
                    break;
                case CAMERA_CAPTURE_PHOTO_REQUEST_CODE:
                    filePath = data.getStringExtra("dk.daltario.stp.camera_video_file_path");
                    if ("docArticleVideo".equals(nodeType)) {
                        nodeType = "docArticle";
                    }
                    break;
                case PICK_VIDEO_REQUEST_CODE:
                    coverUri = data.getData();
                    nodeType = "docArticleVideo";
                    // Cloud files get a placeholder and an async copy, and the method returns
                    // before the cover is displayed; the early return skips getRealPathFromURI.
                    if (Utils.isFileFromCloud(coverUri)) {
                        new CloudMediaLoaderTask(getContext(), coverUri, this).execute();
                        displayPlaceholder();
                        return;
                    }
                    filePath = Utils.getRealPathFromURI(getActivity(), data.getData());
                    break;
                case PICK_PHOTO_REQUEST_CODE:
                    coverUri = data.getData();
                    if ("docArticleVideo".equals(nodeType)) {
                        nodeType = "docArticle";
                    }

                    if (Utils.isFileFromCloud(coverUri)) {
                        new CloudMediaLoaderTask(getContext(), coverUri, this).execute();
                        displayPlaceholder();
                        return;
                    }
                    filePath = Utils.getRealPathFromURI(getActivity(), data.getData());
                    break;
            }
            // The MIME type of the resolved path decides between a video thumbnail and an image
            // load.
            final String mimeType = Utils.getMimeType(filePath);
            displayCoverImage(mimeType);
        }
    }

    /**
     * Expands the cover area, then shows a video thumbnail (also saved as previewFilePath) or
     * loads the image with Glide; any exception is swallowed.
     */
    private void displayCoverImage(final String mimeType) {
        try {
            coverTextView.setVisibility(View.GONE);
            coverImageView.setVisibility(View.VISIBLE);
            photoContainer.setExpanded(true, false);

            if (mimeType.contains("video")) {
                Bitmap preview = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                coverImageView.setImageBitmap(preview);
                previewFilePath = Utils.saveVideoPreview(getActivity(), preview);
            } else {
                // A timestamp signature makes Glide reload on each call, so a new file at the same
                // path is not served from cache.
                Glide.with(getContext()).load(filePath)
                        .signature(new StringSignature(String.valueOf(new Date().getTime())))
                        .placeholder(R.drawable.empty_image)
                        .into(coverImageView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows an empty image while a cloud copy runs and sets the flag that blocks saving.
     */
    private void displayPlaceholder() {
        loadingResourceFromCloud = true;
        coverTextView.setVisibility(View.GONE);
        coverImageView.setVisibility(View.VISIBLE);
        photoContainer.setExpanded(true, false);
        coverImageView.setImageResource(R.drawable.empty_image);
    }

    @Override
    public void savingStarted() {
    }

    /**
     * Completes a cloud copy: wraps the local path in a file URI, resolves it, shows the cover and
     * clears the loading flag; if that throws, the error is logged and the flag stays set.
     */
    @Override
    public void savingFinished(String path, String type) {
        // An empty path means the copy failed, so nothing is attached and saving is allowed again.
        if (TextUtils.isEmpty(path)) {
            filePath = "";
            loadingResourceFromCloud = false;
            return;
        }
        try {
            coverUri = Uri.fromFile(new File(path));
            filePath = Utils.getRealPathFromURI(getContext(), coverUri);
            final String mimeType = Utils.getMimeType(filePath);
            displayCoverImage(mimeType);
            loadingResourceFromCloud = false;
        } catch (Exception e) {
            Log.e(TAG, "Can't load image from cloud:", e);
        }
    }

    /**
     * Both dismissal and cancellation notify the close listener when one is set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogCloseListener != null) {
            onDialogCloseListener.onDialogClosed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onDialogCloseListener != null) {
            onDialogCloseListener.onDialogClosed();
        }
    }

    private OnDialogCloseListener onDialogCloseListener;

    public void setOnDialogCloseListener(OnDialogCloseListener onDialogCloseListener) {
        this.onDialogCloseListener = onDialogCloseListener;
    }

    /**
     * Flips the importance flag and swaps the icon between the pressed and normal drawables.
     */
    private void changeImportance() {
        if (isImportant) {
            ivImportantImage.setImageResource(R.drawable.ic_important_nor);
        } else {
            ivImportantImage.setImageResource(R.drawable.ic_important_pre);
        }
        isImportant = !isImportant;
    }

    /**
     * Requires a title that is not blank after trimming; for docEvent the start must not be after
     * the end, and equal times pass. For example, start 10:00 and end 09:30 make compareTo
     * positive and show the date error. Other types skip the date check.
     */
    private boolean isDataCorrect() {
        boolean isValid = false;

        Date startDate = new Date();
        Date endDate = new Date();
        String title = etTitle.getText().toString();

        // Calendars exist only for events; other types keep the current-time defaults, which the
        // date check ignores.
        if (calendarStart != null && calendarEnd != null) {
            startDate = calendarStart.getTime();
            endDate = calendarEnd.getTime();
        }

        if (title.trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.create_screen_empty_title_error, Toast.LENGTH_SHORT).show();

        } else if (nodeType.equals("docEvent") && startDate.compareTo(endDate) > 0) {
            Toast.makeText(getActivity(), R.string.create_screen_date_error, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns false and keeps the dialog open while a cloud copy is in progress. Otherwise it
     * updates or builds the node, sends the network request, writes the DAO, notifies the
     * listener, dismisses and returns true.
     */
    private boolean saveEntity() {
        boolean isSaved = false;
        if (loadingResourceFromCloud) {
            Toast.makeText(getContext(), getString(R.string.tutorial_loading_button), Toast.LENGTH_SHORT).show();
        } else {
            UiUtils.hideSoftKeyboard(getActivity());

            Date startDate = new Date();
            Date endDate = new Date();
            String title = etTitle.getText().toString();

            if (calendarStart != null && calendarEnd != null) {
                startDate = calendarStart.getTime();
                endDate = calendarEnd.getTime();
            }

            // The single title input is written to the node name, the name and the title alike.
            if (mode == StpBaseEntity.Mode.EDIT) {
                currentNode.setNodeName(title);
                currentNode.setName(title);
                currentNode.setTitle(title);
                currentNode.setText(etDescription.getText().toString());

                // Saving as a plain article clears the node's video and preview fields.
                if (nodeType.equals("docArticle")) {
                    currentNode.setType("docArticle");
                    currentNode.setCommentable(cbAllowComments.isChecked());
                    currentNode.setFldVideoPreview(null);
                    currentNode.setFldVideo(null);
                }

                // Video articles drop image and icon data and replace the video and preview only
                // when new paths exist.
                if ("docArticleVideo".equals(nodeType)) {
                    currentNode.setCommentable(cbAllowComments.isChecked());
                    currentNode.setType("docArticleVideo");

                    currentNode.setTempImagePath(null);
                    currentNode.setImage(null);
                    currentNode.setIcon(null);

                    if (!TextUtils.isEmpty(filePath)) {
                        currentNode.setFldVideo(filePath);
                    }

                    if (!TextUtils.isEmpty(previewFilePath)) {
                        currentNode.setFldVideoPreview(previewFilePath);
                    }
                } else if (filePath != null) {
                    currentNode.setTempImagePath(filePath);
                }

                if (nodeType.equals("docEvent")) {
                    currentNode.setIcon(selectedIcon);
                    currentNode.setCalendarIconNew(selectedIcon);

                    currentNode.setStartDate(startDate);
                    currentNode.setEndDate(endDate);

                    currentNode.setRepeatedness(repeatPeriod);
                    currentNode.setSubscription(cbAllowSubscription.isChecked());
                    currentNode.setCommentable(cbAllowComments.isChecked());
                    currentNode.setAllDay(cbAllDay.isChecked());

                    // Device calendar sync runs only for events linked to a non-zero calendar id.
                    if (currentNode.getCalendarId() != null && currentNode.getCalendarId() != 0) {
                        SyncUtils.updateEvent(getActivity(), currentNode);
                    }
                } else if (nodeType.equals("docMessage") || nodeType.equals("message_type")) {
                    currentNode.setColor(selectedColor);
                    currentNode.setImportant(isImportant);
                }

                //update node in server
                EditRequest editRequest = new EditRequest(currentNode);
                editRequest.setSenderTag(TAG);

                // For a plain article an empty photo is sent when no new file was attached, and
                // video and preview are sent as null.
                if ("docArticle".equals(nodeType)) {
                    if (TextUtils.isEmpty(filePath)) {
                        editRequest.setPhoto("");
                    }
                    //remove video
                    editRequest.setVideo(null);
                    editRequest.setVideoPreview(null);
                }

                // For a video article an empty video or preview is sent when the matching path is
                // empty, and the photo is sent as null.
                if ("docArticleVideo".equals(nodeType)) {
                    if (TextUtils.isEmpty(filePath)) {
                        editRequest.setVideo("");
                    }

                    if (TextUtils.isEmpty(previewFilePath)) {
                        editRequest.setVideoPreview("");
                    }
                    editRequest.setPhoto(null);
                }

                // The request is sent first; the local copy is then marked "edited" with a fresh
                // update date, which also changes the Glide signature used when the cover is
                // loaded next.
                NetworkCore.edit(getActivity(), editRequest);
                currentNode.setUpdateDate(new Date());
                currentNode.setState("edited");

                if (dao != null) {
                    dao.updateEntity(currentNode);
                }
                if (onCreateEditDoneListener != null) {
                    onCreateEditDoneListener.onAccept((NodeEntity) currentNode, mode);
                }

            } else if (mode == StpBaseEntity.Mode.CREATE) {
                // A new node becomes a child of currentNode through setParentId; the owner is the
                // current user unless replaced for messages below.
                final NodeEntity item = new NodeEntity();
                item.setNodeName(title);
                item.setName(title);
                item.setTitle(title);
                item.setHide(false);
                item.setText(etDescription.getText().toString());
                item.setOwner(UserManager.getCurrentUser().getUserName());
                item.setOwnerId(String.valueOf(UserManager.getCurrentUserID()));
                // The elapsed-realtime value is stored as text and later read back through
                // getFldExtraAsLong as the local id; for example, 123456789 ms becomes "123456789"
                // and then id 123456789.
                item.setFldExtra(String.valueOf(SystemClock.elapsedRealtime()));
                item.setParentId(currentNode.getId());

                // Video articles carry the video and preview paths; every other type stores
                // filePath as the temporary image path when it is not null.
                if ("docArticleVideo".equals(nodeType)) {
                    item.setType("docArticleVideo");
                    item.setCommentable(cbAllowComments.isChecked());
                    item.setFldVideo(filePath);
                    item.setFldVideoPreview(previewFilePath);
                } else if (filePath != null) {
                    item.setTempImagePath(filePath);
                }

                if (nodeType.equals("docArticle")) {
                    item.setType("docArticle");
                    item.setCommentable(cbAllowComments.isChecked());
                }

                if (nodeType.equals("docEvent")) {
                    // A null icon is skipped; the empty "no icon" value is still written.
                    if (selectedIcon != null) {
                        item.setIcon(selectedIcon);
                        item.setCalendarIconNew(selectedIcon);
                    }

                    item.setStartDate(startDate);
                    item.setEndDate(endDate);

                    item.setRepeatedness(repeatPeriod);
                    item.setSubscription(cbAllowSubscription.isChecked());
                    item.setCommentable(cbAllowComments.isChecked());
                    item.setAllDay(cbAllDay.isChecked());

                    item.setType("docEvent");

                    // The event's path id is the parent's id as text.
                    item.setPathId(String.valueOf(currentNode.getId()));
                }

                if (nodeType.equals("docMessage") || nodeType.equals("message_type")) {
                    item.setColor(selectedColor);
                    item.setImportant(isImportant);
                    // Common users post under the name typed in the name dialog; other users post
                    // under their account name.
                    item.setOwner(UserManager.getCurrentUser().isCommonUser() ? commonUserName : UserManager.getCurrentUser().getUserName());

                    if (nodeType.equals("docMessage")) {
                        item.setType("docMessage");
                    } else {
                        item.setType("message_type");
                    }
                }

                // The create request is built and sent before the local id, dates and state are
                // set on the item.
                final CreateRequest createRequest = new CreateRequest(item);
                createRequest.setSenderTag(TAG);
                NetworkCore.create(getActivity(), createRequest);

                item.setId(item.getFldExtraAsLong());

                item.setUpdateDate(new Date());
                item.setCreateDate(new Date());
                item.setState("created");
                if (dao != null) {
                    dao.createEntity(item);
                }
                if (onCreateEditDoneListener != null) {
                    onCreateEditDoneListener.onAccept(item, mode);
                }
            }
            // Both modes close the dialog and report success after the local write and listener
            // call.
            dismiss();
            isSaved = true;
        }
        return isSaved;
    }

    /**
     * Labels and server values are parallel arrays, so choosing index 1 stores
     * repeat_period_values[1] and shows repeat_periods_labels[1].
     */
    private void chooseRepeatPeriod() {
        final String[] items = getResources().getStringArray(R.array.repeat_periods_labels);

        DialogHelper.showRepeatSelectDialog(getActivity(), new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                String[] serverItems = getResources().getStringArray(R.array.repeat_period_values);
                repeatPeriod = serverItems[which];
                tvRepeatPeriodPicker.setText(items[which]);
            }
        });
    }

    /**
     * Builds the icon grid and its dialog once and reuses them on later calls; the grid auto-fits
     * columns at 30 dp with 30 dp horizontal and 25 dp vertical spacing and 30 dp padding.
     */
    private void showIconSelectDialog(final Context context) {
        if (gvSelectIcon == null) {
            gvSelectIcon = new GridView(context);
            gvSelectIcon.setColumnWidth(Utils.convertDipToPixels(30));
            gvSelectIcon.setHorizontalSpacing(Utils.convertDipToPixels(30));
            gvSelectIcon.setVerticalSpacing(Utils.convertDipToPixels(25));
            gvSelectIcon.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gvSelectIcon.setNumColumns(GridView.AUTO_FIT);
            final int padding = Utils.convertDipToPixels(30);
            gvSelectIcon.setPadding(padding, padding, padding, padding);

            gvSelectIcon.setAdapter(new IconAdapter(context));
            gvSelectIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The last grid position means "no icon", so the name taken from icons is
                    // replaced by an empty string and the placeholder is shown.
                    selectedIcon = icons[position];
                    if (position == adapterView.getCount() - 1) {
                        selectedIcon = "";
                        showNoneIcon();
                    } else {
                        showIcon(icons[position]);
                    }

                    chooseIconDlg.dismiss();
                }
            });
        }

        if (chooseIconDlg == null) {
            chooseIconDlg = new MaterialDialog.Builder(context)
                    .title(R.string.create_screen_select_icon_label)
                    .customView(gvSelectIcon, false)
                    .build();
        }
        chooseIconDlg.show();
    }

    private void showIcon(final String icon) {
        Glide.with(getContext()).load(Uri.parse(SMILE_PATH + icon + ".png")).into(ivSelectedIcon);
    }

    /**
     * Placeholder used when no icon is chosen.
     */
    private void showNoneIcon() {
        ivSelectedIcon.setImageDrawable(iconDrawable);
    }

    private void showStartTimePickerDialog() {
        // The final argument selects 24-hour mode; the dialog is seeded from the start calendar
        // and reports back through startTimePickerListener.
        TimePickerDialog dlg = TimePickerDialog.newInstance(startTimePickerListener, calendarStart.get(Calendar.HOUR_OF_DAY), calendarStart.get(Calendar.MINUTE), true);
        dlg.setColorTheme(colorTheme);
        dlg.show(getFragmentManager(), START_TIME_DIALOG);
    }

    private void showEndTimePickerDialog() {
        // Same as the start picker but seeded from, and reporting back into, the end calendar.
        TimePickerDialog dlg = TimePickerDialog.newInstance(endTimePickerListener, calendarEnd.get(Calendar.HOUR_OF_DAY), calendarEnd.get(Calendar.MINUTE), true);
        dlg.setColorTheme(colorTheme);
        dlg.show(getFragmentManager(), END_TIME_DIALOG);
    }

    /**
     * Writes both calendars into the four event fields; needs the event views and calendars, so it
     * is only called on the docEvent path and from the picker callbacks.
     */
    private void update() {
        tvStartDatePicker.setText(dateFormat.format(calendarStart.getTime()));
        tvStartTimePicker.setText(timeFormat.format(calendarStart.getTime()));
        tvEndDatePicker.setText(dateFormat.format(calendarEnd.getTime()));
        tvEndTimePicker.setText(timeFormat.format(calendarEnd.getTime()));
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Calendar.set(year, month, day) changes only the date, so hour and minute survive;
        // monthOfYear follows Calendar's zero-based months.
        if (dialog.getTag().equals(START_DATE_DIALOG)) {
            calendarStart.set(year, monthOfYear, dayOfMonth);
        } else {
            calendarEnd.set(year, monthOfYear, dayOfMonth);
        }
        update();
    }

    public interface OnDialogCloseListener {
        void onDialogClosed();
    }

    /**
     * Called once per successful save with the saved entity and the mode used.
     */
    public interface OnCreateEditDoneListener extends Serializable {
        void onAccept(NodeEntity entity, StpBaseEntity.Mode editMode);
    }

    /**
     * Replaces any listener; onAttach assigns the host only while this is still null.
     */
    public void setOnCreateEditDoneListener(OnCreateEditDoneListener listener) {
        onCreateEditDoneListener = listener;
    }
}
