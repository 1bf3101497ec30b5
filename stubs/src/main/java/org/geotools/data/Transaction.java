package org.geotools.data;

import java.io.IOException;

/**
 * Stand-in for GeoTools' transaction: changes to feature stores that take effect together on
 * commit.
 */
public interface Transaction {

    /** Carries out the changes made since the last commit or rollback. */
    void commit() throws IOException;

    /** Forgets the changes made since the last commit or rollback. */
    void rollback() throws IOException;

    void close() throws IOException;
}
