/*
 * Stand-in for ML Kit barcode scanning, whose decoder is native Android code that does not load
 * here. Decoding is handed to ZXing (com.google.zxing:core); results come as a Play services Task.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeScanner implements Closeable {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Decodes off the calling thread; listeners added to the task run on the main thread. An
     * image with no code gives an empty list, as ML Kit does.
     */
    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.call(executor, () -> decode(image.getBitmapInternal()));
    }

    private static List<Barcode> decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            List<Barcode> barcodes = new ArrayList<>();
            // Gives at most one barcode per image, where ML Kit lists every code it finds.
            barcodes.add(new Barcode(result.getText()));
            return barcodes;
        } catch (NotFoundException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void close() {
        executor.shutdown();
    }
}
