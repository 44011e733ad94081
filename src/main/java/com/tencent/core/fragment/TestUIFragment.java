/*
 * Test menu with two buttons. The first opens the TestFragment info page, and the second starts a
 * QR scan. The scan result returns through onActivityResult and is routed by its text:
 * test-backend URLs open an H5 page with the flag true, other http strings open one with false,
 * and anything else appears as a long toast.
 */
package com.tencent.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.activity.TitleActivity;
import com.tencent.base.base.BaseFragment;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;
import com.tencent.core.util.JumpUtils;

public class TestUIFragment extends BaseFragment implements View.OnClickListener{

    private Button button1;
    private Button button2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The host is cast to TitleActivity to turn on swipe-back, so this fragment must be hosted
        // by a TitleActivity or the cast throws.
        super.onCreate(savedInstanceState);
        ((TitleActivity)getActivity()).setSwipeBack(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ui_test, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button1 = (Button) view.findViewById(R.id.btn1);
        button2 = (Button) view.findViewById(R.id.btn2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens when no data intent comes back.
        if(data == null){
            return;
        }
        // A missing or empty value under this key is ignored.
        String resultInfo = data.getStringExtra("request_qr_picture_info");
        if (!TextUtils.isEmpty(resultInfo)) {
            // The back-service check must come first, because every such URL also starts with http
            // and would otherwise open with the false flag.
            if (resultInfo.startsWith("http") && resultInfo.contains("back-service/index.html")) {//处理测试后台二维码
                JumpUtils.jumpH5Page(getActivity(), resultInfo, true);
            } else
            if (resultInfo.startsWith("http")) {//扫描得到的URL
                JumpUtils.jumpH5Page(getActivity(), resultInfo, false);
            } else {
                // Non-URL text, such as a plain code, is shown as a long toast.
                UIUtils.showLongToast(context, resultInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn1) {
            // A new TestFragment is created on each click.
            JumpUtils.jumpTestPage(getActivity(), new TestFragment());
        } else if (id == R.id.btn2) {
            JumpUtils.jumpQrCapture(getActivity(), false);
        }
    }
}
