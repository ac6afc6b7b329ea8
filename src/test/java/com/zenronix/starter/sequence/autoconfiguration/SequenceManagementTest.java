/*
 * Checks SequenceManagement against in-memory H2 databases: batched refills per sequence, unique
 * ids under concurrency, the default batch size and the error codes. Each test uses its own
 * database name, so its sequences start at 1.
 */
package com.zenronix.starter.sequence.autoconfiguration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.druid.pool.DruidDataSource;
import com.ohaotian.plugin.db.impl.OrderSequenceImpl;
import com.zenronix.starter.sequence.exception.SequenceManagerException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class SequenceManagementTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this setup connection closes, so
     * sequences a and b still exist for later connections.
     */
    private DruidDataSource dataSource(String database) throws SQLException {
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setUrl("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection()) {
            connection.createStatement().execute("CREATE SEQUENCE a; CREATE SEQUENCE b");
        }
        return dataSource;
    }

    /**
     * Both sequences created by dataSource are configured, so nextId on an unlisted name such as c
     * fails.
     */
    private SequenceManagement management(int cacheCount, DruidDataSource dataSource) {
        SequenceManagerProperties properties = new SequenceManagerProperties();
        properties.setSequences("a,b");
        properties.setCacheCount(cacheCount);
        return new SequenceManagement(properties, dataSource);
    }

    @Test
    void nextIdRefillsInBatchesPerSequence() throws SQLException {
        DruidDataSource dataSource = dataSource("batches");
        SequenceManagement management = management(3, dataSource);
        long[] ids = new long[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = management.nextId("a");
        }
        // With cacheCount 3 the five calls take two batches from the database, 1–3 and 4–6, and
        // hand out only 1 to 5.
        assertArrayEquals(new long[] {1, 2, 3, 4, 5}, ids);
        // Sequence b has its own cache and its own database sequence, so it also starts at 1.
        assertEquals(1, management.nextId("b"));
        // 7 proves that both batches of a were reserved in the database, including the unused 6.
        assertEquals(7, new OrderSequenceImpl("a", dataSource).nextIds(1)[0]);
    }

    @Test
    void nextIdFromManyThreadsGivesEachIdOnce() throws Exception {
        // cacheCount 1 makes every call refill from the database, which maximises contention
        // between threads.
        SequenceManagement management = management(1, dataSource("threads"));
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        List<Callable<Object>> calls = Collections.nCopies(8, () -> {
            for (int i = 0; i < 500; i++) {
                ids.add(management.nextId("a"));
            }
            return null;
        });
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (Future<Object> future : pool.invokeAll(calls)) {
            // get rethrows any exception raised in a worker, so a failing nextId fails the test.
            future.get();
        }
        pool.shutdown();
        // 8 threads × 500 calls = 4000 ids; a smaller set would mean some id was handed out twice.
        assertEquals(4000, ids.size());
    }

    @Test
    void cacheCountZeroKeepsBatchOf2000() throws SQLException {
        DruidDataSource dataSource = dataSource("default");
        assertEquals(1, management(0, dataSource).nextId("a"));
        // A cacheCount of 0 still reserves 2000 values on the first refill, so the database's next
        // value is 2001.
        assertEquals(2001, new OrderSequenceImpl("a", dataSource).nextIds(1)[0]);
    }

    @Test
    void errorsCarryTheirCodes() throws SQLException {
        DruidDataSource dataSource = dataSource("errors");
        // A null properties object or a null data source makes the constructor fail with code
        // 1000.
        assertEquals("1000", assertThrows(SequenceManagerException.class,
                () -> new SequenceManagement(null, dataSource)).getMsgCode());
        assertEquals("1000", assertThrows(SequenceManagerException.class,
                () -> management(3, null)).getMsgCode());
        SequenceManagement management = management(3, dataSource);
        // An empty name and an unconfigured name both fail in nextId with code 1001.
        assertEquals("1001", assertThrows(SequenceManagerException.class,
                () -> management.nextId("")).getMsgCode());
        assertEquals("1001", assertThrows(SequenceManagerException.class,
                () -> management.nextId("c")).getMsgCode());
    }
}
