// Stand-in for the ANT Radio Service library: a response to a command; content [initiating message id].
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ipc.AntMessageParcel;

public class ChannelResponseMessage {

    private final int mInitiatingMessageId;

    public ChannelResponseMessage(AntMessageParcel parcel) {
        mInitiatingMessageId = parcel.getMessageContent()[0] & 0xFF;
    }

    public int getInitiatingMessageId() {
        return mInitiatingMessageId;
    }
}
