/*
 * Checked exception that records whether a mismatched descriptor was actually a project or a task;
 * the constructor taking both a message and a type accepts only ACTUAL_PROJECT or ACTUAL_TASK and
 * throws IllegalArgumentException for any other value.
 */
package com.obnedor.timebox;

public class DescriptorFileMismatchException extends Exception {

    /**
     * Stays 0, equal to ACTUAL_PROJECT, when a constructor without a type argument is used.
     */
    private int type;

    public DescriptorFileMismatchException() {};
    public DescriptorFileMismatchException(String msg) { super(msg); };
    public DescriptorFileMismatchException(int type) { this("",type);};
    public DescriptorFileMismatchException(String msg, int type) {
        super(msg); 
        if ((type == ACTUAL_PROJECT) || (type == ACTUAL_TASK)) {
            this.type = type;
        } else {
            throw new IllegalArgumentException(
                "Type argument must be DescriptorFileMismatchException.ACTUAL_PROJECT "
                +"or DescriptorFileMismatchException.ACTUAL_TASK");
        }
    };

    public static final int ACTUAL_PROJECT = 0;
    public static final int ACTUAL_TASK = 1;
}
