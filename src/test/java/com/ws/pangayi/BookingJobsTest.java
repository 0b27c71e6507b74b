/*
 * Drives booking from start to end against the test backend: step 1 (district, start time, skills
 * and salary), the sign-in gate, step 2 (contact), and the success screen with its countdown,
 * cancel and order-list links. Each picker is opened from the screen that owns it. When it
 * finishes, its result intent is passed back by hand with receiveResult, because Robolectric does
 * not deliver results between screens by itself. Every scenario starts from startApp and waits for
 * the home tab to cache the work kinds before tapping a booking button.
 */
package com.ws.pangayi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.CheckAllOrder_Act;
import com.ws.pangayi.activity.ChooseContactAct;
import com.ws.pangayi.activity.ChooseDataDialog;
import com.ws.pangayi.activity.ChoosePosition_Act;
import com.ws.pangayi.activity.ChooseSkillDialog;
import com.ws.pangayi.activity.ChooseTimeActivity;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.PrepareStep1_Act;
import com.ws.pangayi.activity.PrepareStep2_Act;
import com.ws.pangayi.activity.PrepareSuccess_Act;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.timepicker.WheelMain;
import com.ws.pangayi.timepicker.WheelView;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BookingJobsTest extends AppTestBase {

    @Test
    public void step1ChecksDistrictTimeAndSkillsThenAsksToSignIn() {
        Main main = startApp();
        waitForWorkKinds(main);
        // Before a district is picked, the salary row shows the city-wide figures.
        PrepareStep1_Act step1 = open(main, R.id.btn1, PrepareStep1_Act.class);
        assertEquals("住家保姆", text(step1, R.id.prepare_step1_type));
        // type() reads the salary-type label, and salary() joins the place with the minimum,
        // chosen and maximum salary, so one string checks five texts.
        assertEquals("月薪 全市 ￥4500 ￥6000 ￥7500", type(step1) + " " + salary(step1));
        // Next with nothing chosen stops at the first missing field, the district; the steps below
        // add one field at a time to reach each later message.
        click(step1, R.id.prepare_step1_next);
        assertEquals("请选择区域", toast());

        pickDistrict(step1, "黄浦区");
        assertEquals("您选择的区域：黄浦区", text(step1, R.id.prepare_place));
        // Picking a district replaces the city-wide figures with that district's minimum, chosen
        // and maximum.
        assertEquals("黄浦区 ￥5000 ￥6600 ￥8200", salary(step1));
        assertEquals("￥7400 ￥6600 ￥5800 ￥6600", text(step1, R.id.prepare_step1_highest_money) + " "
                + text(step1, R.id.prepare_step1_higher_money) + " " + text(step1, R.id.prepare_step1_high_money)
                + " " + text(step1, R.id.prepare_step1_average_wage));
        assertEquals("平均工资数据根据12笔合同自动计算得出", text(step1, R.id.prepare_introduce_text));
        // A drag to 100 gives the maximum and a drag to 0 the minimum; 37 lands between them at
        // ￥6100. That is the value step 2 later shows, because the last drag leaves it chosen.
        assertEquals("￥8200 ￥5000 ￥6100", drag(step1, 100) + " " + drag(step1, 0) + " " + drag(step1, 37));
        click(step1, R.id.prepare_step1_next);
        assertEquals("请选择时间", toast());

        // The date dialog opens on the current date; one year back is refused with a toast and the
        // dialog stays open.
        ChooseDataDialog picker = open(step1, R.id.prepare_step1_choose_time, ChooseDataDialog.class);
        WheelView year = (WheelView) picker.findViewById(R.id.year);
        int thisYear = year.getCurrentItem();
        year.setCurrentItem(thisYear - 1);
        click(picker, R.id.sumbit);
        assertEquals("时间不能小于当前时间，请重新选择", toast());
        assertFalse(picker.isFinishing());
        // Month index 2 and day index 14 appear as 3月15日, so both wheels count from zero.
        year.setCurrentItem(thisYear + 1);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
        click(picker, R.id.sumbit);
        // The dialog finished on submit, so its result can now reach step 1.
        back(step1, picker);
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "年3月15日", text(step1, R.id.prepare_time));
        click(step1, R.id.prepare_step1_next);
        assertEquals("请选择阿姨技能", toast());

        // Rows 0 and 2 of the skill grid come back joined by a comma, in row order.
        pickSkills(step1, 0, 2);
        assertEquals("做饭,洗衣熨烫", text(step1, R.id.choose_skill));
        click(step1, R.id.prepare_step1_next);
        // With every field set but no session, Next starts Login instead of step 2; reading the
        // intent here removes it, so the later next() sees step 2.
        assertEquals(Login.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Login.flag); // registering there returns to this step

        // signIn starts its own Login screen, and the session it stores lets the same Next tap go
        // through.
        signIn();
        click(step1, R.id.prepare_step1_next);
        PrepareStep2_Act step2 = next(step1, PrepareStep2_Act.class);
        // Step 2 shows the district, the dragged salary with its type, and the kind.
        assertEquals("黄浦区 ￥6100/月薪 住家保姆", text(step2, R.id.prepare_place) + " "
                + text(step2, R.id.prepare_salay) + " " + text(step2, R.id.prepare_skill));

        // each salary type starts within its bounds; hourly goes by the yuan
        PrepareStep1_Act perVisit = book(main, R.id.btn9);
        assertEquals("次薪 全市 ￥100 ￥200 ￥300", type(perVisit) + " " + salary(perVisit));
        PrepareStep1_Act hourly = book(main, R.id.btn12);
        assertEquals("时薪 全市 ￥30 ￥40 ￥50", type(hourly) + " " + salary(hourly));
        // The same drag to 37 that gave ￥6100 on the monthly scale gives ￥41 on this hourly scale.
        pickDistrict(hourly, "黄浦区");
        assertEquals("￥44 ￥41", text(hourly, R.id.prepare_choose_salay) + " " + drag(hourly, 37));
    }

    @Test
    public void chooseTimeWantsAWeekdayAndRefusesATimeBeforeItOpened() throws Exception {
        Main main = startApp();
        waitForWorkKinds(main);
        // btn4's kind opens ChooseTimeActivity from the time field instead of the date dialog.
        PrepareStep1_Act step1 = book(main, R.id.btn4);
        ChooseTimeActivity time = open(step1, R.id.prepare_step1_choose_time, ChooseTimeActivity.class);
        // head_right confirms, but with no weekday picked it only shows a toast.
        click(time, R.id.head_right);
        assertEquals("请选择您要周几工作", toast());
        assertFalse(time.isFinishing());
        // Weekday buttons 1 and 3 and hour button 4 come back as the week list [1, 3] and
        // hourCount "4".
        click(time, R.id.time_week_1);
        click(time, R.id.time_week_3);
        click(time, R.id.time_hour_4);
        click(time, R.id.head_right);
        Intent result = back(step1, time);
        assertEquals(Arrays.asList(1, 3), result.getSerializableExtra("week"));
        assertEquals("4", result.getStringExtra("hourCount"));
        // The data extra holds the hour and minute the screen had when it opened; the label puts
        // today's date before them.
        WheelMain.DataTime now = (WheelMain.DataTime) result.getSerializableExtra("data");
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DATE)
                + "日 " + now.hour + ":" + now.minite, text(step1, R.id.prepare_time));

        Thread.sleep(5); // the saved time must fall before the screen opens again
        ChooseTimeActivity again = open(step1, R.id.prepare_step1_choose_time, ChooseTimeActivity.class);
        // Confirming at once keeps the saved time, which now lies in the past, so the screen
        // refuses it and stays open.
        click(again, R.id.head_right);
        assertEquals("时间不能小于当前时间，请重新选择", toast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void step2BooksAndTheResultCountsDownCancelsAndListsOrders() throws Exception {
        Main main = startApp();
        // Signing in first lets Next go straight to step 2.
        signIn();
        waitForWorkKinds(main);
        PrepareStep1_Act step1 = book(main, R.id.btn5);
        pickDistrict(step1, "浦东新区");
        ChooseDataDialog picker = open(step1, R.id.prepare_step1_choose_time, ChooseDataDialog.class);
        WheelView year = (WheelView) picker.findViewById(R.id.year);
        // One year ahead passes the check that rejects past times.
        year.setCurrentItem(year.getCurrentItem() + 1);
        click(picker, R.id.sumbit);
        // The chosen date is kept to compare with the success screen.
        WheelMain.DataTime time = (WheelMain.DataTime) back(step1, picker).getSerializableExtra("data");
        pickSkills(step1, 1);
        click(step1, R.id.prepare_step1_next);

        PrepareStep2_Act step2 = next(step1, PrepareStep2_Act.class);
        // Step 2 fills in the first stored contact, and picking row 1 in the contact list replaces
        // it.
        assertEquals("张明 13800138000 上海 上海市 浦东新区 世纪大道100号", contact(step2));
        ChooseContactAct contacts = open(step2, R.id.prepare_choose_contact, ChooseContactAct.class);
        shadowOf((ListView) contacts.findViewById(R.id.listview)).performItemClick(1);
        back(step2, contacts);
        assertEquals("李芳 13900139000 上海 上海市 徐汇区 漕宝路500号", contact(step2));
        click(step2, R.id.prepare_step2_next);
        // The booking reply comes from a worker thread, so the started screen only appears after
        // waitFor; peek leaves the intent in place for getNextStartedActivity.
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Intent done = shadowOf(step2).getNextStartedActivity();
        assertEquals(PrepareSuccess_Act.class.getName(), done.getComponent().getClassName());
        // The controller is kept so the success screen can be destroyed at the end.
        ActivityController<PrepareSuccess_Act> controller = Robolectric.buildActivity(PrepareSuccess_Act.class, done)
                .setup();
        PrepareSuccess_Act success = controller.get();

        // The token that signIn stored is used to read the user's orders from the backend; the new
        // booking is at index 0.
        String token = main.getSharedPreferences("SpName", 0).getString("SpToken", "");
        JSONObject order = call("user.reservates", token, null).getJSONObject("data").getJSONArray("list")
                .getJSONObject(0);
        // The address joins the district picked on step 1 with the street of the contact chosen on
        // step 2.
        assertEquals("老人陪护 配对中 上海市浦东新区漕宝路500号",
                order.getString("job") + " " + order.getString("status") + " " + order.getString("addr"));
        assertEquals("预约编号：" + order.getString("id"), text(success, R.id.prepare_id));
        // No drag was made, so the salary is the district's default chosen value.
        assertEquals("工  资：￥5700/月", text(success, R.id.prepare_work_huafei));
        assertEquals(time.year + "-" + time.month + "-" + time.day + "开始\n", text(success, R.id.prepare_work_time));
        assertEquals("需求已发给2家门店", text(success, R.id.prepare_arrive_dot_count));
        assertEquals("李芳 13900139000", text(success, R.id.prepare_success_account));
        // The countdown starts at 14 minutes. Seconds reaching 57 or below proves it ticks, and a
        // minute still at 14 shows it has not rolled over.
        assertEquals("14", text(success, R.id.time_minite));
        waitFor(() -> Integer.parseInt(text(success, R.id.time_second)) <= 57);
        assertEquals("14", text(success, R.id.time_minite));

        click(success, R.id.prepare_complete_check);
        next(success, CheckAllOrder_Act.class);

        click(success, R.id.prepare_complete_cancel);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消预约吗？", ((TextView) confirm.findViewById(R.id.diolog_text)).getText().toString());
        confirm.findViewById(R.id.diolog_sumbit).performClick();
        // Cancelling waits for the backend reply, marked by the new label; the toast, the hidden
        // button row and the order's status are checked after it.
        waitFor(() -> text(success, R.id.success_text).equals("预约已取消"));
        assertEquals("已成功取消本次预约", toast());
        assertEquals(View.GONE, success.findViewById(R.id.prepare_btn).getVisibility());
        assertEquals("取消", call("user.reservates", token, null).getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getString("status"));
        controller.destroy();

        // no stored address and no contact chosen: nothing is booked
        DatabaseService db = new DatabaseService(step2).open();
        // With the address table empty, step 2 has no contact to fill in; reusing step2's intent
        // keeps the rest of the booking the same.
        db.deleteAllAddress();
        db.close();
        PrepareStep2_Act none = start(PrepareStep2_Act.class, step2.getIntent());
        assertEquals("请添加地址", text(none, R.id.prepare_name));
        click(none, R.id.prepare_step2_next);
        assertEquals("请选择联系人", toast());
    }

    /** The home tab has fetched the work kinds (and noted when, after caching them). */
    private static void waitForWorkKinds(Main main) {
        waitFor(() -> main.getSharedPreferences("SpName", 0).contains("OldTime"));
    }

    /** Taps a work-kind button on the 预约 tab. */
    private static PrepareStep1_Act book(Main main, int button) {
        // tabHost is static, and tab 1 holds the fragment tagged 预约 whose buttons are tapped.
        Main.tabHost.setCurrentTab(1);
        // The fragment and its view only exist once the tab switch has been processed, so both are
        // waited for.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("预约") != null
                && main.getSupportFragmentManager().findFragmentByTag("预约").getView() != null);
        main.getSupportFragmentManager().findFragmentByTag("预约").getView().findViewById(button).performClick();
        return next(main, PrepareStep1_Act.class);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(from, cls);
    }

    /** Hands the finished picker's result to the screen that started it. */
    private static Intent back(Activity from, Activity picker) {
        // The picker must already have called finish, or there is no result to pass on.
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        // receiveResult finds the request by the picker's start intent, so the calling screen's
        // onActivityResult gets the picker's code and data.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), data);
        return data;
    }

    private static void pickDistrict(PrepareStep1_Act step1, String name) {
        ChoosePosition_Act positions = open(step1, R.id.prepare_step1_choose_address, ChoosePosition_Act.class);
        ListView list = (ListView) positions.findViewById(R.id.position_list);
        // The district list loads from the backend, so all six entries must be in before the
        // search; every entry with a matching name is clicked.
        waitFor(() -> list.getAdapter().getCount() == 6);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChoosePosition_Act.PositionIndex) list.getAdapter().getItem(i)).name.equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        back(step1, positions);
    }

    private static void pickSkills(PrepareStep1_Act step1, int... rows) {
        ChooseSkillDialog skills = open(step1, R.id.prepare_step1_choose_request, ChooseSkillDialog.class);
        GridView grid = (GridView) skills.findViewById(R.id.skill_gridview);
        for (int row : rows) {
            // Calls the grid's item listener directly, with the laid-out child, and the row as
            // both position and id.
            grid.performItemClick(grid.getChildAt(row), row, row);
        }
        click(skills, R.id.choose_skill_sumbit);
        back(step1, skills);
    }

    /** A drag of the salary bar to the given progress; returns the salary shown. */
    private static String drag(PrepareStep1_Act step1, int progress) {
        SeekBar bar = (SeekBar) step1.findViewById(R.id.sb_detail_play_progress);
        // The listener's start and stop calls wrap setProgress, so the screen sees a whole drag
        // rather than only a change in progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return text(step1, R.id.prepare_choose_salay);
    }

    private static String salary(PrepareStep1_Act step1) {
        return text(step1, R.id.prepare_step1_place) + " " + text(step1, R.id.prepare_min_salay) + " "
                + text(step1, R.id.prepare_choose_salay) + " " + text(step1, R.id.prepare_max_salay);
    }

    private static String type(PrepareStep1_Act step1) {
        return text(step1, R.id.prepare_choose_hour_wage);
    }

    private static String contact(PrepareStep2_Act step2) {
        return text(step2, R.id.prepare_name) + " " + text(step2, R.id.prepare_phone) + " "
                + text(step2, R.id.prepare_location) + " " + text(step2, R.id.prepare_input_address);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
