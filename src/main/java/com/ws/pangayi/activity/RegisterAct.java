/*
 * Drives phone-number registration in three requests that handleMessage chains: a code request,
 * the registration itself, then a user-info request. Each request runs on ThreadPoolUtils and
 * posts its reply to the shared handler with its own code. A code reply either starts the resend
 * countdown or, for flag C_1102, shows the error-phone dialog. A register reply stores the user id
 * and token, hands the user id to the push alias setup and asks for user info with the new token.
 * The user-info reply saves the profile to preferences and the addresses to the local database,
 * then opens PerfectInfoAct.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.http.JsonRunnable;
import com.ws.pangayi.http.ThreadPoolUtils;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.tools.ExampleUtil;
import com.ws.pangayi.tools.HelpClass;
import com.ws.pangayi.tools.TimeCount;
import com.ws.pangayi.widget.ShowErrorPhoneDialog;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. Each request tags its reply with a message code that handleMessage switches
 * on: 1 is the code request, 2 is registration, 3 is user info, and MSG_SET_ALIAS is the delayed
 * push alias retry.
 */
public class RegisterAct extends BaseActivity implements View.OnClickListener {

    EditText codeEdit, accountEdit, pwdEdit;
    Button codeBtn;
    /**
     * Built with 60000, 1000 and codeBtn, and started only after a code reply whose flag is not
     * C_1102.
     */
    TimeCount mTimeCount;

