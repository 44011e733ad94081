// Stand-in for the face verification page of the face module (see FaceVerifyHelper): its licence
// ("faceVerifyLicense" of its arguments) is checked by the licence server, which can't be reached from
// here, so the page only shows the refusal, and closing it returns no result.
package com.tencent.face;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.base.proxy.FragmentService;

@Route(path = "/face/FaceVerifyFragment")
public class FaceVerifyFragment extends Fragment implements FragmentService {

    @Override
    public void init(Context context) {
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText("人脸识别licence校验失败");
        return text;
    }
}
