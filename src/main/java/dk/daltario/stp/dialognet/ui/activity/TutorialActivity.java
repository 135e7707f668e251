package dk.daltario.stp.dialognet.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.daltario.stp.dialognet.R;

/**
 * Shown after the first login at a location: a short text about the app, then Home, which
 * downloads the location's data.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        findViewById(R.id.tutorial_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TutorialActivity.this, HomeActivity.class);
                intent.putExtra(HomeActivity.UPDATE_DATA_KEY, true);
                startActivity(intent);
                finish();
            }
        });
    }
}
