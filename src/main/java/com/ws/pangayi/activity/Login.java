/*
 * Signs a user in by posting the account and password to the login endpoint. On a reply tagged 1
 * it parses the JSON with Gson into UserIndex, Data, User and Address, stores the token and
 * profile in shared preferences, replaces the cached addresses in the local database, then closes.
 * While saving, it passes the user id and handler to Common.addAlise. handleMessage's
 * MSG_SET_ALIAS case and mAliasCallback form a loop that re-sends the alias every 60 seconds while
 * the push service reports a timeout and the device is online. The other buttons open the
 * forgot-password or registration screens or go back.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类  描  述: 登陆界面
 */
public class Login extends BaseActivity implements View.OnClickListener {

    EditText accountEdit, pwdEdit;
    TextView forgetText;
    /**
     * Set by whoever opens this screen: 1 returns to booking step 1 after registering, 2 goes to Main.
     */
    public static int flag = 0;
    DatabaseService db;

    @Override
    protected int getContentViewID() {
        return R.layout.login_layout;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        // The database helper is created here but opened and closed only around the address writes
        // in saveData.
        db = new DatabaseService(this);

        ((TextView) findViewById(R.id.head_name)).setText("登录");
        forgetText = (TextView) findViewById(R.id.login_forget_pwd);
        accountEdit = (EditText) findViewById(R.id.login_input_account);
        pwdEdit = (EditText) findViewById(R.id.login_input_pwd);

        forgetText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_forget_pwd:

                startActivity(new Intent(this, ForgetPwdAct.class));

                break;

            case R.id.head_right:
                startActivity(new Intent(this, RegisterAct.class));
                break;

            case R.id.login_register:

                startActivity(new Intent(this, RegisterAct.class));
                break;

            case R.id.head_back:
                finishActivity();
                break;

            case R.id.login_btn:

                login();

                break;
        }
    }

    private void login() {
        showProgressDialog("");
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "");
            obj.put("v", "1.0");
            obj.put("token", "");
            obj.put("sign", "");
            obj.put("device", "AND");

            JSONObject sub_obj = new JSONObject();
            // Account and password are sent as typed, without trimming.
            sub_obj.put("account", accountEdit.getText().toString());
            sub_obj.put("password", pwdEdit.getText().toString());
            obj.put("data", sub_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tag 1 sends the reply to the handleMessage case that parses and saves the user.
        ThreadPoolUtils.execute(new JsonRunnable(handler,
                "https://api.service.example/APPAPI/login", obj.toString(), 1));
    }

    /**
     * UserIndex, Data, User and Address mirror the login reply: data holds token, userid and user,
     * and user holds the profile strings plus an address list. Gson fills them by field name under
     * its default naming.
     */
    public class UserIndex {
        public Data data;
    }

    public class Data {
        public String token;
        public String userid;
        public User user;

    }

    public class User {
        public String account;
        public String email;
        public String gender;
        public String kind;
        public String mobile;
        public String name;
        public String piclarge;
        public String picmid;
        public String picorigin;
        public String picsmall;
        public String picuploadtime;
        public String rank;
        public String status;
        public ArrayList<Address> address;
    }

    /**
     * Unlike the other reply classes, this one is static and Serializable with a fixed
     * serialVersionUID; it is the type passed one by one to saveAddressInfo.
     */
    public static class Address implements Serializable {
        private static final long serialVersionUID = 1L;
        public String address;
        public String city;
        public String citycode;
        public String contactor;
        public String district;
        public String districtid;
        public String id;
        public String isprimary;
        public String mobile;
        public String phone;
        public String province;
        public String provincecode;
    }

    @Override
    public boolean handleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
            case 1:
                // msg.obj is read through toString as the JSON reply, and a TypeToken gives Gson
                // the UserIndex target type.
                UserIndex user_index = gson.fromJson(msg.obj.toString(),
                        new TypeToken<UserIndex>() {
                        }.getType());
                saveData(user_index);
                // The screen closes only after saveData returns, so the preferences and address
                // table are written first.
                finishActivity();
                break;

            case HelpClass.MSG_SET_ALIAS:

                // MSG_SET_ALIAS re-runs alias and tag registration; the callback below posts it
                // again after a timeout.
                JPushInterface.setAliasAndTags(this, (String) msg.obj, null, mAliasCallback);
                break;

        }
        return super.handleMessage(msg);
    }

    String TAG = "极光推送";
    /**
     * Reused across logins; it is cleared before each fill so addresses from an earlier login are
     * not carried over.
     */
    ArrayList<Address> address_list = new ArrayList<Address>();

    public void saveData(UserIndex user_index) {
        saveBooleanToSp("SpName", "SpLoginFlag", true);
        saveStringToSp("SpName", "SpUserId",
                user_index.data.userid);
        // Called right after the user id is saved, with the handler that owns the MSG_SET_ALIAS
        // case.
        Common.addAlise(handler, user_index.data.userid);
        saveStringToSp("SpName", "SpToken",
                user_index.data.token);
        saveStringToSp("SpName", "SpAccount",
                user_index.data.user.account);

        saveStringToSp("SpName", "SpEmail",
                user_index.data.user.email);
        saveStringToSp("SpName", "SpGender",
                user_index.data.user.gender);
        saveStringToSp("SpName", "SpKind",
                user_index.data.user.kind);
        saveStringToSp("SpName", "Spmobile",
                user_index.data.user.mobile);
        saveStringToSp("SpName", "SpUserName",
                user_index.data.user.name);
        saveStringToSp("SpName", "SpPiclarge",
                user_index.data.user.piclarge);
        saveStringToSp("SpName", "SpPicmid",
                user_index.data.user.picmid);
        saveStringToSp("SpName", "SpPicsmall",
                user_index.data.user.picsmall);
        saveStringToSp("SpName", "SpPicorigin",
                user_index.data.user.picorigin);
        saveStringToSp("SpName", "SpPicuploadtime",
                user_index.data.user.picuploadtime);
        saveStringToSp("SpName", "SpRank",
                user_index.data.user.rank);
        saveStringToSp("SpName", "SpStatus",
                user_index.data.user.status);

        address_list.clear();
        // The reply must include an address array, because addAll on a null collection throws
        // NullPointerException.
        address_list.addAll(user_index.data.user.address);

        // 提前单独 把地址信息缓存在本地

        db.open();
        // All cached addresses are deleted before saving, so the table holds exactly the addresses
        // from this reply; an empty array leaves it empty.
        db.deleteAllAddress();

        if (address_list.size() > 0) {
            for (int i = 0; i < address_list.size(); i++) {
                db.saveAddressInfo(address_list.get(i));
            }
        }
        db.close();

    }

    /**
     * Result handler for JPushInterface.setAliasAndTags. Code 0 logs success; 6002, a timeout,
     * re-posts MSG_SET_ALIAS with the same alias after 1000 * 60 = 60000 ms if ExampleUtil reports
     * a connection; any other code is only logged.
     */
    public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.e(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // The delayed message returns to this activity's handler, so handleMessage
                        // calls setAliasAndTags again and this callback runs once more. This
                        // repeats until the result is a code other than 6002 or the network is
                        // gone.
                        handler.sendMessageDelayed(handler.obtainMessage(HelpClass.MSG_SET_ALIAS, alias), 1000 * 60);//延迟60秒后再来一次
                    } else {
                        Log.e(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }


        }

    };
}
