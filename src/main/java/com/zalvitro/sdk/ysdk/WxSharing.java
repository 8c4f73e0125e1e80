/*
 * Shares to WeChat through its open SDK. init creates and registers the API object with the app
 * id. Both share methods build a WXMediaMessage, either a local image or a web page with an
 * optional 120x120 thumbnail, and hand it to send with the chosen scene. init must run before any
 * share, because send uses s_api directly. send logs and returns when WeChat is not installed or
 * the request is rejected, and no result reaches the caller.
 */
package com.zalvitro.sdk.ysdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享，scene为微信的场景值（SendMessageToWX.Req.WXSceneSession、WXSceneTimeline）
 */
public class WxSharing {
    public static boolean isRegister = false;
    protected static IWXAPI s_api = null;

    public static void init(Activity activity, String appId) {
        s_api = WXAPIFactory.createWXAPI(activity, appId, false);
        isRegister = s_api.registerApp(appId);
    }

    //分享图片
    public static void wxSharingImg(Activity activity, int scene, String imagePath) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imagePath);
        send(scene, new WXMediaMessage(imgObj), "img");
    }

    //分享网页，标题图片作为缩略图
    public static void wxSharingUrl(Activity activity, int scene, String titleImagePath, String title, String url) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        // decodeFile returns null for a missing or undecodable file; the page is then shared
        // without a thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(titleImagePath);
        if (bmp != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 120, 120, true));
        }
        send(scene, msg, "webpage");
    }

    private static void send(int scene, WXMediaMessage msg, String type) {
        if (!s_api.isWXAppInstalled()) {
            Log.w("ZalviTro", "wx sharing fail: WeChat is not installed");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix plus milliseconds gives each request its own transaction string.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        if (!s_api.sendReq(req)) {
            Log.w("ZalviTro", "wx sharing fail: " + type);
        }
    }
}
