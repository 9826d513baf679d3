// Stand-in for the ANT Radio Service library: one channel of an idle radio with nothing in range; it answers through the main Looper.
package com.dsi.ant.channel;

import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.ChannelType;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ExtendedAssignment;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.dsi.ant.message.fromant.ChannelIdMessage;
import com.dsi.ant.message.fromant.ChannelStatusMessage;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

public class AntChannel {

    /** Ids of the commands a CHANNEL_RESPONSE answers. */
    static final int UNASSIGN_CHANNEL = 65;
    static final int ASSIGN_CHANNEL = 66;
    static final int OPEN_CHANNEL = 75;
    static final int CLOSE_CHANNEL = 76;

    /** Search time when none was set. */
    static final int DEFAULT_SEARCH_TIMEOUT_MS = 10000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAntChannelEventHandler mEventHandler;
    private ChannelState mState = ChannelState.UNASSIGNED;
    private ChannelId mChannelId = new ChannelId(0, 0, 0);
    private int mSearchTimeoutMs = DEFAULT_SEARCH_TIMEOUT_MS;

    /** Nothing answers the search: it times out and the channel closes. */
    private final Runnable mSearchTimeout = () -> {
        mState = ChannelState.ASSIGNED;
        event(EventCode.RX_SEARCH_TIMEOUT);
        event(EventCode.CHANNEL_CLOSED);
    };

    AntChannel() {
    }

    public Capabilities getCapabilities() {
        Capabilities capabilities = new Capabilities();
        capabilities.supportBackgroundScanning(true);
        return capabilities;
    }

    public void setChannelEventHandler(IAntChannelEventHandler handler) {
        mEventHandler = handler;
    }

    public void clearChannelEventHandler() {
        mEventHandler = null;
    }

    /**
     * The handler is not kept in this stub; the library registers it for adapter-wide changes.
     */
    public void setAdapterEventHandler(IAntAdapterEventHandler handler) {
        // The idle radio has no adapter events to tell.
    }

    public void clearAdapterEventHandler() {
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
    }

    public void assign(ChannelType type) throws AntCommandFailedException {
        require(mState == ChannelState.UNASSIGNED);
        mState = ChannelState.ASSIGNED;
        respond(ASSIGN_CHANNEL);
    }

    /**
     * The extended assignment is ignored in this stub, while the library sends it to the radio
     * with the assignment.
     */
    public void assign(ChannelType type, ExtendedAssignment extendedAssignment) throws AntCommandFailedException {
        assign(type);
    }

    public void unassign() throws AntCommandFailedException {
        require(mState == ChannelState.ASSIGNED);
        mState = ChannelState.UNASSIGNED;
        respond(UNASSIGN_CHANNEL);
    }

    public void open() throws AntCommandFailedException {
        require(mState == ChannelState.ASSIGNED);
        mState = ChannelState.SEARCHING;
        respond(OPEN_CHANNEL);
        mHandler.postDelayed(mSearchTimeout, mSearchTimeoutMs);
    }

    public void close() throws AntCommandFailedException {
        require(isOpen());
        mHandler.removeCallbacks(mSearchTimeout);
        mState = ChannelState.ASSIGNED;
        respond(CLOSE_CHANNEL);
        event(EventCode.CHANNEL_CLOSED);
    }

    public void setChannelId(ChannelId channelId) throws AntCommandFailedException {
        require(mState != ChannelState.UNASSIGNED);
        mChannelId = channelId;
    }

    public void setSearchTimeout(LowPrioritySearchTimeout timeout) throws AntCommandFailedException {
        require(mState != ChannelState.UNASSIGNED);
        mSearchTimeoutMs = timeout.getMilliseconds();
    }

    /**
     * The period is checked against the state but neither kept nor sent, unlike the library, which
     * sets it on the radio.
     */
    public void setPeriod(int period) throws AntCommandFailedException {
        require(mState != ChannelState.UNASSIGNED);
    }

    /**
     * Likewise the frequency is dropped here; the library tunes the channel to it.
     */
    public void setRfFrequency(int frequency) throws AntCommandFailedException {
        require(mState != ChannelState.UNASSIGNED);
    }

    /**
     * Empty in this stub; the library applies the config to the adapter's channels.
     */
    public void setAdapterWideLibConfig(LibConfig config) {
    }

    public ChannelStatusMessage requestChannelStatus() {
        return new ChannelStatusMessage(new AntMessageParcel(new byte[] { (byte) mState.ordinal() }));
    }

    public ChannelIdMessage requestChannelId() {
        int number = mChannelId.getDeviceNumber();
        return new ChannelIdMessage(new AntMessageParcel(new byte[] { (byte) number, (byte) (number >> 8),
                (byte) mChannelId.getDeviceType(), (byte) mChannelId.getTransmissionType() }));
    }

    /** A slave's broadcast data waits for a master that never comes. */
    public void setBroadcastData(byte[] data) throws AntCommandFailedException {
        require(isOpen());
    }

    public void startSendAcknowledgedData(byte[] data) throws AntCommandFailedException {
        require(isOpen());
        event(EventCode.TRANSFER_TX_FAILED);
    }

    public void burstTransfer(byte[] data) throws AntCommandFailedException {
        require(isOpen());
        event(EventCode.TRANSFER_TX_FAILED);
    }

    private boolean isOpen() {
        return mState == ChannelState.SEARCHING || mState == ChannelState.TRACKING;
    }

    private void require(boolean rightState) throws AntCommandFailedException {
        if (!rightState) {
            throw new AntCommandFailedException("channel in wrong state: " + mState);
        }
    }

    private void respond(int initiatingMessageId) {
        deliver(MessageFromAntType.CHANNEL_RESPONSE, new byte[] { (byte) initiatingMessageId });
    }

    private void event(EventCode code) {
        deliver(MessageFromAntType.CHANNEL_EVENT, new byte[] { (byte) code.ordinal() });
    }

    private void deliver(final MessageFromAntType type, byte[] content) {
        final AntMessageParcel parcel = new AntMessageParcel(content);
        mHandler.post(() -> {
            if (mEventHandler != null) {
                mEventHandler.onReceiveMessage(type, parcel);
            }
        });
    }
}
