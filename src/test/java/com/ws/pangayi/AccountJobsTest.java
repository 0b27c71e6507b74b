package com.ws.pangayi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.AttentionAct;
import com.ws.pangayi.activity.ChoosePosition_Act;
import com.ws.pangayi.activity.ForgetPwdAct;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.PerfectInfoAct;
import com.ws.pangayi.activity.RegisterAct;
import com.ws.pangayi.activity.SplashScreenActivity;
import com.ws.pangayi.activity.W_CuttingPicAct;
import com.ws.pangayi.activity.ySpaceBottomDialog;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.HelpClass;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AccountJobsTest extends AppTestBase {

    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SpName", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The push service took the signed-in user's alias: the app logs its callback's success. */
    private static void aliasSet() {
        waitFor(() -> ShadowLog.getLogsForTag("极光推送").stream()
                .anyMatch(log -> log.msg.equals("Set tag and alias success")));
    }

    private static Main mineTab(Main main) {
        Main.tabHost.setCurrentTab(4);
        waitFor(() -> main.findViewById(R.id.attention_layout) != null);
        return main;
    }

    private static JSONObject userInfo() throws Exception {
        JSONObject reply = call("user.info", session().getString("SpToken", ""), null);
        assertEquals("C_S", reply.getString("retCode"));
        return reply.getJSONObject("data").getJSONObject("user");
    }

    private static Dialog askCode(Activity screen) {
        int shown = ShadowDialog.getShownDialogs().size();
        click(screen, R.id.register_get_code);
        waitFor(() -> registeredDialog(shown) != null);
        return registeredDialog(shown);
    }

    private static Dialog registeredDialog(int from) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = from; i < dialogs.size(); i++) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.dialog_close) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void waitStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    @Test
    public void signInOnLoginScreen() throws Exception {
        Login login = start(Login.class);
        type(login, R.id.login_input_account, ACCOUNT);
        type(login, R.id.login_input_pwd, "654321");
        click(login, R.id.login_btn);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(session().getBoolean("SpLoginFlag", false));

        type(login, R.id.login_input_pwd, PASSWORD);
        click(login, R.id.login_btn);
        click(login, R.id.login_btn); // a double tap: each request's wait dialog is closed
        waitFor(login::isFinishing);
        aliasSet();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(session().getBoolean("SpLoginFlag", false));
        assertEquals("张明", session().getString("SpUserName", ""));
        assertEquals("张明", userInfo().getString("name"));
        DatabaseService db = new DatabaseService(login).open();
        ArrayList<Login.Address> saved = db.getAddressInfo();
        db.close();
        assertEquals(2, saved.size());
        assertEquals("世纪大道100号", saved.get(0).address);
        assertEquals("漕宝路500号", saved.get(1).address);
    }

    @Test
    public void signInOnMineTab() {
        Main main = mineTab(startApp());
        assertEquals("登录", text(main, R.id.head_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        type(main, R.id.login_input_account, ACCOUNT);
        type(main, R.id.login_input_pwd, PASSWORD);
        click(main, R.id.login_btn);
        waitFor(() -> "张明".equals(text(main, R.id.my_name)));
        assertEquals(ACCOUNT, text(main, R.id.my_phone));
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_scrollview).getVisibility());
        assertTrue(session().getBoolean("SpLoginFlag", false));
        aliasSet();
    }

    @Test
    public void register() throws Exception {
        Main main = mineTab(startApp());
        click(main, R.id.login_register);
        RegisterAct taken = next(main, RegisterAct.class);
        type(taken, R.id.login_input_account, ACCOUNT);
        Dialog dialog = askCode(taken);
        dialog.findViewById(R.id.dialog_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(taken.isFinishing());
        dialog = askCode(taken);
        dialog.findViewById(R.id.dialog_forget).performClick();
        next(taken, ForgetPwdAct.class);
        dialog = askCode(taken);
        dialog.findViewById(R.id.dialog_login_again).performClick();
        assertTrue(taken.isFinishing());

        Main.tabHost.setCurrentTab(0); // 查询 asks a signed-out user to sign in; registering there lands on Main
        waitFor(() -> main.findViewById(HelpClass.ID_CHECK_BTN) != null);
        main.findViewById(HelpClass.ID_CHECK_BTN).performClick();
        Login login = next(main, Login.class);
        click(login, R.id.login_register);
        RegisterAct register = next(login, RegisterAct.class);
        String number = "13900000001";
        type(register, R.id.login_input_account, number);
        click(register, R.id.register_get_code);
        Button codeBtn = (Button) register.findViewById(R.id.register_get_code);
        waitFor(() -> !codeBtn.isEnabled());
        assertTrue(codeBtn.getText().toString().endsWith("秒"));
        String code = smsCode(number);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", codeBtn.getText().toString());
        assertTrue(codeBtn.isEnabled());

        type(register, R.id.register_input_pwd, "abc123");
        type(register, R.id.login_input_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.register_next_btn);
        waitFor(() -> "验证码错误".equals(toast()));
        type(register, R.id.login_input_code, code);
        click(register, R.id.register_next_btn);
        waitStarted(register);
        PerfectInfoAct perfect = next(register, PerfectInfoAct.class);

        type(perfect, R.id.perfect_name, "赵新");
        click(perfect, R.id.register_place2);
        ChoosePosition_Act districts = next(perfect, ChoosePosition_Act.class);
        ListView list = (ListView) districts.findViewById(R.id.position_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        shadowOf(list).performItemClick(1);
        assertTrue(districts.isFinishing());
        shadowOf(perfect).receiveResult(districts.getIntent(), shadowOf(districts).getResultCode(),
                shadowOf(districts).getResultIntent());
        assertEquals("徐汇区", text(perfect, R.id.register_place2));
        type(perfect, R.id.perfect_address, "天钥桥路1号");
        click(perfect, R.id.register_btn);
        waitStarted(perfect);
        Intent toMain = shadowOf(perfect).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());

        JSONObject user = userInfo();
        assertEquals(number, user.getString("account"));
        assertEquals("赵新", user.getString("name"));
        JSONArray addresses = user.getJSONArray("address");
        assertEquals(1, addresses.length());
        JSONObject primary = addresses.getJSONObject(0);
        assertEquals("1", primary.getString("isprimary"));
        assertEquals("310104", primary.getString("districtid"));
        assertEquals("天钥桥路1号", primary.getString("address"));
    }

    @Test
    public void forgottenPassword() {
        Login login = start(Login.class);
        click(login, R.id.login_forget_pwd);
        ForgetPwdAct forget = next(login, ForgetPwdAct.class);
        type(forget, R.id.login_input_account, ACCOUNT);
        click(forget, R.id.register_get_code);
        waitFor(() -> !forget.findViewById(R.id.register_get_code).isEnabled());
        type(forget, R.id.login_input_code, smsCode(ACCOUNT));
        type(forget, R.id.register_input_pwd, "654321");
        click(forget, R.id.register_next_btn);
        waitFor(forget::isFinishing);

        type(login, R.id.login_input_account, ACCOUNT);
        type(login, R.id.login_input_pwd, PASSWORD);
        click(login, R.id.login_btn);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.login_input_pwd, "654321");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertTrue(session().getBoolean("SpLoginFlag", false));
    }

    @Test
    public void myPageAndFollows() {
        signIn();
        Main main = mineTab(startApp());
        waitFor(() -> "2".equals(text(main, R.id.my_focus_num)));
        assertEquals("我的", text(main, R.id.head_name));
        assertEquals("张明", text(main, R.id.my_name));
        assertEquals(ACCOUNT, text(main, R.id.my_phone));
        requestsEncrypted(); // user.info of the home tab, user.attentions

        click(main, R.id.attention_layout);
        AttentionAct follows = next(main, AttentionAct.class);
        ListView list = (ListView) follows.findViewById(R.id.order_listView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("安家家政徐汇店", ((TextView) list.getChildAt(0).findViewById(R.id.attention_name)).getText());
        click(follows, R.id.dot_service_nearby);
        waitFor(() -> list.getChildCount() == 1
                && "李桂兰".equals(((TextView) list.getChildAt(0).findViewById(R.id.attention_name)).getText()));
    }

    @Test
    public void signOut() {
        signIn();
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        ActivityController<Main> app = Robolectric.buildActivity(Main.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        Main main = mineTab(app.get());
        waitFor(() -> "张明".equals(text(main, R.id.my_name)));

        click(main, R.id.rank_item_img);
        ySpaceBottomDialog sheet = next(main, ySpaceBottomDialog.class);
        app.pause();
        click(sheet, R.id.outlogin);
        assertTrue(sheet.isFinishing());
        assertFalse(session().getBoolean("SpLoginFlag", true));
        assertEquals("", session().getString("SpToken", null));
        app.resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_scrollview).getVisibility());
        assertEquals("登录", text(main, R.id.head_name));
    }

    @Test
    public void headPictureUpload() throws Exception {
        signIn();
        JSONObject before = userInfo();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ySpaceBottomDialog sheet = start(ySpaceBottomDialog.class);
        sheet.mChoosePhoto.doTakePhoto("head");
        // the camera writes a 200x150 photo tagged as turned by 90 degrees and returns an empty intent
        Intent camera = shadowOf(sheet).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(40, 30, 100, 80);
        ImageIO.write(image, "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(sheet).receiveResult(camera, Activity.RESULT_OK, new Intent());
        W_CuttingPicAct cut = next(sheet, W_CuttingPicAct.class);
        assertEquals(150, cut.getIntent().getIntExtra("btnWidth", 0));
        assertEquals(200, cut.getIntent().getIntExtra("btnHeight", 0));
        View clip = cut.findViewById(R.id.src_pic);
        waitFor(() -> clip.getWidth() > 0);

        // the server can't be reached: the failure is shown and the screen stays for another try
        System.setProperty("pangayi.server", "http://127.0.0.1:1");
        click(cut, R.id.btn_confirm);
        waitFor(() -> "请求失败".equals(toast()));
        assertFalse(cut.isFinishing());
        System.setProperty("pangayi.server", "http://127.0.0.1:" + backend.port());
        click(cut, R.id.btn_confirm);
        waitFor(() -> {
            try {
                return !userInfo().getString("picmid").equals(before.getString("picmid"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(cut::isFinishing);
        JSONObject after = userInfo();
        assertTrue(after.getString("picmid").startsWith("MyHeadImg"));
        for (String key : new String[] { "picsmall", "piclarge", "picorigin", "picuploadtime" }) {
            assertNotEquals(before.getString(key), after.getString(key));
        }
    }
}
