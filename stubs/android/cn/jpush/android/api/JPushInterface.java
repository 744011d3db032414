// Stand-in replacing the JPush push-service SDK's JPushInterface: keeps the registration state
// (alias and tags) in memory only; no network, no messages, no logging.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final Object LOCK = new Object();
    private static Context appContext;
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<String>();

    private JPushInterface() {
    }

    public static void init(Context context) {
        synchronized (LOCK) {
            appContext = context == null ? null : context.getApplicationContext();
        }
    }

    /** Nothing to do without a push service. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Sets the device alias; null or "" (after trimming) clears it. */
    public static void setAlias(Context context, String newAlias) {
        synchronized (LOCK) {
            String a = newAlias == null ? "" : newAlias.trim();
            alias = a.length() == 0 ? null : a;
        }
    }

    /** Replaces the whole tag set; null or an empty set clears it. A set with a blank tag is refused and the old tags stay. */
    public static void setTags(Context context, Set<String> newTags) {
        Set<String> next = new LinkedHashSet<String>();
        if (newTags != null) {
            for (String t : newTags) {
                if (t == null || t.trim().length() == 0) return;
                next.add(t.trim());
            }
        }
        synchronized (LOCK) {
            tags.clear();
            tags.addAll(next);
        }
    }

    /** Current tags, a copy. */
    public static Set<String> getTags(Context context) {
        synchronized (LOCK) {
            return new LinkedHashSet<String>(tags);
        }
    }

    /** Current alias, or null when none is set. */
    public static String getAlias(Context context) {
        synchronized (LOCK) {
            return alias;
        }
    }
}
