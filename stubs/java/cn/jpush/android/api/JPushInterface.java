/*
 * Stand-in for the push service's client library. The push service itself is not rebuilt: this
 * keeps the alias and tags that the app binds and answers each binding with success (0).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	/** The extra of a push broadcast that carries the message's JSON. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static String alias;
	public static Set<String> tags;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		if (callback != null) {
			// Answers at once on the calling thread, always with 0. JPush's own call binds through
			// its server and answers later, sometimes with a non-zero error code.
			callback.gotResult(0, alias, tags);
		}
	}
}
