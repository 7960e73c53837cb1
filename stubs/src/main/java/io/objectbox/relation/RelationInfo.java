// Stand-in for ObjectBox (io.objectbox:objectbox-java): a relation as the generated Entity_ classes declare it.
package io.objectbox.relation;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;

public class RelationInfo<SOURCE, TARGET> {
    public final EntityInfo<SOURCE> sourceInfo;
    public final EntityInfo<TARGET> targetInfo;
    public final Property<SOURCE> targetIdProperty;
    public final ToOneGetter<SOURCE, TARGET> toOneGetter;
    public final ToManyGetter<SOURCE, TARGET> toManyGetter;
    public final int relationId;

    /** A to-one relation, its target id kept in targetIdProperty. */
    public RelationInfo(EntityInfo<SOURCE> sourceInfo, EntityInfo<TARGET> targetInfo,
                        Property<SOURCE> targetIdProperty, ToOneGetter<SOURCE, TARGET> toOneGetter) {
        this(sourceInfo, targetInfo, targetIdProperty, toOneGetter, null, 0);
    }

    /** A standalone to-many relation. */
    public RelationInfo(EntityInfo<SOURCE> sourceInfo, EntityInfo<TARGET> targetInfo,
                        ToManyGetter<SOURCE, TARGET> toManyGetter, int relationId) {
        this(sourceInfo, targetInfo, null, null, toManyGetter, relationId);
    }

    private RelationInfo(EntityInfo<SOURCE> sourceInfo, EntityInfo<TARGET> targetInfo,
                         Property<SOURCE> targetIdProperty, ToOneGetter<SOURCE, TARGET> toOneGetter,
                         ToManyGetter<SOURCE, TARGET> toManyGetter, int relationId) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.targetIdProperty = targetIdProperty;
        this.toOneGetter = toOneGetter;
        this.toManyGetter = toManyGetter;
        this.relationId = relationId;
    }
}
