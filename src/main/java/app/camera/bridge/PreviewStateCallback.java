/*
 * Adapts a PreviewStreamStateObserver to the androidx Function interface: apply casts its argument
 * to Void, passes it to the observer's b method and returns null.
 */
package app.camera.bridge;

import androidx.arch.core.util.Function;
import androidx.camera.view.PreviewStreamStateObserver;

public final class PreviewStateCallback implements Function {
    public final PreviewStreamStateObserver previewStreamStateObserver;

    public PreviewStateCallback(PreviewStreamStateObserver previewStreamStateObserver) {
        this.previewStreamStateObserver = previewStreamStateObserver;
    }

    @Override // androidx.arch.core.util.Function
    public final Object apply(Object obj) {
        this.previewStreamStateObserver.b((Void) obj);
        return null;
    }
}
