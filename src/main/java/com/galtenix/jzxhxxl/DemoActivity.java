/*
 * Stands in for the channel framework. onCreate fills the channel API's config with an app id, app
 * key and channel id, then calls init with the shared dispatcher callback. After that, each of the
 * five buttons calls one API entry point. Results from init, login, logout, buy and exit all
 * arrive at m_cb, which prints the code and JSON payload into the text view; account logout
 * arrives separately at m_accountListener. Permission results and onResume are forwarded to
 * ZalviTroManager's static hooks.
 */
package com.galtenix.jzxhxxl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.zalvitro.ZalvitroChannelAPI;

/**
 * 演示：扮演渠道框架，调用插件的各个接口，并显示回调结果
 */
public class DemoActivity extends Activity implements View.OnClickListener
{
	protected ZalvitroChannelAPI m_api = new ZalvitroChannelAPI();
	protected TextView m_result = null;

	/**
	 * Shared by init, login, logout, buy and exit, so every result lands in the same text view; it
	 * relies on onCreate having already looked up m_result.
	 */
	protected IDispatcherCb m_cb = new IDispatcherCb() {
		@Override
		public void onFinished(int retCode, JSONObject data) {
			m_result.setText(retCode + " " + data);
			// Any other code only updates the text and leaves the activity open.
			if (retCode == 26) {
				finish();//退出
			}
		}
	};

	protected IAccountActionListener m_accountListener = new IAccountActionListener() {
		@Override
		public void onAccountLogout() {
			m_result.setText("logout");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_activity);
		m_result = findViewById(R.id.txt_user_info);
		for (int id : new int[]{R.id.login, R.id.upload_user_data, R.id.logout, R.id.buy, R.id.exit}) {
			findViewById(id).setOnClickListener(this);
		}
		// 渠道框架给插件的配置
		m_api.config.appID  = "10001";
		m_api.config.appKey = "demo_app_key";
		m_api.mChannelId    = "zalvitro";
		m_api.init(this, true, m_cb);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.login) {
			m_api.login(this, m_cb, m_accountListener);
		}
		else if (id == R.id.upload_user_data) {
			try {
				m_api.uploadUserData(this, new JSONObject().put("action", 1).put("serverID", "1")
						.put("roleID", "1001").put("roleName", "demo_role").put("roleLevel", 12));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (id == R.id.logout) {
			m_api.logout(this, m_cb);
		}
		else if (id == R.id.buy) {
			// Each click builds a new order id from the current time. The price 1999 is shown by
			// the pay screen as 19.99, so it is in hundredths.
			m_api.buy(this, "demo" + System.currentTimeMillis(), "1001", "demo_role", "1", "60元宝", "gold60", "", 1, 1999, "", m_cb);
		}
		else if (id == R.id.exit) {
			m_api.exit(this, m_cb);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The SDK needs this result: the test shows init completing only after a granted result is
		// forwarded here.
		ZalviTroManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ZalviTroManager.onResume();
	}
}
