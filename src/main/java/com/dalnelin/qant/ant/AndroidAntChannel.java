/*
 * Wraps one channel of the Android ANT radio service behind the program's AntChannel interface,
 * moving it between unassigned, assigned, searching, opened and scan states and passing received
 * data to registered listeners. Service callbacks arrive through onReceiveMessage and
 * onChannelDeath, are reposted to mHandler, and are handled in handleMessage and messageReceived
 * on the handler's thread. Callers pick a target with assign, open, openScan, close or unassign.
 * updateState issues one command toward it, and each channel response or event calls updateState
 * again until the recorded state reaches the target. Configuration set before assignment is held
 * in fields and pushed when the assign response arrives, and failed acknowledged or burst sends
 * are retried through the mResend tick.
 */
package com.dalnelin.qant.ant;

import android.os.Handler;
import android.os.Message;

import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.BackgroundScanState;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.channel.EventBufferSettings;
import com.dsi.ant.channel.IAntAdapterEventHandler;
import com.dsi.ant.channel.IAntChannelEventHandler;
import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.ChannelType;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ExtendedAssignment;
import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.dsi.ant.message.fromant.AcknowledgedDataMessage;
import com.dsi.ant.message.fromant.BroadcastDataMessage;
import com.dsi.ant.message.fromant.BurstTransferDataMessage;
import com.dsi.ant.message.fromant.ChannelEventMessage;
import com.dsi.ant.message.fromant.ChannelResponseMessage;
import com.dsi.ant.message.fromant.ChannelStatusMessage;
import com.dsi.ant.message.fromant.DataMessage;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

import java.util.Arrays;
import java.util.Vector;

/**
 * Implements both service event handler interfaces so the service calls this object directly, and
 * Handler.Callback so those calls are replayed in handleMessage.
 */
public class AndroidAntChannel extends AntChannel implements IAntChannelEventHandler, IAntAdapterEventHandler, Handler.Callback {

    /**
     * Receives onChannelDeath from handleMessage.
     */
    AndroidAntManager mManager;
    /**
     * The service channel; destroy sets it to null, after which updateState returns false.
     */
    com.dsi.ant.channel.AntChannel mChannel;
    /**
     * Built with this as callback and no Looper argument, so it binds to the Looper of the
     * constructing thread; all handling and resends run there.
     */
    Handler mHandler = new Handler(this);
    Vector<NativeAntChannelListener> mListeners = new Vector<NativeAntChannelListener>();
    /**
     * Last recorded state, an AntChannel.State value; updateState sets it before issuing a
     * command, and responses and events replace it.
     */
    int mState;
    /**
     * Target state; the step methods compare against it so that a repeated request is refused.
     */
    int mDesiredState;
    int mNumber;
    /**
     * Last acknowledged payload, held until TRANSFER_TX_COMPLETED so the resend tick can send it
     * again.
     */
    byte[] mAckData;
    /**
     * Scratch buffer reused for bursts shorter than 8 bytes.
     */
    byte[] mBurstBuffer = new byte[8];
    byte[] mBurstData;
    int mBurstDataLength;
    /**
     * Null until setId or a found device sets it; the device getters need it.
     */
    ChannelId mChannelId;
    int mPeriod;
    int mFrequency;
    /**
     * Scaled by 1000 and truncated to an int whenever it is handed to the search timeout.
     */
    float mSearchTime;
    /** The resend tick: a CHANNEL_EVENT without a parcel, posted after a failed send. */
    final Runnable mResend = new Runnable() {
        public void run() {
            messageReceived(MessageFromAntType.CHANNEL_EVENT, null);
        }
    };

