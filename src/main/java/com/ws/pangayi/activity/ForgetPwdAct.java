/*
 * Runs the password-reset screen in two network round trips: getCode posts the phone number to ask
 * for a verification code, and completeFindPwd posts the account, new password and code to reset
 * the password. Both build the same JSON envelope, show a progress dialog and hand the request to
 * ThreadPoolUtils tagged 1 or 2. handleMessage dismisses the dialog and uses that tag either to
 * start mTimeCount on the code button or to close the screen.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.http.JsonRunnable;
import com.ws.pangayi.http.ThreadPoolUtils;
import com.ws.pangayi.tools.TimeCount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类  描  述 : 忘记密码
 */

public class ForgetPwdAct extends BaseActivity implements View.OnClickListener {

    EditText codeEdit, accountEdit, pwdEdit;
    Button codeBtn;
    TimeCount mTimeCount;

    @Override
    protected int getContentViewID() {
        return R.layout.forget_pwd_layout;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.head_name)).setText("忘记密码");

        codeEdit = (EditText) findViewById(R.id.login_input_code);
        accountEdit = (EditText) findViewById(R.id.login_input_account);
        pwdEdit = (EditText) findViewById(R.id.register_input_pwd);

        codeBtn = (Button) findViewById(R.id.register_get_code);

        // Created once here but not started; handleMessage starts it only when the code request
        // tagged 1 comes back, so pressing the button alone does not begin it.
        mTimeCount = new TimeCount(60000, 1000, codeBtn, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_code:
                // Trimmed so that a number made only of spaces counts as empty; then no request is
                // sent and the toast asks for a phone number instead.
                final String account_get_code = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account_get_code)) {
                    showShortToast("请输入手机号码");
                } else {
                    getCode(account_get_code);
                }

                break;
            case R.id.head_back:
                finishActivity();
                break;
            case R.id.register_next_btn:

                completeFindPwd();

                break;

        }
    }

    // 完成 找回密码
    private void completeFindPwd() {
        // The dialog opened here is closed at the top of handleMessage, whatever tag the reply
        // carries.
        showProgressDialog("");
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "");
            obj.put("v", "1.0");
            obj.put("token", "");
            obj.put("sign", "");
            obj.put("device", "AND");

            // User fields go in a nested data object, while the outer keys form the same envelope
            // that getCode and Login.login send.
            JSONObject sub_obj = new JSONObject();
            sub_obj.put("account", accountEdit.getText().toString().trim());
            sub_obj.put("password", pwdEdit.getText().toString().trim());
            sub_obj.put("validcode", codeEdit.getText().toString().trim());
            obj.put("data", sub_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tag 2 routes the reply to the handleMessage case that finishes the screen.
        ThreadPoolUtils.execute(new JsonRunnable(handler,
                "https://api.service.example/APPAPI/findpassword", obj.toString(), 2));
    }

    // 发送验证码
    private void getCode(String phone) {
        showProgressDialog("");
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "");
            obj.put("v", "1.0");
            obj.put("token", "");
            obj.put("sign", "");
            obj.put("device", "AND");

            JSONObject sub_obj = new JSONObject();
            sub_obj.put("account", phone);
            obj.put("data", sub_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tag 1 routes the reply to the handleMessage case that starts mTimeCount.
        ThreadPoolUtils.execute(new JsonRunnable(handler,
                "https://api.service.example/APPAPI/findpassword.getcode", obj.toString(), 1));
    }


    @Override
    public boolean handleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
            case 1:

                mTimeCount.start();

                break;
            case 2:
                finishActivity();
                break;

            default:
                break;

        }

        // Every message, handled here or not, is also passed on to the base handler.
        return super.handleMessage(msg);
    }
}
