package app.tmf.push;

import android.content.Context;
import android.content.Intent;

import com.tencent.core.activity.H5Activity;
import com.tencent.tmf.push.api.IPushOpenUrl;

/** Opens a pushed URL in the app's own web page (H5Activity). */
public class PushOpenUrlImpl implements IPushOpenUrl {
    @Override
    public Intent getIntent2OpenUrl(Context context, String url, String pushExtra) {
        // pushExtra is not passed on; the page gets only the url, under "extra_url".
        return new Intent(context, H5Activity.class).putExtra("extra_url", url);
    }
}
