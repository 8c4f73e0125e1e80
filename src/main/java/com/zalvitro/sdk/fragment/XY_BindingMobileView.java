/*
 * Fragment for binding a phone number to the signed-in account: the user requests a verification
 * code, which locks the code button for a 60-second countdown, then submits phone and code. Both
 * actions validate input through YYUtil, build a URL for the current user name and send it through
 * httpRequest, with type 6 for the code and 4 for the binding. Only type 4 responses are handled
 * in httpCallback.
 */
package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONException;
import org.json.JSONObject;

public class XY_BindingMobileView extends YYBaseFragment {
    protected EditText m_editPhone 		= null;
    protected EditText m_editCode 		= null;
    //验证码控件
    protected Button code_btn = null;
    private CountDownTimer count_timer = null;
    /**
     * Countdown length in seconds; codeCountdown multiplies it by 1000, e.g. 60 gives 60000 ms.
     */
    private int	timer_num = 60;
    public Boolean in_code = false;
    //==========================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState)
    {
        View rootView =null;
        // Layout and view ids are resolved by name through ResId; any failure is printed and
        // rootView may be returned as null.
        try {
            rootView =inflater.inflate(ResId.getResId("layout","xygame_binding_phone_view"), container, false);
            regClickListener(rootView, ResId.getResId("id","button_authcode"));
            regClickListener(rootView, ResId.getResId("id","button_binding"));
            regClickListener(rootView, ResId.getResId("id","button_close"));
            // 初始化输入框
            m_editPhone 		= rootView.findViewById(ResId.getResId("id","txt_phone"				));
            m_editCode		= rootView.findViewById(ResId.getResId("id","txt_authcode"			));
            code_btn        = rootView.findViewById(ResId.getResId("id","button_authcode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        try {
            int id =v.getId();
            // Ids are resolved at click time and compared one by one, because ResId returns
            // runtime values that a switch cannot use as case constants.
            if(id==ResId.getResId("id","button_close")){
               onReturn();
            }else if (id == ResId.getResId("id","button_authcode")  ) {
                //验证码
                onSendCode();
            } else if (id == ResId.getResId("id","button_binding")){
                onReqBindingMobile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================验证码发送函数=========================
    public void onSendCode() {
        String phone = m_editPhone.getText().toString();
        // 检查手机号格式
        boolean bCheckOk = YYUtil.checkPhoneNameAndPassword(getActivity(),phone,"1234567");
        if (bCheckOk) {
            String url = YYUtil.getSendCodeUrl(getActivity(), YYUserData.s_curUserName, phone, "bind_phone");

            if (ZalviTroManager.isSdkDebug()) {
                YYUtil.getInstance().logs("register code:" + url);
                YYUtil.getInstance().logs("register code:" + url);
            }
            httpRequest(6, url);
            // The button is locked as soon as the request is sent, not when the response arrives.
            onGetPhoneCode(true);
        }
    }

    //切换验证码按钮状态
    public void onGetPhoneCode(Boolean type){
        in_code = type;
        if(in_code){
            code_btn.setEnabled(false);
            code_btn.setBackground(getResources().getDrawable(ResId.getResId("drawable","xygame_btn_code_n")));
            codeCountdown();
        }else {
            code_btn.setEnabled(true);
            code_btn.setBackground(getResources().getDrawable(ResId.getResId("drawable","xygame_btn_code_s")));
        }
    }
    //验证码倒计时
    public void codeCountdown(){
        // Any running timer is cancelled first so only one countdown updates the button.
        cancelTimer();
        count_timer = new CountDownTimer(timer_num*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is shown in whole seconds, e.g. 59400 ms displays 59.
                code_btn.setText("（"+millisUntilFinished/1000+"）"+getResources().getString(ResId.getResId("string","xygame_count_code")));
            }

            @Override
            public void onFinish() {
                code_btn.setText(getResources().getString(ResId.getResId("string","xygame_get_code")));
                // Resets in_code and re-enables the button with its normal background.
                onGetPhoneCode(false);
            }
        }.start();
    }

    public void cancelTimer(){
        if(count_timer!=null){
            count_timer.cancel();
            count_timer = null;
        }
    }
    @Override
    public boolean onReturn() {
        getActivity().finish();
        return true;
    }
    //发送绑定手机请求
    public void onReqBindingMobile() {
        String phone	  = m_editPhone  .getText().toString();
        String yzm  	  = m_editCode	.getText().toString();

        // 检查手机号和验证码格式
        boolean bCheckOk = YYUtil.checkPhoneNameAndPassword(getActivity(),phone,"1234567") && YYUtil.checkCode(getActivity(),yzm);

        if (bCheckOk) {
            String url = YYUtil.getBindingMobile(getActivity(), YYUserData.s_curUserName, phone, yzm);
            if (ZalviTroManager.isSdkDebug()) {
                YYUtil.getInstance().logs("find password :" + url);
            }
            httpRequest(4, url);
            // A wait dialog is shown while the binding request is in flight.
            this.createWaitDialog("正在绑定中...", null);
        }
    };
    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr)
    {
        do
        {
            if (ZalviTroManager.isSdkDebug() || ZalviTroManager.isDebug())
            {
                String requestStr = "" + requestType;
                // Only type 4 gets a readable label in the debug log; other types are logged by
                // number.
                if (requestType == 4) {
                    requestStr = "update";
                }
                String strLog = String.format("requestType:%s, resultCode:%d, resultStr:%s", requestStr, resultCode, resultStr);
                YYUtil.getInstance().logs(strLog);
            }
            if (requestType == 4){
            try {
                JSONObject jsonArg = new JSONObject(resultStr);
                int ret = jsonArg.getInt("ret");
                // ret 0 closes the activity on success, -4 means the phone is bound to another
                // account, and any other value shows the server's msg; JSON that fails to parse
                // shows a network error toast.
                if(ret == 0)
                {
                    Toast.makeText(getActivity(),"绑定成功！",Toast.LENGTH_SHORT).show();

                    getActivity().finish();
                }
                else if(-4 == ret)
                {
                    Toast.makeText(getActivity(),"手机号已绑定其它帐号，请更换手机号！",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getActivity(),"操作失败:"+jsonArg.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        }
        }
        while(false);
    }
    @Override
    public void onDestroy() {
        // Stops the countdown so no tick touches the button after the fragment is destroyed.
        cancelTimer();
        super.onDestroy();
    }
}
