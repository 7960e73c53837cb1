// Stand-in for ObjectBox (io.objectbox:objectbox-java): the objects of one entity in the in-memory store.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.util.List;

public class Box<T> {
    private final BoxStore store;
    private final Class<T> entityClass;

    Box(BoxStore store, Class<T> entityClass) {
        this.store = store;
        this.entityClass = entityClass;
    }

    /** Inserts the object (id 0: it gets a new id) or replaces the one with its id; returns the id. */
    public long put(T entity) {
        return store.put(entityClass, entity);
    }

    public List<T> getAll() {
        return store.all(entityClass);
    }

    public boolean remove(T entity) {
        return store.remove(entityClass, entity);
    }

    public void removeAll() {
        store.removeAll(entityClass);
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }
}
