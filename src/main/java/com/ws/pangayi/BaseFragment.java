/*
 * Base for support-library fragments. onCreate records the creation time, measures the screen
 * through the host activity, creates Gson and a Handler, then calls addData before any view
 * exists. onCreateView inflates the subclass layout once and calls initWidget on it; later calls
 * return the same view, detached from its old parent. Messages carrying the shared
 * BaseFragmentActivity codes show a toast and close the wait dialog. The SharedPreferences helpers
 * read and write private files through the host activity.
 */
package com.ws.pangayi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ws.east_homemaking.R;
import com.ws.pangayi.tools.LogMes;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements Handler.Callback {

    public Handler handler;
    public Gson gson;

    /**
     * Cached root view; once set, onCreateView returns it instead of inflating again, so
     * initWidget runs at most once per fragment instance.
     */
    View view;
    private Dialog progressDialog;
    private boolean mIsDebugMode = true;
    /**
     * Creation time in milliseconds since the epoch, taken in onCreate.
     */
    protected long time;
    public int width;
    public int height;
    private DisplayMetrics outMetrics;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = new Date().getTime();
        getWidthAndHeight();
        gson = new Gson();
        handler = new Handler(this);
        // 使用本地日志
        LogMes.InitDebug(mIsDebugMode);
        // addData runs inside onCreate, before onCreateView, so it must not touch views made in
        // initWidget; it can post results to handler, which already exists.
        addData();
    }

    /**
     * Needs an attached activity; getActivity() is non-null in onCreate, its only caller. Sizes
     * are the default display's pixels.
     */
    private void getWidthAndHeight() {
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        // 创建了一张白纸
        outMetrics = new DisplayMetrics();
        // 给白纸设置宽高
        display.getMetrics(outMetrics);

        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 复用已创建的视图，先从旧父布局中移除
        if (view != null) {
            // Returning a view that still has a parent would make the container's addView throw
            // IllegalStateException, so the view is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself; savedInstanceState reaches initWidget only on this first
            // inflation.
            view = inflater.inflate(getContentViewID(), container, false);
            initWidget(view, savedInstanceState);
        }

        return view;
    }

    /**
     * 添加数据
     */
    protected abstract void addData();

    /**
     * strMsg is not shown. setCancelable(true) lets the back key close the dialog, so callers
     * cannot assume it is still up when a response arrives.
     */
    protected void showProgressDialog(String strMsg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        // one wait dialog at a time: a showing one is closed before its reference is replaced
        dismissProgressDialog();
        progressDialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        //设置它的ContentView
        progressDialog.setContentView(R.layout.progress_date);
        progressDialog.setCancelable(true);// 点击取消
        progressDialog.setTitle(null);
        progressDialog.show();
    }

    /**
     * No-op when no dialog exists or it is already hidden.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected abstract void initWidget(View view, Bundle savedInstanceState);

    protected abstract int getContentViewID();

    /**
     * 取出String
     */
    protected String getStringFromSP(String spName, String parameter) {
        // Missing keys give the defaults empty string, 0 and false; unlike getLongFromSP, these
        // getters let a type mismatch throw.
        return getSharePre(spName).getString(parameter, "");
    }

    /**
     * 取出int
     */
    protected int getIntFromSP(String spName, String parameter) {
        return getSharePre(spName).getInt(parameter, 0);
    }

    /**
     * 取出Long; a time that an earlier version saved as int reads as 0 (never fetched)
     */
    protected long getLongFromSP(String spName, String parameter) {
        try {
            // Any value stored under this key with a non-long type makes getLong throw
            // ClassCastException, which becomes 0, the same as a missing key.
            return getSharePre(spName).getLong(parameter, 0);
        } catch (ClassCastException e) {
            return 0;
        }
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
        // commit is synchronous and returns whether the write was stored.
        return getSharePre(spName).edit().putString(key, value).commit();
    }

    /**
     * 保存Int
     */
    protected boolean saveIntToSp(String spName, String key, int value) {
        return getSharePre(spName).edit().putInt(key, value).commit();
    }

    /**
     * 保存Long
     */
    protected boolean saveLongToSp(String spName, String key, long value) {
        return getSharePre(spName).edit().putLong(key, value).commit();
    }

    /**
     * 保存Boolean
     */
    protected boolean saveBooleanToSp(String spName, String key, Boolean value) {
        return getSharePre(spName).edit().putBoolean(key, value).commit();
    }

    /**
     * getActivity() is null while the fragment is detached, so these helpers, the toasts and the
     * dialog calls only work between attach and detach.
     */
    private SharedPreferences getSharePre(String spName) {
        return getActivity().getSharedPreferences(spName, Activity.MODE_PRIVATE);
    }

    protected void showLongToast(String msgString) {
        Toast toast = Toast.makeText(getActivity(), msgString, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void showShortToast(String msgString) {
        Toast toast = Toast.makeText(getActivity(), msgString,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showErrorToast(JSONObject jsonObject) {
        // Kept when jsonObject has no "msg" key, because getString throws JSONException in that
        // case.
        String errorStr = "异常处理";
        try {
            errorStr = jsonObject.getString("msg");
        } catch (JSONException e) {

        }
        showShortToast(errorStr);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Same codes as BaseActivity except 1111, which falls to default here. ERROR's obj must be
        // a String for the cast. Returning false passes the message on to the Handler's own
        // handleMessage.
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

            default:
                break;
        }
        return false;
    }

}
