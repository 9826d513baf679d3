// Stand-in for the ANT Radio Service library: the adapter's background scan state.
package com.dsi.ant.channel;

public class BackgroundScanState {
}
