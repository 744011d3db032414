/*
 * Sends a title, summary, image and link to QQ, WeChat chat or WeChat Moments through ShareSDK.
 * The constructor initialises the SDK with the given context. Each share method fills that
 * platform's ShareParams, attaches the one shared listener and calls share. The listener toasts on
 * completion or error using the constructor's context, and shows nothing on cancel.
 */
package com.valdenia.family.util;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareUtil {
    Context context;

    public ShareUtil(Context ctx) {
        context = ctx;
        ShareSDK.initSDK(ctx);
    }

    /**
     * The image is always treated as a URL here, and shareUrl serves as the title link and the
     * site link.
     */
    public void qqPaPer(String titleNameValue, String summeryValue, String imgsrcValue,
            String shareUrl) {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(titleNameValue);
        sp.setTitleUrl(shareUrl); // 标题的超链接
        sp.setText(summeryValue);
        sp.setImageUrl(imgsrcValue);
        sp.setComment("我对此分享内容的评论");
        sp.setSite("家庭圈QQ分享");
        sp.setSiteUrl(shareUrl);

        Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
        qq.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        // 执行图文分享
        qq.share(sp);
    }

    /**
     * fromwhich 1 treats imgsrcValue as a web URL and 2 as a local file path; any other value
     * sends no image. The share is a web page that opens shareUrl.
     */
    public void weChatMomentsPaPer(String titleNameValue, String summeryValue, String imgsrcValue,
            String shareUrl, int fromwhich) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(titleNameValue);
        sp.setTitleUrl(shareUrl); // 标题的超链接
        if(1 == fromwhich){
            sp.setImageUrl(imgsrcValue);//网络路径
        }else if(2 == fromwhich){
            sp.setImagePath(imgsrcValue);//本地路径
        }
        sp.setComment("我对此分享内容的评论");
        sp.setUrl(shareUrl);
        sp.setText(summeryValue);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setSiteUrl(shareUrl);
        // The Moments platform is looked up by the literal name "WechatMoments", without passing a
        // context.
        Platform WechatSp = ShareSDK.getPlatform("WechatMoments");
        WechatSp.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        // 执行图文分享
        WechatSp.share(sp);
    }

    /**
     * Uses the same fromwhich image rule as the Moments method, but sends to WeChat chat and sets
     * no title link or site URL.
     */
    public void weChatPaPer(String titleNameValue, String summeryValue, String imgsrcValue,
            String shareUrl, int fromwhich) {
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        Wechat.ShareParams shareParams = new Wechat.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setText(summeryValue);
        shareParams.setTitle(titleNameValue);
        if(fromwhich == 1){
            shareParams.setImageUrl(imgsrcValue);//网络路径
        }else if(fromwhich == 2){
            shareParams.setImagePath(imgsrcValue);//本地路径
        }
        
        shareParams.setComment("我对此分享内容的评论");
        shareParams.setUrl(shareUrl);
        weixin.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        weixin.share(shareParams); // 执行分享
    }

    /**
     * One listener serves all three share methods, so only the platform argument tells which share
     * finished.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action,
                HashMap<String, Object> result) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }

    };
}
