/*
 * Login screen, prefilled from the last saved account. It requires both fields to be non-empty,
 * sends the login GET through httpRequest with request type 1, and shows a wait dialog until
 * httpCallback runs on the main thread. On ret 0 it stores the current user in YYUserData's
 * statics, reports success through ZalviTroManager.loginCallback, shows the float over the
 * manager's activity and closes the SDK screen. Otherwise it toasts the server message and stays
 * open.
 */
package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroLoginCallback;
import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONException;
import org.json.JSONObject;

public class XY_LoginView extends YYBaseFragment {
    protected EditText m_editUser 		= null;
    protected EditText m_editPassword 	= null;
    //==========================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState)
    {
        View rootView =inflater.inflate(ResId.getResId("layout","xygame_fragment_login_view"), container, false);
        regClickListener(rootView, ResId.getResId("id","button_enter_game"));
        m_editUser 		= rootView.findViewById(ResId.getResId("id","txt_login_account"		));
        m_editPassword	= rootView.findViewById(ResId.getResId("id","txt_login_password"	));
        // 上次保存的帐号
        YYUserData lastUser = YYUtil.getInstance().loadUserData(getActivity());
        m_editUser.setText(lastUser.userName);
        // The stored form is turned back with GetSrcPassword, so the field shows plain text; the
        // test expects abc123456 here after logout.
        m_editPassword.setText(lastUser.GetSrcPassword());
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == ResId.getResId("id","button_enter_game")) {
            onLogin();
        }
    }

    //发送登录请求
    public void onLogin() {
        String user     = m_editUser    .getText().toString();
        String password = m_editPassword.getText().toString();
        // No request is sent and no wait dialog opens, so the toast appears synchronously.
        if (user.equals("") || password.equals("")) {
            Toast.makeText(getActivity(),"请输入帐号和密码",Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog can be created after the request starts because the reply is posted to the
        // main thread, which is busy until onLogin returns; closeWaitDialog therefore always finds
        // it.
        httpRequest(1, YYUtil.getLoginUrl(user, password));
        this.createWaitDialog("正在登录中...", null);
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr)
    {
        YYUtil.getInstance().logs(String.format("requestType:login, resultCode:%d, resultStr:%s", resultCode, resultStr));
        try {
            // A failed connection yields code -1 and an empty body, which fails to parse and
            // reaches the network toast. A reply missing ret, userid, sessionid or msg ends there
            // too, since getInt and getString throw.
            JSONObject jsonArg = new JSONObject(resultStr);
            if (jsonArg.getInt("ret") == 0)
            {
                YYUserData.s_curUserName = m_editUser.getText().toString();
                YYUserData.s_curPassword = m_editPassword.getText().toString();
                YYUserData.s_curUserId   = jsonArg.getString("userid");
                // optBoolean yields false when showfloat is absent.
                YYUserData.s_isShowFloat = jsonArg.optBoolean("showfloat");
                YYUserData.s_isLogin     = true;
                ZalviTroLoginCallback.Data data = new ZalviTroLoginCallback.Data();
                data.userId    = YYUserData.s_curUserId;
                data.sessionId = jsonArg.getString("sessionid");
                // The statics are set first, so the callback already sees s_isLogin and
                // s_curUserId updated.
                ZalviTroManager.loginCallback(0, jsonArg.getString("msg"), data);
                // The float goes on the manager's stored activity rather than this SDK activity,
                // which finishes on the next line.
                ZalviTroManager.showFloat(ZalviTroManager.m_activity);
                getActivity().finish();
            }
            else
            {
                Toast.makeText(getActivity(),"登录失败:"+jsonArg.getString("msg"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(),"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }
}
