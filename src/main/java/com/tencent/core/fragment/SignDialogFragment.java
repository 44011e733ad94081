/*
 * Full-screen dialog that captures a handwritten signature in a SignView. When the screen is
 * portrait, the root layout is rotated 90 degrees so the signing pad is laid out landscape. Back
 * dismisses and clear wipes the pad. Confirm works only after something is drawn: it snapshots the
 * pad into a bitmap, dismisses, and tells the host SignActivity, which can then read
 * getSignBitmap. save writes the pad to a new cache path.
 */
package com.tencent.core.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tencent.base.util.AppUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;
import com.tencent.core.activity.SignActivity;
import com.tencent.core.view.SignView;

import java.io.IOException;

public class SignDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Null until confirm succeeds; only the confirm button assigns it.
     */
    private Bitmap bitmap;
    private SignView singview;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign, container, false);
        // The rotation is applied only when AppUtils reports portrait; otherwise the layout is
        // used as inflated.
        if(AppUtils.isScreenOriatationPortrait(getContext())){
            setOriatationView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        singview = (SignView) view.findViewById(R.id.singview);
        Button btnBack = (Button) view.findViewById(R.id.btn_back);
        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnBack.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen. The dialog's window exists by onResume,
        // so its attributes can be set here.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    private void setOriatationView(View view) {
        LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width and height are swapped so that after a 90-degree turn the root covers the screen.
        // On a 1080x1920 screen the root becomes 1920 wide and 1080 tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenHeight, screenWidth);
        ll_root.setLayoutParams(params);
        ll_root.setRotation(90);
        // Rotation pivots on the view's centre, so the root is shifted to re-centre it. For
        // 1080x1920 this gives Y = (1920-1080)/2 = 420 and X = (1080-1920)/2 = -420.
        ll_root.setY((screenHeight - screenWidth) / 2);
        ll_root.setX((screenWidth - screenHeight) / 2);
    }

    public String save(Context context) {
        String path = FileUtils.getDiskRandomCacheDir(context,"jpg");
        // An IOException is only printed, so the path is returned even when nothing was written to
        // it.
        try {
            singview.save(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    public Bitmap getSignBitmap() {
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            dismiss();
        } else if (id == R.id.btn_clear) {
            singview.clear();
        } else if (id == R.id.btn_confirm) {
            // Without a signature the dialog stays open and only a toast is shown.
            if (singview.isSigned()) {
                // The bitmap is stored before dismissing and before the host's onDismiss is
                // called, so the host can fetch it through getSignBitmap.
                bitmap = singview.saveToBitmap(true, 0);
                dismiss();
                ((SignActivity) getActivity()).onDismiss();
            } else {
                UIUtils.showToast(getContext(), "签名之后再确定");
            }
        }
    }
}
