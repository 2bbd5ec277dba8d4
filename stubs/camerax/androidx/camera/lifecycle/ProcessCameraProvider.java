/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves. The camera is a device:
 * this stand-in binds a back camera that exists, has no flash unit and sends no frames.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider instance = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        // Already complete here, while CameraX completes this future only after its camera setup
        // finishes.
        future.set(instance);
        return future;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        // Owner and selector are ignored, unlike CameraX, which ties the use cases to the owner's
        // lifecycle.
        bound.addAll(Arrays.asList(useCases));
        return new Camera() {
            @Override
            public CameraInfo getCameraInfo() {
                return () -> false;
            }

            @Override
            public CameraControl getCameraControl() {
                return torch -> {
                    ResolvableFuture<Void> result = ResolvableFuture.create();
                    result.setException(new IllegalStateException("No flash unit"));
                    return result;
                };
            }
        };
    }

    public void unbindAll() {
        bound.clear();
    }
}
