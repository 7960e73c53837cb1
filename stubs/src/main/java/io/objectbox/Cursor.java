// Stand-in for ObjectBox (io.objectbox:objectbox-java): the base of the generated *Cursor classes. Their put()
// hands the property values to the static collect calls, with the cursor's handle; in this in-memory store the
// values stay in the object itself, so the last call (PUT_FLAG_COMPLETE) only gives the object its id (from the
// store of the cursor with that handle), and the store keeps the object.
package io.objectbox;

import io.objectbox.relation.ToMany;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Cursor<T> implements Closeable {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 1 << 1;

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor != 0 ? cursor : HANDLES.incrementAndGet();
        OPEN.put(this.cursor, this);
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /** Puts the object (its id assigned by put) and keeps it in the store. */
    public long internalPutEntity(T entity) {
        long id = put(entity);
        boxStoreForEntities.keep(entityInfo.getEntityClass(), id, entity);
        return id;
    }

    protected <TARGET> Cursor<TARGET> getRelationTargetCursor(Class<TARGET> targetClass) {
        return boxStoreForEntities.cursorFor(targetClass, tx);
    }

    protected <TARGET> void checkApplyToManyToDb(List<TARGET> orderedList, Class<TARGET> targetClass) {
        if (orderedList instanceof ToMany) {
            try (Cursor<TARGET> targetCursor = getRelationTargetCursor(targetClass)) {
                ((ToMany<TARGET>) orderedList).internalApplyToDb(targetCursor);
            }
        }
    }

    @Override
    public void close() {
        OPEN.remove(cursor);
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                 int idStr1, Object valueStr1, int idStr2, Object valueStr2,
                                 int idStr3, Object valueStr3, int idBytes4, Object valueBytes4,
                                 int idLong1, long valueLong1, int idLong2, long valueLong2,
                                 int idLong3, long valueLong3, int idInt1, int valueInt1,
                                 int idInt2, int valueInt2, int idInt3, int valueInt3,
                                 int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return complete(cursor, keyIfComplete, flags);
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                 int idStr1, Object valueStr1, int idStr2, Object valueStr2,
                                 int idStr3, Object valueStr3, int idStr4, Object valueStr4) {
        return complete(cursor, keyIfComplete, flags);
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags,
                                 int idLong1, long valueLong1, int idLong2, long valueLong2,
                                 int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return complete(cursor, keyIfComplete, flags);
    }

    protected static long collectStringList(long cursor, long keyIfComplete, int flags, int idStringList,
                                     List<String> stringList) {
        return complete(cursor, keyIfComplete, flags);
    }

    private static long complete(long cursor, long keyIfComplete, int flags) {
        if ((flags & PUT_FLAG_COMPLETE) == 0) return 0;
        Cursor<?> open = OPEN.get(cursor);
        return open.boxStoreForEntities.assignId(open.entityInfo.getEntityClass(), keyIfComplete);
    }
}
