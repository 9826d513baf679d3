/*
 * Robolectric tests of how SetupActivity searches for and connects to power meters, both in
 * simulation mode and on the AndroidAntManager radio path, and of how channels and the manager
 * behave when they are closed, released or destroyed. Each test drives the screen through TestApp
 * helpers. It then moves the main looper's virtual clock on with idle, so each dialog text or
 * started activity is checked at a fixed point in simulated time. The TestApp rule closes every
 * started activity and drops SetupActivity's static device after each test.
 */
package com.dalnelin.qalvin;

import static android.content.DialogInterface.*;
import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.dalnelin.qalvin.activities.SensorActivity;
import com.dalnelin.qalvin.activities.SetupActivity;
import com.dalnelin.qant.ant.AndroidAntChannel;
import com.dalnelin.qant.ant.AntChannel;
import com.dalnelin.qant.ant.NativeAntChannelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	@Rule public final TestApp app = new TestApp();

	@Test
	public void unknownIdTriesTheBootloaderChannelThenNotFound()
	{
		SetupActivity a = simulation();
		enter(a,"4242");
		// The two four-second steps pin the timing: after 4 s the connecting dialog is still up,
		// and by 8 s the attempt on an unknown ID has ended in not-found without starting any
		// screen.
		idle(4000);
		assertEquals("Connecting to power meter...",message(dialog()));
		idle(4000);
		assertEquals("No power meter found",message(dialog()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cancelWhileConnectingOpensNothing()
	{
		SetupActivity a = simulation();
		enter(a,"12345");
		// Cancel is pressed before any looper time has passed. The 5 s that follow give a late
		// callback time to start a screen or keep a device, and the asserts rule out both.
		click(dialog(),BUTTON_NEGATIVE);
		idle(5000);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(SetupActivity.getDevice());
	}

	@Test
	public void standInRadioFindsNothing()
	{
		SetupActivity a = start();
		// Row 1 is Search for Power Meter. wifi() delivers the Wi-Fi broadcast that Robolectric
		// never sends by itself, and the search is then given 6 s to end.
		tap(a,1);
		wifi();
		idle(6000);
		assertEquals("No power meter found",message(dialog()));
		click(dialog(),BUTTON_POSITIVE);
		// An empty ID entered through the Enter Power Meter ID row also goes through wifi() and
		// ends in the same message.
		enter(a,"");
		wifi();
		idle(7000);
		assertEquals("No power meter found",message(dialog()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backingOutOfTheListLeavesNoStaleRows()
	{
		SetupActivity a = simulation();
		tap(a,1);
		wifi();
		// 30 s covers the whole simulated search, and the four rows are the four simulated meters
		// that TestApp.pick also expects.
		idle(30000);
		assertEquals(4,((ListView)shadowOf(dialog()).getView()).getAdapter().getCount());
		dialog().cancel();
		// idle(0) runs the work posted by the cancel before the list is opened again, and the new
		// list must then start empty.
		idle(0);
		tap(a,1);
		assertEquals(0,((ListView)shadowOf(dialog()).getView()).getAdapter().getCount());
	}

	/** A listener of the test's own on a channel of the Java radio path: the states it is told, -1 for a search timeout. */
	static NativeAntChannelListener recorder(final List<Integer> heard)
	{
		// Only the new state and search timeouts are recorded, and update is left empty, so data
		// messages never enter the list.
		return new NativeAntChannelListener(0,false){
			public void stateChanged(AntChannel c,int os,int ns){ heard.add(ns); }
			public void searchTimeout(AntChannel c){ heard.add(-1); }
			public void update(AntChannel c,int ms){}
		};
	}

	@Test
	public void standInChannelClosesAfterAFailedAcknowledgedSend()
	{
		start();
		// The cast holds because start() leaves SetupActivity on AndroidAntManager, as
		// SetupActivityTest also checks.
		AndroidAntChannel c = (AndroidAntChannel)SetupActivity.getManager().getChannel(3,1);
		List<Integer> heard = new ArrayList<Integer>();
		c.addChannelListener(recorder(heard));
		c.open();
		idle(100);
		// Opening reports two state changes, 2 and then 5, within 100 ms.
		assertEquals(Arrays.asList(2,5),heard);
		// Nothing in range: the send fails, and its failure comes before the close's events.
		c.sendAcknowledgedData(new byte[8]);
		c.close();
		idle(1000);
		// Exactly one more state, 2, arrives, and no -1: the failed send is not reported as a
		// search timeout.
		assertEquals(Arrays.asList(2,5,2),heard);
	}

	@Test
	public void switchingAwayFromTheRadioReleasesItsChannels()
	{
		SetupActivity a = start();
		AntChannel c = SetupActivity.getManager().getChannel(3,1);
		List<Integer> heard = new ArrayList<Integer>();
		c.addChannelListener(recorder(heard));
		c.open();
		idle(100);
		// Clearing the list here means only events that come after the switch to simulation are
		// counted.
		heard.clear();
		simulate(a);
		// The stand-in radio would end the search after 10 s; released, the channel tells nothing.
		idle(15000);
		assertEquals(Arrays.asList(),heard);
	}

	@Test
	public void managerDestroyedUnderAnOpenMeterShowsCommunicationLost()
	{
		SetupActivity a = simulation();
		enter(a,"12345");
		idle(3000);
		SensorActivity s = next(a);
		idle(3000);
		assertTrue(SetupActivity.getDevice().opened());
		// The setup screen goes away under the sensor screen, and its manager with it.
		controller(a).pause().stop().destroy();
		Activity back = next(s);
		assertTrue(back instanceof SetupActivity);
		assertEquals("Communication Lost",title(dialog()));
	}
}
