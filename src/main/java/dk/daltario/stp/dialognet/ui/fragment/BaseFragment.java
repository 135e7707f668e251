/*
 * Base dialog fragment that the screen fragments extend for shared behaviour. It injects the DAO,
 * picks slide animations for transitions, and runs the runtime permission flow, ending in one of
 * three overridable hooks. While resumed it is registered on the event bus, and it routes
 * operation success and fail events by type to empty handlers that subclasses override. Data
 * refreshes are throttled through a static timestamp, which every instance shares, so a request
 * from one fragment suppresses repeat requests from all of them for two minutes.
 */
package dk.daltario.stp.dialognet.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BaseFragment extends DialogFragment {

    /**
     * Request codes are passed to askForPermissions and handed back unchanged to the permission
     * hooks.
     */
    public static final int CAMERA_CAPTURE_VIDEO_PERMISSIONS_REQUEST_CODE = 289;
    public static final int CAMERA_CAPTURE_PHOTO_PERMISSIONS_REQUEST_CODE = 295;
    public static final int CALENDAR_PERMISSIONS_REQUEST_CODE = 101;
    protected static final String TAG = "BaseFragment";

    @Inject
    public NodeDao dao;

    /**
     * Static, so shared across all instances; the starting value of 0 lets the first
     * executeGetDataRequest always send.
     */
    private static long lastRequestedTime = 0L;
    /**
     * 2000 × 60 = 120000 ms, which is two minutes.
     */
    private static final long TIMEOUT = 2000 * 60L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, so dao is set once a subclass's own onCreate
        // continues past its super call.
        DialogNetApplication.getDependenciesProvider().inject(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        super.onCreateAnimation(transit, enter, nextAnim);
        // The value from super is discarded; the animation always comes from
        // processFragmentAnimation.
        return processFragmentAnimation(transit, enter, nextAnim);
    }

    protected final void askForPermissions(String permission, int requestCode) {
        askForPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Only permissions not yet granted are requested. If all are already granted, or the array is
     * empty, onPermissionsGranted runs at once with no system dialog.
     */
    protected final void askForPermissions(String[] permissions, int requestCode) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            // The fragment's own requestPermissions is used, so the result returns to
            // onRequestPermissionsResult below.
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (getView() != null) {
                // Becoming visible after the view exists re-runs onResume, which registers on the
                // bus again; any exception from that is swallowed there.
                onResume();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // With no results, no hook is called at all.
        if (grantResults.length == 0) {
            return;
        }

        // The first non-granted entry decides the outcome and stops the loop. For example,
        // [GRANTED, DENIED] looks at index 1 only. Exactly one hook fires per non-empty result.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // If no rationale should be shown for a denied permission, it is treated as
                // permanently denied and routed to the never-ask hook.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        permissions[i])) {
                    onPermissionsDeniedNeverAsk(requestCode);
                } else {
                    onPermissionsDenied(requestCode);
                }
                return;
            }
        }

        onPermissionsGranted(requestCode);
    }

    /**
     * Opens the system app-details screen for this package, where the user can change permissions
     * manually.
     */
    protected void openApplicationSettings(Activity activity) {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(appSettingsIntent);
    }

    protected void showSettingsDialog(final int requestCode) {
        showSettingsDialog(requestCode, getString(R.string.default_permission_never_ask_again_message));
    }

    /**
     * Cancel reports a denial with the same request code; the settings button only opens settings
     * and does not re-check the permission afterwards.
     */
    protected void showSettingsDialog(final int requestCode, String description) {
        new MaterialDialog.Builder(getActivity())
                .content(description)
                .positiveText(R.string.go_settings_button_label)
                .negativeText(R.string.general_cancel_label)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onPermissionsDenied(requestCode);
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        openApplicationSettings(getActivity());
                    }
                })
                .show();
    }

    protected void onPermissionsGranted(int requestCode) {

    }

    protected void onPermissionsDenied(int requestCode) {

    }

    protected void onPermissionsDeniedNeverAsk(int requestCode) {

    }

    /**
     * The four known slide animations are loaded as requested. Any other nextAnim, including 0,
     * still animates: enter_from_left when entering and exit_to_right when leaving.
     */
    protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        switch (nextAnim) {
            case R.anim.enter_from_left:
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
                break;
            case R.anim.enter_from_right:
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
                break;
            case R.anim.exit_to_left:
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);
                break;
            case R.anim.exit_to_right:
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
                break;
            default:
                animation = enter ? AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left) :
                        AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
        }

        return animation;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registering only between onResume and onPause limits event delivery to the resumed
            // state; registration errors are ignored.
            BusProvider.getBus().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            BusProvider.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        // Event types other than those listed are ignored.
        switch (successResult.getType()) {
            case CREATE:
            case EDIT:
            case DELETE:
                handleEntityOperationsSuccess(successResult);
                break;
            case DATA:
                handleDataOperationSuccess(successResult);
                break;
            case LOGIN:
                handleLoginOperationSuccess(successResult);
                break;
            case USER:
                handleUserOperationsSuccess(successResult);
                break;
        }
    }

    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        // Status "-3" is checked before the type and shows the unsupported-API error with the
        // event's message; no type handler runs in that case.
        if ("-3".equals(failResult.getStatus())) {
            Utils.showNotSupportedApiError(getContext(), failResult.getMessage());
        } else {
            switch (failResult.getType()) {
                case CREATE:
                case EDIT:
                case DELETE:
                    handleEntityOperationsFail(failResult);
                    break;
                case DATA:
                    handleDataOperationFail(failResult);
                    break;
                case LOGIN:
                    handleLoginOperationFail(failResult);
                    break;
                case USER:
                    handleUserOperationsFail(failResult);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every non-null child fragment receives the result as well.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    protected void handleDataOperationSuccess(OperationSuccess successResult) {

    }

    protected void handleDataOperationFail(OperationFail failResult) {

    }

    protected void handleLoginOperationSuccess(OperationSuccess successResult) {

    }

    protected void handleLoginOperationFail(OperationFail failResult) {

    }

    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {

    }

    protected void handleEntityOperationsFail(OperationFail failResult) {

    }

    protected void handleUserOperationsSuccess(OperationSuccess successResult) {

    }

    protected void handleUserOperationsFail(OperationFail failResult) {

    }

    /**
     * Used as the sender tag on data requests; subclasses can override it to identify themselves.
     */
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Always sends and then stamps the time, so later executeGetDataRequest calls within two
     * minutes are skipped.
     */
    public void executeForceGetDataRequest() {
        GetDataRequest getDataRequest = new GetDataRequest();
        getDataRequest.setSenderTag(getFragmentTag());
        NetworkCore.getData(getActivity(), getDataRequest);
        lastRequestedTime = System.currentTimeMillis();
    }

    /**
     * The timestamp is stamped before sending. For example, a call 60 s after the last request
     * gives 60000 ≤ 120000, so no request goes out. Instead handleDataOperationSuccess receives a
     * locally built DATA event, and the subclass's success path runs as if the data had arrived.
     */
    public void executeGetDataRequest() {
        if (System.currentTimeMillis() - lastRequestedTime > TIMEOUT) {
            lastRequestedTime = System.currentTimeMillis();
            GetDataRequest getDataRequest = new GetDataRequest();
            getDataRequest.setSenderTag(getFragmentTag());
            NetworkCore.getData(getActivity(), getDataRequest);
        } else {
            handleDataOperationSuccess(new OperationSuccess(getFragmentTag(), EventType.DATA, "data"));
        }
    }

    /**
     * Empty hook for subclasses to reload their displayed data.
     */
    public void updateFragmentData() {

    }
}
