// Stand-in replacing ShareSDK's Platform: share() records the parameters (readable through the
// static getters) and reports to the listener on the main thread; nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /** Action code passed to the listener for share(). */
    public static final int ACTION_SHARE = 9;

    private static final Object LOCK = new Object();
    private static ShareParams lastShareParams;
    private static String lastSharePlatform;
    private static int shareCount;

    private final Context context;
    private final String name;
    private volatile PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Context getContext() {
        return context;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Records a copy of the parameters and the platform name, then calls the listener on the main
     * thread: onComplete with the shared fields, or onError when params is null.
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (params == null) {
            final Throwable error = new IllegalArgumentException("share params are null");
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) l.onError(Platform.this, ACTION_SHARE, error);
                }
            });
            return;
        }
        final ShareParams copy = params.copy();
        synchronized (LOCK) {
            lastShareParams = copy;
            lastSharePlatform = name;
            shareCount++;
        }
        final HashMap<String, Object> result = new HashMap<String, Object>(copy.values);
        result.put("platform", name);
        // The listener only ever gets onComplete or onError from this stub; ShareSDK also calls
        // onCancel when the user backs out of the share in the target app.
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onComplete(Platform.this, ACTION_SHARE, result);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Copy of the parameters of the most recent share(), or null. */
    public static ShareParams getLastShareParams() {
        synchronized (LOCK) {
            return lastShareParams == null ? null : lastShareParams.copy();
        }
    }

    /** Name of the platform of the most recent share(), or null. */
    public static String getLastSharePlatform() {
        synchronized (LOCK) {
            return lastSharePlatform;
        }
    }

    /** Number of share() calls with non-null parameters so far. */
    public static int getShareCount() {
        synchronized (LOCK) {
            return shareCount;
        }
    }

    /** Content of a share; platform-specific subclasses add nothing here. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public ShareParams() {
        }

        public void setTitle(String v) { values.put("title", v); }
        public void setTitleUrl(String v) { values.put("titleUrl", v); }
        public void setText(String v) { values.put("text", v); }
        public void setImageUrl(String v) { values.put("imageUrl", v); }
        public void setImagePath(String v) { values.put("imagePath", v); }
        public void setComment(String v) { values.put("comment", v); }
        public void setSite(String v) { values.put("site", v); }
        public void setSiteUrl(String v) { values.put("siteUrl", v); }
        public void setUrl(String v) { values.put("url", v); }
        public void setShareType(int v) { values.put("shareType", Integer.valueOf(v)); }

        public String getTitle() { return str("title"); }
        public String getText() { return str("text"); }
        public String getImageUrl() { return str("imageUrl"); }
        public String getImagePath() { return str("imagePath"); }
        public String getUrl() { return str("url"); }

        ShareParams copy() {
            ShareParams c = new ShareParams();
            c.values.putAll(values);
            return c;
        }

        private String str(String key) {
            Object v = values.get(key);
            return v == null ? null : v.toString();
        }
    }
}
