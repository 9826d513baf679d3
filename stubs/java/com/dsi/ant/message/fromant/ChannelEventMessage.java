// Stand-in for the ANT Radio Service library: a channel event; content [EventCode ordinal].
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ipc.AntMessageParcel;

public class ChannelEventMessage {

    private final EventCode mEventCode;

    public ChannelEventMessage(AntMessageParcel parcel) {
        mEventCode = EventCode.values()[parcel.getMessageContent()[0]];
    }

    public EventCode getEventCode() {
        return mEventCode;
    }
}
