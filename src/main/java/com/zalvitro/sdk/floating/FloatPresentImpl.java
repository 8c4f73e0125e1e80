/*
 * Keeps one process-wide floating button attached to the host activity's content frame, centred
 * vertically on the start edge. Clicking it sets s_activityType to the float type and then starts
 * ZalviTroActivity, which reads that field and shows the phone-binding screen. createFloat and
 * removeFloat share m_floatView; removeFloat detaches the view and clears the reference.
 */
package com.zalvitro.sdk.floating;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroActivity;
import com.zalvitro.sdk.ZalviTroManager;

/**
 * 浮动窗口：显示在游戏界面之上，点击打开绑定手机界面
 */
public class FloatPresentImpl {
    private static FloatPresentImpl s_instance = new FloatPresentImpl();
    protected View m_floatView = null;

    public static FloatPresentImpl getInstance() {
        return s_instance;
    }

    public void createFloat(final Activity activity) {
        // Overwrites m_floatView without removing an earlier view, so removeFloat should run first
        // if a float may already be shown.
        m_floatView = LayoutInflater.from(activity).inflate(ResId.getResId("layout", "xygame_float_layout"), null);
        m_floatView.findViewById(ResId.getResId("id", "xygame_float_iv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before startActivity, because ZalviTroActivity reads it in onCreate.
                YYUtil.s_activityType = ZalviTroManager.ACTIVITY_TYPE_FLOAT;
                activity.startActivity(new Intent(activity, ZalviTroActivity.class));
            }
        });
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(m_floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void removeFloat() {
        // When there is no view, or it is already detached, only the field is cleared.
        if (m_floatView != null && m_floatView.getParent() != null) {
            ((ViewGroup) m_floatView.getParent()).removeView(m_floatView);
        }
        m_floatView = null;
    }
}
