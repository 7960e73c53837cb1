// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning with
// com.google.android.gms:play-services-mlkit-barcode-scanning). Both are served, but ML Kit's
// detector is a native library built for Android only (barhopper), which does not load on this
// host: its tasks never complete. This scanner hands on to the served ZXing instead and answers
// with ML Kit's own Barcode objects (barcode-scanning-common). It reads QR codes only: from a
// bitmap, or from the luminance plane of a YUV media image. The corner points are the
// code's outer corners, clockwise from its top-left, worked out from ZXing's finder patterns, and
// are in the coordinates of the image as given (its rotation is not applied).
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build());
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingBarcodeScanner(options.formats);
    }

    private static final class ZxingBarcodeScanner implements BarcodeScanner {
        private final int formats;

        ZxingBarcodeScanner(int formats) {
            this.formats = formats;
        }

        /**
         * Decoding runs on the calling thread, and the returned task is already complete, unlike
         * ML Kit, which completes it later from its own executor; the list holds at most one
         * barcode, while ML Kit can find several in one image.
         */
        @Override
        public Task<List<Barcode>> process(InputImage image) {
            if (formats != Barcode.FORMAT_ALL_FORMATS && (formats & Barcode.FORMAT_QR_CODE) == 0) {
                return Tasks.forResult(Collections.<Barcode>emptyList());
            }
            try {
                final BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminance(image)));
                final DetectorResult detected = new Detector(binaryBitmap.getBlackMatrix())
                        .detect(Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
                final String text = new Decoder().decode(detected.getBits()).getText();
                final List<Barcode> barcodes = new ArrayList<>();
                barcodes.add(new Barcode(new QrSource(text, corners(detected))));
                return Tasks.forResult(barcodes);
            } catch (ReaderException e) {
                return Tasks.forResult(Collections.<Barcode>emptyList());
            }
        }

        /**
         * Does nothing, so this scanner keeps working after close, unlike ML Kit, whose closed
         * detector fails any later process call.
         */
        @Override
        public void close() {
        }

        private static LuminanceSource luminance(InputImage image) {
            final Bitmap bitmap = image.getBitmapInternal();
            if (bitmap != null) {
                final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            }
            final Image mediaImage = image.getMediaImage();
            final Image.Plane luma = mediaImage.getPlanes()[0];
            final ByteBuffer buffer = luma.getBuffer();
            final byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            final int rowStride = luma.getRowStride();
            return new PlanarYUVLuminanceSource(data, rowStride, data.length / rowStride,
                    0, 0, mediaImage.getWidth(), mediaImage.getHeight(), false);
        }

        // ZXing gives the finder pattern centres (bottom-left, top-left, top-right), which lie 3.5
        // modules inside the outer corners.
        private static Point[] corners(DetectorResult detected) {
            final ResultPoint[] p = detected.getPoints();
            final float modules = detected.getBits().getWidth() - 7;
            final float ux = (p[2].getX() - p[1].getX()) / modules, uy = (p[2].getY() - p[1].getY()) / modules;
            final float vx = (p[0].getX() - p[1].getX()) / modules, vy = (p[0].getY() - p[1].getY()) / modules;
            final float m = 3.5f;
            return new Point[] {
                    point(p[1].getX() - m * ux - m * vx, p[1].getY() - m * uy - m * vy),
                    point(p[2].getX() + m * ux - m * vx, p[2].getY() + m * uy - m * vy),
                    point(p[2].getX() + p[0].getX() - p[1].getX() + m * ux + m * vx,
                            p[2].getY() + p[0].getY() - p[1].getY() + m * uy + m * vy),
                    point(p[0].getX() - m * ux + m * vx, p[0].getY() - m * uy + m * vy),
            };
        }

        private static Point point(float x, float y) {
            return new Point(Math.round(x), Math.round(y));
        }
    }

    private static final class QrSource implements BarcodeSource {
        private final String text;
        private final Point[] corners;

        QrSource(String text, Point[] corners) {
            this.text = text;
            this.corners = corners;
        }

        @Override public int getFormat() { return Barcode.FORMAT_QR_CODE; }
        /**
         * Every code is reported as plain text, unlike ML Kit, which sets URL, Wi-Fi, contact and
         * other types and fills the matching getter; here all those getters give null.
         */
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }

        @Override
        public Rect getBoundingBox() {
            final Rect box = new Rect(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
            for (Point corner : corners) {
                box.union(corner.x, corner.y);
            }
            return box;
        }

        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return text; }
        @Override public String getRawValue() { return text; }
        /**
         * The text re-encoded as UTF-8, not the code's own payload bytes as ML Kit gives them.
         */
        @Override public byte[] getRawBytes() { return text.getBytes(StandardCharsets.UTF_8); }
        @Override public Point[] getCornerPoints() { return corners; }
    }
}
