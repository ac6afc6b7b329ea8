/*
 * Hands out numeric IDs for named sequences listed in a comma-separated property, keeping one
 * queue of prefetched values per sequence. The constructor checks its arguments, reads the names
 * and batch size, then builds an OrderSequence and an empty queue for each name. nextId polls that
 * queue and, when it is empty, calls the synchronized pushValues to fetch a batch through the data
 * source, retrying until a value arrives. Both maps are filled only during construction and only
 * read afterwards.
 */
package com.zenronix.starter.sequence.autoconfiguration;

import static com.zenronix.starter.sequence.exception.SequenceManagerExceptionConstants.SEQUENCE_MANAGER_GET_SEQUENCE_EXCEPTION;
import static com.zenronix.starter.sequence.exception.SequenceManagerExceptionConstants.SEQUENCE_MANAGER_INIT_EXCEPTION;

import com.alibaba.druid.pool.DruidDataSource;
import com.ohaotian.plugin.db.OrderSequence;
import com.ohaotian.plugin.db.impl.OrderSequenceImpl;
import com.zenronix.starter.sequence.exception.SequenceManagerException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sql.DataSource;

import org.springframework.util.StringUtils;

public class SequenceManagement {

    private SequenceManagerProperties sequenceManagerProperties;

    private DataSource dataSource;

    /**
     * Names are split on commas without trimming, so "a, b" yields "a" and " b"; a repeated name
     * collapses to one entry.
     */
    private Set<String> sequenceNameSet = new HashSet<>(32);

    public SequenceManagement(SequenceManagerProperties sequenceManagerProperties, DataSource dataSource) {
        validateArg(sequenceManagerProperties, dataSource);
        this.sequenceManagerProperties = sequenceManagerProperties;
        this.dataSource = dataSource;
        initOrderSequences();
    }

    private Map<String, OrderSequence> cacheSequenceMap = new HashMap<>(32);
    private Map<String, ConcurrentLinkedQueue<Long>> cacheQueueMap = new HashMap<>(32);
    /**
     * Batch size per refill. Field initializers run before the constructor body even though this
     * one is declared after it, so validateArg's override is not undone.
     */
    private int cacheValueCount = 2000;


    private void validateArg(SequenceManagerProperties sequenceManagerProperties, DataSource dataSource) {
        if (sequenceManagerProperties == null) {
            throw new SequenceManagerException(SEQUENCE_MANAGER_INIT_EXCEPTION, "sequenceManagerProperties不能为空");
        }

        if (dataSource == null) {
            throw new SequenceManagerException(SEQUENCE_MANAGER_INIT_EXCEPTION, "未检测到数据源");
        }

        String sequenceStr = sequenceManagerProperties.getSequences();

        if (!StringUtils.isEmpty(sequenceStr)) {
            String[] split = sequenceStr.split(",");
            sequenceNameSet.addAll(Arrays.asList(split));
        }

        // Zero, the unset int default, keeps 2000; any other value, negative included, is used as
        // is.
        if (sequenceManagerProperties.getCacheCount() != 0) {
            cacheValueCount = sequenceManagerProperties.getCacheCount();
        }
    }

    private void initOrderSequences() {
        for (String seqName : sequenceNameSet) {
            OrderSequence seqInstantce = cacheSequenceMap.get(seqName);
            if (seqInstantce == null) {
                // The data source must be a DruidDataSource, since it is cast here.
                cacheSequenceMap.put(seqName, new OrderSequenceImpl(seqName, (DruidDataSource)dataSource));
                cacheQueueMap.put(seqName, new ConcurrentLinkedQueue<>());
            }
        }
    }


    public long nextId(String seqName) throws SQLException {
        if (StringUtils.isEmpty(seqName)) {
            throw new SequenceManagerException(SEQUENCE_MANAGER_GET_SEQUENCE_EXCEPTION, "seqName不能为空");
        }

        // Every configured name got a queue in initOrderSequences, so a missing queue means the
        // name was not configured.
        ConcurrentLinkedQueue<Long> cacheQueue = cacheQueueMap.get(seqName);
        if (cacheQueue == null) {
            throw new SequenceManagerException(SEQUENCE_MANAGER_GET_SEQUENCE_EXCEPTION,
                    "该序列(" + seqName + ")未定义在属性sequence.manager.sequences中");
        }

        Long id;
        // Another thread can drain a refill before this one polls, so the loop repeats until a
        // poll succeeds.
        while ((id = cacheQueue.poll()) == null) {
            pushValues(seqName);
        }

        return id;
    }

    /**
     * Rechecking emptiness under the lock means that when several threads find the queue empty,
     * only the first fetches a batch; the others return and poll the refilled queue.
     */
    private synchronized void pushValues(String seqName) throws SQLException {
        OrderSequence seqInstantce = cacheSequenceMap.get(seqName);
        ConcurrentLinkedQueue<Long> cacheQueue = cacheQueueMap.get(seqName);

        if (!cacheQueue.isEmpty()) {
            return;
        }

        // An SQLException here propagates out of nextId.
        long[] ids = seqInstantce.nextIds(cacheValueCount);
        for (long id : ids) {
            cacheQueue.add(id);
        }
    }


}
