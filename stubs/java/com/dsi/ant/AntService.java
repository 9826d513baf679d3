// Stand-in for the ANT Radio Service library: the service, which connects at once through the main Looper.
package com.dsi.ant;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dsi.ant.channel.AntChannelProvider;

public class AntService {

    /** The stand-in's own version, one byte per part: 4.5.0. */
    static final int VERSION_CODE = 0x040500;

    public AntService(IBinder binder) {
    }

    public static boolean bindService(final Context context, final ServiceConnection connection) {
        new Handler(Looper.getMainLooper()).post(() ->
                connection.onServiceConnected(new ComponentName(context.getPackageName(), AntService.class.getName()), new Binder()));
        return true;
    }

    public static int getVersionCode(Context context) {
        return VERSION_CODE;
    }

    public AntChannelProvider getChannelProvider() throws RemoteException {
        return new AntChannelProvider();
    }
}