    /**
     * Reads the current state from the service before registering as handler, so mState starts
     * from the channel's real state. Capability and handler failures are only logged.
     */
    public AndroidAntChannel(AndroidAntManager manager, com.dsi.ant.channel.AntChannel channel, int number) {
        super(0L, false);
        System.out.println("AndroidAntChannel.AndroidAntChannel:" + number);
        try {
            System.out.println("AndroidAntChannel.capabilities:" + channel.getCapabilities());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mManager = manager;
        mChannel = channel;
        mNumber = number;

        mState = getState();

        try {
            mChannel.setChannelEventHandler(this);
            mChannel.setAdapterEventHandler(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds this object to a new service channel the same way the constructor does. Listeners,
     * stored configuration and mDesiredState are kept, so the new channel can be driven with the
     * same settings.
     */
    void renew(AndroidAntManager manager, com.dsi.ant.channel.AntChannel channel, int number) {
        System.out.println("AndroidAntChannel.renew:" + number);
        try {
            System.out.println("AndroidAntChannel.capabilities:" + channel.getCapabilities());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mManager = manager;
        mChannel = channel;
        mNumber = number;

        mState = getState();

        try {
            mChannel.setChannelEventHandler(this);
            mChannel.setAdapterEventHandler(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops every queued message and pending resend first, so nothing reaches messageReceived
     * after release. Failures while clearing or releasing are ignored.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            mChannel.clearChannelEventHandler();
            mChannel.clearAdapterEventHandler();
        } catch (Exception ex) {
        }
        try {
            mChannel.release();
        } catch (Exception ex) {
        }
        mChannel = null;
    }

    @Override
    public void setId(int deviceNumber, int deviceType, int transmissionType) {
        // The id is always recorded, so the device getters and the assign response can use it.
        mChannelId = new ChannelId(deviceNumber, deviceType, transmissionType);

        // While unassigned the value is only stored; the assign response pushes it. The other
        // setters follow the same rule.
        if (mState != State.UNASSIGNED) {
            try {
                mChannel.setChannelId(mChannelId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getNumber() {
        return mNumber;
    }

    @Override
    public int getDeviceId() {
        // Returns the searched-for id until a CHANNEL_ID message replaces it with the found
        // device's id.
        return mChannelId.getDeviceNumber();
    }

    @Override
    public int getDeviceType() {
        return mChannelId.getDeviceType();
    }

    @Override
    public int getTransmissionType() {
        return mChannelId.getTransmissionType();
    }

    @Override
    public void setSearchTime(float searchTime) {
        mSearchTime = searchTime;
        if (mState != State.UNASSIGNED) {
            try {
                // Example: 2.5 becomes (int) 2500, while 0.0004 truncates to 0.
                mChannel.setSearchTimeout(LowPrioritySearchTimeout.create((int) (mSearchTime * 1000)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public float getSearchTime() {
        return mSearchTime;
    }

    @Override
    public void setPeriod(int period) {
        mPeriod = period;
        if (mState != State.UNASSIGNED) {
            try {
                mChannel.setPeriod(mPeriod);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getPeriod() {
        return mPeriod;
    }

    @Override
    public void setFrequency(int frequency) {
        mFrequency = frequency;
        if (mState != State.UNASSIGNED) {
            try {
                mChannel.setRfFrequency(mFrequency);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getFrequency() {
        return mFrequency;
    }

    /**
     * Queries the service on each call instead of returning mState; the constructor and renew use
     * it to seed mState.
     */
    @Override
    public int getState() {
        ChannelStatusMessage status;
        try {
            status = mChannel.requestChannelStatus();
        } catch (Exception ex) {
            ex.printStackTrace();
            // UNAVAILABLE (unknown) blocks every transition except toward unassigned.
            return State.UNAVAILABLE;
        }
        return channelStateToState(status.getChannelState());
    }

    @Override
    public boolean assign() {
        // Returns false when ASSIGNED is already the target, even if the channel has not reached
        // it yet.
        if (mDesiredState != State.ASSIGNED) {
            System.out.println("AndroidAntChannel.assign");
            return updateState(mState, State.ASSIGNED);
        }
        return false;
    }

    @Override
    public boolean open() {
        if (mDesiredState != State.OPENED) {
            System.out.println("AndroidAntChannel.open");
            return updateState(mState, State.OPENED);
        }
        return false;
    }

    @Override
    public boolean close() {
        // Close targets ASSIGNED, the same target as assign, so close() right after assign()
        // returns false.
        if (mDesiredState != State.ASSIGNED) {
            System.out.println("AndroidAntChannel.close");
            return updateState(mState, State.ASSIGNED);
        }
        return false;
    }

    @Override
    public boolean unassign() {
        if (mDesiredState != State.UNASSIGNED) {
            System.out.println("AndroidAntChannel.unassign");
            return updateState(mState, State.UNASSIGNED);
        }
        return false;
    }

    @Override
    public boolean reopen() {
        // Unlike the other steps there is no guard, and the channel is treated as assigned
        // whatever mState holds, so updateState goes straight to the open command. Starting from
        // OPENED, listeners see a change from OPENED to ASSIGNED.
        System.out.println("AndroidAntChannel.reopen");
        return updateState(State.ASSIGNED, State.OPENED);
    }

    @Override
    public boolean openScan() {
        // From UNASSIGNED this needs background scanning support; updateState reports
        // invalidMessage otherwise.
        if (mDesiredState != State.OPENED_SCAN) {
            System.out.println("AndroidAntChannel.openScan");
            return updateState(mState, State.OPENED_SCAN);
        }
        return false;
    }

    /**
     * dataToAnt cuts or zero-pads the payload to 8 bytes. Failures are only logged and nothing is
     * retried, unlike acknowledged and burst sends.
     */
    public void sendBroadcastData(byte[] data) {
        System.out.println("AndroidAntChannel.sendBroadcastData");
        try {
            System.out.println("error sending broadcast data, postponing");
            mChannel.setBroadcastData(dataToAnt(data));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendAcknowledgedData(byte[] data) {
        System.out.println("AndroidAntChannel.sendAcknowledgedData");
        try {
            // Stored before sending, so both the resend tick and TRANSFER_TX_COMPLETED can find
            // it.
            mAckData = data;
            mChannel.startSendAcknowledgedData(dataToAnt(data));
        } catch (AntCommandFailedException ex) {
            System.out.println("error sending ack data, postponing");
            // a CHANNEL_EVENT without a parcel triggers a resend
            mHandler.postDelayed(mResend, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires data to hold at least len bytes. Example: len 3 sends data[0..2] followed by five
     * zero bytes.
     */
    public void sendBurstData(byte[] data, int len) {
        System.out.println("AndroidAntChannel.sendBurstData:" + len);
        try {
            // Kept until TRANSFER_TX_COMPLETED for resends. A len under 8 is copied into the
            // shared 8-byte buffer, zero-padded, so one full message goes out; otherwise data is
            // passed as given.
            mBurstData = data;
            mBurstDataLength = len;
            if (len < 8) {
                // Clearing matters because the buffer is shared: a len-3 burst after an 8-byte one
                // would otherwise carry the old bytes 3 to 7.
                Arrays.fill(mBurstBuffer, (byte) 0);
                System.arraycopy(data, 0, mBurstBuffer, 0, len);
                data = mBurstBuffer;
            }
            mChannel.burstTransfer(data);
        } catch (AntCommandFailedException ex) {
            System.out.println("error sending burst data, postponing");
            // a CHANNEL_EVENT without a parcel triggers a resend
            mHandler.postDelayed(mResend, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void addChannelListener(NativeAntChannelListener listener) {
        // Duplicates are ignored, so a listener hears each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeChannelListener(NativeAntChannelListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onChannelDeath() {
        System.out.println("AndroidAntChannel.onChannelDeath");
        // What -1 cannot collide with the enum ordinals used by onReceiveMessage, which are never
        // negative, so handleMessage can tell the two apart.
        mHandler.sendMessage(mHandler.obtainMessage(-1));
    }

    /**
     * Moves the channel one step toward desiredState; each later CHANNEL_RESPONSE or CHANNEL_EVENT
     * calls back in with the new state until the two match. States are AntChannel.State values,
     * with UNAVAILABLE for unknown and OPENED for tracking. Returns true when nothing changed or a
     * step was issued, and false with no channel, an unknown state, or a failed command.
     */
    public boolean updateState(int state, int desiredState) {
        if (mChannel != null) {
            // Same state and same target means there is nothing to do, and the method returns
            // true.
            if (state != mState || desiredState != mDesiredState) {
                // An unknown state (UNAVAILABLE), such as after a failed status request, may only
                // be driven toward unassigned.
                if (state != State.UNAVAILABLE || desiredState <= State.UNASSIGNED) {
                    System.out.println("AndroidAntChannel.updateState: " + mNumber + ":" + mState + "," + mDesiredState + "," + state + "," + desiredState);

                    // Both fields are recorded before the command is issued. If the command
                    // throws, they stay updated, false is returned and listeners are not notified.
                    int oldState = mState;
                    mState = state;
                    mDesiredState = desiredState;

                    // Example: from UNASSIGNED, open() assigns. The assign response opens, the
                    // open response is recorded as SEARCHING, the first broadcast asks for the
                    // channel id, and CHANNEL_ID records OPENED, which matches the target, so
                    // nothing more is issued.
                    if (mState != mDesiredState) {
                        try {
                            // Unassigning from an open state closes first; the CHANNEL_CLOSED
                            // event records ASSIGNED and calls back here, and this time the
                            // channel is unassigned.
                            if (mDesiredState == State.UNASSIGNED) {
                                if (mState == State.ASSIGNED) {
                                    mChannel.unassign();
                                } else if (mState == State.OPENED
                                           || mState == State.OPENED_SCAN
                                           || mState == State.SEARCHING
                                           || mState == State.IDENTIFYING) {
                                    mChannel.close();
                                }

                            } else if (mDesiredState == State.ASSIGNED) {
                                if (mState == State.UNASSIGNED) {
                                    mChannel.assign(ChannelType.BIDIRECTIONAL_SLAVE);
                                } else if (mState == State.OPENED
                                           || mState == State.OPENED_SCAN
                                           || mState == State.SEARCHING
                                           || mState == State.IDENTIFYING) {
                                    // This step ends when CHANNEL_CLOSED records ASSIGNED, which
                                    // then equals the target.
                                    mChannel.close();
                                }

                            } else if (mDesiredState == State.OPENED) {
                                // From unassigned the first step is assign. The assign response
                                // (ASSIGNED) pushes the stored configuration and calls back here,
                                // which then opens.
                                if (mState == State.UNASSIGNED) {
                                    mChannel.assign(ChannelType.BIDIRECTIONAL_SLAVE);
                                } else if (mState == State.ASSIGNED) {
                                    // A plain open sets all three LibConfig flags off; the scan
                                    // path below sets them all on.
                                    mChannel.setAdapterWideLibConfig(new LibConfig(false, false, false));
                                    mChannel.open();
                                }

                            } else if (mDesiredState == State.OPENED_SCAN) {
                                if (mState == State.UNASSIGNED) {
                                    // Without background scanning support, or if the extended
                                    // assignment throws, listeners get invalidMessage with the
                                    // open-scan id. The channel then stays UNASSIGNED with
                                    // OPENED_SCAN as its target, and true is still returned.
                                    boolean enabled = mChannel.getCapabilities().hasBackgroundScanning();
                                    if (enabled) {
                                        System.out.println("AndroidAntChannel.updateState trying to enable background scanning");
                                        try {
                                            ExtendedAssignment ext = new ExtendedAssignment();
                                            ext.enableBackgroundScanning();
                                            mChannel.assign(ChannelType.BIDIRECTIONAL_SLAVE, ext);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            enabled = false;
                                        }
                                    }
                                    if (!enabled) {
                                        System.out.println("AndroidAntChannel.updateState reporting invalid message");
                                        for (int i = 0; i < mListeners.size(); i++) {
                                            mListeners.get(i).invalidMessage(this, stateToAntMessage(State.OPENED_SCAN));
                                        }
                                    }
                                } else if (mState == State.ASSIGNED) {
                                    // All three LibConfig flags on before opening for a scan,
                                    // against all off for a plain open.
                                    mChannel.setAdapterWideLibConfig(new LibConfig(true, true, true));
                                    mChannel.open();
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return false;
                        }
                    }
                    // Listeners hear only real state changes; a new target alone notifies nobody.
                    if (oldState != state) {
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).stateChanged(this, oldState, state);
                        }
                    }
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceiveMessage(MessageFromAntType type, AntMessageParcel antMessageParcel) {
        System.out.println("AndroidAntChannel.onReceiveMessage:" + type);
        // The type travels as its ordinal and the parcel as Message.obj, and handleMessage
        // rebuilds both. Reposting means received messages are handled one at a time, in order, on
        // mHandler's thread.
        mHandler.sendMessage(mHandler.obtainMessage(type.ordinal(), antMessageParcel));
    }

    @Override
    public boolean handleMessage(Message message) {
        // A negative what marks channel death, and the manager decides what follows. Returning
        // true tells the Handler the message is handled.
        if (message.what < 0) {
            mManager.onChannelDeath(this);
        } else {
            messageReceived(MessageFromAntType.values()[message.what], (AntMessageParcel) message.obj);
        }
        return true;
    }

    /**
     * mResend also calls this directly, with CHANNEL_EVENT and a null parcel. Any exception during
     * handling is caught and logged at the end.
     */
    public void messageReceived(MessageFromAntType type, AntMessageParcel antMessageParcel) {
        System.out.println("AndroidAntChannel.messageReceived:" + type);
        try {
            DataMessage msg;
            switch (type) {
            case BROADCAST_DATA:
                // While searching with OPENED as the target, a broadcast is not delivered; it asks
                // the service for the channel id, and the CHANNEL_ID case below completes the
                // search.
                if (mState == State.SEARCHING && mDesiredState == State.OPENED) {
                    mChannel.requestChannelId();
                    break;
                }
                msg = new BroadcastDataMessage(antMessageParcel);
                try {
                    // The 13-byte extended form is tried first. If building it throws, the plain
                    // 9-byte form is delivered instead, except in scan mode.
                    byte[] data = antToData(msg.getPayload(), msg.getExtendedData());
                    System.out.println("BRC ex:" + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + data[4] + "," + data[5] + "," + data[6] + "," + data[7] + "," + data[8]);
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).extBroadcastData(this, data);
                    }
                } catch (Exception ex) {
                    // In scan mode, a broadcast that cannot be built in extended form ends the
                    // scan. The channel heads back to ASSIGNED, all queued broadcast messages are
                    // removed (a null object matches any), and listeners get invalidMessage with
                    // the open-scan id.
                    if (mDesiredState == State.OPENED_SCAN) {
                        updateState(mState, State.ASSIGNED);
                        mHandler.removeMessages(MessageFromAntType.BROADCAST_DATA.ordinal(), null);
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).invalidMessage(this, stateToAntMessage(State.OPENED_SCAN));
                        }
                    } else {
                        byte[] data = antToData(msg.getPayload());
                        System.out.println("BRC:" + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + data[4] + "," + data[5] + "," + data[6] + "," + data[7] + "," + data[8]);
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).broadcastData(this, data);
                        }
                    }
                }
                break;
            case ACKNOWLEDGED_DATA:
                msg = new AcknowledgedDataMessage(antMessageParcel);
                try {
                    byte[] data = antToData(msg.getPayload(), msg.getExtendedData());
                    System.out.println("ACK ex:" + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + data[4] + "," + data[5] + "," + data[6] + "," + data[7] + "," + data[8]);
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).extAcknowledgedData(this, data);
                    }
                } catch (Exception ex) {
                    byte[] data = antToData(msg.getPayload());
                    System.out.println("ACK:" + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + data[4] + "," + data[5] + "," + data[6] + "," + data[7] + "," + data[8]);
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).acknowledgedData(this, data);
                    }
                }
                break;
            case BURST_TRANSFER_DATA:
                BurstTransferDataMessage burstMsg = new BurstTransferDataMessage(antMessageParcel);
                // Only the first packet of a received burst is passed on; later packets are
                // dropped here.
                if (burstMsg.isFirstMessage()) {
                    try {
                        byte[] data = antToData(burstMsg.getPayload(), burstMsg.getExtendedData());
                        System.out.println("BST ex:" + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + data[4] + "," + data[5] + "," + data[6] + "," + data[7] + "," + data[8]);
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).extBurstData(this, data);
                        }
                    } catch (Exception ex) {
                        byte[] data = antToData(burstMsg.getPayload());
                        System.out.println("BST:" + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + data[4] + "," + data[5] + "," + data[6] + "," + data[7] + "," + data[8]);
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).burstData(this, data);
                        }
                    }
                }
                break;
            case CHANNEL_RESPONSE:
                // The initiating message id is turned back into a state by antMessageToState, the
                // inverse of stateToAntMessage. For example, a response whose id is 66 is recorded
                // as ASSIGNED.
                int stateChange = antMessageToState(new ChannelResponseMessage(antMessageParcel).getInitiatingMessageId());
                if (stateChange == State.UNASSIGNED) {
                    // Records the result and lets updateState take the next step toward
                    // mDesiredState.
                    updateState(stateChange, mDesiredState);
                } else if (stateChange == State.ASSIGNED) {
                    // channel assigned: push the stored configuration
                    try {
                        mChannel.setChannelId(mChannelId);
                        // A zero or negative search time leaves the service's timeout unchanged.
                        if (mSearchTime > 0) {
                            mChannel.setSearchTimeout(LowPrioritySearchTimeout.create((int) (mSearchTime * 1000)));
                        }
                        mChannel.setPeriod(mPeriod);
                        mChannel.setRfFrequency(mFrequency);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    updateState(stateChange, mDesiredState);
                } else if (stateChange == State.OPENED && mDesiredState == State.OPENED_SCAN
                           || stateChange == State.OPENED_SCAN) {
                    // An open response becomes OPENED_SCAN when scanning is desired. Otherwise an
                    // opened slave starts out searching until a device is found.
                    updateState(State.OPENED_SCAN, mDesiredState);
                } else if (stateChange == State.OPENED) {
                    updateState(State.SEARCHING, mDesiredState);
                }
                break;
            case CHANNEL_EVENT:
                EventCode code = EventCode.UNKNOWN;
                // A null parcel is what mResend posts. The event code then stays UNKNOWN, so the
                // inner switch does nothing after the resend.
                if (antMessageParcel != null) {
                    ChannelEventMessage channelMsg = new ChannelEventMessage(antMessageParcel);
                    code = channelMsg.getEventCode();
                } else {
                    System.out.println("handling burst or ack resend");
                    // A pending burst is resent before a pending acknowledged send.
                    if (mBurstData != null && mBurstDataLength > 0) {
                        sendBurstData(mBurstData, mBurstDataLength);
                    } else if (mAckData != null) {
                        sendAcknowledgedData(mAckData);
                    }
                }
                System.out.println("AndroidAntChannel.messageReceived: CHANNEL_EVENT - " + code);
                switch (code) {
                case CHANNEL_CLOSED:
                    // A close always lands on ASSIGNED but keeps the target, so updateState goes
                    // on to unassign or to open again.
                    updateState(State.ASSIGNED, mDesiredState);
                    break;
                case RX_SEARCH_TIMEOUT:
                    // A timeout sets the target to ASSIGNED too, so the channel stays assigned and
                    // a later open() passes its guard.
                    updateState(State.ASSIGNED, State.ASSIGNED);
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).searchTimeout(this);
                    }
                    break;
                case TRANSFER_TX_COMPLETED:
                    // Clears whichever transfer was pending, burst first, so a later resend tick
                    // has nothing to repeat. For a burst, listeners get progress 100 and then
                    // completion.
                    if (mBurstData != null && mBurstDataLength > 0) {
                        mBurstData = null;
                        mBurstDataLength = 0;
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).burstProgress(this, 100);
                        }
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).burstComplete(this);
                        }
                    } else if (mAckData != null) {
                        mAckData = null;
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).transmitComplete(this);
                        }
                    }
                    break;
                case TRANSFER_TX_FAILED:
                    // Repeated failures collapse into one resend 100 ms later; queued channel
                    // events stay.
                    mHandler.removeCallbacks(mResend);
                    mHandler.postDelayed(mResend, 100);
                    break;
                default:
                    break;
                }
                break;
            case CHANNEL_ID:
                // Records the found device's id for getDeviceId and the like, then completes the
                // search as tracking (OPENED).
                if (mState == State.SEARCHING && mDesiredState == State.OPENED) {
                    try {
                        // Completion is reported only when the id request succeeds; otherwise the
                        // channel stays SEARCHING.
                        mChannelId = mChannel.requestChannelId().getChannelId();
                        updateState(State.OPENED, mDesiredState);
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).searchFinished(this);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            System.out.println("AndroidAntChannel.messageReceived exception!");
            ex.printStackTrace();
        }
    }

    /**
     * The burst, background scan, event buffer and lib-config callbacks are only logged; no field
     * here depends on them.
     */
    @Override
    public void onBurstStateChange(BurstState state) {
        System.out.println("AndroidAntChannel.onBurstStateChange");
        if (!state.isProcessing()) {

        }
    }

    @Override
    public void onBackgroundScanStateChange(BackgroundScanState state) {
        System.out.println("AndroidAntChannel.onBackgroundScanStateChange");
    }

    @Override
    public void onEventBufferSettingsChange(EventBufferSettings settings) {
        System.out.println("AndroidAntChannel.onEventBufferSettingsChange");
    }

    @Override
    public void onLibConfigChange(LibConfig config) {
        System.out.println("AndroidAntChannel.onLibConfigChange");
    }

    /**
     * Maps the four states that have a command to the ids that antMessageToState reads back from
     * channel responses; any other state gives 0. updateState and the scan-failure path pass the
     * open-scan id to invalidMessage.
     */
    public static int stateToAntMessage(int state) {
        switch (state) {
        case State.UNASSIGNED:
            return 65;
        case State.ASSIGNED:
            return 66;
        case State.OPENED:
            return 75;
        case State.OPENED_SCAN:
            return 91;
        }
        return 0;
    }

    /**
     * Inverse of stateToAntMessage for its four ids; any other id gives 0.
     */
    public static int antMessageToState(int message) {
        switch (message) {
        case 65:
            return State.UNASSIGNED;
        case 66:
            return State.ASSIGNED;
        case 75:
            return State.OPENED;
        case 91:
            return State.OPENED_SCAN;
        }
        return 0;
    }

    /**
     * Any other channel state maps to UNAVAILABLE (unknown).
     */
    public static int channelStateToState(ChannelState state) {
        switch (state) {
        case UNASSIGNED:
            return State.UNASSIGNED;
        case ASSIGNED:
            return State.ASSIGNED;
        case SEARCHING:
            return State.SEARCHING;
        // TRACKING counts as OPENED, so a channel that is already tracking reads as open with no
        // search pending.
        case TRACKING:
            return State.OPENED;
        default:
            break;
        }
        return State.UNAVAILABLE;
    }

    /**
     * Builds the 13-byte extended record. Byte 0 holds the channel number, bytes 1 to 8 the
     * payload (cut to 8, zero-filled if shorter), bytes 10 and 11 the sender's device number low
     * byte first, and bytes 9 and 12 stay zero. Example: device 4660 (0x1234) gives data[10] =
     * 0x34 and data[11] = 0x12. A null ext throws, which sends callers to the plain form.
     */
    byte[] antToData(byte[] ant, ExtendedData ext) {
        byte[] data = new byte[13];
        System.arraycopy(ant, 0, data, 1, Math.min(ant.length,  8));
        data[0] = (byte) mNumber;
        if (ext.hasChannelId()) {
            int deviceId = ext.getChannelId().getDeviceNumber();
            data[10] = (byte) (deviceId & 0xFF);
            data[11] = (byte) ((deviceId >> 8) & 0xFF);
        }
        return data;
    }

    /**
     * Plain 9-byte form: byte 0 holds the channel number and bytes 1 to 8 the payload. Both forms
     * have at least 9 bytes, so the logging in messageReceived can read data[8].
     */
    byte[] antToData(byte[] ant) {
        byte[] data = new byte[9];
        System.arraycopy(ant, 0, data, 1, Math.min(ant.length,  8));
        data[0] = (byte) mNumber;
        return data;
    }

    /**
     * Fits data to the 8-byte payload: 5 bytes gain 3 trailing zeros, and 12 bytes keep only the
     * first 8.
     */
    byte[] dataToAnt(byte[] data) {
        byte[] ant = new byte[8];
        System.arraycopy(data, 0, ant, 0, Math.min(data.length, 8));
        return ant;
    }

    /**
     * Passes timeMillis on to each listener unchanged; this class keeps no timing state of its
     * own.
     */
    void update(int timeMillis) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).update(this, timeMillis);
        }
    }

}
