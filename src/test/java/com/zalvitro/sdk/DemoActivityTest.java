/*
 * Drives the demo activity under Robolectric against an SdkServer started once per class,
 * exercising the full path from the channel API through the SDK screens to HTTP. reset restores
 * the static SDK state before each test, because statics outlive activities within one run.
 * Helpers start the demo and answer its permission prompt, click demo buttons and build the SDK
 * activity from the intent each click started, and poll with await. await idles the main looper so
 * that posted HTTP results get delivered.
 */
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

/** The SDK driven through the demo, which stands in for the channel framework, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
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
        // Statics persist between tests in one process, so init, login, first-start and
        // resource-cache state are cleared, along with any float left by an earlier login.
        ZalviTroManager.s_isInit = false;
        ZalviTroManager.s_loginCallback = null;
        YYUserData.s_curUserId = "";
        YYUserData.s_isShowFloat = false;
        YYUtil.s_isfirstStart = 0;
        ResId.s_packageName = "";
        ResId.s_idMap.clear();
        FloatPresentImpl.getInstance().removeFloat();
        // Points every SDK URL at this test's server.
        YYUtil.s_serverUrl = server.url();
    }

    /** Starts the demo and answers its permission request. */
    private void startDemo(boolean grant) {
        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        String[] asked = shadowOf(demo).getLastRequestedPermission().requestedPermissions;
        // The first requested permission must be phone state before it is answered.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        shadowOf(demo).getNextStartedActivity(); // the permission request
        if (grant) {
            // Granting in the shadow application makes later permission checks pass; either way
            // the result is then forwarded to the demo.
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
        // ZalviTroActivity picks its fragment from s_activityType, which the click that started it
        // has just set.
        return Robolectric.buildActivity(ZalviTroActivity.class, started).setup().get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 seconds. Each round idles the main looper so that Handler
        // posts from httpRequest run and deliver the server reply.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitToast(String text) throws Exception {
        // String.valueOf turns a missing toast into "null", so contains never sees null.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    private static void type(Activity sdk, int id, String text) {
        ((EditText) sdk.findViewById(id)).setText(text);
    }

    private void login(String user, String password) throws Exception {
        Activity sdk = click(R.id.login);
        type(sdk, R.id.txt_login_account, user);
        type(sdk, R.id.txt_login_password, password);
        sdk.findViewById(R.id.button_enter_game).performClick();
        // Only a successful login finishes the SDK activity, so a refused login would time out
        // here.
        await(sdk::isFinishing);
    }

    private String shown() {
        return ((TextView) demo.findViewById(R.id.txt_user_info)).getText().toString();
    }

    @Test
    public void initRunsOnceThePhoneStatePermissionIsGranted() {
        startDemo(true);
        // A granted start runs init, writes firstStart.txt, sets the first-start flag to 1 and
        // lets ResId map demo names to R ids; exit then reports 26 and finishes the demo.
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
        // When denied, init does not run and a refusal toast shows; a later login click opens no
        // screen and toasts an init failure instead.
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
        // The text is "0 " followed by the JSON payload, so substring(2) drops the code and the
        // space.
        JSONObject response = new JSONObject(shown().substring(2));
        assertTrue(shown().startsWith("0 "));
        assertEquals("10001", response.getString("uid"));
        assertFalse(response.getString("session").isEmpty());
        assertEquals("zalvitro", response.getString("channel"));
        // Looked up in the demo's own hierarchy, because the float is attached to the demo
        // activity.
        assertNotNull(demo.findViewById(R.id.xygame_float_iv));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        startDemo(true);
        Activity sdk = click(R.id.login);
        type(sdk, R.id.txt_login_account, "player01");
        type(sdk, R.id.txt_login_password, "");
        sdk.findViewById(R.id.button_enter_game).performClick();
        // The empty-field check answers synchronously. The wrong password needs a server round
        // trip, hence awaitToast below.
        assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
        type(sdk, R.id.txt_login_password, "wrong-pass");
        sdk.findViewById(R.id.button_enter_game).performClick();
        awaitToast("登录失败:帐号或密码错误");
        assertFalse(sdk.isFinishing());
        assertEquals("", YYUserData.s_curUserId);
        // Called directly because a refused login leaves the SDK screen open without reporting;
        // the demo then prints code -1 and a null payload.
        ZalviTroManager.loginCallback(-1, "取消", null); // a failed login reaches the plug-in as a failure
        assertEquals("-1 null", shown());
    }

    @Test
    public void logoutReachesTheListenerAndTheNextLoginHoldsTheSavedAccount() throws Exception {
        startDemo(true);
        login("player01", "abc123456");
        demo.findViewById(R.id.logout).performClick();
        assertEquals("logout", shown());
        assertNull(demo.findViewById(R.id.xygame_float_iv));
        // The stored password must not contain the plain text, yet the reopened login screen shows
        // it decoded.
        assertFalse(demo.getSharedPreferences("zalvitro_user", 0).getString("password", "").contains("abc123456"));
        Activity sdk = click(R.id.login);
        assertEquals("player01", ((EditText) sdk.findViewById(R.id.txt_login_account)).getText().toString());
        assertEquals("abc123456", ((EditText) sdk.findViewById(R.id.txt_login_password)).getText().toString());
        sdk.finish();
        login("player03", "qwe789012"); // an account whose answer keeps the float hidden
        assertNull(demo.findViewById(R.id.xygame_float_iv));
    }

    /** Opens the binding screen from the float and binds the phone with the code the server sent. */
    private Activity bind(String phone) throws Exception {
        // Needs a prior login so that the float exists.
        demo.findViewById(R.id.xygame_float_iv).performClick();
        Activity sdk = open(demo);
        type(sdk, R.id.txt_phone, phone);
        sdk.findViewById(R.id.button_authcode).performClick();
        // The code is read from the server's record, since only the server knows which code it
        // sent.
        await(() -> server.sentCode(phone) != null);
        type(sdk, R.id.txt_authcode, server.sentCode(phone));
        sdk.findViewById(R.id.button_binding).performClick();
        return sdk;
    }

    @Test
    public void theFloatOpensBindingWhichBindsWithTheSentCode() throws Exception {
        startDemo(true);
        login("player01", "abc123456");
        demo.findViewById(R.id.xygame_float_iv).performClick();
        Activity sdk = open(demo);
        type(sdk, R.id.txt_phone, "2380000000");
        Button code = sdk.findViewById(R.id.button_authcode);
        code.performClick();
        // Ten digits fail the phone check: a toast appears, the button stays enabled and nothing
        // is sent.
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isEnabled());
        assertNull(server.sentCode("2380000000"));
        type(sdk, R.id.txt_phone, "13800000001");
        code.performClick();
        // A valid number disables the button at once; after 2 s of idled looper time its label
        // ends with the countdown suffix.
        assertFalse(code.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(code.getText().toString().endsWith("秒后重新获取"));
        await(() -> server.sentCode("13800000001") != null);
        String sent = server.sentCode("13800000001");
        // Two digits fail the six-digit check locally, without a request.
        type(sdk, R.id.txt_authcode, "12");
        sdk.findViewById(R.id.button_binding).performClick();
        assertEquals("请输入6位数字验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that certainly differs from the sent one, so the server must
        // reject it.
        type(sdk, R.id.txt_authcode, sent.equals("000000") ? "111111" : "000000");
        sdk.findViewById(R.id.button_binding).performClick();
        awaitToast("操作失败:验证码错误");
        type(sdk, R.id.txt_authcode, sent);
        sdk.findViewById(R.id.button_binding).performClick();
        awaitToast("绑定成功！");
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void aPhoneBoundToAnotherAccountIsRefused() throws Exception {
        startDemo(true);
        login("player01", "abc123456");
        // player01 binds the number first; after switching to player02, the same number must be
        // refused and the screen must stay open.
        bind("13800000002");
        awaitToast("绑定成功！");
        demo.findViewById(R.id.logout).performClick();
        login("player02", "pass654321");
        Activity sdk = bind("13800000002");
        awaitToast("手机号已绑定其它帐号，请更换手机号！");
        assertFalse(sdk.isFinishing());
    }

    @Test
    public void buyOpensThePayScreenAndTheOrderStaysUnpaid() throws Exception {
        startDemo(true);
        login("player01", "abc123456");
        Activity sdk = click(R.id.buy);
        // The demo's 1999 hundredths appear as 19.99.
        assertEquals("金额：19.99元", ((TextView) sdk.findViewById(R.id.xygame_pay_text_money)).getText().toString());
        sdk.findViewById(R.id.xygame_pay_btn_submit).performClick();
        awaitToast("订单已提交，尚未支付");
        // The server files orders under the order id that buy stored in s_userOrderId; each field
        // is compared as the server read it from the pay URL.
        Map<String, String> order = server.orders.get(YYUtil.s_userOrderId);
        assertEquals("19.99", order.get("money"));
        assertEquals("60元宝", order.get("goods"));
        assertEquals("player01", order.get("user"));
        assertEquals("10001", order.get("appid"));
        assertEquals("false", order.get("paid"));
        // After the order is marked paid, submitting again on the still-open screen picks up the
        // new state.
        server.markPaid(YYUtil.s_userOrderId);
        sdk.findViewById(R.id.xygame_pay_btn_submit).performClick();
        awaitToast("支付成功！");
    }

    @Test
    public void payIsRefusedBeforeLoginAndUnderOneFen() throws Exception {
        startDemo(true);
        demo.findViewById(R.id.buy).performClick();
        // Before login, the buy click only toasts.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login("player01", "abc123456");
        // A price of 0 is under one hundredth, so it is refused with a toast and no SDK activity
        // starts.
        new ZalvitroChannelAPI().buy(demo, "o1", "1001", "r", "1", "g", "p", "", 1, 0, "", (code, data) -> { });
        assertEquals("支付金额不能小于1分钱", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void uploadUserDataReportsTheRoleUnlessActionFourOrAKeyIsMissing() throws Exception {
        startDemo(true);
        login("player01", "abc123456");
        int before = server.reports.size();
        ZalvitroChannelAPI api = new ZalvitroChannelAPI();
        // action 4 and a reply lacking roleName are both dropped, so only the demo button's role
        // should reach the server.
        api.uploadUserData(demo, new JSONObject("{action:4,serverID:'4',roleID:'4',roleName:'r',roleLevel:4}"));
        api.uploadUserData(demo, new JSONObject("{action:1,serverID:'5',roleID:'5',roleLevel:5}"));
        demo.findViewById(R.id.upload_user_data).performClick();
        await(() -> server.reports.size() > before);
        // Waits briefly after the first report arrives, so that a stray second report would be
        // counted before asserting exactly one.
        Thread.sleep(300);
        assertEquals(before + 1, server.reports.size());
        // The new report sits at index before and carries the demo button's role: server 1, role
        // 1001, level 12.
        Map<String, String> role = server.reports.get(before);
        assertEquals("player01", role.get("user"));
        assertEquals("1", role.get("serverid"));
        assertEquals("1001", role.get("roleid"));
        assertEquals("demo_role", role.get("rolename"));
        assertEquals("12", role.get("rolelevel"));
    }
}