    @Override
    protected int getContentViewID() {
        return R.layout.register_layout;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        db = new DatabaseService(this);
        // Passed unchanged to the error-phone dialog when the server answers C_1102.
        flag = getIntent().getStringExtra("flag");
        ((TextView) findViewById(R.id.head_name)).setText("注册");
        codeEdit = (EditText) findViewById(R.id.login_input_code);
        accountEdit = (EditText) findViewById(R.id.login_input_account);
        pwdEdit = (EditText) findViewById(R.id.register_input_pwd);
        codeBtn = (Button) findViewById(R.id.register_get_code);
        mTimeCount = new TimeCount(60000, 1000, codeBtn, this);
        mShowErrorPhoneDialog = new ShowErrorPhoneDialog(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

        case R.id.head_back:
            finishActivity();
            break;
        // An account that is empty after trimming stops here with a toast, and no request is sent.
        case R.id.register_get_code:
            String account = accountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showShortToast("请输入手机号码");
            } else {
                getCode(account);
            }
            break;
        case R.id.register_next_btn:
            // Sends whatever the three fields hold after trimming, with no local checks on them.
            register();
            break;

        default:
            break;
        }
    }

    String flag;

    /**
     * Wraps account, password and code in a "data" object inside the common envelope of appid, v,
     * token, sign and device. The reply arrives as message 2, and the progress dialog shown here
     * is dismissed when handleMessage runs.
     */
    private void register() {
        showProgressDialog("");
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "");
            obj.put("v", "1.0");
            obj.put("token", "");
            obj.put("sign", "");
            obj.put("device", "AND");

            JSONObject mJO = new JSONObject();
            mJO.put("account", accountEdit.getText().toString().trim());
            mJO.put("password", pwdEdit.getText().toString().trim());
            mJO.put("validcode", codeEdit.getText().toString().trim());
            obj.put("data", mJO);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ThreadPoolUtils.execute(new JsonRunnable(handler, "https://api.homeservice.example/APPAPI/register",
                obj.toString(), 2));
    }

    /**
     * Uses the same envelope as register(), but "data" holds only the account. The reply arrives
     * as message 1.
     */
    private void getCode(String account) {
        showProgressDialog("");
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "");
            obj.put("v", "1.0");
            obj.put("token", "");
            obj.put("sign", "");
            obj.put("device", "AND");
            JSONObject mJO = new JSONObject();
            mJO.put("account", account);
            obj.put("data", mJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ThreadPoolUtils.execute(new JsonRunnable(handler, "https://api.homeservice.example/APPAPI/register.getcode",
                obj.toString(), 1));
    }

    GetCodeIndex mGetCodeIndex;

    @Override
    public boolean handleMessage(Message msg) {
        // Runs for every message, so any reply closes the dialog that its request opened.
        dismissProgressDialog();
        switch (msg.what) {
        case 1:
            mGetCodeIndex = gson.fromJson(msg.obj.toString(),
                    new TypeToken<GetCodeIndex>() {
                    }.getType());
            // C_1102 shows the error-phone dialog, whose finish callback closes this screen. Any
            // other flag starts the countdown.
            if (mGetCodeIndex.data.flg.equals("C_1102")) {
                mShowErrorPhoneDialog.showAlertDialog(flag,
                        new ShowErrorPhoneDialog.LoginCallBack() {

                            @Override
                            public void finish() {
                                finishActivity();
                            }
                        });
            } else {
                mTimeCount.start();
            }
            break;
        case 2:
            RegisterIndex mRegisterIndex = gson.fromJson(
                    msg.obj.toString(),
                    new TypeToken<RegisterIndex>() {
                    }.getType());
            saveStringToSp("SpName", "SpUserId", mRegisterIndex.data.userid);
            saveStringToSp("SpName", "SpToken", mRegisterIndex.data.token);
            // getUserInfo() reads this field, so it has to be set before the call two lines down.
            token = mRegisterIndex.data.token;
            // The user id becomes the push alias. The MSG_SET_ALIAS case below casts msg.obj to
            // the alias String.
            Common.addAlise(handler, mRegisterIndex.data.userid);
            getUserInfo();
            break;
        case 3:
            Login.UserIndex userIndex = gson.fromJson(msg.obj.toString(),
                    new TypeToken<Login.UserIndex>() {
                    }.getType());
            saveData(userIndex);
            // PerfectInfoAct opens on top, and this screen is not finished.
            startActivity(new Intent(this, PerfectInfoAct.class));
            break;
        case HelpClass.MSG_SET_ALIAS:
            // Passing null tags sets only the alias, and the outcome goes to mAliasCallback.
            JPushInterface.setAliasAndTags(this,
                    (String) msg.obj, null, mAliasCallback);
            break;
        default:
            break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Sets SpLoginFlag to true and copies each profile field into the "SpName" preferences. These
     * are the same keys that ySpaceBottomDialog blanks on logout.
     */
    private void saveData(Login.UserIndex userIndex) {
        saveBooleanToSp("SpName", "SpLoginFlag", true);
        saveStringToSp("SpName", "SpAccount", userIndex.data.user.account);
        saveStringToSp("SpName", "SpEmail", userIndex.data.user.email);
        saveStringToSp("SpName", "SpGender", userIndex.data.user.gender);
        saveStringToSp("SpName", "SpKind", userIndex.data.user.kind);
        saveStringToSp("SpName", "Spmobile", userIndex.data.user.mobile);
        saveStringToSp("SpName", "SpUserName", userIndex.data.user.name);
        saveStringToSp("SpName", "SpPiclarge", userIndex.data.user.piclarge);
        saveStringToSp("SpName", "SpPicmid", userIndex.data.user.picmid);
        saveStringToSp("SpName", "SpPicsmall", userIndex.data.user.picsmall);
        saveStringToSp("SpName", "SpPicorigin", userIndex.data.user.picorigin);
        saveStringToSp("SpName", "SpPicuploadtime",
                userIndex.data.user.picuploadtime);
        saveStringToSp("SpName", "SpRank", userIndex.data.user.rank);
        saveStringToSp("SpName", "SpStatus", userIndex.data.user.status);

        // The list is cleared rather than appended to, and the address table is emptied before
        // being refilled. The table then mirrors the server's list, and an empty list leaves it
        // empty.
        address_list.clear();
        address_list.addAll(userIndex.data.user.address);
        db.open();
        db.deleteAllAddress();
        if (address_list.size() > 0) {
            for (int i = 0; i < address_list.size(); i++) {
                db.saveAddressInfo(address_list.get(i));
            }
        }
        db.close();

    }

    /**
     * Uses the token from the register reply, and the answer comes back as message 3.
     */
    private void getUserInfo() {
        try {
            Common.getDataFromHttp(token, handler, 3, "https://api.homeservice.example/APPAPI/user.info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson fills these fields by name, so they must match the keys in the JSON reply.
     */
    @SuppressWarnings("unused")
    private class GetCodeIndex {
        String retCode;
        CodeData data;
    }

    @SuppressWarnings("unused")
    class CodeData {
        String flg;
    }

    @SuppressWarnings("unused")
    private class RegisterIndex {
        String retCode;
        Data data;
    }

    @SuppressWarnings("unused")
    class Data {
        String userid, token;
    }

    DatabaseService db;
    /**
     * Reused on each saveData call; it is cleared there first.
     */
    ArrayList<Login.Address> address_list = new ArrayList<Login.Address>();
    String token;

    ShowErrorPhoneDialog mShowErrorPhoneDialog;
    /**
     * Code 0 needs nothing. Code 6002 re-posts MSG_SET_ALIAS with the same alias after 1000 * 60 =
     * 60000 ms. Every other code is dropped.
     */
    public final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 0:
                break;
            case 6002:
                // retry setting the alias a minute later while connected
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    handler.sendMessageDelayed(
                            handler.obtainMessage(HelpClass.MSG_SET_ALIAS, alias), 1000 * 60);
                }
                break;
            default:
                break;
            }

        }
    };

}
