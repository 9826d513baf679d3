/*
 * Adapts the Android ANT radio service to the AntManager interface, overriding create, destroy,
 * state, version, getChannel, the listener methods and update, while the base gets address 0 with
 * no ownership, so its delete() does nothing. create() registers a receiver for channel-provider
 * broadcasts and binds the service. onServiceConnected then fetches the channel provider and sets
 * mAllowAddChannel, which the receiver and state() share, and each change is pushed to the
 * registered listeners through stateChanged. getChannel acquires radio channels on demand into
 * four slots, and destroy hands them back before dropping the receiver and the binding.
 */
package com.dalnelin.qant.ant;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dsi.ant.AntService;
import com.dsi.ant.channel.AntChannelProvider;
import com.dsi.ant.channel.Capabilities;
import com.dsi.ant.channel.PredefinedNetwork;

import java.util.Vector;

public class AndroidAntManager extends AntManager implements ServiceConnection 
{
	Context mContext;
	AntService mAntService;
	AntChannelProvider mAntChannelProvider;
	/**
	 * True while channels can be acquired; set when the service connects, and flipped by the
	 * broadcast receiver only on transitions.
	 */
	boolean mAllowAddChannel;
	/**
	 * Four slots indexed by the channel number passed to getChannel; mChannelNetworks holds the
	 * network each slot was acquired on.
	 */
	AndroidAntChannel[] mChannels = new AndroidAntChannel[4];
	int[] mChannelNetworks = new int[4];
	Vector<NativeAntManagerListener> mListeners = new Vector<NativeAntManagerListener>();
	
	public AndroidAntManager(Context ctx)
	{
		super(0, false);
		mContext = ctx;
	}
			
