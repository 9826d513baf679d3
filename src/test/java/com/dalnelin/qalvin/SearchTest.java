package com.dalnelin.qalvin;

import static android.content.DialogInterface.*;
import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalnelin.qalvin.activities.SensorActivity;
import com.dalnelin.qalvin.activities.SetupActivity;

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
		click(dialog(),BUTTON_NEGATIVE);
		idle(5000);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(SetupActivity.getDevice());
	}

	@Test
	public void standInRadioFindsNothing()
	{
		SetupActivity a = start();
		tap(a,1);
		wifi();
		idle(6000);
		assertEquals("No power meter found",message(dialog()));
		click(dialog(),BUTTON_POSITIVE);
		enter(a,"");
		wifi();
		idle(7000);
		assertEquals("No power meter found",message(dialog()));
		assertNull(shadowOf(a).getNextStartedActivity());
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
