/*
 * Drives the shop features against the app's backend under Robolectric. It covers the swipe-open
 * row buttons on the home and 网点 lists, the 网点 tab's sorting, text filter, pull-to-refresh,
 * location order and offline copy, a shop's comment page, and binding a staff account. Input is
 * real MotionEvents dispatched to views plus text entered through AppTestBase helpers. The main
 * looper is idled after each step, so the screen has settled before it is read. Results are
 * checked both on screen and by calling the backend directly with the token saved at sign-in.
 */
package com.ws.pangayi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LatLng;
import com.baidu.mapapi.map.MapView;
import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.BindDotAct;
import com.ws.pangayi.activity.CommendShopAct;
import com.ws.pangayi.activity.DotMapAct;
import com.ws.pangayi.fragment.HomeFagment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShopJobsTest extends AppTestBase {

    /**
     * Runs the same row actions on the home list and on the 网点 list. Both shops then have to
     * appear among the account's followed shops on the backend.
     */
    @Test
    public void shopRowOpensMapCallsAndFollows() throws Exception {
        signIn();
        Main main = startApp();
        ListView home = (ListView) main.findViewById(R.id.listview);
        // Waits until the home list has laid out three rows.
        waitFor(() -> home.getChildCount() == 3);
        String first = rowActions(main, home);
        String second = rowActions(main, dotList(main));
        JSONArray follows = call("user.attentions", token(), null).getJSONObject("data").getJSONArray("shoplist");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < follows.length(); i++) {
            ids.add(follows.getJSONObject(i).getString("oid"));
        }
        assertTrue(ids.toString(), ids.contains(first) && ids.contains(second));
    }

    /**
     * Sorting and filtering act on the adapter's items, and a device location changes both the
     * order and the distance line. With the backend stopped, the tab still lists all six shops.
     */
    @Test
    public void shopTabSortsFiltersRefreshesAndCaches() throws Exception {
        Main main = startApp();
        ListView list = dotList(main);
        assertEquals(shops("长宁", "徐汇", "静安", "黄浦", "浦东", "金桥"), names(list));
        // Without a device location, the distance line of each row is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_address).getVisibility());
        // Sorts by rating; the filters below then narrow the list.
        click(main, R.id.dot_service_pingjia);
        assertEquals(shops("浦东", "徐汇", "长宁", "静安", "黄浦", "金桥"), names(list));
        filter(main, "金桥店");
        assertEquals(shops("金桥"), names(list));
        // names and addresses match inside or by the start of their pinyin, in any case
        filter(main, "天山路");
        assertEquals(shops("长宁"), names(list));
        filter(main, "ANJIAJIAZHENGX");
        assertEquals(shops("徐汇"), names(list));
        filter(main, "pudong");
        assertEquals(shops("浦东", "金桥"), names(list));
        filter(main, "xinqu");
        assertEquals(0, list.getAdapter().getCount());
        // An empty filter brings all six shops back before the sort by place and the
        // pull-to-refresh check.
        filter(main, "");
        click(main, R.id.dot_service_place);
        View pull = main.findViewById(R.id.main_pull_refresh_view);
        // Drags 400 px down from near the top of the pull view, then waits for its last-updated
        // line to become visible.
        drag(pull, 100, 20, 100, 420);
        waitFor(() -> main.findViewById(R.id.pull_to_refresh_updated_at).getVisibility() == View.VISIBLE);

        // A GPS fix set before a fresh start changes the order, and the first row's distance line
        // reads 0.31km.
        placeDevice(31.2304, 121.4737);
        Main located = startApp();
        ListView nearest = dotList(located);
        assertEquals(shops("黄浦", "静安", "浦东", "徐汇", "长宁", "金桥"), names(nearest));
        assertEquals("0.31km", text(nearest.getChildAt(0), R.id.item_address));
        click(located, R.id.dot_service_nearby);
        assertEquals(shops("浦东", "徐汇", "静安", "黄浦", "长宁", "金桥"), names(nearest));

        // With the backend stopped, a new start still fills the tab with six shops, so they come
        // from the copy stored on the device.
        backend.stop();
        Main again = startApp();
        assertEquals(6, dotList(again).getAdapter().getCount());
    }

    @Test
    public void shopCommentsShowRatesAndCallTheShop() {
        // Builds the shop object the page receives whole as its shopId extra; its name and phone
        // drive the header and the dial.
        HomeFagment.Recommend shop = new HomeFagment.Recommend();
        shop.id = "1001";
        shop.name = "安家家政浦东店";
        shop.addr = "浦东新区张杨路1200号";
        shop.phone = "021-58881001";
        CommendShopAct act = start(CommendShopAct.class, new Intent().putExtra("shopId", shop));
        ListView list = (ListView) act.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("安家家政浦东店", text(act.getWindow().getDecorView(), R.id.tv_shopname));
        assertEquals("服务很周到，阿姨很专业。", text(list.getAdapter().getView(0, null, list), R.id.commend_content));
        assertEquals("刘先生", text(list.getAdapter().getView(2, null, list), R.id.commend_item_name));
        // These match the backend's reply for this shop. The rank is the comment count, 3, and the
        // percent is good comments × 100 / all in integer division, so 66 means two of the three
        // are good.
        assertEquals("66", ((Button) act.findViewById(R.id.btn_good)).getText().toString());
        assertEquals("3", ((Button) act.findViewById(R.id.btn_popularity)).getText().toString());
        // The phone button starts a direct call to the shop's number.
        click(act, R.id.btn_phone);
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:021-58881001", dial.getDataString());
    }

    @Test
    public void bindsAndUnbindsAShopStaffAccount() throws Exception {
        signIn();
        BindDotAct bind = start(BindDotAct.class);
        // The page first asks the backend whether the account is bound; while unbound it shows the
        // staff-only hint.
        waitFor(() -> "* 门店工作人员专用".equals(text(bind.getWindow().getDecorView(), R.id.bind_which_dot)));
        click(bind, R.id.login_register);
        // An empty account, then an empty password, are each refused with a toast.
        assertEquals("请输入用户名", toast());
        type(bind, R.id.login_input_account, "md1001");
        click(bind, R.id.login_register);
        assertEquals("请输入密码", toast());
        type(bind, R.id.login_input_pwd, "222222");
        click(bind, R.id.login_register);
        // A wrong password is refused by the backend, and its message appears as a toast.
        waitFor(() -> "账号或密码错误".equals(toast()));
        type(bind, R.id.login_input_pwd, "111111");
        click(bind, R.id.login_register);
        // A successful bind closes the page; the backend's check then names the staff account's
        // shop.
        waitFor(bind::isFinishing);
        assertEquals("绑定成功，页面即将关闭", toast());
        JSONObject check = call("shopbind.check", token(), null).getJSONObject("data");
        assertTrue(check.getBoolean("exist"));
        assertEquals("安家家政浦东店", check.getString("shopname"));

        // Opened again, the page shows the current binding, and the same account and password now
        // unbind it.
        BindDotAct unbind = start(BindDotAct.class);
        waitFor(() -> "当前绑定：安家家政浦东店".equals(text(unbind.getWindow().getDecorView(), R.id.bind_which_dot)));
        type(unbind, R.id.login_input_account, "md1001");
        type(unbind, R.id.login_input_pwd, "111111");
        click(unbind, R.id.login_register);
        waitFor(unbind::isFinishing);
        assertEquals("解绑成功，页面即将关闭", toast());
        assertEquals(false, call("shopbind.check", token(), null).getJSONObject("data").getBoolean("exist"));
        requestsEncrypted();
    }

    /** Swipes the first row open and taps its map, call and follow buttons; returns the shop's id. */
    private static String rowActions(Main main, ListView list) {
        // The first adapter item is the shop behind the first visible row, whose id is returned.
        HomeFagment.Recommend shop = (HomeFagment.Recommend) list.getAdapter().getItem(0);
        View row = list.getChildAt(0);
        // Swipes right to left across the row's vertical middle, from 10 px inside the list's
        // right edge to x = 10.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, list.getWidth() - 10, y, 10, y);
        // The row must end scrolled by exactly the width of its hidden button strip, that is,
        // fully open.
        assertEquals(row.findViewById(R.id.item_right).getWidth(), row.getScrollX());

        // The map button opens DotMapAct, whose map is centred on the shop's parsed coordinates
        // with its first marker there.
        tap(list, row.findViewById(R.id.item_right_address));
        BaiduMap map = ((MapView) next(main, DotMapAct.class).findViewById(R.id.bmapView)).getMap();
        LatLng at = new LatLng(Double.parseDouble(shop.lat), Double.parseDouble(shop.lon));
        assertSame(at, map.getMapStatus().target);
        assertSame(at, map.getMarkers().get(0).getPosition());

        tap(list, row.findViewById(R.id.item_right_call));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + shop.phone, dial.getDataString());

        // Tapping follow twice: the first tap adds the follow, and the second is answered 已关注
        // because the backend keeps one follow per shop.
        tap(list, row.findViewById(R.id.item_right_collection));
        waitFor(() -> "关注成功".equals(toast()));
        tap(list, row.findViewById(R.id.item_right_collection));
        waitFor(() -> "已关注".equals(toast()));
        return shop.id;
    }

    /**
     * Uses zero tolerance, so the map must hold exactly the parsed coordinates.
     */
    private static void assertSame(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 0);
        assertEquals(expected.longitude, actual.longitude, 0);
    }

    /** Shows the 网点 tab and waits for its rows. */
    private static ListView dotList(Main main) {
        // Index 3 is the 网点 tab. The wait covers the time until its fragment is added and has a
        // view, and only then is the list looked up.
        Main.tabHost.setCurrentTab(3);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("网点") != null
                && main.getSupportFragmentManager().findFragmentByTag("网点").getView() != null);
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("网点").getView()
                .findViewById(R.id.listview);
        // Needs six shops and at least one laid-out row, because rowActions reads child views.
        waitFor(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 0);
        return list;
    }

    private static void filter(Main main, String text) {
        // Enters the filter text, then idles so work posted by the change has run.
        type(main, R.id.screen, text);
        idle();
    }

    private static void placeDevice(double lat, double lon) {
        // Feeds a GPS fix, stamped with the current time, through Robolectric's location manager.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Returns the token the app saved at sign-in, or an empty string when none is saved.
     */
    private static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SpName", Context.MODE_PRIVATE)
                .getString("SpToken", "");
    }

    /**
     * Builds the expected full shop names from their place parts, in the order given.
     */
    private static List<String> shops(String... places) {
        List<String> names = new ArrayList<>();
        for (String place : places) {
            names.add("安家家政" + place + "店");
        }
        return names;
    }

    private static List<String> names(ListView list) {
        // Idles first so a pending sort or filter has reached the adapter before its items are
        // read.
        idle();
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((HomeFagment.Recommend) list.getAdapter().getItem(i)).name;
        }
        return Arrays.asList(names);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down event, ten evenly spaced moves and an up, all sharing one down time. Dragging y
     * from 20 to 420, for example, moves 40 px per step.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(view, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, t, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** Taps the list where the button shows. */
    private static void tap(ListView list, View button) {
        // Events go to the list, so the button's centre is converted from window to list
        // coordinates. A down and an up at that point make a tap, which the list dispatches to the
        // child under it.
        int[] l = new int[2], b = new int[2];
        list.getLocationInWindow(l);
        button.getLocationInWindow(b);
        float x = b[0] - l[0] + button.getWidth() / 2f, y = b[1] - l[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        touch(list, t, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Uses meta state 0; the event is recycled after dispatch because obtain takes it from a
        // shared pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
