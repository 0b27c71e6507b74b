/*
 * Bootstraps the app process and keeps the state that every screen reads. onCreate starts JPush
 * with its notification style, the Baidu map SDK and location client, a connectivity watcher, the
 * crash handler and Universal Image Loader, and publishes itself through the static instance.
 * Screens register in activityStack so that batches of them can be finished at once. The location
 * listener keeps lat and lon current, and the network receiver keeps netWorkFlag current.
 * activityStack exists only after onCreate, so every push and pop method relies on onCreate having
 * run first.
 */
package com.ws.pangayi;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ws.east_homemaking.R;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.tools.ExceptionHandler;

import java.io.File;
import java.util.Date;
import java.util.Stack;

public class HomeApplication extends Application {

	private static final String TAG = HomeApplication.class.getName();

	public static HomeApplication instance;
	/**
	 * Holds screens in the order they were pushed, so index 0 is the oldest and the last element
	 * is the newest; only the push and pop methods below change it.
	 */
	private Stack<Activity> activityStack;
	/**
	 * Process-wide counters with no updates in this class; they start at 0.
	 */
	public static int pushMesNum = 0;
	public static int pushSystemMesNum = 0;
	public static int pushbradcastMesNum = 0;

	/**
	 * Snapshot of the active network taken once in onCreate; the connectivity receiver does not
	 * refresh it.
	 */
	public static NetworkInfo activeNetInfo;

	/**
	 * Kept current by NetWorkStatusChangeReceiver on every connectivity broadcast.
	 */
	public static boolean netWorkFlag = false;

	public String SDCARDROOT;

	public static ImageLoader iLoader;

	public static DisplayImageOptions options;

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;

	public Vibrator mVibrator;
	Date dt = new Date();

	Common common = new Common();

	/**
	 * Stay 0 until the first location fix reaches MyLocationListener, so a 0,0 pair means no fix
	 * yet.
	 */
	public double lat = 0;
	public double lon = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		JPushInterface.setDebugMode(true); 
		JPushInterface.init(this);
		// Runs after JPushInterface.init so that the builder is registered with an initialized
		// push client.
		this.setStyleBasic();
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// Registering the listener does not start updates; the location client is started and
		// stopped by the activity that uses it.
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		
		activityStack = new Stack<Activity>();

		// The static instance is assigned only here, so getInstance returns null before onCreate
		// reaches this line.
		instance = this;
		netWorkFlag = common.isNetworkAvailable(getApplicationContext());

		ConnectivityManager manager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetInfo = manager.getActiveNetworkInfo();

		// The receiver stays registered for the life of the process.
		registerReceiver(new NetWorkStatusChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		SDCARDROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/胖阿姨";
		File f = new File(SDCARDROOT);
		// Creates the app's external-storage directory only when it is absent, so later starts
		// leave an existing folder untouched.
		if (!f.exists()) f.mkdirs();

		ExceptionHandler.getInstanceMyCrashHandler().init(getApplicationContext());
		
		initImageLoader(getApplicationContext());
	}

	public static HomeApplication getInstance() {
		return instance;
	}

	/**
	 * Besides pushing, it prints the whole chain to stderr; with Main then Detail on the stack it
	 * prints the header followed by "->Main->Detail".
	 */
	protected void pushActivity(Activity activity) {
		activityStack.push(activity);
		StringBuffer sb = new StringBuffer();
		sb.append("进入:\n");
		for (int i = 0; i < activityStack.size(); i++) {
			String className = activityStack.get(i).getClass().getName();
			sb.append("->");
			// Keeps only the simple class name, the text after the last dot; a name with no dot
			// yields lastIndexOf -1, so the full name is kept.
			sb.append(className.substring(className.lastIndexOf(".") + 1, className.length()));
		}

		System.err.println(sb);
	}

	protected void pushActivities(Activity... activities) {
		for (int i = 0; i < activities.length; i++) {
			activityStack.push(activities[i]);
		}
	}

