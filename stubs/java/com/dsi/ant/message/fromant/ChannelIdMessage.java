// Stand-in for the ANT Radio Service library: a channel's id; content [device number low, high, device type, transmission type].
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.ipc.AntMessageParcel;

public class ChannelIdMessage {

    private final ChannelId mChannelId;

    public ChannelIdMessage(AntMessageParcel parcel) {
        byte[] c = parcel.getMessageContent();
        mChannelId = new ChannelId((c[0] & 0xFF) | (c[1] & 0xFF) << 8, c[2] & 0xFF, c[3] & 0xFF);
    }

    public ChannelId getChannelId() {
        return mChannelId;
    }
}
