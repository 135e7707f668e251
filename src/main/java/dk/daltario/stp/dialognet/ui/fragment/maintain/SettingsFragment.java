/*
 * Reads the stored view option into a two-button radio group and writes each change straight back
 * to the ViewOptionPreferences singleton. A separate row opens EditSettingsFragment as a dialog in
 * this fragment's own fragment manager. On resume, a host that implements FragmentCallBacks is
 * told the settings node is current.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.zoom.ViewOptionPreferences;

/**
 * The user's settings: the home screen's view option and the way into the maintenance settings
 * (EditSettingsFragment).
 */
public class SettingsFragment extends BaseFragment {

    private static final String TAG = "SettingsFragment";

    private FragmentCallBacks listener;

    /**
     * Takes no arguments; the fragment reads everything it needs from preferences.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for layout params but not attached to it, because the
        // fragment manager adds the view itself.
        View fragment = inflater.inflate(R.layout.fragment_settings, container, false);

        RadioGroup viewOptionGroup = (RadioGroup) fragment.findViewById(R.id.settings_view_option_group);
        // The stored option is checked before the listener is set, so showing the saved value does
        // not write it back. Any value other than SIMPLE shows as fancy.
        viewOptionGroup.check(ViewOptionPreferences.getInstance().getViewOption() == ViewOptionPreferences.ViewOption.SIMPLE
                ? R.id.settings_view_option_simple : R.id.settings_view_option_fancy);
        viewOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the simple button is saved as FANCY.
                ViewOptionPreferences.getInstance().setViewOption(checkedId == R.id.settings_view_option_simple
                        ? ViewOptionPreferences.ViewOption.SIMPLE : ViewOptionPreferences.ViewOption.FANCY);
            }
        });

        fragment.findViewById(R.id.settings_maintenance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown in getFragmentManager(), the manager that holds this fragment, under
                // EditSettingsFragment's own tag.
                EditSettingsFragment.newInstance().show(getFragmentManager(), EditSettingsFragment.TAG);
            }
        });
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            // On resume, the host is told the settings node is current.
            listener.setCurrentNode(NodeUtils.getSettingsNode(getActivity()));
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
