// Stand-in for the push SDK's alias/tags callback (code 0 means set); not the real library.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
