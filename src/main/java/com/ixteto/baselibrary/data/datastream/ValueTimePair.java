package com.ixteto.baselibrary.data.datastream;

/**
 * One sample of an item's history: a value and the time it was taken, in milliseconds.
 * Double.MIN_NORMAL as the value marks a sample without a value ("--").
 */
public final class ValueTimePair {
    private final double value;
    private final long time;

    public ValueTimePair(double value, long time) {
        this.value = value;
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
