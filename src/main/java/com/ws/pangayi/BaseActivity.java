/*
 * Base for plain activities. onCreate removes the title bar, attaches a swipe-back layout, sets
 * the subclass's content view, measures the screen, creates the Handler and Gson, registers the
 * activity with HomeApplication, and only then calls initWidget. Background work reports back by
 * sending messages to handler, which runs handleMessage on the thread that created it; there, the
 * shared codes from BaseFragmentActivity show a toast and close the wait dialog. Helpers read and
 * write private SharedPreferences files by name, and startActivity(Intent) and back presses add
 * slide animations.
 */
package com.ws.pangayi;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.tools.LogMes;
import com.ws.pangayi.tools.SwipeBackLayout;
import com.ws.pangayi.widget.MyRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements Handler.Callback {

    protected NotificationManager notificationManager;
    protected Handler handler;
    protected HomeApplication myApplication;
    /**
     * Holds at most the last dialog made by showProgressDialog; dismissProgressDialog tests it for
     * null, so it can be called before any dialog exists.
     */
    protected Dialog progressDialog;
    protected Gson gson;
    private final static int notifiId = 11;
    public SharedPreferences userInfo;
    /**
     * Default display size in pixels, filled in onCreate before initWidget, so subclasses can use
     * it in initWidget but not earlier.
     */
    public int width;
    public int height;
    public Bitmap loadBit;
    private boolean mIsDebugMode = true;
    public static int themeId;
    SwipeBackLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request comes before setContentView because the platform rejects
        // requestWindowFeature once content has been added.
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 侧滑关闭activity
        addRightSlidingFinish();
        // 使用本地日志
        setContentView(getContentViewID());
        LogMes.InitDebug(mIsDebugMode);
        myApplication = HomeApplication.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 获取宽高的默认方法
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        Log.e("长和宽的值：", "height:" + width + "+height:" + height);
        // Handler(Callback) binds to the looper of the calling thread, here the main thread, so
        // messages sent from worker threads run handleMessage on the UI thread.
        handler = new Handler(this);
        gson = new Gson();
        // Adds this activity to the application-wide list; finishActivity hands it back through
        // popActivity.
        myApplication.pushActivity(this);
        // initWidget runs last, so subclasses can rely on handler, gson, width, height and
        // myApplication being set already.
        initWidget(savedInstanceState);
    }

    /**
     * Inflates R.layout.base as a SwipeBackLayout and attaches it to this activity; onCreate calls
     * this before setContentView.
     */
    private void addRightSlidingFinish() {
        layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
                R.layout.base, null);
        setTitle("this");
        layout.attachToActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the static MyRelativeLayout.flag each time any subclass resumes, so a value set
        // on another screen does not carry into this one.
        MyRelativeLayout.flag = false;
    }

    /**
     * @param msg 消息
     * @return false 以便其他回调继续处理该消息，否则后面的回调将不被执行。
     */
    @Override
    public boolean handleMessage(Message msg) {
        // TIMEOUT, ERROR and NONET show a toast and close the progress dialog. For ERROR, obj
        // must be a String or the cast throws. Returning false keeps later handlers running.
        switch (msg.what) {
            case BaseFragmentActivity.TIMEOUT:
                showShortToast("请求失败");
                dismissProgressDialog();
                break;
            case BaseFragmentActivity.ERROR:
                if (msg.obj != null) {
                    showShortToast((String) msg.obj);
                }
                dismissProgressDialog();
                break;
            case BaseFragmentActivity.NONET:
                showShortToast("当前没有网络");
                dismissProgressDialog();
                break;
            // Code 1111 sets the static Login.flag to 2 and opens Login through the overridden
            // startActivity, so it also slides in. Unlike the other cases, it leaves the progress
            // dialog as it is.
            case 1111:
                Login.flag = 2;
                startActivity(new Intent(getApplicationContext(), Login.class));
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 取出String
     */
    protected String getStringFromSP(String spName, String parameter) {
        // Missing keys give the defaults: empty string, 0 or false. A key stored under another
        // type makes the SharedPreferences getter throw ClassCastException.
        return getSharePre(spName).getString(parameter, "");
    }

    /**
     * 取出Long
     */
    protected Long getLongFromSP(String spName, String parameter) {
        // The primitive long from getLong is boxed into a Long on return.
        return getSharePre(spName).getLong(parameter, 0);
    }

    /**
     * 取出int
     */
    protected int getIntFromSP(String spName, String parameter) {
        return getSharePre(spName).getInt(parameter, 0);
    }

    /**
     * 取出boolean
     */
    protected boolean getBooleanFromSP(String spName, String parameter) {
        return getSharePre(spName).getBoolean(parameter, false);
    }

    /**
     * 保存String
     */
    protected boolean saveStringToSp(String spName, String key, String value) {
        // commit writes synchronously and returns true only when the value reached storage; it
        // blocks the calling thread while it does so.
        return getSharePre(spName).edit().putString(key, value).commit();
    }

    /**
     * 保存Int
     */
    protected boolean saveIntToSp(String spName, String key, int value) {
        return getSharePre(spName).edit().putInt(key, value).commit();
    }

    /**
     * 保存Boolean
     */
    protected boolean saveBooleanToSp(String spName, String key, Boolean value) {
        return getSharePre(spName).edit().putBoolean(key, value).commit();
    }

    /**
     * 保存Long
     */
    protected boolean saveLongToSp(String spName, String key, long value) {
        return getSharePre(spName).edit().putLong(key, value).commit();
    }

    /**
     * 获取SharePreferences
     */
    private SharedPreferences getSharePre(String spName) {
        // With MODE_PRIVATE, each named file is only for this app, and the same spName opens the
        // same file from any screen that uses these helpers.
        return getSharedPreferences(spName, Activity.MODE_PRIVATE);
    }

    /**
     * msgString is not shown. The dialog displays the progress_date layout in MyDialogStyle and
     * keeps the Dialog default of being cancelable.
     */
    public void showProgressDialog(String msgString) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // one wait dialog at a time: a showing one is closed before its reference is replaced
        dismissProgressDialog();
        progressDialog = new Dialog(this, R.style.MyDialogStyle);
        //设置它的ContentView
        progressDialog.setContentView(R.layout.progress_date);
        progressDialog.show();
    }

    /**
     * Converts pixels to density-independent pixels, rounding to nearest: px 301 at density 2.0
     * gives 150.5 + 0.5 = 151.
     */
    public int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }


    /**
     * Does nothing when no dialog was made or it is already hidden, so each error case in
     * handleMessage can call it unconditionally.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showLongToast(String msgString) {
        Toast toast = Toast.makeText(this, msgString, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void showShortToast(String msgString) {
        Toast toast = Toast.makeText(this, msgString, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Layout resource passed to setContentView in onCreate; it is read before initWidget runs.
     */
    protected abstract int getContentViewID();

    protected abstract void initWidget(Bundle savedInstanceState);

    /**
     * 关闭本Activity并删除堆栈
     */
    protected void finishActivity() {
        // 加入堆栈后，利用HomeApplication进行Activity的出栈处理
        myApplication.popActivity(this);
        // Sets the slide-out animation for the closing screen. finish() is not called here, so
        // closing the activity rests on popActivity.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        // Each startActivity(Intent) call through this class, including the one in handleMessage,
        // applies the slide-in and remain animations.
        super.startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
    }

    @Override
    public void onBackPressed() {
        // Back skips the framework's default finish and goes through finishActivity, then sets the
        // slide-out transition again.
        finishActivity();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * Shows the server's "msg" field; when that key is absent, getString throws JSONException and
     * the fallback text stays. For example, {"msg":"x"} shows x, while {} shows the fallback.
     */
    protected void showErrorToast(JSONObject jsonObject) {
        String errorStr = "出现错误，请重试";
        try {
            errorStr = jsonObject.getString("msg");
        } catch (JSONException e) {

        }
        showShortToast(errorStr);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
