/*
 * Shows an update prompt whose mode comes from the int extra "from". Mode 0, or a missing extra,
 * hides the remind and decline buttons and shows the forced-update text; modes 1 and 2 let the
 * user carry on into the app. The update button opens the store listing. Remind and decline both
 * go through continueToApp, and decline first records the reminder in DeviceDB. onCreate relies on
 * btnRemind, btnNo and txtUpdate being bound by the time super.onCreate returns.
 */
package com.mivitra.taxi.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

public class UpdateActivity extends PsgActivity {

    @BindView(R.id.btn_remind)
    public Button btnRemind;
    @BindView(R.id.btn_no)
    public Button btnNo;
    @BindView(R.id.txtUpdate)
    public TextView txtUpdate;

    /**
     * 0 means forced update; any value other than 1 or 2 makes continueToApp do nothing.
     */
    public int type = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.update_activity;
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and never routes onward through continueToApp.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null)
            type = intent.getIntExtra("from",0);

        // With both buttons gone, updating is the only action left, so no click in this mode
        // reaches continueToApp.
        if(type == 0){
            btnRemind.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
            txtUpdate.setText(R.string.inform_force_update);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @OnClick(R.id.btn_update_now)
    public void onUpdateClick() {
        final String appPackageName = getPackageName();
        try {
            // The market scheme opens an installed store app for this package; if no activity
            // handles it, the ActivityNotFoundException leads to the web store page with the same
            // id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @OnClick(R.id.btn_remind)
    public void onRemindClick() {
        continueToApp();
    }

    @OnClick(R.id.btn_no)
    public void onNoThanksClick() {
        DeviceDB.getInstance(this).setAppUpdateReminded();
        continueToApp();
    }

    private void continueToApp() {
        if(type == 1) {
            UserInfo userDb = SqlPersistentStore.getInstance(this).getUser();
            String fn = userDb.getFirstName();
            String ln = userDb.getLastName();
            String email = userDb.getEmail();
            String avatar = userDb.getAvatar();
            int tip = userDb.getTips();
            // Users who have not edited their profile go to ProfileEditActivity with their stored
            // details instead of the main screen; for example, stored tips of 15 become the "tip"
            // extra "15%", and "fullN" is the first and last name joined by one space.
            if(!userDb.isEditedProfile()) {
                Intent intent = new Intent(this, ProfileEditActivity.class);
                // setFlags replaces any earlier flags, leaving only CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "FROM_SIGNIN");
                intent.putExtra("email", email);
                intent.putExtra("ln", ln);
                intent.putExtra("fn", fn);
                intent.putExtra("tip", tip + "%");
                intent.putExtra("fullN", fn + " " + ln);
                intent.putExtra("url", avatar);
                startActivity(intent);
            }
            else
                startActivityClearTop(QUpMainActivity.class);
            // Finishing after either branch removes the prompt from the back stack so Back cannot
            // return to it.
            finish();
        }else if(type == 2){
            startActivityClearTop(QUpMainActivity.class);
            finish();
        }
    }

    private void exitApp() {
        finish();
        stopService(new Intent(this, QUPService.class));
        System.runFinalization();
        System.exit(0);
    }

}
