// Stand-in for the ANT Radio Service library: the bytes of one message from the radio, laid out as the fromant classes read them.
package com.dsi.ant.message.ipc;

public class AntMessageParcel {

    private final byte[] mContent;

    public AntMessageParcel(byte[] content) {
        mContent = content;
    }

    public byte[] getMessageContent() {
        return mContent;
    }
}
