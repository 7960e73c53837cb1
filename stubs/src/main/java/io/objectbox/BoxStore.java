// Stand-in for ObjectBox (io.objectbox:objectbox-java): an in-memory store of the entities that MyObjectBox
// registers. It keeps the objects themselves, by entity and id. The data of a store directory lives as long as
// the process, so a store built again for the same directory (the app started again) finds what was put.
package io.objectbox;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BoxStore implements Closeable {
    private static final Map<String, Map<Class<?>, Table>> DIRECTORIES = new HashMap<>();

    private static final class Table {
        final TreeMap<Long, Object> rows = new TreeMap<>();
        long lastId;
    }

    private final Map<Class<?>, EntityInfo<?>> entities;
    private final Map<Class<?>, Table> tables;

    BoxStore(String directory, Map<Class<?>, EntityInfo<?>> entities) {
        this.entities = entities;
        synchronized (DIRECTORIES) {
            tables = DIRECTORIES.computeIfAbsent(directory, d -> new HashMap<>());
        }
    }

    public <T> Box<T> boxFor(Class<T> entityClass) {
        info(entityClass);
        return new Box<>(this, entityClass);
    }

    @Override
    public void close() {
    }

    @SuppressWarnings("unchecked")
    private <T> EntityInfo<T> info(Class<T> entityClass) {
        EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
        if (info == null) throw new IllegalArgumentException(entityClass + " is not an entity of this store");
        return info;
    }

    private Table table(Class<?> entityClass) {
        return tables.computeIfAbsent(entityClass, c -> new Table());
    }

    <T> Cursor<T> cursorFor(Class<T> entityClass, Transaction tx) {
        return info(entityClass).getCursorFactory().createCursor(tx, 0, this);
    }

    synchronized <T> long put(Class<T> entityClass, T entity) {
        try (Cursor<T> cursor = cursorFor(entityClass, new Transaction(this))) {
            return cursor.internalPutEntity(entity);
        }
    }

    /** The id of a put: the object's own id if it has one, else the next id of its entity. */
    synchronized long assignId(Class<?> entityClass, long id) {
        Table table = table(entityClass);
        if (id == 0) return ++table.lastId;
        table.lastId = Math.max(table.lastId, id);
        return id;
    }

    synchronized void keep(Class<?> entityClass, long id, Object entity) {
        table(entityClass).rows.put(id, entity);
    }

    @SuppressWarnings("unchecked")
    synchronized <T> List<T> all(Class<T> entityClass) {
        return new ArrayList<>((Collection<T>) table(entityClass).rows.values());
    }

    synchronized <T> boolean remove(Class<T> entityClass, T entity) {
        long id = info(entityClass).getIdGetter().getId(entity);
        return table(entityClass).rows.remove(id) != null;
    }

    synchronized void removeAll(Class<?> entityClass) {
        table(entityClass).rows.clear();
    }
}
