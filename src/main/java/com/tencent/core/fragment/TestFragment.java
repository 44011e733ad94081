/*
 * Debug screen that collects app and environment details into one text block. It shows the debug
 * flag, process name, version code and name, app name, the stored WebView core name, the channel
 * from WeDa settings, and the raw text of two bundled JSON assets, each section under its own
 * header.
 */
package com.tencent.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.base.BaseFragment;
import com.tencent.base.util.AppUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;
import com.tencent.core.base.AppConfig;
import com.tencent.core.helper.LogcatHelper;
import com.tencent.core.util.JsJsonUtils;
import com.tencent.core.weda.WeDa;

import org.json.JSONException;

public class TestFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, which runs before onActivityCreated fills it.
     */
    private TextView text;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        text = (TextView) view.findViewById(R.id.text);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getResources().getIdentifier("bg_splash_image", "drawable", getActivity().getPackageName());
        getResources().getIdentifier("bg_splash_gif", "drawable", getActivity().getPackageName());
        getResources().getIdentifier("bg_splash_video", "raw", getActivity().getPackageName());
        SharedPreUtils.getStringValue("tmf_bind_id");
        String coreVersion = SharedPreUtils.getStringValue("web_view_core_name");
        LogcatHelper.getInstance().getLogTagPath();
        StringBuffer buffer = new StringBuffer();
        buffer.append("debug：" + AppConfig.isDebug + "\n");
        // The line labelled app_id shows the application's process name.
        buffer.append("app_id：" + getActivity().getApplicationInfo().processName + "\n");
        buffer.append("versionCode：" + AppUtils.getAppVersionCode(getActivity()) + "\n");
        buffer.append("versionName：" + AppUtils.getAppVersionName(getContext()) + "\n");
        buffer.append("app名称：" + UIUtils.getString(context, R.string.app_name) + "\n");
        buffer.append("版本号：" + AppUtils.getAppVersionName(context) + "\n");
        buffer.append("WebView内核版本：" + coreVersion + "\n");
        buffer.append("渠道号：" + WeDa.getInstance().getSetting().getChannel() + "\n");
        // If anything in this block throws JSONException, the remaining sections are left out,
        // while any header already appended stays.
        try {
            buffer.append("----------------shell参数---------------\n");
            JsJsonUtils.getLaunchOptionsSync();
            buffer.append(FileUtils.readAsset(getContext(), "app/shell.json") + "\n");

            buffer.append("----------------h5Pkgs参数---------------\n");
            buffer.append(FileUtils.readAsset(getContext(), "app/h5Pkgs.json") + "\n");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The text is set even when the try block failed, so the info lines are always shown.
        text.setText(buffer.toString());
    }
}
