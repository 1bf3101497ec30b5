package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GeoTools' transaction: holds the pending changes of the stores using it, each a
 * write to run on commit.
 */
public class DefaultTransaction implements Transaction {

    /** A change that is carried out on commit. */
    public interface Change {
        void run() throws IOException;
    }

    private final String handle;
    private final List<Change> changes = new ArrayList<Change>();

    public DefaultTransaction() {
        this("default");
    }

    public DefaultTransaction(String handle) {
        this.handle = handle;
    }

    /** Keeps a change until commit. */
    public void add(Change change) {
        changes.add(change);
    }

    public void commit() throws IOException {
        List<Change> pending = new ArrayList<Change>(changes);
        changes.clear();
        for (Change change : pending) {
            change.run();
        }
    }

    public void rollback() {
        changes.clear();
    }

    public void close() {
        changes.clear();
    }

    @Override
    public String toString() {
        return handle;
    }
}
