/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves. The camera is a device:
 * this stand-in binds a back camera that exists, has no flash unit and sends no frames.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    /**
     * Empty here, while CameraX's provider supplies a surface to draw on.
     */
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
