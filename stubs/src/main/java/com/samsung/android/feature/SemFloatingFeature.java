// Stand-in for Samsung's floating feature store (com.samsung.android.feature, a part of Samsung's system, not served):
// reads the features from the system's floating_feature.xml when the device has one; elsewhere every feature takes
// its default.
package com.samsung.android.feature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemFloatingFeature {
    private static final String FEATURE_FILE = "/system/etc/floating_feature.xml";
    private static SemFloatingFeature instance;
    private final Map<String, String> features = new HashMap<>();

    private SemFloatingFeature() {
        File file = new File(FEATURE_FILE);
        if (!file.canRead()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(text);
            while (matcher.find()) {
                features.put(matcher.group(1), matcher.group(2).trim());
            }
        } catch (Exception ignored) {
            // An unreadable file leaves every feature at its default.
        }
    }

    public static synchronized SemFloatingFeature getInstance() {
        if (instance == null) {
            instance = new SemFloatingFeature();
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(features.get(key));
    }

    public String getString(String key, String defaultValue) {
        String value = features.get(key);
        return value != null ? value : defaultValue;
    }
}
