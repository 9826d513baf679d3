// Stand-in for the ANT Radio Service library: the adapter's burst state.
package com.dsi.ant.channel;

public class BurstState {

    public boolean isProcessing() {
        return false;
    }
}
