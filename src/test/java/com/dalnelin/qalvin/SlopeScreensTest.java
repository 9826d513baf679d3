/*
 * Robolectric tests of the Slope screens reached from a simulated meter's SensorActivity. They
 * cover reading, entering and resetting the slope, stepping it in SlopeAdjustActivity, calibrating
 * it from crank length, weight and torque readings, and choosing it from calibration tables with
 * or without a network. The helpers build on TestApp: slope opens the screen, calibration and
 * readings drive CalibrationActivity's single button, results launches the results screen, and
 * back finishes a child and resumes its parent so the parent's refreshed value can be checked.
 * Network state is set through ConnectivityManager's shadow, and a table download is held and run
 * by hand through the AsyncTask executor.
 */
package com.dalnelin.qalvin;

import static android.content.DialogInterface.*;
import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelin.qalvin.activities.*;
import com.dalnelin.qalvin.tasks.DownloadTask;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SlopeScreensTest
{
	@Rule public final TestApp app = new TestApp();

	/** SetupActivity in simulation mode, the meter opened by its ID, then its Slope screen. */
	static SlopeActivity slope(int number)
	{
		SensorActivity s = sensor(number);
		// The Slope row is at 11 on the XX1, whose list has two extra chainring rows, and at 9 on
		// other meters.
		tap(s,number==XX1 ? 11 : 9);
		SlopeActivity slope = open(s);
		idle(1000);
		return slope;
	}

	/** child has finished: it is destroyed and parent shows again. */
	static void back(Activity child,Activity parent)
	{
		assertTrue(child.isFinishing());
		controller(child).pause().stop().destroy();
		// The child is destroyed before the parent is restarted and resumed, the order Android
		// uses on return, so the parent re-reads its values afterwards.
		controller(parent).restart().resume();
		idle(1000);
	}

	static void enter(SlopeActivity s,String entry)
	{
		// Row 3 opens a dialog whose whole view is the EditText, which is why getView can be cast.
		tap(s,3);
		assertEquals("Enter Slope",title(dialog()));
		EditText text = (EditText)shadowOf(dialog()).getView();
		text.setText(entry);
		click(dialog(),BUTTON_POSITIVE);
		idle(1000);
	}

	@Test
	public void slopeIsReadEnteredAndReset()
	{
		SlopeActivity s = slope(SATURN2);
		// Row 0 is the current slope and row 1 the factory slope, both shown with two decimals.
		assertEquals("20.50",text2(s,0));
		assertEquals("20.50",text2(s,1));
		enter(s,"12.5");
		assertEquals("12.50",text2(s,0));
		// An empty entry and one below 3 write the lowest slope.
		enter(s,"");
		assertEquals("3.00",text2(s,0));
		enter(s,"2");
		assertEquals("3.00",text2(s,0));
		// Row 6 resets the slope. Once confirmed, the current slope goes back to the factory
		// 20.50.
		tap(s,6);
		assertEquals("Reset slope with factory slope?",message(dialog()));
		click(dialog(),BUTTON_POSITIVE);
		idle(1000);
		assertEquals("20.50",text2(s,0));
		disconnects(s);
	}

	@Test
	public void invalidFactorySlopeIsOverwritten()
	{
		SlopeActivity s = slope(BROKEN);
		assertEquals("0.50",text2(s,1));
		tap(s,6);
		assertEquals("Factory slope is invalid at 0.500000, reset factory slope?",message(dialog()));
		click(dialog(),BUTTON_POSITIVE);
		idle(1000);
		// Shown again, the screen reads the factory slope anew.
		controller(s).pause().stop().restart().resume();
		idle(1000);
		// The overwritten factory slope now reads 22.00.
		assertEquals("22.00",text2(s,1));
	}

	@Test
	public void adjustSlopeStepsAndAccept()
	{
		SlopeActivity s = slope(SATURN2);
		tap(s,2);
		SlopeAdjustActivity adjust = open(s);
		assertEquals("20.50",text2(adjust,0));
		tap(adjust,2);
		// One step up gives 20.70, and 0.20/20.50 ≈ 0.98%, shown rounded as +1%.
		assertEquals("20.70 (+1%)",text2(adjust,1));
		for(int i=0;i<30;++i){
			tap(adjust,2);
		}
		// Steps stop at the highest slope.
		assertEquals("25.00 (+22%)",text2(adjust,1));
		tap(adjust,3);
		assertEquals("24.81 (+21%)",text2(adjust,1));
		// disconnects only checks the intent it starts, so the screen still takes the accept tap
		// on row 4 next.
		disconnects(adjust);
		tap(adjust,4);
		back(adjust,s);
		assertEquals("24.81",text2(s,0));
		// Again, with the slope screen reclaimed by Android under the adjustment and made anew on the way back.
		tap(s,2);
		adjust = open(s);
		tap(adjust,3);
		controller(s).destroy();
		tap(adjust,4);
		// A new SlopeActivity built from an empty Intent still reads the meter and shows the
		// factory 20.50.
		s = launch(SlopeActivity.class,new Intent());
		idle(1000);
		assertEquals("20.50",text2(s,1));
		tap(s,6);
		assertEquals("Reset slope with factory slope?",message(dialog()));
	}

	/** The Calibrate Slope screen, past its warning, with the crank length and weight entered. */
	static CalibrationActivity calibration(SlopeActivity s,String length,String weight)
	{
		tap(s,4);
		CalibrationActivity c = open(s);
		assertEquals("Warning",title(dialog()));
		// The warning is dismissed with its negative button before the fields are filled in.
		click(dialog(),BUTTON_NEGATIVE);
		idle(1000);
		((EditText)c.findViewById(R.id.length)).setText(length);
		((EditText)c.findViewById(R.id.weight)).setText(weight);
		return c;
	}

	static void press(CalibrationActivity c)
	{
		c.findViewById(R.id.button).performClick();
		idle(0);
	}

	/** Presses Continue at each reading step, gaps ms apart; returns the live values it showed. */
	static float[] readings(CalibrationActivity c,int... gaps)
	{
		press(c);
		// The first two presses lead up to the first reading step. From then on, the button label
		// carries the live value.
		press(c);
		float[] shown = new float[gaps.length];
		for(int i=0;i<gaps.length;++i){
			idle(gaps[i]);
			String text = ((Button)c.findViewById(R.id.button)).getText().toString();
			assertTrue(text,text.startsWith("Take reading ("));
			// "Take reading (" is 14 characters long, so "Take reading (12.3)" gives "12.3".
			shown[i] = Float.parseFloat(text.substring(14,text.length()-1));
			press(c);
		}
		idle(1000);
		return shown;
	}

	@Test
	public void calibrationChecksLengthAndWeight()
	{
		CalibrationActivity c = calibration(slope(SATURN2),"175","");
		// An empty weight is rejected as invalid values.
		press(c);
		assertEquals("Invalid values",title(dialog()));
		((EditText)c.findViewById(R.id.weight)).setText("0");
		press(c);
		// A weight of 0 is cleared from the field.
		assertEquals("",((EditText)c.findViewById(R.id.weight)).getText().toString());
		((EditText)c.findViewById(R.id.weight)).setText("9");
		press(c);
		assertEquals("Invalid weight",title(dialog()));
		// 19 lbs is under 9 kg; 44 lbs is about 20 kg: allowed, with a warning.
		((android.widget.RadioGroup)c.findViewById(R.id.weightUnits)).check(R.id.lbs);
		((EditText)c.findViewById(R.id.weight)).setText("19");
		press(c);
		assertEquals("Invalid weight",title(dialog()));
		((EditText)c.findViewById(R.id.weight)).setText("44");
		press(c);
		assertEquals("Low weight",title(dialog()));
		// 44 lbs passes with only a Low weight warning, and the instructions show that calibration
		// has gone on.
		assertTrue(((TextView)c.findViewById(R.id.instructions)).getText().toString().startsWith("To calibrate"));
		disconnects(c);
	}

	/** The results screen CalibrationActivity went on to, with the extras it was handed. */
	static CalibrationResultsActivity results(CalibrationActivity c,Intent[] handed)
	{
		// Peeking leaves the intent queued, so next(c) can still launch it.
		handed[0] = shadowOf(c).peekNextStartedActivity();
		CalibrationResultsActivity r = next(c);
		controller(c).pause().stop().destroy();
		idle(0);
		return r;
	}

	@Test
	public void calibrationResultsAndDeclinedReport()
	{
		SlopeActivity s = slope(SATURN2);
		CalibrationActivity c = calibration(s,"175","25");
		// Six steps are taken: shown[0] and shown[5] are no-weight readings and shown[1..4] are
		// the four loaded ones. The fourth step waits 2 s.
		float[] shown = readings(c,1000,1000,1000,2000,1000,1000);
		Intent[] handed = new Intent[1];
		CalibrationResultsActivity r = results(c,handed);
		String[] names = {"torqueLeftSmall","torqueRightSmall","torqueLeftBig","torqueRightBig"};
		float loaded = 0;
		for(int i=0;i<4;++i){
			assertEquals(shown[i+1],handed[0].getFloatExtra(names[i],0),0.0001);
			loaded += shown[i+1]/4;
		}
		assertEquals((shown[0]+shown[5])/2,handed[0].getFloatExtra("torqueNoWeight",0),0.0001);
		// The expected slope is old slope × weight in kg × crank length in m × g ÷ (mean loaded −
		// mean no-weight). With 20.5, 25 and 0.175, the numerator is about 879.5.
		float slope = 20.5f*25*0.175f*9.80665f/(loaded - (shown[0]+shown[5])/2);
		assertEquals("20.50",text2(r,1));
		// The result is clamped to 3–25. The tolerance allows for the two-decimal display.
		assertEquals(Math.max(3,Math.min(25,slope)),Float.parseFloat(text2(r,2)),0.006);
		disconnects(r);
		tap(r,4);
		assertEquals("Send Data",title(dialog()));
		click(dialog(),BUTTON_NEGATIVE);
		back(r,s);
		// Declining the report still leaves the new slope written, and the slope screen shows it
		// within rounding.
		assertEquals(Float.parseFloat(text2(r,2)),Float.parseFloat(text2(s,0)),0.011);
	}

	@Test
	public void xx1CalibrationSendsItsReport()
	{
		CalibrationActivity c = calibration(slope(XX1),"172.5","30");
		// Four readings, no small-ring pair; the no-weight ones agree, so no warning comes.
		assertEquals(4,readings(c,1000,1000,1000,1000).length);
		CalibrationResultsActivity r = results(c,new Intent[1]);
		assertEquals("N/A",text2(r,3));
		tap(r,4);
		click(dialog(),BUTTON_POSITIVE);
		idle(2000);
		Intent chooser = shadowOf(r).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND,send.getAction());
		String report = send.getStringExtra(Intent.EXTRA_TEXT);
		// The report begins with the meter ID and the old slope, 18.75 printed with six decimals.
		assertTrue(report,report.startsWith("Power Meter ID:23456\nOld Slope:18.750000\n"));
		assertTrue(report,report.contains("Torque Direction:forward\nCadence Direction:forward\nGAM:disabled\n"));
	}

	static void network(boolean connected)
	{
		ConnectivityManager manager = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// true sets a connected Wi-Fi network, and false removes the active network altogether.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,ConnectivityManager.TYPE_WIFI,0,true,NetworkInfo.State.CONNECTED) : null);
	}

	static boolean shown(String title)
	{
		// Every shown dialog is scanned, not just the latest, because another dialog may have
		// opened on top.
		for(android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()){
			if(d instanceof android.app.AlertDialog && title.equals(title((android.app.AlertDialog)d))){
				return true;
			}
		}
		return false;
	}

	/** Picks item in the chooser dialog the row opens. */
	static void choose(Activity a,int row,int item)
	{
		tap(a,row);
		tap(dialog().getListView(),item);
	}

	@Test
	public void bundledTablesOffline()
	{
		SlopeActivity s = slope(SATURN2);
		network(false);
		tap(s,5);
		CalibrationTableActivity t = open(s);
		// Offline, the table screen says at once that updates are unavailable and falls back to
		// the bundled tables.
		assertTrue(shown("Updates Unavailable"));
		choose(t,0,1);
		assertEquals("Saturn 2",text2(t,0));
		assertEquals("53/39",text2(t,1));
		choose(t,2,2);
		assertEquals("50/34",text2(t,2));
		// Moving from 53/39 to 50/34 gives 20.50 × 0.975 = 19.9875, shown as 19.99.
		assertEquals("19.99 (-2.50%)",text2(t,4));
		// Another type sets both chainrings back to its first: no change is left to accept.
		choose(t,0,0);
		assertEquals("-- (--%)",text2(t,4));
		choose(t,0,1);
		choose(t,2,3);
		assertEquals("Notice",title(dialog()));
		assertEquals("20.50 (0.00%)",text2(t,4));
		choose(t,1,1);
		choose(t,2,0);
		// Here 20.50 × 1.0101 ≈ 20.71.
		assertEquals("20.71 (1.01%)",text2(t,4));
		disconnects(t);
		// Row 5 accepts the table slope, which the Slope screen then shows.
		tap(t,5);
		back(t,s);
		assertEquals("20.71",text2(s,0));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void xx1TablesWithoutReachableServer() throws Exception
	{
		SlopeActivity s = slope(XX1);
		network(true);
		List<Runnable> downloads = new ArrayList<Runnable>();
		// Downloads are queued instead of run, so the task's URL can be replaced before it starts.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		tap(s,5);
		CalibrationTableActivity t = open(s);
		assertEquals("Checking for updated calibration tables",message(dialog()));
		// The table server is pointed at a closed local port.
		Field task = CalibrationTableActivity.class.getDeclaredField("updateTablesTask");
		Field urls = DownloadTask.class.getDeclaredField("mUrls");
		task.setAccessible(true);
		urls.setAccessible(true);
		int port;
		// The socket closes when the try ends, so the chosen port has no listener when the
		// download runs.
		try(ServerSocket socket = new ServerSocket(0)){
			port = socket.getLocalPort();
		}
		((List<String>)urls.get(task.get(t))).set(0,"http://127.0.0.1:" + port + "/calibrationTables.json");
		// Runs the held download on this thread. Its result is still delivered through the looper.
		downloads.get(0).run();
		idle(1000);
		assertTrue(shown("Updates Unavailable"));
		assertEquals("XX1",text2(t,0));
		assertEquals("X-Sync 38T",text2(t,1));
		choose(t,2,3);
		assertEquals("X-Sync 34T",text2(t,2));
		// 18.75 × (1 − 0.0244) ≈ 18.29, where 18.75 is the XX1's slope as shown in its report.
		assertEquals("18.29 (-2.44%)",text2(t,4));
		tap(t,5);
		idle(1000);
		back(t,s);
		assertEquals("18.29",text2(s,0));
		network(false);
		tap(s,5);
		t = open(s);
		idle(1000);
		// Reopened offline, the screen shows the chainring that was accepted before.
		assertEquals("X-Sync 34T",text2(t,1));
		// Accepted before the meter has told its chainring: nothing to write, the screen leaves.
		tap(t,6);
		back(t,s);
		tap(s,5);
		t = open(s);
		// Accepting again without any change leaves the slope at 18.29.
		tap(t,5);
		back(t,s);
		assertEquals("18.29",text2(s,0));
	}
}
