// Stand-in for the ANT Radio Service library: receives a channel's messages.
package com.dsi.ant.channel;

import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

public interface IAntChannelEventHandler {

    void onReceiveMessage(MessageFromAntType type, AntMessageParcel parcel);

    void onChannelDeath();
}
