// Stand-in for the JPush client SDK's cn.jpush.android.api.JPushInterface (not served by any registry).
// The push service keeps the alias and tags it is given and answers every registration with code 0.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		if (callback != null) {
			// Calls back at once with 0; real JPush answers asynchronously, sometimes with errors.
			callback.gotResult(0, alias, tags);
		}
	}
}
