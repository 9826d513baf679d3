// Stand-in for the ANT Radio Service library: the codes of channel events.
package com.dsi.ant.message;

public enum EventCode {
    UNKNOWN,
    RX_SEARCH_TIMEOUT,
    TRANSFER_TX_COMPLETED,
    TRANSFER_TX_FAILED,
    CHANNEL_CLOSED
}
