// Stand-in for the ANT Radio Service library: the networks a channel can be acquired on.
package com.dsi.ant.channel;

public enum PredefinedNetwork {
    PUBLIC,
    ANT_PLUS
}
