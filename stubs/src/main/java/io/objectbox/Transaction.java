// Stand-in for ObjectBox (io.objectbox:objectbox-java): a write of the in-memory store (writes run one at a
// time under the store's lock, so there is nothing to commit or roll back).
package io.objectbox;

public class Transaction {
    final BoxStore store;

    Transaction(BoxStore store) {
        // Only new targets are put; ObjectBox also stores the relation links.
        this.store = store;
    }
}
