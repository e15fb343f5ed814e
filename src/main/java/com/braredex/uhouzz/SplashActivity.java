/*
 * Every launch decides whether to skip straight to the main screen or to route through the dialog.
 * The dialog's answer comes back through a static callback, which must be set before the dialog
 * starts. This activity always ends by opening the main screen or by finishing.
 */
package com.braredex.uhouzz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braredex.uhouzz.dialog.PrivacyTipsDialog;
import com.braredex.uhouzz.utils.AppBootstrap;

/**
 * 启动页。Once the privacy consent is given it opens the main screen at once. Otherwise (first run,
 * or opened again with onlyShowPrivacy from the browse mode) it shows PrivacyTipsDialog and waits
 * for its result: agreeing stores the consent, runs AppBootstrap.initApp and opens the main screen
 * afresh; choosing the browse mode opens the main screen without consent, or, when opened from the
 * home privacy guide, just returns to it.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean onlyShowPrivacy = intent.getBooleanExtra("onlyShowPrivacy", false);
        // onlyShowPrivacy forces the dialog even after consent has been given.
        if (AppBootstrap.isPrivacyAccepted() && !onlyShowPrivacy) {
            openMain(false);
            return;
        }
        final boolean fromHomeGuide = intent.getBooleanExtra("from_home_privacy_guide", false);
        // The callback is set before startActivity so it is in place whenever the dialog answers.
        // As an anonymous class it keeps this activity reachable.
        PrivacyTipsDialog.setResultCallback(new AppBootstrap.BooleanCallback() {
            @Override
            public void onResult(boolean agreed) {
                if (agreed) {
                    AppBootstrap.setPrivacyAccepted(true);
                    AppBootstrap.getInstance().initApp(getApplication());
                    // The dialog and any browse-mode main screen are cleared with the task.
                    openMain(true);
                } else if (fromHomeGuide) {
                    // Finishing alone reveals the home guide beneath it.
                    finish();
                } else {
                    openMain(false);
                }
            }
        });
        // onlyShowPrivacy / showFirstPrivacy are handed on as the dialog reads them.
        Intent dialog = new Intent(this, PrivacyTipsDialog.class);
        // putExtras copies every extra of the launch intent to the dialog.
        dialog.putExtras(intent);
        startActivity(dialog);
    }

    private void openMain(boolean clearTask) {
        Intent main = ZZApplication.getInstance().createMainIntent();
        if (clearTask) {
            // CLEAR_TASK only takes effect together with NEW_TASK. It removes every activity in
            // the task before the main screen starts.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(main);
        // The splash screen never stays in the back stack.
        finish();
    }
}
