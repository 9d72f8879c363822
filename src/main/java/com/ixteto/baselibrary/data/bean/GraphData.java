/*
 * Holds one point appended to a curve display: fixed x and y doubles plus an optional system time.
 */
package com.ixteto.baselibrary.data.bean;

/**
 * 用于在曲线显示中 appendData 的数据类型  通常是 一点的 double数据+时间
 */

public class GraphData {

    private final double valueX;

    private final double valueY;

    /**
     * Kept as a boxed Long so it can stay null; the two-argument constructor leaves it null.
     */
    private Long sysTime;

    public Long getSysTime() {
        return sysTime;
    }

    public void setSysTime(Long sysTime) {
        this.sysTime = sysTime;
    }

    public GraphData(double valueX, double valueY) {
        this.valueX = valueX;
        this.valueY = valueY;
    }
    /**
     * The long time is autoboxed into sysTime.
     */
    public GraphData(double valueX, double valueY, long time) {
        this.valueX = valueX;
        this.valueY = valueY;
        sysTime = time;
    }
    public double getValueX() {
        return valueX;
    }

    public double getValueY() {
        return valueY;
    }

}
