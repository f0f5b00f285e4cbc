/*
 * Stand-in for the push service's client library: the answer to an alias and tags binding.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
