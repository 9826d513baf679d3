/*
 * Tests of SetupActivity's list rows, its About, Help and Exit actions, the seven-tap switch
 * between AndroidAntManager and AntRadioManager, the hidden Master Log row, and the caching of
 * listener wrappers in qant.makeNative.
 */
package com.dalnelin.qalvin;

import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.dalnelin.qalvin.activities.SetupActivity;
import com.dalnelin.qant.ant.AndroidAntManager;
import com.dalnelin.qant.ant.AntManagerListener;
import com.dalnelin.qant.ant.AntRadioManager;
import com.dalnelin.qant.ant.NativeAntManagerListener;
import com.dalnelin.qant.qant;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest
{
	@Rule public final TestApp app = new TestApp();

	static String version(int v)
	{
		// Splits a packed version into its three low bytes. For example, 0x010203 gives "1.2.3",
		// the same form the version row shows.
		return ((v>>16)&0xff) + "." + ((v>>8)&0xff) + "." + (v&0xff);
	}

	@Test
	public void startsOnTheStandInRadio()
	{
		SetupActivity a = start();
		// Row 0 is an image row, so it is checked through its drawable and not through text1.
		assertNotNull(((ImageView)row(a,0)).getDrawable());
		assertEquals("Search for Power Meter",text1(a,1));
		assertEquals("Enter Power Meter ID",text1(a,2));
		assertEquals("About Qalvin",text1(a,3));
		assertEquals("ANT Service Library Version",text1(a,4));
		assertTrue(SetupActivity.getManager() instanceof AndroidAntManager);
		assertEquals(version(SetupActivity.getManager().version()),text2(a,4));
	}

	@Test
	public void aboutHelpAndExit()
	{
		SetupActivity a = start();
		tap(a,3);
		assertEquals("About Qalvin",title(dialog()));
		assertTrue(message(dialog()).contains("Version:1.5.0"));
		menu(a,"Help");
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW,help.getAction());
		assertEquals("http://help.example/qalvin.html",help.getDataString());
		menu(a,"Exit");
		assertTrue(a.isFinishing());
		// Gone, it leaves no 30 Hz tick behind.
		controller(a).pause().stop().destroy();
		idle(1000);
		assertEquals(Duration.ZERO,shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void sevenTapsSwitchToSimulationAndBack()
	{
		SetupActivity a = start();
		simulate(a);
		assertEquals("ANT Simulation mode enabled",message(dialog()));
		// The manager switch and the new version text are checked after the mode dialog has been
		// dismissed.
		click(dialog(),DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SetupActivity.getManager() instanceof AntRadioManager);
		assertEquals(version(SetupActivity.getManager().version()),text2(a,4));
		// The second seven taps switch back, and this is checked without closing the new dialog.
		simulate(a);
		assertEquals("ANT Radio mode enabled",message(dialog()));
		assertTrue(SetupActivity.getManager() instanceof AndroidAntManager);
	}

	@Test
	public void masterLogIsSentByMail()
	{
		SetupActivity a = start();
		// Seven taps on the image row reveal the Master Log row at position 5.
		for(int i=0;i<7;++i){
			tap(a,0);
		}
		assertEquals("Master Log",text1(a,5));
		tap(a,5);
		click(dialog(),DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND,send.getAction());
		// The chooser wraps an ACTION_SEND whose text holds the logged lines, such as the
		// SetupActivity.onStart entry.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("SetupActivity.onStart"));
	}

	@Test
	public void oneNativeWrapperPerListener()
	{
		start();
		final boolean[] ready = {false};
		AntManagerListener l = new AntManagerListener(){
			public void stateChanged(boolean r){ ready[0] = r; }
			public void versionReceived(byte[] m){}
			public void capabilitiesReceived(byte[] m){}
		};
		NativeAntManagerListener n = qant.makeNative(l);
		// The same listener always gets the same wrapper back, and passing the wrapper itself
		// returns it unchanged.
		assertSame(n,qant.makeNative(l));
		assertSame(n,qant.makeNative((AntManagerListener)n));
		// Calling the wrapper reaches the wrapped listener, which sets ready.
		n.stateChanged(true);
		assertTrue(ready[0]);
	}
}
