// Stand-in for the ANT Radio Service library: a channel's status; content [ChannelState ordinal].
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.ipc.AntMessageParcel;

public class ChannelStatusMessage {

    private final ChannelState mChannelState;

    public ChannelStatusMessage(AntMessageParcel parcel) {
        mChannelState = ChannelState.values()[parcel.getMessageContent()[0]];
    }

    public ChannelState getChannelState() {
        return mChannelState;
    }
}
