/*
 * Checks that ZalviTroManager's WeChat share calls, run under Robolectric, end in a started
 * activity whose extras hold the share message, and that nothing starts when WeChat is not
 * installed. setUp resets the static registration flag and builds DemoActivity. It then writes a
 * 200x200 red PNG into the app's files and points the static ZalviTroManager share fields at it.
 * Each test then reads the extras of the next started activity.
 */
package com.zalvitro.sdk.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.galtenix.jzxhxxl.DemoActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zalvitro.sdk.ZalviTroManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** WeChat share through the real WeChat SDK; an installed package named com.tencent.mm stands in for the app. */
@RunWith(RobolectricTestRunner.class)
public class WxSharingTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // isRegister is static, so it is cleared here; that way webPageShare's assertion shows
        // registration happened during that test's own share call.
        WxSharing.isRegister = false;
        game = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Taking this intent off the queue lets each test's next getNextStartedActivity return the
        // share intent, or null when nothing was sent.
        shadowOf(game).getNextStartedActivity(); // the permission request
        File image = new File(game.getFilesDir(), "share.png");
        // A real, non-empty PNG is needed because the same file serves as the shared image and the
        // thumbnail source checked in webPageShare.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ZalviTroManager.wx_sharing_appid = "wx0123456789abcdef";
        ZalviTroManager.wx_sharing_img = image.getPath();
        ZalviTroManager.wx_sharing_title_img = image.getPath();
        ZalviTroManager.wx_sharing_title = "一起来玩";
        ZalviTroManager.wx_sharing_web_url = "https://example.com/game";
    }

    /**
     * Adds a bare PackageInfo to the shadow package manager so that package lookups find the
     * package; nothingIsSentWithoutWeChat skips this call.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void webPageShare() {
        installWeChat();
        ZalviTroManager.wxSharingUrl(SendMessageToWX.Req.WXSceneTimeline);
        Bundle message = shadowOf(game).getNextStartedActivity().getExtras();
        assertTrue(WxSharing.isRegister);
        assertEquals("https://example.com/game", message.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("一起来玩", message.getString("_wxobject_title"));
        // Only a non-zero length is checked, since the exact thumbnail bytes depend on image
        // encoding.
        assertTrue(message.getByteArray("_wxobject_thumbdata").length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, message.getInt("_wxapi_sendmessagetowx_req_scene"));
    }

    @Test
    public void imageShare() {
        installWeChat();
        ZalviTroManager.wxSharingImg(SendMessageToWX.Req.WXSceneSession);
        Bundle message = shadowOf(game).getNextStartedActivity().getExtras();
        // An image share carries the file path from wx_sharing_img rather than the image bytes.
        assertEquals(ZalviTroManager.wx_sharing_img, message.getString("_wximageobject_imagePath"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, message.getInt("_wxapi_sendmessagetowx_req_scene"));
    }

    @Test
    public void nothingIsSentWithoutWeChat() {
        ZalviTroManager.wxSharingUrl(SendMessageToWX.Req.WXSceneSession);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
