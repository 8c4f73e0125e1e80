package com.zalvitro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenix.jzxhxxl.DemoActivity;
import com.galtenix.jzxhxxl.R;
import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.floating.FloatPresentImpl;
import com.zalvitro.server.SdkServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import prj.chameleon.zalvitro.ZalvitroChannelAPI;

/** The SDK's jobs as the demo, standing in for the channel framework, drives them against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {
    private static SdkServer server;
    private DemoActivity demo;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdkServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        ZalviTroManager.s_isInit = false;
        ZalviTroManager.s_loginCallback = null;
        YYUserData.s_curUserId = "";
        YYUserData.s_isShowFloat = false;
        FloatPresentImpl.getInstance().removeFloat();
        YYUtil.s_serverUrl = server.url();
    }

    /** Starts the demo and answers its permission request. */
    private void startDemo(boolean grant) {
        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        String[] asked = shadowOf(demo).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        shadowOf(demo).getNextStartedActivity(); // the permission request
        if (grant) {
            shadowOf(demo.getApplication()).grantPermissions(asked);
        }
        demo.onRequestPermissionsResult(0, asked,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Clicks a demo button and opens the SDK screen it started. */
    private Activity click(int id) {
        demo.findViewById(id).performClick();
        return open(demo);
    }

    private static Activity open(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(ZalviTroActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ZalviTroActivity.class, started).setup().get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text);
            }
        });
    }

    private static void type(Activity sdk, int id, String text) {
        ((EditText) sdk.findViewById(id)).setText(text);
    }

    private void login(String user, String password) throws Exception {
        final Activity sdk = click(R.id.login);
        type(sdk, R.id.txt_login_account, user);
        type(sdk, R.id.txt_login_password, password);
        sdk.findViewById(R.id.button_enter_game).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sdk.isFinishing();
            }
        });
    }

    private String shown() {
        return ((TextView) demo.findViewById(R.id.txt_user_info)).getText().toString();
    }

    @Test
    public void initRunsOnceThePhoneStatePermissionIsGranted() {
        startDemo(true);
        assertTrue(ZalviTroManager.s_isInit);
        assertTrue(new File(demo.getFilesDir(), "firstStart.txt").exists());
        assertEquals(1, YYUtil.s_isfirstStart);
        assertEquals(R.layout.demo_activity, ResId.getResId("layout", "demo_activity"));
        demo.findViewById(R.id.exit).performClick();
        assertTrue(shown().startsWith("26"));
        assertTrue(demo.isFinishing());
    }

    @Test
    public void initWaitsWhenThePermissionIsDenied() {
        startDemo(false);
        assertFalse(ZalviTroManager.s_isInit);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拒绝授权"));
        demo.findViewById(R.id.login).performClick();
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertEquals("初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginBringsTheLoginResponseAndTheFloat() throws Exception {
        startDemo(true);
        login("player01", "abc123456");
        JSONObject response = new JSONObject(shown().substring(2));
        assertTrue(shown().startsWith("0 "));
        assertEquals("10001", response.getString("uid"));
        assertFalse(response.getString("session").isEmpty());
        assertEquals("zalvitro", response.getString("channel"));
        assertNotNull(demo.findViewById(R.id.xygame_float_iv));
    }
}
