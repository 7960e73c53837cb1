// Stand-in for ObjectBox (io.objectbox:objectbox-java): a to-one relation of an entity. The target object is
// held; a new target (id 0) is put into its box when the source entity is put.
package io.objectbox.relation;

import io.objectbox.Cursor;

import java.io.Serializable;

public class ToOne<TARGET> implements Serializable {
    private final transient Object entity;
    private final transient RelationInfo<?, TARGET> relationInfo;
    private TARGET target;
    private long targetId;

    public ToOne(Object sourceEntity, RelationInfo<?, TARGET> relationInfo) {
        this.entity = sourceEntity;
        this.relationInfo = relationInfo;
    }

    /**
     * No lazy load by target id, unlike ObjectBox; null until a target is set.
     */
    public TARGET getTarget() {
        return target;
    }

    public void setTarget(TARGET target) {
        this.target = target;
        this.targetId = target == null ? 0 : idOf(target);
    }

    public long getTargetId() {
        return target != null ? idOf(target) : targetId;
    }

    public boolean internalRequiresPutTarget() {
        return target != null && idOf(target) == 0;
    }

    public void internalPutTarget(Cursor<TARGET> targetCursor) {
        targetId = targetCursor.internalPutEntity(target);
    }

    private long idOf(TARGET object) {
        return relationInfo.targetInfo.getIdGetter().getId(object);
    }
}
