/*
 * Lets a maintainer see build info and edit four server settings: base URL, API version, task
 * planner URL and push service URL. Each field is unlocked by a checkbox whose tag points at that
 * field. The toolbar's add action compares the fields with the stored AppSettings. If anything
 * differs and the host is a BaseActivity, it clears user info and the app data directory, writes
 * the new values, logs out, and relaunches the app through an alarm before ending the process.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.BuildConfig;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.ui.activity.BaseActivity;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

import java.io.File;

public class EditSettingsFragment extends AppCompatDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the restart PendingIntent; with FLAG_CANCEL_CURRENT a repeated restart
     * replaces any pending intent that has the same code.
     */
    private static final int INTENT_ID = 123456;
    public static final String TAG = "EditSettingsFragment";

    private EditText mBaseUrlEdit;
    private EditText mApiVersionEdit;
    private EditText mTaskPlannerUrlEdit;
    private EditText mPushUrlEdit;

    public static EditSettingsFragment newInstance() {
        return new EditSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait-only configurations get a fixed light theme with no action bar, and all others
        // keep the current theme; both drop the dialog title.
        if (AppConfig.getInstance().isPortraitOnlyOrientation()) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        } else {
            setStyle(STYLE_NO_TITLE, getTheme());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_edit_settings_layout, container, false);
        Toolbar toolbar = (Toolbar) fragment.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_add);
        toolbar.setNavigationIcon(R.drawable.comment_clear_white_24dp);
        toolbar.setNavigationOnClickListener(new DialogNetClickListener() {
            @Override public void onViewClick(View view) {
                dismiss();
            }
        });
        // Only the add action saves; any other menu id returns false, so the toolbar treats it as
        // unhandled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                if (item.getItemId() == R.id.action_add) {
                    applyChanges();
                    handled = true;
                }
                return handled;
            }
        });

        TextView appName = (TextView) fragment.findViewById(R.id.app_name);
        appName.setText("Application Name: " + getString(R.string.app_name));

        TextView versionCode = (TextView) fragment.findViewById(R.id.version_code);
        versionCode.setText("Version Code: " + String.valueOf(BuildConfig.VERSION_CODE));

        TextView versionNumber = (TextView) fragment.findViewById(R.id.version_number);
        versionNumber.setText("Version Name: " + BuildConfig.VERSION_NAME);

        mBaseUrlEdit = (EditText) fragment.findViewById(R.id.base_url_edit_field);
        mBaseUrlEdit.setText(AppSettings.getInstance().getBaseUrl());

        CheckBox lockBaseUrlEditing = (CheckBox) fragment.findViewById(R.id.enable_edit_base_url);
        // The checkbox carries its EditText as a tag, so the single onCheckedChanged handler can
        // toggle whichever field belongs to the box that changed.
        lockBaseUrlEditing.setTag(mBaseUrlEdit);
        lockBaseUrlEditing.setOnCheckedChangeListener(this);

        mApiVersionEdit = (EditText) fragment.findViewById(R.id.api_edit_field);
        mApiVersionEdit.setText(AppSettings.getInstance().getApiVersion());

        CheckBox lockApiVersionEditing = (CheckBox) fragment.findViewById(R.id.enable_edit_api_version);
        lockApiVersionEditing.setTag(mApiVersionEdit);
        lockApiVersionEditing.setOnCheckedChangeListener(this);

        mTaskPlannerUrlEdit = (EditText) fragment.findViewById(R.id.task_planner_url_edit_field);
        mTaskPlannerUrlEdit.setText(AppSettings.getInstance().getTaskPlannerApiUrl());

        CheckBox lockTaskPlannerUrlEditing = (CheckBox) fragment.findViewById(R.id.enable_edit_task_planner_url);
        lockTaskPlannerUrlEditing.setTag(mTaskPlannerUrlEdit);
        lockTaskPlannerUrlEditing.setOnCheckedChangeListener(this);

        mPushUrlEdit = (EditText) fragment.findViewById(R.id.push_url_edit_field);
        mPushUrlEdit.setText(AppSettings.getInstance().getPushServiceUrl());

        CheckBox lockPushUrlEditing = (CheckBox) fragment.findViewById(R.id.enable_edit_push_url);
        lockPushUrlEditing.setTag(mPushUrlEdit);
        lockPushUrlEditing.setOnCheckedChangeListener(this);

        // The statistics URL is shown as a fixed, disabled value and takes no part in the change
        // check or the save.
        EditText mStatisticURLEdit = (EditText) fragment.findViewById(R.id.static_url_edit_field);
        mStatisticURLEdit.setText("http://statservice.example/AWService.asmx/SetStatistic");
        mStatisticURLEdit.setEnabled(false);

        return fragment;
    }

    /**
     * User info and app data are wiped before the new values are written, so the settings writes
     * come after the clearing, and logout and restart then run on the new configuration. Any
     * exception in this sequence is swallowed and the dialog still dismisses, unless restartApp
     * has already ended the process.
     */
    private void applyChanges() {
        Utils.hideSoftKeyboard(getActivity());
        try {
            if (isFieldsChanged() && getActivity() instanceof BaseActivity) {
                UserManager.clearUserInfo();
                clearApplicationData();
                AppSettings.getInstance().setApiVersion(mApiVersionEdit.getText().toString());
                AppSettings.getInstance().setBaseUrl(mBaseUrlEdit.getText().toString());
                AppSettings.getInstance().setTaskPlannerUrl(mTaskPlannerUrlEdit.getText().toString());
                AppSettings.getInstance().setPushServiceUrl(mPushUrlEdit.getText().toString());
                ((BaseActivity) getActivity()).logout();
                restartApp();
            }
        } catch (Exception ignore) {}
        dismiss();
    }

    /**
     * True when any of the four fields differs from its stored value as an exact string; the first
     * difference short-circuits the rest. For example, adding only a trailing space to the API
     * version counts as a change.
     */
    private boolean isFieldsChanged() {
        return !mBaseUrlEdit.getText().toString().equals(AppSettings.getInstance().getBaseUrl()) ||
                !mApiVersionEdit.getText().toString().equals(AppSettings.getInstance().getApiVersion()) ||
                !mTaskPlannerUrlEdit.getText().toString().equals(AppSettings.getInstance().getTaskPlannerApiUrl()) ||
                !mPushUrlEdit.getText().toString().equals(AppSettings.getInstance().getPushServiceUrl());
    }

    /**
     * Checking a box enables its tagged field and unchecking disables it; the cast relies on every
     * box wired to this listener having a View set as its tag.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ((View) compoundButton.getTag()).setEnabled(isChecked);
    }

    /**
     * Works on the parent of the cache directory, which is the app's private data directory, and
     * deletes each top-level entry there except the one named "lib".
     */
    public void clearApplicationData() {
        File cache = DialogNetApplication.getInstance().getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String aChildren : children) {
                // native libraries are kept
                if (!aChildren.equals("lib")) {
                    deleteDir(new File(appDir, aChildren));
                }
            }
        }
    }

    /**
     * Depth-first recursive delete: children go before their directory, and the first child that
     * fails stops the walk and returns false, leaving the rest in place. A plain file skips the
     * loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * Schedules the package's launch intent with AlarmManager about 100 ms ahead on the wall
     * clock, then exits the process so the alarm starts a fresh instance. If the package has no
     * launch intent, nothing is scheduled and the process keeps running.
     */
    private void restartApp() {
        Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), INTENT_ID, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }
}
