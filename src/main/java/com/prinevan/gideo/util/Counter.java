package com.prinevan.gideo.util;

/**
 * Counts the work done out of the work to do
 */
public class Counter {

    private int done;
    private int total;

    public int getDonePercentage() {
        return total == 0 ? 0 : done * 100 / total;
    }
}
