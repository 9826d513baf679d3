// Stand-in for the ANT Radio Service library: one burst packet, laid out as DataMessage reads it (sequence 0 is the first).
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ipc.AntMessageParcel;

public class BurstTransferDataMessage extends DataMessage {

    public BurstTransferDataMessage(AntMessageParcel parcel) {
        super(parcel);
    }

    public boolean isFirstMessage() {
        return mContent[0] == 0;
    }
}
