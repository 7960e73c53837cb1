// Stand-in for ObjectBox (io.objectbox:objectbox-java): a to-many relation of an entity, a list of its target
// objects; the new ones (id 0) are put into their box when the source entity is put.
package io.objectbox.relation;

import io.objectbox.Cursor;

import java.util.ArrayList;

public class ToMany<TARGET> extends ArrayList<TARGET> {
    private final transient Object entity;
    private final transient RelationInfo<?, TARGET> relationInfo;

    public ToMany(Object sourceEntity, RelationInfo<?, TARGET> relationInfo) {
        this.entity = sourceEntity;
        this.relationInfo = relationInfo;
    }

    public void internalApplyToDb(Cursor<TARGET> targetCursor) {
        for (TARGET target : this) {
            if (targetCursor.getId(target) == 0) targetCursor.internalPutEntity(target);
        }
    }
}
