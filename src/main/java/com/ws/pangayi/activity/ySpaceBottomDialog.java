/*
 * A dialog-style activity anchored to the bottom of the screen that offers logout or cancel.
 * Logout sets SpLoginFlag to false and blanks the token, the user id and every profile key that
 * RegisterAct stores. It then closes with the same dialog animations that cancel and Back use.
 * onActivityResult passes any photo result to ChoosePhoto. When that yields a map, it opens
 * W_CuttingPicAct with the path and size and closes itself.
 */
package com.ws.pangayi.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.ChoosePhoto;

import java.util.HashMap;

public class ySpaceBottomDialog extends BaseActivity implements View.OnClickListener {

    AlertDialog dlg;
    /**
     * Static, so it is shared by every instance and overwritten each time initWidget runs.
     */
    static String userToken;

    public ChoosePhoto mChoosePhoto;

    @Override
    protected int getContentViewID() {
        return R.layout.y_space_dialog;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        userToken = getStringFromSP("SpName", "SpToken");
        mChoosePhoto = new ChoosePhoto(this, "胖阿姨");
        // Full width, bottom gravity and wrapped height make the window a strip along the bottom
        // edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        findViewById(R.id.outlogin).setOnClickListener(this);
        findViewById(R.id.btn_space_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.outlogin:
            // Only preferences are blanked here; the activity then closes.
            saveBooleanToSp("SpName", "SpLoginFlag", false);
            saveStringToSp("SpName", "SpToken", "");
            saveStringToSp("SpName", "SpUserId", "");
            saveStringToSp("SpName", "SpAccount", "");
            saveStringToSp("SpName", "SpEmail", "");
            saveStringToSp("SpName", "SpGender", "");
            saveStringToSp("SpName", "SpKind", "");
            saveStringToSp("SpName", "Spmobile", "");
            saveStringToSp("SpName", "SpUserName", "");
            saveStringToSp("SpName", "SpPiclarge", "");
            saveStringToSp("SpName", "SpPicmid", "");
            saveStringToSp("SpName", "SpPicsmall", "");
            saveStringToSp("SpName", "SpPicorigin", "");
            saveStringToSp("SpName", "SpPicuploadtime", "");
            saveStringToSp("SpName", "SpRank", "");
            saveStringToSp("SpName", "SpStatus", "");
            finishActivity();
            // Called right after finishing, so the dialog exit animation replaces the default one.
            overridePendingTransition(R.anim.dialog_activity_enter,
                    R.anim.dialog_activity_exit);
            break;
        case R.id.btn_space_cancel:
            finishActivity();
            overridePendingTransition(R.anim.dialog_activity_enter,
                    R.anim.dialog_activity_exit);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.dialog_activity_enter,
                R.anim.dialog_activity_exit);
    }

    HashMap<String, Object> maps = new HashMap<String, Object>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null map means nothing usable came back: nothing opens and the dialog stays. super
        // runs in both cases.
        maps = mChoosePhoto.setCallback().getResult(requestCode, resultCode,
                data);
        Intent showIntent = new Intent();
        if (maps != null) {
            showIntent.setClass(this, W_CuttingPicAct.class);
            showIntent.putExtra("filePath", (String) maps.get("filePath"));
            // The Integer values unbox into int extras, which W_CuttingPicAct reads with
            // getIntExtra.
            showIntent.putExtra("btnWidth", (Integer) maps.get("btnWidth"));
            showIntent.putExtra("btnHeight", (Integer) maps.get("btnHeight"));
            startActivity(showIntent);
            finishActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int headOrBackImgFlag;
}
