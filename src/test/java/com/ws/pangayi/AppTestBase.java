/*
 * Runs each test against a fresh backend and restores the process afterwards: startBackend copies
 * System.out into a buffer while still printing it, then starts the backend, and stopBackend
 * undoes these steps in reverse order. Subclasses open screens with start and next, act on them
 * with type and click, and poll for replies from background threads with waitFor. They then check
 * what the app did through toasts, the log, direct backend calls made with call, and verification
 * codes read from the captured output.
 */
package com.ws.pangayi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.SplashScreenActivity;
import com.ws.pangayi.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend replacement on a loopback port for each test and points the app at it with
 * the pangayi.server setting; helpers drive screens the way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The user of stubs/backend/data.json. */
    protected static final String ACCOUNT = "13800138000";
    /**
     * signIn types this together with ACCOUNT and then waits for Login to finish itself, so a pair
     * the backend refuses makes signIn fail only when waitFor runs out of time.
     */
    protected static final String PASSWORD = "123456";

    protected Backend backend;
    /**
     * Gets a copy of everything printed to System.out during a test, and smsCode scans it. JUnit
     * creates a new test object for each test, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The System.out in place before the test, kept so stopBackend can put it back.
     */
    private PrintStream stdout;

    @Before
    public void startBackend() throws Exception {
        stdout = System.out;
        // Output still reaches the console while it is copied, and the autoflushing UTF-8 print
        // stream passes each println on at once.
        System.setOut(new PrintStream(new TeeStream(stdout, out), true, "UTF-8"));
        // With 0 passed, the port is never assumed: the server URL is built from port().
        backend = Backend.start(0);
        System.setProperty("pangayi.server", "http://127.0.0.1:" + backend.port());
    }

    @After
    public void stopBackend() {
        // Tests that restart the backend assign the new instance to this field, so this stops the
        // latest one.
        backend.stop();
        System.clearProperty("pangayi.server");
        System.setOut(stdout);
    }

    /** Runs the main looper until the condition holds: replies come from worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time, because replies are produced on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each pass moves the main looper's clock on by 10 ms to run posted callbacks, then
            // sleeps 10 ms of real time so worker threads can post more. The condition is tested
            // before any pass, so a condition that already holds returns without idling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and making it visible, so the
        // returned screen is laid out and ready for clicks.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** Opens the screen that the given one started last, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started; otherwise the target's full class name must
        // match exactly.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        // The started intent is reused, so the new screen gets the extras its caller put in.
        return start(cls, intent);
    }

    /** The app as its launcher starts it: splash screen, then Main after 800 ms. */
    protected static Main startApp() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        // Moves the looper clock on by exactly the splash delay, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return next(splash, Main.class);
    }

    /** Signs in through the Login screen with the data file's user. */
    protected static void signIn() {
        // Login is started on its own rather than from another screen; its finishing itself is
        // taken as a successful sign-in.
        Login login = start(Login.class);
        type(login, R.id.login_input_account, ACCOUNT);
        type(login, R.id.login_input_pwd, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Click listeners run synchronously here; work they hand to other threads still needs
        // waitFor.
        view.performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every request the app has sent (JsonRunnable logs each URL) asked for an encrypted connection. */
    protected static void requestsEncrypted() {
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("互家联")) {
            if (log.msg.startsWith("URL:") && !log.msg.startsWith("URL:https://")) {
                throw new AssertionError("cleartext request " + log.msg);
            }
        }
    }

    /** Asks the backend directly, as the app would, to read what it holds. */
    protected static JSONObject call(String endpoint, String token, JSONObject data) throws Exception {
        // Builds the same envelope shape the app sends, with data defaulting to an empty object
        // when it is null.
        JSONObject envelope = new JSONObject().put("appid", "").put("v", "1.0").put("token", token)
                .put("sign", "").put("device", "AND").put("data", data == null ? new JSONObject() : data);
        return new JSONObject(HttpRequest.doPost("http://localhost/APPAPI/" + endpoint, envelope.toString()));
    }

    /** The last verification code the backend sent to a number (its SMS stand-in prints it). */
    protected String smsCode(String account) {
        // Every match overwrites code, so the last code printed for this number wins; null means
        // none was printed in this test.
        Matcher m = Pattern.compile("SMS " + account + " (\\d{6})").matcher(out.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Copies every byte to a first and then b, so an exception from a keeps b from receiving that
     * write.
     */
    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws java.io.IOException {
            // Bulk writes are passed on as bulk writes rather than byte by byte.
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
