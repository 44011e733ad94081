/*
 * Shows a fingerprint prompt screen and reports to the host activity whether the user's
 * fingerprint was accepted. onActivityCreated builds a FingerprintHelper and hands it the inner
 * callback, which then drives the outcome. A match sets the shared success flag and finishes the
 * activity. A lockout shows a toast and finishes, while a single failed attempt only shows a
 * toast. finish() packs the flag into the activity result and cancels the helper.
 */
package com.tencent.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.tencent.base.base.BaseFragment;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;
import com.tencent.core.helper.FingerprintHelper;

public class FingerprintFragment extends BaseFragment {

    /**
     * Extra key under which finish() returns the boolean outcome to the calling activity.
     */
    public static final String IS_LOGIN_SUCCESS = "isLoginSuccess";

    /**
     * Only a successful match sets this; lockout or leaving the screen keeps it false.
     */
    private boolean isLoginSuccess = false;

    private FingerprintHelper fingerprintHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fingerprint, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hiddenTitleLayout();
        fingerprintHelper = new FingerprintHelper();
        // The helper is created here, so finish() relies on onActivityCreated having run before it
        // dereferences fingerprintHelper.
        fingerprintHelper.initKey(new AuthenticationCallback());
    }

    @Override
    public void finish(){
        super.finish();
        Intent intent = new Intent();
        // The result code is always RESULT_OK, so the caller must read this extra to tell success
        // from failure.
        intent.putExtra(IS_LOGIN_SUCCESS, isLoginSuccess);
        getActivity().setResult(Activity.RESULT_OK, intent);
        fingerprintHelper.cancelKey();
    }

    public class AuthenticationCallback extends FingerprintManagerCompat.AuthenticationCallback{
        private AuthenticationCallback() {}

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {//多次指纹密码验证错误后，进入此方法；并且，不能短时间内调用指纹验证
            // Only the lockout code closes the screen; any other error code is ignored and the
            // prompt stays.
            if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
                UIUtils.showToast(getContext(), "错误次数太多，请稍后重试");
                getActivity().finish();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            isLoginSuccess = true;
            // Authentication is cancelled before finishing so the helper stops listening once a
            // match has been accepted.
            fingerprintHelper.cancelKey();
            getActivity().finish();
        }

        @Override
        public void onAuthenticationFailed() {//指纹认证失败的回调函数
            // The screen stays open, so the user can retry until success or lockout.
            UIUtils.showToast(getContext(), "指纹认证失败，请再试一次");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {//指纹传感器上的出错或返回的出错信息

        }
    }
}
