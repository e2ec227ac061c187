// Stand-in for the JPush push SDK's TagAliasCallback: told the result (0 = success) of setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
