// Stand-in replacing the ShareSDK social-sharing SDK entry point: resolves platforms by name
// (QQ, Wechat, WechatMoments) locally; no network.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    /** Name of the WeChat Moments platform, which the app looks up by this literal. */
    static final String WECHAT_MOMENTS = "WechatMoments";

    private static volatile Context appContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /** A new platform for the given name, or null when the name is not a supported platform. */
    public static Platform getPlatform(Context context, String name) {
        if (context != null && appContext == null) initSDK(context);
        Context ctx = context != null ? context : appContext;
        if (QQ.NAME.equals(name)) return new QQ(ctx);
        if (Wechat.NAME.equals(name)) return new Wechat(ctx);
        // A plain Platform here, whereas ShareSDK returns an instance of its own WechatMoments
        // class for this name.
        if (WECHAT_MOMENTS.equals(name)) return new Platform(ctx, WECHAT_MOMENTS);
        return null;
    }

    /** Same as getPlatform(Context, String) using the context given to initSDK. */
    public static Platform getPlatform(String name) {
        return getPlatform(appContext, name);
    }
}
