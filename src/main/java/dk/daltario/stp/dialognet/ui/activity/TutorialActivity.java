/*
 * Disables the continue button, then sends a data download stamped with this screen's tag.
 * BaseActivity passes the result to the handlers below, success or failure, and either one enables
 * the button. The click then opens HomeActivity with UPDATE_DATA_KEY set to true and finishes this
 * screen, so pressing back from Home does not return here.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.dialognet.R;

/**
 * Shown after the first login at a location: a short text about the app while the location's
 * data downloads, then Home. The continue button waits for the download's result, so Home's
 * drawer finds the location's categories stored.
 */
public class TutorialActivity extends BaseActivity {

    /**
     * This tag is set as the request's sender tag and checked in both result handlers, so results
     * from other screens' requests leave the button as it is.
     */
    private static final String TAG = "TutorialActivity";
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        continueButton = (Button) findViewById(R.id.tutorial_continue_button);
        // The button starts disabled under the loading label, and showContinue is the only place
        // that enables it.
        continueButton.setText(R.string.tutorial_loading_button);
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TutorialActivity.this, HomeActivity.class);
                intent.putExtra(HomeActivity.UPDATE_DATA_KEY, true);
                startActivity(intent);
                // Finishing removes this screen from the back stack.
                finish();
            }
        });

        // The request is sent only after the button and its listener exist, so a fast result
        // always finds continueButton set.
        GetDataRequest request = new GetDataRequest();
        request.setSenderTag(TAG);
        NetworkCore.getData(this, request);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        super.subscribeOnOperationFail(failResult);
    }

    @Override
    protected void handleDataOperationSuccess(OperationSuccess successResult) {
        // A failed download enables continue just as a success does, so the user is never kept on
        // this screen.
        if (TAG.equals(successResult.getSenderTag())) {
            showContinue();
        }
    }

    @Override
    protected void handleDataOperationFail(OperationFail failResult) {
        if (TAG.equals(failResult.getSenderTag())) {
            showContinue();
        }
    }

    private void showContinue() {
        continueButton.setText(R.string.tutorial_screen_continue_button_label);
        continueButton.setEnabled(true);
    }
}
