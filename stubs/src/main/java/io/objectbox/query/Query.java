// Stand-in for ObjectBox (io.objectbox:objectbox-java): a built query over one box, in memory.
package io.objectbox.query;

import io.objectbox.Box;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Query<T> {
    private final Box<T> box;
    private final Predicate<T> matches;

    Query(Box<T> box, Predicate<T> matches) {
        this.box = box;
        this.matches = matches;
    }

    private List<T> find() {
        return box.getAll().stream().filter(matches).collect(Collectors.toList());
    }

    public T findFirst() {
        List<T> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the objects that match; returns how many. */
    public long remove() {
        List<T> found = find();
        found.forEach(box::remove);
        return found.size();
    }
}
