// Stand-in for the ANT Radio Service library: channel capabilities (the stand-in offers background scanning).
package com.dsi.ant.channel;

public class Capabilities {

    private boolean mBackgroundScanning;

    public void supportBackgroundScanning(boolean support) {
        mBackgroundScanning = support;
    }

    public boolean hasBackgroundScanning() {
        return mBackgroundScanning;
    }

    @Override
    public String toString() {
        return "Capabilities[backgroundScanning=" + mBackgroundScanning + "]";
    }
}