	public  void popLastActivity() {
		// The stack must not be empty: lastElement throws NoSuchElementException on an empty
		// Stack.
		Activity activity = activityStack.lastElement();
		if (null != activity) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	public  void popFirstActivity() {
		// get(0) throws on an empty stack, so callers need at least one pushed screen.
		Activity activity = activityStack.get(0);
		if (null != activity) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	public  void popActivity(Activity activity) {
		if (null != activity) {
			activity.finish();
			// remove(Object) drops only the first matching entry, so a screen pushed twice leaves
			// one reference behind.
			activityStack.remove(activity);
		}
	}

	/**
	 * Finishes every stacked screen, skips null entries and then always empties the stack.
	 */
	public  void logOutLogin() {
		int activityCount = activityStack.size();

		for (int i = 0; i < activityCount; i++) {
			Activity activity = activityStack.get(i);
			if (null != activity)
				activity.finish();
		}

		activityStack.clear();

	}

	/**
	 * Example: with a stack of A, B and A, calling popExceptActivity(A) finishes only B and leaves
	 * A, A in the same order; with no classes given, every non-null screen is finished.
	 */
	protected  void popExceptActivity(Class<?>... classes) {
		int activityCount = activityStack.size();
		int classCount = classes.length;

		// walk backwards so removals don't shift entries not yet visited
		for (int i = activityCount - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			// an activity is kept when its class is any one of the given classes
			boolean kept = false;
			for (int c = 0; c < classCount; c++) {
				if (null != activity && activity.getClass() == classes[c]) {
					kept = true;
					break;
				}
			}
			if (null != activity && !kept) {
				activity.finish();
				activityStack.remove(i);
			}
		}
	}

	/**
	 * Mirror of popExceptActivity: only screens whose exact runtime class is listed are finished,
	 * and subclasses do not match because the check is ==.
	 */
	@SuppressWarnings("unchecked")
	protected  void popSelectedActivity(Class<Activity>... classes) {
		int activityCount = activityStack.size();
		int classCount = classes.length;

		// walk backwards so removals don't shift entries not yet visited
		for (int i = activityCount - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			for (int c = 0; c < classCount; c++) {
				if (null != activity && activity.getClass() == classes[c]) {
					activity.finish();
					activityStack.remove(i);
					break;
				}
			}
		}
	}

	public void popAllActivity() {
		if (this.activityStack != null) {
			int activityCount = activityStack.size();

			for (int i = 0; i < activityCount; i++) {
				Activity activity = activityStack.get(i);
				if (null == activity) return;
				activity.finish();
			}

			activityStack.clear();
		}
	}

	private void initImageLoader(Context context) {
		// The disk cache lives in an app-specific folder from StorageUtils, and its files are
		// named by the MD5 of each image URI.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "啪啪女神/image/"); 
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory
		// but drops transparency; the same default drawable stands in while loading, for an empty
		// URI and on failure.
		DisplayImageOptions.Builder oBuilder = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.cacheOnDisc(true)
		.showStubImage(R.drawable.ws_default_img)
		.showImageForEmptyUri(R.drawable.ws_default_img)
		.showImageOnFail(R.drawable.ws_default_img);
		options =oBuilder.build();
		ImageLoaderConfiguration.Builder cBuilder = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(options);
		// Three loader threads run at priority NORM_PRIORITY - 2, that is 3, so decoding yields to
		// the UI thread; with LIFO order the most recently requested image loads first, which
		// suits fast scrolling.
		ImageLoaderConfiguration config =cBuilder
		.threadPoolSize(3) 
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCacheSize(10*1024 * 1024)
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory() 
		.discCache(new UnlimitedDiscCache(cacheDir)) 
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO) 
		.build();
		ImageLoader.getInstance().init(config);
		// options and iLoader are usable only after this runs, which onCreate does last.
		iLoader = ImageLoader.getInstance();
	}

	/**
	 * 设置通知提示方式 - 基础属性
	 */
	private void setStyleBasic() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
		builder.statusBarDrawable = R.drawable.ic_launcher; //设置通知栏的图标
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; //设置notification默认点击清除
		builder.notificationDefaults = Notification.DEFAULT_SOUND;  // 设置声音
		// Builder id 1 is the style that pushed notifications select; each notification clears
		// when tapped and plays the default sound.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	public class NetWorkStatusChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Recomputes the flag on every connectivity broadcast and does not inspect the intent,
			// so any connectivity change triggers a fresh check.
			netWorkFlag = common.isNetworkAvailable(getApplicationContext());
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites both coordinates; the values are in the coordinate type that the
			// activity sets on the client (gcj02 in Main).
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
	}

}
