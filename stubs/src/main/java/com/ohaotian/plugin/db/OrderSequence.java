// Stands in for the plugin-db library, which no registry serves: only what the starter calls.
package com.ohaotian.plugin.db;

import java.sql.SQLException;

public interface OrderSequence {

    long[] nextIds(int count) throws SQLException;
}
