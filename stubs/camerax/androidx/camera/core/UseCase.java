/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves. The camera is a device:
 * this stand-in binds a back camera that exists, has no flash unit and sends no frames.
 */
package androidx.camera.core;

/**
 * Something a camera is bound to: a preview or an image analysis.
 */
public abstract class UseCase {
}
