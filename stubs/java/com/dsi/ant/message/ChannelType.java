// Stand-in for the ANT Radio Service library: channel types.
package com.dsi.ant.message;

public enum ChannelType {
    BIDIRECTIONAL_SLAVE
}
