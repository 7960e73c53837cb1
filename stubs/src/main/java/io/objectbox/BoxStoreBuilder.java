// Stand-in for ObjectBox (io.objectbox:objectbox-java): builds the in-memory BoxStore of MyObjectBox's entities.
package io.objectbox;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxStoreBuilder {
    private final byte[] model;
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private String directory = "objectbox";

    public BoxStoreBuilder(byte[] model) {
        // The model bytes are only kept; ObjectBox builds its schema from them.
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.put(entityInfo.getEntityClass(), entityInfo);
    }

    /** The store lives in the app's files folder, as ObjectBox's default store does. */
    public BoxStoreBuilder androidContext(Context context) {
        directory = new File(context.getFilesDir(), "objectbox/objectbox").getAbsolutePath();
        return this;
    }

    public BoxStore build() {
        return new BoxStore(directory, entities);
    }
}
