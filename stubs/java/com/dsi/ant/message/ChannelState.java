// Stand-in for the ANT Radio Service library: the states a channel reports.
package com.dsi.ant.message;

public enum ChannelState {
    UNASSIGNED,
    ASSIGNED,
    SEARCHING,
    TRACKING
}
