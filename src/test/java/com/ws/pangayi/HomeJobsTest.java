/*
 * Checks the app's start and home screens against the test backend: the splash delay and five
 * tabs, leaving with two back presses, the new-version prompt, banners and shops with the
 * no-network retry, booking buttons, banner links, swipe-to-close, the hotline and an expired
 * session. Some tests stop the backend and restart it on the same port, so the app's configured
 * address is unreachable for a while and then valid again. Tab content is reached through the
 * current tab's fragment after idling the main looper. Cached work kinds are read from the app's
 * database, which is closed after each read.
 */
package com.ws.pangayi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.MyMesAct;
import com.ws.pangayi.activity.PrepareStep1_Act;
import com.ws.pangayi.activity.RecommendADWebViewAct;
import com.ws.pangayi.activity.SplashScreenActivity;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.fragment.HomeFagment;
import com.ws.pangayi.tools.HelpClass;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppTestBase {

    /**
     * The shop names the home list must show, in this order.
     */
    private static final String[] RECOMMENDED = { "安家家政浦东店", "安家家政徐汇店", "安家家政静安店" };

    private static View shownTab(Main main) {
        // Idling first lets a newly selected tab's fragment attach and build its view.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(Main.tabHost.getCurrentTabTag()).getView();
    }

    private boolean workKindsCached(Main main) {
        DatabaseService db = new DatabaseService(main).open();
        String kinds = db.getWorkTypeMes();
        db.close();
        // Kinds count as cached only when the stored text contains 1000000, the id the first
        // kind's step 1 intent carries in bookingEntryOpensStep1ForTheWorkKind.
        return kinds != null && kinds.contains("1000000");
    }

    @Test
    public void startShowsFiveTabsAndBackTwiceLeaves() throws Exception {
        // The application object is the app's own, and its network receiver is registered before
        // any screen starts.
        assertSame(HomeApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof HomeApplication.NetWorkStatusChangeReceiver));
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        // 700 ms of looper time falls short of the splash delay, so nothing has started yet;
        // another 150 ms passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(splash.isFinishing());
        Main main = next(splash, Main.class);
        String[] tags = { "首页", "预约", "管家", "网点", "我的" };
        assertEquals(5, Main.tabHost.getTabWidget().getTabCount());
        assertEquals("首页", Main.tabHost.getCurrentTabTag());
        assertTrue(main.findViewById(R.id.page).isShown());
        for (int i = 0; i < tags.length; i++) {
            Main.tabHost.setCurrentTab(i);
            assertEquals(tags[i], Main.tabHost.getCurrentTabTag());
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SecurityManager previous = System.getSecurityManager();
        // This security manager allows everything except exit, which it turns into an exception,
        // so the app's exit can be observed without ending the test JVM; finally restores the
        // previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("再按一次返回键退出胖阿姨", toast());
            Thread.sleep(2100); // a second press counts only within two seconds
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // The late press counts as a first press again: it shows a second toast and does not
            // finish Main.
            assertEquals(2, ShadowToast.shownToastCount());
            assertFalse(main.isFinishing());
            // An immediate third press falls within two seconds of the last one and calls exit
            // with status 0; reaching fail means it did not.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The press that exits shows no toast and has finished Main.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newVersionOffered() throws Exception {
        // Asks the backend directly, claiming version v1.4, to learn the link the update button
        // should open.
        String link = call("version.android", "", new JSONObject().put("version", "v1.4"))
                .getJSONObject("data").getString("link");
        Main main = startApp();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancel dismisses the dialog and starts nothing.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Clearing the recorded dialogs makes sure the next one found belongs to the second start.
        ShadowAlertDialog.reset();
        main = startApp();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.update).performClick();
        assertFalse(dialog.isShowing());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void homePageShowsBannersShopsAndRetriesWithoutNetwork() throws Exception {
        // The port is kept so the backend can be restarted at the address the app already uses.
        int port = backend.port();
        backend.stop();
        Main main = startApp();
        View noNet = main.findViewById(R.id.layout_no_net);
        ListView shops = (ListView) main.findViewById(R.id.listview);
        ViewPager pager = (ViewPager) main.findViewById(R.id.page);
        // With no backend, the home tab shows its no-network layout instead of the list, and
        // nothing is cached.
        waitFor(noNet::isShown);
        assertFalse(shops.isShown());
        assertFalse(workKindsCached(main));
        backend = Backend.start(port);
        main.findViewById(R.id.reset_btn).performClick();
        // Three shops in the list, three banner pages, and below, three indicator dots in
        // viewGroup.
        waitFor(() -> shops.isShown() && shops.getChildCount() == 3 && pager.getAdapter().getCount() == 3);
        assertFalse(noNet.isShown());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(RECOMMENDED[i], ((TextView) shops.getChildAt(i).findViewById(R.id.item_dot)).getText().toString());
        }
        // retry tapped twice after the banners loaded: still three pages and dots, no wait dialog left
        main.findViewById(R.id.reset_btn).performClick();
        main.findViewById(R.id.reset_btn).performClick();
        // Waits until three logged replies carry the banner data, to be sure the double tap's
        // requests have answered.
        waitFor(() -> ShadowLog.getLogsForTag("互家联").stream()
                .filter(log -> log.msg.startsWith("ResultJSON:") && log.msg.contains("春节家政预约优惠")).count() == 3);
        Thread.sleep(100); // the last reply is handed to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // No wait dialog may be left showing after the replies.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Repeated loads replace the pages and dots rather than adding to them.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
        Main again = startApp();
        waitFor(() -> workKindsCached(again));
        long fetched = again.getSharedPreferences("SpName", 0).getLong("OldTime", 0);
        // OldTime lies within a minute of now, so it was written during this run.
        assertTrue(Math.abs(System.currentTimeMillis() - fetched) < 60000);

        // leaving the app ends its home tab's banner thread
        ActivityController<Main> app = Robolectric.buildActivity(Main.class).setup();
        waitFor(() -> ((ViewPager) app.get().findViewById(R.id.page)).getAdapter().getCount() == 3);
        // Counts the threads that have a frame in HomeFagment's code; destroying Main must lower
        // the count by exactly one.
        long running = bannerThreads();
        app.destroy();
        waitFor(() -> bannerThreads() == running - 1);
    }

    private static long bannerThreads() {
        // Matching by name prefix also covers HomeFagment's nested and anonymous classes.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(HomeFagment.class.getName()))).count();
    }

    @Test
    public void bookingEntryOpensStep1ForTheWorkKind() throws Exception {
        int port = backend.port();
        backend.stop();
        Main offline = startApp();
        // With no kinds cached, the button only shows a toast and starts nothing.
        offline.findViewById(R.id.btn1).performClick();
        assertEquals("暂无数据", toast());
        assertNull(shadowOf(offline).getNextStartedActivity());

        backend = Backend.start(port);
        Main main = startApp();
        waitFor(() -> workKindsCached(main));
        main.findViewById(R.id.btn1).performClick();
        PrepareStep1_Act step1 = next(main, PrepareStep1_Act.class);
        // The work extra carries the chosen kind's id.
        assertEquals("1000000", ((HomeFagment.WorkKind) step1.getIntent().getSerializableExtra("work")).id);
        assertEquals("住家保姆", ((TextView) step1.findViewById(R.id.prepare_step1_type)).getText().toString());
        for (int button : new int[] { R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5 }) {
            opensTheKindItNames(main, main.findViewById(button));
        }

        // btn6 switches to the booking tab instead of opening step 1.
        main.findViewById(R.id.btn6).performClick();
        assertEquals("预约", Main.tabHost.getCurrentTabTag());
        for (int button : new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
                R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11, R.id.btn12 }) {
            // Checks each of the twelve buttons on the booking tab.
            opensTheKindItNames(main, shownTab(main).findViewById(button));
        }
    }

    /** The kind shown on step 1 is the one the button's word names (保姆 for 住家保姆). */
    private static void opensTheKindItNames(Main main, View button) {
        String word = ((TextView) button).getText().toString();
        button.performClick();
        String kind = ((TextView) next(main, PrepareStep1_Act.class).findViewById(R.id.prepare_step1_type)).getText()
                .toString();
        assertTrue(word + " opened " + kind, kind.endsWith(word));
    }

    @Test
    public void bannerOpensItsPage() throws Exception {
        JSONArray banners = call("data.banner", "", null).getJSONObject("data").getJSONArray("list");
        Main main = startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.page);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // Jumps without a smooth scroll, so the page's position settles at once.
        pager.setCurrentItem(1, false);
        waitFor(() -> visiblePage(pager) != null);
        View shown = visiblePage(pager);
        // The page's left offset divided by the pager width gives its index into the backend's
        // banner list: page 1 of width w has left w, so index 1.
        JSONObject banner = banners.getJSONObject(shown.getLeft() / pager.getWidth());
        shown.performClick();
        RecommendADWebViewAct page = next(main, RecommendADWebViewAct.class);
        assertEquals(banner.getString("title"), ((TextView) page.findViewById(R.id.head_name)).getText().toString());
        assertEquals(banner.getString("url"), shadowOf((WebView) page.findViewById(R.id.ad_webView)).getLastLoadedUrl());
    }

    private static View visiblePage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts as visible once it is laid out and its left edge equals the pager's
            // scroll offset; null means layout has not run yet.
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void swipeRightClosesScreen() throws Exception {
        Main main = startApp();
        main.findViewById(HelpClass.ID_SAO_BTN).performClick();
        Login login = next(main, Login.class);
        View decor = login.getWindow().getDecorView();
        int width = decor.getWidth();
        // A quarter-width drag leaves Login open. A half-width drag closes it with the slide-right
        // exit animation and removes it from the application's activity list.
        swipe(decor, 10, 10 + width / 4);
        assertFalse(login.isFinishing());
        swipe(decor, 10, 10 + width / 2);
        assertTrue(login.isFinishing());
        assertEquals(R.anim.base_slide_right_out, shadowOf(login).getPendingTransitionExitAnimationResourceId());
        // activityStack is private, so it is read by reflection.
        Field stack = HomeApplication.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        assertFalse(((List<?>) stack.get(HomeApplication.getInstance())).contains(login));
    }

    private static void swipe(View decor, int fromX, int toX) {
        long down = SystemClock.uptimeMillis();
        int y = decor.getHeight() / 2;
        // All events share one down time. Moves go in 20-pixel steps, with event times rising with
        // x, and a last move lands exactly on toX before the up.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int x = fromX + 20; x < toX; x += 20) {
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + toX, MotionEvent.ACTION_MOVE, toX, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + toX + 1, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs whatever the gesture posted, such as the close.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hotlineDials() {
        Main main = startApp();
        // Tab 2's call button dials the hotline.
        Main.tabHost.setCurrentTab(2);
        shownTab(main).findViewById(R.id.call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL places the call directly instead of opening the dialer.
        assertEquals("tel:4000000002", call.getDataString());
    }

    @Test
    public void expiredSessionOpensLogin() throws Exception {
        signIn();
        int port = backend.port();
        // Restarting on the same port gives a fresh backend that did not issue the token the app
        // stored during signIn.
        backend.stop();
        backend = Backend.start(port);
        Main main = startApp();
        // Tab 4's messages entry opens MyMesAct with that stored token.
        Main.tabHost.setCurrentTab(4);
        shownTab(main).findViewById(R.id.my_mes_go).performClick();
        MyMesAct messages = next(main, MyMesAct.class);
        // Login is started only after the messages request is answered, so its start is waited
        // for.
        waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        next(messages, Login.class);
    }
}
