/*
 * Starts the app and waits until the home shop list and the banner pager both have content. It
 * then visits every tab to collect their tags and returns to the first. It prints the tabs, the
 * recommended shops from the list adapter, and the banner titles from the banner reply the app
 * stored in its database. Finally it draws the window into a bitmap and saves it as PNG.
 */
package com.ws.pangayi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.fragment.HomeFagment;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app from its launcher screen against the backend replacement, until
 * Main shows the home tab; prints what the screen shows and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        Main main = startApp();
        ListView shops = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> shops.getAdapter().getCount() > 0
                && ((android.support.v4.view.ViewPager) main.findViewById(R.id.page)).getAdapter().getCount() > 0);
        // Each tab has to be made current before getCurrentTabTag can read its tag.
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < Main.tabHost.getTabWidget().getTabCount(); i++) {
            Main.tabHost.setCurrentTab(i);
            tabs.append(' ').append(Main.tabHost.getCurrentTabTag());
        }
        Main.tabHost.setCurrentTab(0);
        waitFor(() -> true);
        System.out.println("Tabs:" + tabs + " (showing " + Main.tabHost.getCurrentTabTag() + ")");
        ListAdapter adapter = shops.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            HomeFagment.Recommend shop = (HomeFagment.Recommend) adapter.getItem(i);
            System.out.println("Recommended shop: " + shop.name + " - " + shop.addr);
        }
        DatabaseService db = new DatabaseService(main).open();
        // getADMes holds the stored banner reply as raw JSON, so the titles are read from its
        // data.list.
        JSONArray banners = new JSONObject(db.getADMes()).getJSONObject("data").getJSONArray("list");
        db.close();
        for (int i = 0; i < banners.length(); i++) {
            System.out.println("Banner: " + banners.getJSONObject(i).getString("title"));
        }
        View screen = main.getWindow().getDecorView();
        // Native graphics mode makes this draw real pixels, and the window's measured size sets
        // the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist already; PNG is lossless, so the
        // quality of 100 changes nothing.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved to target/start.png");
    }
}
