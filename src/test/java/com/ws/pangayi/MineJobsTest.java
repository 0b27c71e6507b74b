/*
 * Drives the signed-in user's account tab through Robolectric. Each test opens the app, switches
 * the shared tabHost to index 4, taps one entry row and checks the screen it starts against
 * fixture data, often cross-checking the final state with a direct service call. The field main is
 * set by openMine and read by row and token, so openMine must run first in every test. Message,
 * bill and comment checks read list rows by building adapter views. The address test keeps one
 * contacts activity alive across several edit screens and, after each change, compares local
 * database rows with the server's address list.
 */
package com.ws.pangayi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.AddNewAddressAct;
import com.ws.pangayi.activity.BillAct;
import com.ws.pangayi.activity.BillDetail_Act;
import com.ws.pangayi.activity.ChooseContactAct;
import com.ws.pangayi.activity.ChoosePosition_Act;
import com.ws.pangayi.activity.EditAddressAct;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.MesDetailAct;
import com.ws.pangayi.activity.MyCommendAct;
import com.ws.pangayi.activity.MyJZYAct;
import com.ws.pangayi.activity.MyMesAct;
import com.ws.pangayi.activity.PayDialog;
import com.ws.pangayi.activity.changeAddressAct;
import com.ws.pangayi.db.DatabaseService;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MineJobsTest extends AppTestBase {

    /**
     * Main activity of the current test. It stays null until openMine runs, and every row click
     * and preference read goes through it.
     */
    private Main main;

    /**
     * Order matters: the wait on my_mes_go holds until the tab's layout is inflated, because the
     * rows clicked later live in that view.
     */
    private void openMine() {
        main = startApp();
        signIn();
        Main.tabHost.setCurrentTab(4);
        waitFor(() -> main.findViewById(R.id.my_mes_go) != null);
    }

    /**
     * Taps a row in main and returns the activity it launched, typed as cls. It always taps main's
     * view, even when another activity is in front, so it is only valid after openMine.
     */
    private <T extends Activity> T row(int id, Class<T> cls) {
        click(main, id);
        return next(main, cls);
    }

    /**
     * Reads the session token from shared preferences, or an empty string when none is stored. The
     * service calls that check server state use it.
     */
    private String token() {
        return main.getSharedPreferences("SpName", Context.MODE_PRIVATE).getString("SpToken", "");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
     * outside the visible area can still be checked.
     */
    private static String text(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Waits until the adapter count equals rows exactly, so a list that loads a different number
     * of items never satisfies the wait.
     */
    private static ListView list(Activity activity, int id, int rows) {
        ListView list = (ListView) activity.findViewById(id);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void messagesListAndOpeningOneMarksItRead() throws Exception {
        openMine();
        MyMesAct mes = row(R.id.my_mes_go, MyMesAct.class);
        ListView list = list(mes, R.id.order_listView, 4);
        assertEquals("新账单", text(list, 0, R.id.bill_item_name));
        // Row 0 is expected to show the unread marker and row 3 to hide it, which checks both
        // branches of the read flag.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.mes_item_is_read).getVisibility());
        assertEquals("欢迎使用", text(list, 3, R.id.bill_item_name));
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.mes_item_is_read).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        MesDetailAct detail = next(mes, MesDetailAct.class);
        assertEquals("新账单", text(detail.getWindow().getDecorView(), R.id.mes_detail_title));
        assertEquals("您有一笔月嫂账单（ZD20160308001）待支付，金额12300.00元。",
                text(detail.getWindow().getDecorView(), R.id.mes_detail_content));
        // Opening the detail must report the message as read on the server. The wait polls
        // user.messages until item 0's isread turns true, and a failed call ends the test as an
        // AssertionError rather than being retried.
        waitFor(() -> {
            try {
                return call("user.messages", token(), null).getJSONObject("data").getJSONArray("list")
                        .getJSONObject(0).getBoolean("isread");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void billsTabsDetailBreakdownAndPayment() {
        openMine();
        BillAct bills = row(R.id.my_zhangdan_go, BillAct.class);
        ListView list = list(bills, R.id.order_listView, 1);
        assertEquals("月嫂2016-3-10", text(list, 0, R.id.bill_item_name));
        assertEquals("￥12300.00", text(list, 0, R.id.bill_item_outlay));
        // Switching tabs swaps the data inside the same ListView instance, so list is reused
        // without looking it up again.
        click(bills, R.id.dot_service_nearby);
        assertEquals("长期钟点工2016-1-5", text(list, 0, R.id.bill_item_name));
        assertEquals("已支付", text(list, 0, R.id.bill_item_status));
        // Runs the inherited requestsEncrypted check after the requests of both bill tabs.
        // dot_service_place then goes back to the first tab, so row 0 is again the unpaid bill
        // opened below.
        requestsEncrypted();
        click(bills, R.id.dot_service_place);

        list.performItemClick(list.getChildAt(0), 0, 0);
        BillDetail_Act detail = next(bills, BillDetail_Act.class);
        View screen = detail.getWindow().getDecorView();
        // Detail fields fill after the reply arrives, so the wait on the amount field gates the
        // remaining reads of screen.
        waitFor(() -> text(screen, R.id.order_detail_wester).equals("12300.00"));
        assertEquals("ZD20160308001", text(screen, R.id.order_detail_bianhao));
        click(detail, R.id.bill_detail_layout);
        // The breakdown dialog's three amount and name pairs are joined into one string, so a
        // single assertion covers both their order and their content.
        View breakdown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("￥11000.00 工资 ￥500.00 管理费 ￥800.00 佣金",
                text(breakdown, R.id.salay_num1) + " " + text(breakdown, R.id.salay_name1) + " "
                        + text(breakdown, R.id.salay_num2) + " " + text(breakdown, R.id.salay_name2) + " "
                        + text(breakdown, R.id.salay_num3) + " " + text(breakdown, R.id.salay_name3));

        // The pay button starts PayDialog later, hence the peek wait before next consumes the
        // started intent.
        click(detail, R.id.login_register);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        PayDialog pay = next(detail, PayDialog.class);
        assertEquals("订单[200003]", text(pay.getWindow().getDecorView(), R.id.product_subject));
        assertEquals("12300.00", text(pay.getWindow().getDecorView(), R.id.product_price));
        // The first attempt runs while PayTask answers unpaid and must toast a failure.
        // answerPaid(true) then flips the stubbed outcome, and the finally block restores false
        // even if the success wait fails, so later tests start on the failure path.
        click(pay, R.id.pay_by_ali);
        waitFor(() -> "支付失败".equals(toast()));
        PayTask.answerPaid(true);
        try {
            click(pay, R.id.pay_by_ali);
            waitFor(() -> "支付成功".equals(toast()));
        } finally {
            PayTask.answerPaid(false);
        }
    }

    @Test
    public void myHousekeepersAndMyComments() {
        openMine();
        MyJZYAct jzy = row(R.id.my_jiazhengyuan_go, MyJZYAct.class);
        ListView staff = list(jzy, R.id.order_listView, 2);
        assertEquals("王秀英 李桂兰", text(staff, 0, R.id.jzy_item_name) + " " + text(staff, 1, R.id.jzy_item_name));

        MyCommendAct commend = row(R.id.my_dianping_go, MyCommendAct.class);
        ListView comments = list(commend, R.id.listview, 1);
        assertEquals("服务很周到，阿姨很专业。", text(comments, 0, R.id.commend_content));
        click(commend, R.id.dot_service_nearby);
        assertEquals("王阿姨做饭很好吃。", text(comments, 0, R.id.commend_content));
        requestsEncrypted();
    }

    @Test
    public void addressesAddSetDefaultChangeAndDelete() throws Exception {
        openMine();
        click(main, R.id.my_address_go);
        // ChooseContactAct is built through a controller instead of next, so that edit can later
        // pause and resume it to reload the list.
        ActivityController<ChooseContactAct> contacts = Robolectric.buildActivity(ChooseContactAct.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = list(contacts.get(), R.id.listview, 2);
        assertEquals("张明 李芳", text(list, 0, R.id.contact_name) + " " + text(list, 1, R.id.contact_name));

        click(contacts.get(), R.id.address_add_new);
        AddNewAddressAct add = next(contacts.get(), AddNewAddressAct.class);
        // Each pass saves, expects the toast for the first field still missing, then fills that
        // field, so the four checks are met in form order.
        String[] checks = {"请输入您的姓名", "请输入您的手机号码", "请选择区域", "请输入您的详细地址"};
        for (int i = 0; i < checks.length; i++) {
            click(add, R.id.address_save);
            assertEquals(checks[i], toast());
            if (i == 0) {
                type(add, R.id.address_name, "赵六");
            } else if (i == 1) {
                type(add, R.id.address_phone, "13700137000");
            } else if (i == 2) {
                // Case 2 first leaves the picker through head_back and feeds its result back,
                // proving that an abandoned pick still leaves the region missing. It then picks
                // the first of six districts and returns it with RESULT_OK.
                click(add, R.id.address_address);
                Intent pick = shadowOf(add).getNextStartedActivity();
                ChoosePosition_Act left = start(ChoosePosition_Act.class, pick);
                click(left, R.id.head_back); // leaving the picker keeps the form
                shadowOf(add).receiveResult(pick, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
                click(add, R.id.address_save);
                assertEquals(checks[2], toast());
                click(add, R.id.address_address);
                pick = shadowOf(add).getNextStartedActivity();
                ChoosePosition_Act districts = start(ChoosePosition_Act.class, pick);
                ListView places = list(districts, R.id.position_list, 6);
                places.performItemClick(places.getChildAt(0), 0, 0);
                shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(districts).getResultIntent());
            } else {
                type(add, R.id.address_detail_add, "人民大道1号");
            }
        }
        click(add, R.id.address_save);
        waitFor(add::isFinishing);
        // Each entry is contactor, district and isprimary, sorted by id, where 1 marks the
        // default. Only the first contact is primary, and the new address is stored as
        // non-default.
        assertSaved("张明 浦东新区 1, 李芳 徐汇区 2, 赵六 黄浦区 2");

        // Making another contact the default must clear the flag on the previous one: the first
        // entry's isprimary goes from 1 to 2.
        EditAddressAct edit = edit(contacts, "李芳");
        click(edit, R.id.address_default);
        waitFor(edit::isFinishing);
        assertSaved("张明 浦东新区 2, 李芳 徐汇区 1, 赵六 黄浦区 2");

        edit = edit(contacts, "赵六");
        click(edit, R.id.head_right);
        changeAddressAct change = next(edit, changeAddressAct.class);
        type(change, R.id.address_name, "赵七");
        click(change, R.id.address_save);
        waitFor(change::isFinishing);
        assertSaved("张明 浦东新区 2, 李芳 徐汇区 1, 赵七 黄浦区 2");

        edit = edit(contacts, "赵七");
        click(edit, R.id.address_delete);
        // Deleting goes through a confirm dialog, and only diolog_sumbit removes the entry from
        // both stores.
        Dialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该地址吗？", text(confirm.getWindow().getDecorView(), R.id.diolog_text));
        confirm.findViewById(R.id.diolog_sumbit).performClick();
        waitFor(edit::isFinishing);
        assertSaved("张明 浦东新区 2, 李芳 徐汇区 1");
    }

    /**
     * Pausing and resuming the contacts activity makes it refresh its list after the latest save.
     * The item whose contactor equals name is then clicked, using an adapter-built view so the row
     * need not be on screen.
     */
    private EditAddressAct edit(ActivityController<ChooseContactAct> contacts, String name) {
        contacts.pause().resume();
        ListView list = (ListView) contacts.get().findViewById(R.id.listview);
        waitFor(() -> true);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Login.Address) list.getAdapter().getItem(i)).contactor)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return next(contacts.get(), EditAddressAct.class);
    }

    /**
     * Builds two id-keyed TreeMaps, one from the local database and one from the user.info reply,
     * formatting both as contactor, district and isprimary. The first assertion checks the local
     * values in id order. The second requires the server to hold the same ids with identical
     * entries.
     */
    private void assertSaved(String expected) throws Exception {
        DatabaseService db = new DatabaseService(main).open();
        TreeMap<String, String> local = new TreeMap<String, String>();
        for (Login.Address a : db.getAddressInfo()) {
            local.put(a.id, a.contactor + " " + a.district + " " + a.isprimary);
        }
        db.close();
        JSONArray address = call("user.info", token(), null).getJSONObject("data").getJSONObject("user")
                .getJSONArray("address");
        TreeMap<String, String> server = new TreeMap<String, String>();
        for (int i = 0; i < address.length(); i++) {
            JSONObject a = address.getJSONObject(i);
            server.put(a.getString("id"), a.getString("contactor") + " " + a.getString("district") + " "
                    + a.getString("isprimary"));
        }
        assertEquals(expected, String.join(", ", local.values()));
        assertEquals(local, server);
    }
}