	/**
	 * Reports only transitions of mAllowAddChannel. Example: with the flag true, a broadcast with
	 * 2 channels free changes nothing and notifies no one; with the flag false, a broadcast with 0
	 * free but the legacy interface in use sets it true and notifies every listener.
	 */
	final BroadcastReceiver mChannelProviderStateChangedReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if("com.dsi.ant.intent.action.CHANNEL_PROVIDER_STATE_CHANGED".equals(intent.getAction()))
			{
				System.out.println("BroadcastReceiver.onReceive");
				// Missing extras default to 0 and false, which reads as no channel available.
				int numChannelsAvaliable = intent.getIntExtra("com.dsi.ant.intent.extra.CHANNEL_PROVIDER_NUM_CHANNELS_AVAILABLE", 0);
				boolean legacyInterfaceInUse = intent.getBooleanExtra("com.dsi.ant.intent.extra.CHANNEL_PROVIDER_LEGACY_INTERFACE_IN_USE", false);
				
				boolean doNotify = true;
				
				if (true == mAllowAddChannel)
				{
					if (numChannelsAvaliable == 0 && legacyInterfaceInUse == false)
					{
						mAllowAddChannel = false;
					} else
						doNotify = false;
				} else
				{
					if (numChannelsAvaliable > 0 || legacyInterfaceInUse == true)
					{
						mAllowAddChannel = true;
					} else
						doNotify = false;
				}

				if (doNotify)
				{
					for(int i=0; i<mListeners.size(); i++)
					{
						mListeners.get(i).stateChanged(mAllowAddChannel);
					}
				}
			}
		}
	};
	
	@Override
	public boolean create() 
	{
		mContext.registerReceiver(mChannelProviderStateChangedReceiver, new IntentFilter("com.dsi.ant.intent.action.CHANNEL_PROVIDER_STATE_CHANGED"));
		return AntService.bindService(mContext, this);
	}
	
	@Override
	public void destroy()
	{
		System.out.println("AndroidAntManager.destroy");
		// The acquired channels go back to the radio service before it is unbound.
		for(int i=0;i<mChannels.length; i++)
		{
			if (mChannels[i] != null)
			{
				mChannels[i].destroy();
				mChannels[i] = null;
			}
		}
		// Android throws IllegalArgumentException when the receiver is not registered or the
		// service is not bound, for example on destroy before create or on a second destroy;
		// swallowing it lets destroy run in any state.
		try
		{
			mContext.unregisterReceiver(mChannelProviderStateChangedReceiver);
		} catch(IllegalArgumentException e)
		{}
		
		
		try
		{
			mContext.unbindService(this);
		}
		catch(IllegalArgumentException e)
		{}
		mAntService = null;
		mAntChannelProvider = null;
	}
		
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) 
	{
		System.out.println("AndroidAntManager.onServiceConnected");
		mAntService = new AntService(arg1);
		
		try 
		{
			mAntChannelProvider = mAntService.getChannelProvider();

			int numChannelsAvaliable = mAntChannelProvider.getNumChannelsAvailable();
			boolean legacyInterfaceInUse = mAntChannelProvider.isLegacyInterfaceInUse();
			
			// Same availability rule as the receiver, but applied unconditionally and announced to
			// every listener even when the value did not change.
			if (numChannelsAvaliable > 0 || legacyInterfaceInUse == true)
			{
				mAllowAddChannel = true;
			} else
			{
				mAllowAddChannel = false;
			}
			
			for(int i=0; i<mListeners.size(); i++)
			{
				mListeners.get(i).stateChanged(mAllowAddChannel);
			}
		} catch (RemoteException e) 
		{
			// On RemoteException the listeners are not told, and mAllowAddChannel keeps its
			// previous value.
			e.printStackTrace();
			mAntService = null;
		}
	}
	
	@Override
	public void onServiceDisconnected (ComponentName name)
	{		
		System.out.println("AndroidAntManager.onServiceDisconnected");
		// Listeners are told false, but mAllowAddChannel is not changed, so state() still returns
		// its last value.
		mAntService = null;
		mAntChannelProvider = null;
		
		for(int i=0;i<mListeners.size(); i++)
		{
			mListeners.get(i).stateChanged(false);
		}
	}
	
	@Override
	public boolean state()
	{
		return mAllowAddChannel;
	}
	
	@Override
	public int version()
	{
		return AntService.getVersionCode(mContext);
	}
	
	/**
	 * i must be 0 to 3, or the array access throws. A negative net skips acquisition and returns
	 * whatever the slot holds, possibly null. Otherwise a channel is acquired when the slot is
	 * empty, was acquired on another network, or reports UNAVAILABLE. Example: getChannel(1, 1)
	 * called twice acquires once on ANT+; a later getChannel(1, 0) destroys that channel and
	 * acquires on the public network.
	 */
	@Override
	public AntChannel getChannel(int i, int net)
	{
		if ((net>=0) && (mChannels[i] == null || mChannelNetworks[i] != net || mChannels[i].getState() == AntChannel.State.UNAVAILABLE))
		{
			if (mChannels[i] != null)
			{				
				mChannels[i].destroy();
			}
			
			try 
			{
				Capabilities mRequiredCapabilities = new Capabilities();
				Capabilities mOptionalCapabilities = new Capabilities();
				
				// Only slot 0 asks for background scanning, and only as an optional capability.
				if (i == 0)
				{
					mOptionalCapabilities.supportBackgroundScanning(true);
				}
				
				// net 0 maps to the public network, and any other non-negative value maps to ANT+.
				com.dsi.ant.channel.AntChannel c = mAntChannelProvider.acquireChannel(mContext, net == 0 ? PredefinedNetwork.PUBLIC : PredefinedNetwork.ANT_PLUS, mRequiredCapabilities, mOptionalCapabilities);

				// An existing slot object is renewed rather than replaced, so callers holding it
				// keep the same reference.
				if (mChannels[i] == null)
				{
					mChannels[i] = new AndroidAntChannel(this, c, i);
				} else
				{
					mChannels[i].renew(this, c, i);
				}
				
				mChannelNetworks[i] = net;			
			} catch (Exception e) 
			{				
				// Before the service connects, mAntChannelProvider is null, and that exception
				// also ends here; the slot then keeps its destroyed channel and old network.
				e.printStackTrace();
				return null;
			}						
		}
		return mChannels[i];
	}

	@Override
	public void addManagerListener(NativeAntManagerListener l)
	{
		// Duplicates, by equals, are ignored, so each listener is notified once per change.
		if (mListeners.contains(l))
		{
			return;
		}
		mListeners.add(l);
	}
	
	@Override
	public void removeManagerListener(NativeAntManagerListener l)
	{
		mListeners.remove(l);
	}

	@Override
	public void update(int timeMillis)
	{
		for(int i=0; i<mChannels.length; i++)
		{
			if (mChannels[i] != null)
			{
				mChannels[i].update(timeMillis);
			}
		}
	}
	
	/**
	 * Destroys every slot's channel but leaves the slots filled, then runs two full passes over
	 * the listeners, first with false and then with true.
	 */
	public void onChannelDeath(AndroidAntChannel c)
	{
		System.out.println("AndroidAntManager.onChannelDeath");
		for(int i=0;i<mChannels.length; i++)
		{
			if (mChannels[i] != null)
			{
				mChannels[i].destroy();
			}
		}
		
		for(int i=0;i<mListeners.size(); i++)
		{
			mListeners.get(i).stateChanged(false);
		}
		
		for(int i=0;i<mListeners.size(); i++)
		{
			mListeners.get(i).stateChanged(true);
		}
	}

}
