// Stand-in for the ANT Radio Service library: a data message; content [burst sequence, 8 payload bytes] plus, with extended data, the 4 channel id bytes.
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.ipc.AntMessageParcel;

import java.util.Arrays;

public abstract class DataMessage {

    final byte[] mContent;

    DataMessage(AntMessageParcel parcel) {
        mContent = parcel.getMessageContent();
    }

    public byte[] getPayload() {
        return Arrays.copyOfRange(mContent, 1, 9);
    }

    public ExtendedData getExtendedData() {
        if (mContent.length < 13) {
            throw new IllegalStateException("no extended data");
        }
        return new ExtendedData(new ChannelId((mContent[9] & 0xFF) | (mContent[10] & 0xFF) << 8, mContent[11] & 0xFF, mContent[12] & 0xFF));
    }
}
