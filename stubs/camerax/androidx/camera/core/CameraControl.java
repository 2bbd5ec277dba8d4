/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves. The camera is a device:
 * this stand-in binds a back camera that exists, has no flash unit and sends no frames.
 */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    /**
     * Completes when the torch is set; fails on a camera without a flash unit.
     */
    ListenableFuture<Void> enableTorch(boolean torch);
}
