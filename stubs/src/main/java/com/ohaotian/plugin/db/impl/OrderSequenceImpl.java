// Stands in for the plugin-db library, which no registry serves: only what the starter calls.
package com.ohaotian.plugin.db.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.ohaotian.plugin.db.OrderSequence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Takes count values of the database sequence seqName on one connection.
 */
public class OrderSequenceImpl implements OrderSequence {

    private String seqName;

    private DruidDataSource dataSource;

    public OrderSequenceImpl(String seqName, DruidDataSource dataSource) {
        this.seqName = seqName;
        this.dataSource = dataSource;
    }

    @Override
    public long[] nextIds(int count) throws SQLException {
        long[] ids = new long[count];
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT nextval(?)")) {
            statement.setString(1, seqName);
            for (int i = 0; i < count; i++) {
                try (ResultSet resultSet = statement.executeQuery()) {
                    resultSet.next();
                    ids[i] = resultSet.getLong(1);
                }
            }
        }
        return ids;
    }
}
