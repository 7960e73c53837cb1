// Stand-in for ObjectBox (io.objectbox:objectbox-java).
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
