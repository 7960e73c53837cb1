// Stand-in for ObjectBox (io.objectbox:objectbox-java): an in-memory store of the entities that MyObjectBox
// registers. It keeps the objects themselves, by entity and id. The data of a store directory lives as long as
// the process, so a store built again for the same directory (the app started again) finds what was put.
package io.objectbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BoxStore {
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
            // A second store opened on a directory that is still open shares its tables here;
            // ObjectBox throws an IllegalStateException instead.
            tables = DIRECTORIES.computeIfAbsent(directory, d -> new HashMap<>());
        }
    }

    public <T> Box<T> boxFor(Class<T> entityClass) {
        info(entityClass);
        return new Box<>(this, entityClass);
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

    // The stores of one directory share its tables, and writes and reads of them take turns on them.
    <T> long put(Class<T> entityClass, T entity) {
        synchronized (tables) {
            try (Cursor<T> cursor = cursorFor(entityClass, new Transaction(this))) {
                return cursor.internalPutEntity(entity);
            }
        }
    }

    /** The id of a put: the object's own id if it has one, else the next id of its entity. */
    long assignId(Class<?> entityClass, long id) {
        synchronized (tables) {
            Table table = table(entityClass);
            if (id == 0) return ++table.lastId;
            table.lastId = Math.max(table.lastId, id);
            return id;
        }
    }

    void keep(Class<?> entityClass, long id, Object entity) {
        synchronized (tables) {
            table(entityClass).rows.put(id, entity);
        }
    }

    @SuppressWarnings("unchecked")
    <T> List<T> all(Class<T> entityClass) {
        synchronized (tables) {
            return new ArrayList<>((Collection<T>) table(entityClass).rows.values());
        }
    }

    <T> boolean remove(Class<T> entityClass, T entity) {
        long id = info(entityClass).getIdGetter().getId(entity);
        synchronized (tables) {
            return table(entityClass).rows.remove(id) != null;
        }
    }

    void removeAll(Class<?> entityClass) {
        synchronized (tables) {
            table(entityClass).rows.clear();
        }
    }
}
