// Stand-in for the ANT Radio Service library: acknowledged data, laid out as DataMessage reads it.
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ipc.AntMessageParcel;

public class AcknowledgedDataMessage extends DataMessage {

    public AcknowledgedDataMessage(AntMessageParcel parcel) {
        super(parcel);
    }
}
