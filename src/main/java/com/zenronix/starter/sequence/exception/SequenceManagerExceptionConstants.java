/*
 * Message codes for SequenceManagerException: "1000" for construction checks, "1001" for nextId
 * failures.
 */
package com.zenronix.starter.sequence.exception;

public class SequenceManagerExceptionConstants {

    /**
     * SequenceManager启动异常
     */
    public static final String SEQUENCE_MANAGER_INIT_EXCEPTION = "1000";

    /**
     * 获取序列时异常
     */
    public static final String SEQUENCE_MANAGER_GET_SEQUENCE_EXCEPTION = "1001";

}
