// Stand-in for the ANT Radio Service library: the extended data that follows a data payload.
package com.dsi.ant.message;

public class ExtendedData {

    private final ChannelId mChannelId;

    public ExtendedData(ChannelId channelId) {
        mChannelId = channelId;
    }

    public boolean hasChannelId() {
        return mChannelId != null;
    }

    public ChannelId getChannelId() {
        return mChannelId;
    }
}
