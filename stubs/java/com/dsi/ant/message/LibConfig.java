// Stand-in for the ANT Radio Service library: the adapter-wide extended data settings.
package com.dsi.ant.message;

public class LibConfig {

    public LibConfig(boolean enableChannelIdOutput, boolean enableRssiOutput, boolean enableRxTimestampOutput) {
    }
}
