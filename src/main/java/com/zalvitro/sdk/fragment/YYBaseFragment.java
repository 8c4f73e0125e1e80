/*
 * Base for the SDK screens. Subclasses register click targets with regClickListener and override
 * onClick, start a GET with httpRequest and override httpCallback, and cover the wait with
 * createWaitDialog. httpRequest fetches on a new thread and posts the result to the main looper,
 * where the wait dialog is closed before the callback runs. onReturn finishes the host activity by
 * default.
 */
package com.zalvitro.sdk.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalvitro.sdk.Util.YYUtil;

/**
 * SDK界面的基类：点击、网络请求、等待框、返回
 */
public class YYBaseFragment extends Fragment implements View.OnClickListener {
    protected ProgressDialog m_waitDialog = null;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    protected void regClickListener(View rootView, int id) {
        View view = rootView.findViewById(id);
        // Ids missing from the layout are skipped instead of throwing.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    //================网络请求：后台线程发送，结果在主线程交给httpCallback=========================
    public void httpRequest(final int requestType, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder result = new StringBuilder();
                final int resultCode = YYUtil.httpGet(url, result);
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeWaitDialog();
                        // Skipped once the fragment is detached, so callbacks never run without an
                        // activity; the dialog is closed either way.
                        if (getActivity() != null) {
                            httpCallback(requestType, resultCode, result.toString());
                        }
                    }
                });
            }
        }).start();
    }

    public void httpCallback(int requestType, int resultCode, String resultStr) {
    }

    public void createWaitDialog(String text, DialogInterface.OnCancelListener cancelListener) {
        // Closing first keeps at most one tracked dialog.
        closeWaitDialog();
        // Indeterminate, and cancelable only when a listener is given; with null, the back key
        // cannot dismiss it.
        m_waitDialog = ProgressDialog.show(getActivity(), null, text, true, cancelListener != null, cancelListener);
    }

    public void closeWaitDialog() {
        if (m_waitDialog != null) {
            m_waitDialog.dismiss();
            m_waitDialog = null;
        }
    }

    /**
     * 返回键，默认关闭界面
     */
    public boolean onReturn() {
        getActivity().finish();
        return true;
    }
}
