/*
 * Unchecked exception that carries a message code next to its text, plus an optional array of
 * string arguments.
 */
package com.zenronix.starter.sequence.exception;

import java.util.Arrays;

public class SequenceManagerException extends RuntimeException {


    private static final long serialVersionUID = -1814155355569144196L;
    private String msgCode;
    private String[] args;

    /**
     * Leaves args null, which toString prints as "null".
     */
    public SequenceManagerException(String msgId, String message) {
        super(message);
        this.msgCode = msgId;
    }

    /**
     * Wraps a cause and copies the message into a one-element args array.
     */
    public SequenceManagerException(String msgId, String message, Throwable cause) {
        super(message, cause);
        this.args = new String[1];
        this.args[0] = message;
        this.msgCode = msgId;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    /**
     * Prints the code and arguments, then the standard class name and message.
     */
    @Override
    public String toString() {
        return "SequenceManagerException{" +
                "msgCode='" + msgCode + '\'' +
                ", args=" + Arrays.toString(args) +
                "} " + super.toString();
    }
}
