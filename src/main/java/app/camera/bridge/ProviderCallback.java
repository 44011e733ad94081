/*
 * Adapts a CameraController to the androidx Function interface: apply casts its argument to
 * ProcessCameraProvider, passes it to the controller's a method and returns null, so an argument
 * of any other type throws ClassCastException.
 */
package app.camera.bridge;

import androidx.arch.core.util.Function;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.CameraController;

public final class ProviderCallback implements Function {
    public final CameraController cameraController;

    public ProviderCallback(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    @Override // androidx.arch.core.util.Function
    public final Object apply(Object obj) {
        this.cameraController.a((ProcessCameraProvider) obj);
        return null;
    }
}
