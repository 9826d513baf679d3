// Stand-in for the ANT Radio Service library: the kinds of message a channel receives.
package com.dsi.ant.message.fromant;

public enum MessageFromAntType {
    BROADCAST_DATA,
    ACKNOWLEDGED_DATA,
    BURST_TRANSFER_DATA,
    CHANNEL_RESPONSE,
    CHANNEL_EVENT,
    CHANNEL_ID
}
