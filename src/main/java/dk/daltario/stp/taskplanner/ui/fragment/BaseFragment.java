/*
 * Lets a fragment defer an action behind runtime permissions. runWithPermissions either runs the
 * action at once or stores it and asks only for the missing permissions;
 * onRequestPermissionsResult later runs the stored action only if every result is a grant. The one
 * stored action is shared state, so a second request made before the first answer replaces the
 * first action.
 */
package dk.daltario.stp.taskplanner.ui.fragment;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the task planner fragments: a dialog fragment that can run an action once permissions
 * are granted.
 */
public class BaseFragment extends DialogFragment {

    /**
     * Ties the answer to this helper's request; results with any other code go only to super.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 7001;

    private Runnable onPermissionsGranted;

    /**
     * Runs the action at once if every permission is granted, else asks for the missing ones and
     * runs it when all are granted.
     */
    protected void runWithPermissions(String[] permissions, Runnable onGranted) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onGranted.run();
        } else {
            onPermissionsGranted = onGranted;
            requestPermissions(missing.toArray(new String[missing.size()]), PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE && onPermissionsGranted != null) {
            // Starts false for an empty result array, as for an interrupted request, so nothing
            // runs when nothing was granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                onPermissionsGranted.run();
            }
            // Cleared whether or not it was granted, so a later result can never run an old
            // action.
            onPermissionsGranted = null;
        }
    }
}
