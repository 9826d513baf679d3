// Stand-in for the ANT Radio Service library: hands out channels of the idle radio.
package com.dsi.ant.channel;

import android.content.Context;
import android.os.RemoteException;

public class AntChannelProvider {

    static final int NUM_CHANNELS = 8;

    public int getNumChannelsAvailable() throws RemoteException {
        return NUM_CHANNELS;
    }

    public boolean isLegacyInterfaceInUse() throws RemoteException {
        return false;
    }

    public AntChannel acquireChannel(Context context, PredefinedNetwork network, Capabilities required, Capabilities optional) throws RemoteException {
        return new AntChannel();
    }
}
