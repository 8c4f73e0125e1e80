/*
 * Hosts a single SDK screen, chosen in onCreate from YYUtil.s_activityType. The pay type gives the
 * pay fragment, the float type gives the phone-binding fragment, and any other value gives the
 * login fragment. The back key is routed to that fragment's onReturn, whose default closes this
 * activity.
 */
package com.zalvitro.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.fragment.XY_BindingMobileView;
import com.zalvitro.sdk.fragment.XY_LoginView;
import com.zalvitro.sdk.fragment.XY_PayView;
import com.zalvitro.sdk.fragment.YYBaseFragment;

/**
 * SDK的界面，按YYUtil.s_activityType显示登录、支付或绑定手机
 */
public class ZalviTroActivity extends Activity
{
	protected YYBaseFragment m_fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResId.getResId("layout", "zalvitro_activity"));
		if (YYUtil.s_activityType == ZalviTroManager.ACTIVITY_TYPE_PAY) {
			m_fragment = new XY_PayView();
		}
		else if (YYUtil.s_activityType == ZalviTroManager.ACTIVITY_TYPE_FLOAT) {
			m_fragment = new XY_BindingMobileView();
		}
		else {
			m_fragment = new XY_LoginView();
		}
		getFragmentManager().beginTransaction().replace(ResId.getResId("id", "zalvitro_activity"), m_fragment).commit();
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so the fragment alone decides whether the screen closes.
		m_fragment.onReturn();
	}
}
