/*
 * Payment confirmation screen. It shows the current user, the pending amount to two decimals and
 * the goods name from YYUtil's statics; submit sends the pay URL built from the same statics with
 * request type 2. On ret 0 the reply is toasted as paid or unpaid, other replies toast the server
 * message, and a parse failure gives the network toast. The screen stays open after a reply, so
 * submitting again re-queries the same order, as the test does after marking it paid.
 */
package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class XY_PayView extends YYBaseFragment {
    //==========================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState)
    {
        View rootView =inflater.inflate(ResId.getResId("layout","xygame_pay_view"), container, false);
        regClickListener(rootView, ResId.getResId("id","xygame_pay_btn_submit"));
        regClickListener(rootView, ResId.getResId("id","xygame_pay_btn_return"));
        ((TextView) rootView.findViewById(ResId.getResId("id","xygame_pay_text_user"))).setText("用户：" + YYUserData.s_curUserName);
        ((TextView) rootView.findViewById(ResId.getResId("id","xygame_pay_text_money"))).setText(
                "金额：" + String.format(Locale.US, "%.2f", YYUtil.s_payMoney) + "元");
        ((TextView) rootView.findViewById(ResId.getResId("id","xygame_pay_text_goods"))).setText("商品：" + YYUtil.s_goodsName);
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        int id =v.getId();
        if (id == ResId.getResId("id","xygame_pay_btn_return")) {
            onReturn();
        } else if (id == ResId.getResId("id","xygame_pay_btn_submit")) {
            // Repeat clicks reuse s_userOrderId, so they query the same order until buy stores a
            // new one.
            httpRequest(2, YYUtil.getPayUrl());
            this.createWaitDialog("正在提交订单...", null);
        }
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr)
    {
        YYUtil.getInstance().logs(String.format("requestType:pay, resultCode:%d, resultStr:%s", resultCode, resultStr));
        try {
            JSONObject jsonArg = new JSONObject(resultStr);
            if (jsonArg.getInt("ret") == 0)
            {
                // getBoolean throws when paid is missing, which sends the reply to the network
                // toast.
                Toast.makeText(getActivity(),jsonArg.getBoolean("paid") ? "支付成功！" : "订单已提交，尚未支付",Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getActivity(),"操作失败:"+jsonArg.getString("msg"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(),"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }
}
