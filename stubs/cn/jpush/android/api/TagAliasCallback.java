// Stand-in for the JPush push service: outcome of setting the device's alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 when the alias (and tags) were set. */
    void gotResult(int code, String alias, Set<String> tags);
}
