/*
 * Holds the sequence.manager settings that SequenceManagement reads once, at construction.
 */
package com.zenronix.starter.sequence.autoconfiguration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Binds sequence.manager.sequences and sequence.manager.cache-count from Spring configuration.
 */
@ConfigurationProperties(prefix = "sequence.manager")
public class SequenceManagerProperties {

    /**
     * 配置序列名,多个序列名间用逗号隔开
     */
    private String sequences;

    /**
     * 缓存到Queue中的值数目
     */
    private int cacheCount;

    public String getSequences() {
        return sequences;
    }

    public void setSequences(String sequences) {
        this.sequences = sequences;
    }

    /**
     * Zero when unset, which SequenceManagement treats as keeping its default batch size of 2000.
     */
    public int getCacheCount() {
        return cacheCount;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    @Override
    public String toString() {
        return "SequenceManagerProperties{" +
                "sequences='" + sequences + '\'' +
                ", cacheCount=" + cacheCount +
                '}';
    }
}
