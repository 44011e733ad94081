package com.tencent.base.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tencent.base.R;

/**
 * Base of the fragments hosted by TitleActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * The host, from attach on.
     */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Not cleared by this class on detach.
        this.context = context;
    }

    /**
     * Hides the host's title bar.
     */
    public void hiddenTitleLayout() {
        // Found by id in the host, so only a host with a wx_title_layout view, such as
        // TitleActivity, is affected; elsewhere nothing happens. Throws when the fragment is not
        // attached.
        View titleLayout = requireActivity().findViewById(R.id.wx_title_layout);
        if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called while the host activity finishes; a fragment that returns a result sets it here.
     */
    public void finish() {
    }
}
