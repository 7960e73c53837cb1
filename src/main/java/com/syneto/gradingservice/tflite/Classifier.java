package com.syneto.gradingservice.tflite;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * An object detector: finds the objects in an image, each with its label, confidence and box.
 */
public interface Classifier {

    List<Recognition> recognizeImage(Bitmap bitmap);

    /**
     * One detected object; the location is in the coordinates of the image given to the detector.
     */
    class Recognition {
        private final String id;
        private final String title;
        /**
         * This is boxed, so a Recognition may be built with no confidence, and unboxing a null
         * throws.
         */
        private final Float confidence;
        private final RectF location;

        /**
         * The fields are set only here. The RectF is stored as given, so changing it later also
         * changes this recognition.
         */
        public Recognition(final String id, final String title, final Float confidence, final RectF location) {
            this.id = id;
            this.title = title;
            this.confidence = confidence;
            this.location = location;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Float getConfidence() {
            return confidence;
        }

        public RectF getLocation() {
            return location;
        }
    }
}
