// Stand-in for ObjectBox (io.objectbox:objectbox-java): the conditions of a query on one box, in memory.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Predicate<T>> conditions = new ArrayList<>();

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        conditions.add(entity -> Objects.equals(property.valueOf(entity), value));
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, int value) {
        conditions.add(entity -> {
            Object actual = property.valueOf(entity);
            return actual instanceof Number && ((Number) actual).longValue() == value;
        });
        return this;
    }

    /**
     * Conditions added after this still reach the query through the shared list; ObjectBox closes
     * the builder here.
     */
    public Query<T> build() {
        return new Query<>(box, entity -> conditions.stream().allMatch(c -> c.test(entity)));
    }
}
