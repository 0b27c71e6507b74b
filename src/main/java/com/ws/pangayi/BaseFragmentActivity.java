/*
 * Base for activities that host fragments. onCreate drops the title bar, sets the subclass layout,
 * creates Gson, the Handler and the fragment manager reference, registers with HomeApplication,
 * measures the screen and finally calls initWidget. changeFragment swaps fragments into a
 * container, and onBackPressed pops that back stack before finishing. The negative codes declared
 * here are the message types that this class, BaseActivity and BaseFragment handle in
 * handleMessage by showing a toast and closing the wait dialog; the preference and toast helpers
 * mirror the other bases.
 */
package com.ws.pangayi;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ws.east_homemaking.R;
import com.ws.pangayi.tools.LogMes;

public abstract class BaseFragmentActivity extends FragmentActivity implements
        View.OnClickListener, Handler.Callback {

    /**
     * Values for Message.what sent to handler. TIMEOUT, ERROR and NONET are handled in
     * handleMessage; DATAERROR falls to default in each handleMessage of these bases.
     */
    public static final int TIMEOUT = -1;
    public static final int ERROR = -2;
    public static final int NONET = -3;
    public static final int DATAERROR = -4;
    protected Handler handler;
    /**
     * Support fragment manager used by changeFragment and onBackPressed; it is set in onCreate, so
     * neither works before then.
     */
    protected FragmentManager fm;
    protected HomeApplication myApplication;
    protected NotificationManager notificationManager;
    private Dialog progressDialog;
    protected Gson gson;
    public int width;
    public int height;
    protected SharedPreferences preferences;
    private boolean mIsDebugMode = true;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
        // 使用本地日志
        LogMes.InitDebug(mIsDebugMode);
        gson = new Gson();
        // Bound to the main thread's looper, so messages from worker threads run handleMessage on
        // the UI thread.
        handler = new Handler(this);
        fm = getSupportFragmentManager();
        myApplication = HomeApplication.getInstance();
        // Adds this activity to the application list; finishActivity removes it again.
        myApplication.pushActivity(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;

        // Runs last, so subclasses find handler, gson, fm, width and height already set.
        initWidget(savedInstanceState);
    }

    /**
     * Replaces whatever is in container resId with f. For example, changeFragment(home, id, true)
     * followed by changeFragment(detail, id, false) means back shows home again, while the first
     * swap is not recorded, so back never returns to an empty container. commit is applied
     * asynchronously and throws IllegalStateException after the activity has saved its state.
     */
    protected void changeFragment(Fragment f, int resId, boolean init) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(resId, f);
        if (!init) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    protected void showProgressDialog(String msgString) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // msgString is not displayed; the custom-styled dialog with progress_date is shown. A
        // showing one is closed before its reference is replaced.
        dismissProgressDialog();
        // msgString is not displayed; any dialog still showing is closed above before this
        // reference replaces it.
        progressDialog = new Dialog(this, R.style.MyDialogStyle);
        //设置它的ContentView
        progressDialog.setContentView(R.layout.progress_date);
        progressDialog.show();
    }

    /**
     * Pixels to dp, rounded to nearest: px 90 at density 1.5 gives 60 + 0.5 = 60.5, which
     * truncates to 60.
     */
    public int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    protected abstract int getContentViewID();

    protected abstract void initWidget(Bundle savedInstanceState);

    /**
     * Each subclass must supply the click handler, so the activity itself can be passed to
     * setOnClickListener.
     */
    @Override
    public abstract void onClick(View view);

    /**
     * Does nothing when no dialog was made or it is already hidden, so the error cases can call it
     * unconditionally.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 取出String
     */
    protected String getStringFromSP(String spName, String parameter) {
        return getSharePre(spName).getString(parameter, "");
    }

    /**
     * 取出Long
     */
    protected Long getLongFromSP(String spName, String parameter) {
        // The primitive long from getLong is boxed into a Long on return; a key stored with
        // another type throws ClassCastException.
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
     * A private named file; the same name opens the same file as the BaseActivity and BaseFragment
     * helpers.
     */
    private SharedPreferences getSharePre(String spName) {
        return getSharedPreferences(spName, MODE_PRIVATE);
    }

    /**
     * @param msg 消息
     * @return false 以便其他回调继续处理该消息，否则后面的回调将不被执行。
     */
    @Override
    public boolean handleMessage(Message msg) {
        // ERROR needs a String obj or the cast throws; a null obj only closes the dialog.
        switch (msg.what) {
            case TIMEOUT:
                showShortToast("请求失败");
                dismissProgressDialog();
                break;
            case ERROR:
                if (msg.obj != null) {
                    showShortToast((String) msg.obj);
                }
                dismissProgressDialog();
                break;
            case NONET:
                showShortToast("当前没有网络");
                dismissProgressDialog();
                break;

            default:
                break;
        }
        return false;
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
     * 关闭本Activity并删除堆栈
     */
    protected void finishActivity() {
        // 加入堆栈后，利用HomeApplication进行Activity的出栈处理
        myApplication.popActivity(this);
    }

    @Override
    public void onBackPressed() {
        // A fragment that changeFragment put on the back stack is popped first; with none, back
        // goes to finishActivity.
        if (fm.getBackStackEntryCount() > 0) {
            // popBackStack is applied asynchronously; returning here keeps the activity open.
            fm.popBackStack();
            return;
        }
        // Unlike BaseActivity, no exit animation is set, and finish() is not called here, so
        // closing rests on popActivity.
        finishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
