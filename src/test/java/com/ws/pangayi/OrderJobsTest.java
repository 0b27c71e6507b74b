/*
 * Exercises the order list, the housekeeper lookup and the QR scanner through Robolectric,
 * checking what widgets show and confirming server state with direct calls such as reservate.info
 * and user.attentions. openOrders resets CheckAllOrder_Act.did, signs in, opens the order entry on
 * tab index 4 and waits for the first rows. The order tests then switch status tabs on that same
 * ListView. Nested offer lists are read through attached children, so helpers wait for layout to
 * settle first. pull and qrFrame synthesize the touch gestures and camera frames that the app's
 * own code then handles.
 */
package com.ws.pangayi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.CaptureActivity;
import com.ws.pangayi.activity.CheckAct;
import com.ws.pangayi.activity.CheckAllOrder_Act;
import com.ws.pangayi.activity.HomeWorkPersonAct;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.NextAct;
import com.ws.pangayi.activity.OrderDetail_Act;
import com.ws.pangayi.tools.HelpClass;
import com.ws.pangayi.widget.MultipleTextView;
import com.ws.pangayi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class OrderJobsTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String token(Activity activity) {
        return activity.getSharedPreferences("SpName", Activity.MODE_PRIVATE).getString("SpToken", "");
    }

    /** What the order list shows, row by row: "job status". */
    private static List<String> rows(ListView list) {
        // Each row view is built fresh from the adapter, so rows beyond the screen are included
        // and the result follows adapter order only.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.order_item_job) + " " + text(row, R.id.order_item_status));
        }
        return rows;
    }

    /**
     * Unlike rows, this returns the attached child, because clicks and the nested offer list act
     * on the live view. Waiting until no layout is pending makes the child at position current
     * after a data change.
     */
    private static View row(ListView list, int position) {
        waitFor(() -> !list.isLayoutRequested());
        return list.getChildAt(position);
    }

    /**
     * Reads the attached child's checkbox, so the caller must already have waited for layout.
     */
    private static boolean checked(ListView offered, int position) {
        return ((CheckBox) offered.getChildAt(position).findViewById(R.id.prepare_choose_hour_wage)).isChecked();
    }

    /**
     * Asks the server for the order's status by rid, independent of what the list shows.
     */
    private static String status(String token, String rid) throws Exception {
        return call("reservate.info", token, new JSONObject().put("rid", rid)).getJSONObject("data").getString("status");
    }

    private static CheckAllOrder_Act openOrders() {
        // did is static on the activity class, so it is cleared before the screen opens to keep a
        // value left by an earlier test from carrying in.
        CheckAllOrder_Act.did = null;
        signIn();
        Main main = startApp();
        Main.tabHost.setCurrentTab(4);
        waitFor(() -> main.findViewById(R.id.my_order_go) != null);
        click(main, R.id.my_order_go);
        CheckAllOrder_Act orders = next(main, CheckAllOrder_Act.class);
        ListView list = (ListView) orders.findViewById(R.id.order_listView);
        // Waits only for a non-empty adapter, not for a specific count; callers check exact
        // contents afterwards.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return orders;
    }

    /**
     * Used where the launch follows a network reply, so the started intent is awaited before next
     * reads it.
     */
    private static <T extends Activity> T opened(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    @Test
    @Config(qualifiers = "h1600dp") // every row on screen at once
    public void myOrdersTabsFilterDetailsAndConfirm() throws Exception {
        CheckAllOrder_Act orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.order_listView);
        assertEquals(Arrays.asList("不住家保姆 待配对", "住家保姆 配对中"), rows(list));
        click(orders, R.id.dot_service_pingjia);
        assertEquals(Arrays.asList("长期钟点工 完成", "月嫂 已签约"), rows(list));
        click(orders, R.id.dot_service_nearby);
        assertEquals(Arrays.asList("育儿嫂 取消"), rows(list));
        click(orders, R.id.dot_service_place);
        // Typing a district keyword narrows the current tab to matching rows, here from two to
        // one. Clearing it restores both rows.
        type(orders, R.id.screen, "徐汇");
        assertEquals(Arrays.asList("不住家保姆 待配对"), rows(list));
        type(orders, R.id.screen, "");
        assertEquals(2, rows(list).size());

        View row = row(list, 1);
        // With no housekeeper checked, prepare_her only toasts a prompt and leaves the order
        // unchanged.
        row.findViewById(R.id.prepare_her).performClick();
        assertEquals("请选择阿姨", toast());

        row.findViewById(R.id.relative_id).performClick();
        OrderDetail_Act detail = next(orders, OrderDetail_Act.class);
        waitFor(() -> text(detail, R.id.order_detail_bianhao).equals("预约编号：200001"));
        assertEquals("服务地址：上海市浦东新区世纪大道100号", text(detail, R.id.order_list_address));

        // The offer list nested in row 1 is read from the row view captured above.
        ListView offered = (ListView) row.findViewById(R.id.ayi_listView);
        assertEquals("王秀英", text(offered.getChildAt(0), R.id.jzy_item_name));
        assertEquals("刘玉梅", text(offered.getChildAt(1), R.id.jzy_item_name));
        offered.performItemClick(offered.getChildAt(1), 1, 1);
        HomeWorkPersonAct person = opened(orders, HomeWorkPersonAct.class);
        assertEquals("刘玉梅", text(person, R.id.persion_name));

        // 王秀英 picked, then 刘玉梅: only 刘玉梅 stays checked
        for (int i = 0; i < 2; i++) {
            // Boxes are clicked one at a time with a layout wait between, since each click rebinds
            // the list. The assertion then shows the boxes behave as a single choice.
            offered.getChildAt(i).findViewById(R.id.prepare_choose_hour_wage).performClick();
            waitFor(() -> !offered.isLayoutRequested());
        }
        assertEquals("false true", checked(offered, 0) + " " + checked(offered, 1));
        // Confirming with a housekeeper checked submits the match. The server status becomes 已签约,
        // the order leaves the first tab (2 rows to 1), and it appears third on the second tab.
        row.findViewById(R.id.prepare_her).performClick();
        waitFor(() -> "匹配请求已提交，请耐心等待".equals(toast()));
        assertEquals("已签约", status(token(orders), "200001"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(orders, R.id.dot_service_pingjia);
        assertEquals(Arrays.asList("长期钟点工 完成", "月嫂 已签约", "住家保姆 已签约"), rows(list));

        // two rows with offers: a tap opens the tapped row's own housekeeper, not the last bound row's
        for (String job : new String[] {"1000001", "1000005"}) {
            // Two reservations created straight through the service add rows with offers. The list
            // only sees them after the pull refresh, which brings the first tab to three rows.
            call("reservate", token(orders), new JSONObject().put("jobid", job).put("citycode", "SHS"));
        }
        click(orders, R.id.dot_service_place);
        pull((PullToRefreshView) orders.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> list.getAdapter().getCount() == 3);
        ListView first = (ListView) row(list, 0).findViewById(R.id.ayi_listView);
        assertEquals("刘玉梅", text(first.getChildAt(0), R.id.jzy_item_name));
        first.performItemClick(first.getChildAt(0), 0, 0);
        assertEquals("刘玉梅", text(opened(orders, HomeWorkPersonAct.class), R.id.persion_name));
    }

    @Test
    public void myOrdersCancelAfterConfirmAndPullToRefresh() throws Exception {
        CheckAllOrder_Act orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.order_listView);
        // Row 1 is order 200001. The first dialog is dismissed with diolog_cancle and the server
        // status stays 配对中, showing that nothing is cancelled until confirmed.
        row(list, 1).findViewById(R.id.prepare_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消预约吗？", text(dialog.getWindow().getDecorView(), R.id.diolog_text));
        dialog.findViewById(R.id.diolog_cancle).performClick();
        assertEquals("配对中", status(token(orders), "200001"));
        row(list, 1).findViewById(R.id.prepare_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diolog_sumbit).performClick();
        waitFor(() -> "预约已成功取消".equals(toast()));
        assertEquals("取消", status(token(orders), "200001"));
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Cancelling 200002 on the server leaves the list stale at one row until the pull
        // refreshes it to zero. All three cancelled orders then show on the third tab.
        call("reservate.cancel", token(orders), new JSONObject().put("rid", "200002"));
        assertEquals(1, list.getAdapter().getCount());
        pull((PullToRefreshView) orders.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> list.getAdapter().getCount() == 0);
        click(orders, R.id.dot_service_nearby);
        assertEquals(Arrays.asList("育儿嫂 取消", "不住家保姆 取消", "住家保姆 取消"), rows(list));
    }

    /**
     * Synthesizes a downward drag at x 50: one down, three moves and an up, all stamped with the
     * same time. y rises by 200 per event, 20, 220, 420, 620, 820, so the view sees an 800 pixel
     * pull. Each event is recycled after dispatch, as MotionEvent.obtain expects.
     */
    private static void pull(PullToRefreshView view) {
        long t = SystemClock.uptimeMillis();
        float y = 20;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            y += 200;
        }
    }

    @Test
    public void checkHousekeeper() throws Exception {
        Main main = startApp();
        // Tapping the check button before signing in opens Login. Only after login finishes does a
        // second tap reach CheckAct.
        main.findViewById(HelpClass.ID_CHECK_BTN).performClick();
        Login login = next(main, Login.class);
        type(login, R.id.login_input_account, ACCOUNT);
        type(login, R.id.login_input_pwd, PASSWORD);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        main.findViewById(HelpClass.ID_CHECK_BTN).performClick();
        CheckAct check = next(main, CheckAct.class);

        // An empty submit toasts the input prompt at once, without a lookup. The wrong id JZ2002
        // is looked up and answered as not found, which is awaited because the reply comes later.
        click(check, R.id.login_btn);
        assertEquals("请核对您的输入", toast());
        type(check, R.id.check_name, "王秀英");
        type(check, R.id.check_phone_id, "JZ2002");
        click(check, R.id.login_btn);
        waitFor(() -> "未找到该家政员".equals(toast()));
        type(check, R.id.check_phone_id, "JZ2001");
        click(check, R.id.login_btn);
        assertEquals("王秀英", text(opened(check, HomeWorkPersonAct.class), R.id.persion_name));

        // The second tab shows a card form with name, ID number and bank card fields. It rejects
        // an empty submit like the first form does.
        click(check, R.id.dot_service_nearby);
        assertEquals(View.VISIBLE, check.findViewById(R.id.check_card_layout).getVisibility());
        click(check, R.id.login_btn);
        assertEquals("请核对您的输入", toast());
        type(check, R.id.check_name2, "李桂兰");
        type(check, R.id.check_num2, "320602197808203049");
        type(check, R.id.check_bank, "6222021001123406006");
        click(check, R.id.login_btn);
        assertEquals("李桂兰", text(opened(check, HomeWorkPersonAct.class), R.id.persion_name));
    }

    @Test
    public void housekeeperDetailAndFollow() throws Exception {
        signIn();
        Main main = startApp();
        main.findViewById(HelpClass.ID_CHECK_BTN).performClick();
        CheckAct check = next(main, CheckAct.class);
        type(check, R.id.check_name, "王秀英");
        type(check, R.id.check_phone_id, "JZ2001");
        click(check, R.id.login_btn);
        HomeWorkPersonAct person = opened(check, HomeWorkPersonAct.class);

        assertEquals("王秀英", text(person, R.id.persion_name));
        assertEquals("45", text(person, R.id.persion_age));
        assertEquals("安徽合肥", text(person, R.id.persion_address));
        assertEquals("8年", text(person, R.id.person_exp_time));
        assertEquals("住家保姆", text(person, R.id.persion_work_style1));
        assertEquals("长期钟点工", text(person, R.id.persion_work_style2));
        assertEquals("2份", text(person, R.id.person_zhengshu_num));
        ListView cards = (ListView) person.findViewById(R.id.listview);
        // Waits on attached children because the certificate list fills after the reply and
        // getChildAt reads live views.
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("健康证", text(cards.getChildAt(0), R.id.zhengshu_name));
        assertEquals("2014-10-20", text(cards.getChildAt(1), R.id.zhengshu_time));
        MultipleTextView skills = (MultipleTextView) person.findViewById(R.id.main_rl);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < skills.getChildCount(); i++) {
            tags.add(((TextView) skills.getChildAt(i)).getText().toString());
        }
        // The tag view is expected to hold the three skill tags followed by one empty TextView.
        assertEquals(Arrays.asList("做饭", "打扫卫生", "洗衣熨烫", ""), tags);

        click(person, R.id.persion_collect);
        waitFor(() -> "关注成功".equals(toast()));
        JSONArray staff = call("user.attentions", token(person), null).getJSONObject("data").getJSONArray("stafflist");
        // held is ORed over every attention entry, so the check passes if any entry's oid equals
        // 2001, wherever it sits in the list.
        boolean held = false;
        for (int i = 0; i < staff.length(); i++) {
            held |= staff.getJSONObject(i).getString("oid").equals("2001");
        }
        assertTrue(held);
    }

    @Test
    public void scanCodeOpensResult() {
        signIn();
        Main main = startApp();
        main.findViewById(HelpClass.ID_SAO_BTN).performClick();
        CaptureActivity capture = next(main, CaptureActivity.class);
        // Fetches the activity's private camera field by reflection, so its preview callback can
        // be fired with a synthetic frame instead of a real camera image.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(qrFrame("https://m.example.com/hk?id=2001"));
        NextAct result = next(capture, NextAct.class);
        assertEquals("https://m.example.com/hk?id=2001", text(result, R.id.capture_id));
        // A decoded frame must both start NextAct with the decoded text and finish the scanner.
        assertTrue(capture.isFinishing());
    }

    /**
     * Builds a frame sized as YUV 4:2:0 at 640 by 480: 307200 luma bytes plus half as many chroma
     * bytes, 460800 in all.
     */
    private static byte[] qrFrame(String content) {
        int width = 640, height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 gives neutral luma and chroma everywhere, so outside the code the frame is plain
        // gray.
        Arrays.fill(frame, (byte) 128);
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Writes the 300 by 300 code into the luma plane offset by x 170 and y 90, which centers
        // it because (640 − 300) / 2 = 170 and (480 − 300) / 2 = 90. Dark modules become 0 and
        // light ones 255, while the chroma bytes stay 128.
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[(y + 90) * width + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
