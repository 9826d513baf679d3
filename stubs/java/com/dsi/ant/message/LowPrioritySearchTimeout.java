// Stand-in for the ANT Radio Service library: a channel's low priority search timeout.
package com.dsi.ant.message;

public class LowPrioritySearchTimeout {

    private final int mMilliseconds;

    private LowPrioritySearchTimeout(int milliseconds) {
        mMilliseconds = milliseconds;
    }

    public static LowPrioritySearchTimeout create(int milliseconds) {
        return new LowPrioritySearchTimeout(milliseconds);
    }

    public int getMilliseconds() {
        return mMilliseconds;
    }
}
