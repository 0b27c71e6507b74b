/*
 * Checks how JsonRunnable turns replies into Handler messages and how DatabaseService's single-row
 * caches and address table behave. Every request goes through reply(), which runs the request on
 * the test thread. It then idles the main looper so the posted message lands in got before it is
 * read. The first test ends by pointing requests at a throwaway loopback server. That part
 * switches the static network flag off, and it restores the flag and stops the server in a finally
 * block.
 */
package com.ws.pangayi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.http.HttpRequest;
import com.ws.pangayi.http.JsonRunnable;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestBase {

    /**
     * Holds each delivered message as "what obj", so a whole message compares as one string; every
     * reply call clears it first.
     */
    private final List<String> got = new ArrayList<String>();
    /**
     * Bound to the main looper, so its callback runs only when the test idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + m.obj));

    /**
     * Runs one request and returns the single message it produced. The size check fails the test
     * if JsonRunnable sent no message or more than one; 7 is the what a successful reply comes
     * back with.
     */
    private String reply(String endpoint, String token, String data) {
        got.clear();
        new JsonRunnable(handler, "http://api.example/APPAPI/" + endpoint, envelope(token, data), 7).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        return got.get(0);
    }

    /**
     * Builds the request body JsonRunnable is given. The token and data sit among fixed appid,
     * version and device fields, and data is pasted in raw, so it must already be valid JSON.
     */
    private static String envelope(String token, String data) {
        return "{\"appid\":\"\",\"v\":\"1.0\",\"token\":\"" + token + "\",\"sign\":\"\",\"device\":\"AND\",\"data\":"
                + data + "}";
    }

    @Test
    public void jsonRunnableTurnsReplyCodesIntoMessages() throws Exception {
        // A successful reply carries the what passed in, 7, and the reply body as obj, so it must
        // equal a direct post of the same envelope.
        String districts = envelope("", "{\"citycode\":\"SHS\"}");
        assertEquals("7 " + HttpRequest.doPost("http://api.example/APPAPI/data.district", districts),
                reply("data.district", "", "{\"citycode\":\"SHS\"}"));
        // An unknown token yields what 1111 and a wrong password yields -2, each with the
        // backend's retMsg as obj.
        assertEquals("1111 token非法", reply("user.messages", "stale", "{}"));
        assertEquals("-2 密码错误", reply("login", "", "{\"account\":\"" + ACCOUNT + "\",\"password\":\"x\"}"));

        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port, and the context answers every path
        // under /APPAPI/.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/APPAPI/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // The body is chosen by the path's end: c1011 gets retCode C_1011, anything else an
            // empty retCode. A path ending in down is also answered with HTTP 500.
            byte[] body = (path.endsWith("c1011") ? "{\"retCode\":\"C_1011\",\"retMsg\":\"\",\"data\":{}}"
                    : "{\"retCode\":\"\",\"retMsg\":\"忽略\",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.endsWith("down") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Points JsonRunnable at this server; the request count of 3 below shows the calls really
        // reach it.
        System.setProperty("pangayi.server", "http://127.0.0.1:" + server.getAddress().getPort());
        boolean network = HomeApplication.netWorkFlag;
        try {
            // C_1011 becomes what 1011 with the app's own text rather than the empty retMsg. An
            // empty retCode becomes -2 and an HTTP 500 becomes -1, both with 请求失败, whatever the
            // body says.
            assertEquals("1011 订单查询错误", reply("c1011", "", "{}"));
            assertEquals("-2 请求失败", reply("blank", "", "{}"));
            assertEquals("-1 请求失败", reply("down", "", "{}"));
            assertEquals(3, requests.get());
            // With the flag off, JsonRunnable answers -1 with a null obj without sending a
            // request, as the unchanged count of 3 proves.
            HomeApplication.netWorkFlag = false;
            assertEquals("-1 null", reply("c1011", "", "{}"));
            assertEquals(3, requests.get());
        } finally {
            // Puts the static flag back so later tests see the network as before.
            HomeApplication.netWorkFlag = network;
            server.stop(0);
        }
    }

    @Test
    public void singleRowCachesKeepOnlyTheLatest() {
        // Nothing has been saved yet, so each of the four caches reads null.
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication()).open();
        assertNull(db.getWorkTypeMes());
        assertNull(db.getADMes());
        assertNull(db.getRecommendDot());
        assertNull(db.getAllDotMes());
        db.saveWorkTypeMes("kinds 1");
        db.saveADMes("ads 1");
        db.saveRecommendDot("recommended 1");
        db.saveAllDot("shops 1");
        // A second save of each kind replaces the first: every cache keeps one row, and the reads
        // below get only the latest value.
        db.saveWorkTypeMes("kinds 2");
        db.saveADMes("ads 2");
        db.saveRecommendDot("recommended 2");
        db.saveAllDot("shops 2");
        assertEquals("kinds 2 ads 2 recommended 2 shops 2", db.getWorkTypeMes() + " " + db.getADMes() + " "
                + db.getRecommendDot() + " " + db.getAllDotMes());
        db.close();
    }

    @Test
    public void addressTable() {
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication()).open();
        Login.Address home = address("100001", "张明", "1");
        db.saveAddressInfo(home);
        db.saveAddressInfo(address("100002", "李芳", "2"));
        // Saving an id that is already stored keeps the first row: 100001 still reads 张明 1 below,
        // not 重复 2.
        db.saveAddressInfo(address("100001", "重复", "2"));
        // All twelve fields come back unchanged through the table.
        assertEquals(fields(home), fields(db.getAddressInfo().get(0)));
        // Rows come back here in the order they were saved.
        assertEquals("100001 张明 1, 100002 李芳 2", rows(db));

        home.contactor = "张三";
        // The update rewrites the stored row for home's id, so the new contactor shows while the
        // other row stays as it was.
        db.updataTheAddress(home);
        assertEquals("100001 张三 1, 100002 李芳 2", rows(db));
        // 100002 is made primary before 100001 is deleted, so the one row left reads isprimary 1.
        db.updateAddressIsPrimary("100002", "1");
        db.deleteAddress("100001");
        assertEquals("100002 李芳 1", rows(db));
        db.deleteAllAddress();
        assertEquals("", rows(db));
        db.close();
    }

    /**
     * Builds a fully filled address; the phone ends with the id, so no two rows share every field.
     */
    private static Login.Address address(String id, String contactor, String isprimary) {
        Login.Address a = new Login.Address();
        a.id = id;
        a.contactor = contactor;
        a.isprimary = isprimary;
        a.provincecode = "SH";
        a.province = "上海";
        a.citycode = "SHS";
        a.city = "上海市";
        a.districtid = "310115";
        a.district = "浦东新区";
        a.address = "世纪大道100号";
        a.mobile = "13800138000";
        a.phone = "021-5000" + id;
        return a;
    }

    /**
     * Joins every field with "/", so a single assertion compares all of them.
     */
    private static String fields(Login.Address a) {
        return String.join("/", a.id, a.contactor, a.isprimary, a.provincecode, a.province, a.citycode, a.city,
                a.districtid, a.district, a.address, a.mobile, a.phone);
    }

    /**
     * Lists each stored address as id, contactor and primary flag, comma-separated; an empty table
     * gives an empty string.
     */
    private static String rows(DatabaseService db) {
        List<String> rows = new ArrayList<String>();
        for (Login.Address a : db.getAddressInfo()) {
            rows.add(a.id + " " + a.contactor + " " + a.isprimary);
        }
        return String.join(", ", rows);
    }
}
