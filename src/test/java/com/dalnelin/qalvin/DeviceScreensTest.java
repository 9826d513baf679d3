package com.dalnelin.qalvin;

import static android.content.DialogInterface.*;
import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalnelin.qalvin.activities.*;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.qant;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set Zero, Select Chainring, System Info, Factory Zero, Settings and Diagnostics on the simulated meters. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest
{
	@Rule public final TestApp app = new TestApp();

	/** Asks the meter through a listener of the test's own; the arguments of its last call of method. */
	static Object[] ask(String method,Consumer<DalnelinPowerMeterDevice> query)
	{
		final Object[][] heard = {null};
		DalnelinPowerMeterDeviceListener probe = (DalnelinPowerMeterDeviceListener)Proxy.newProxyInstance(
			DalnelinPowerMeterDeviceListener.class.getClassLoader(),new Class<?>[]{DalnelinPowerMeterDeviceListener.class},(p,m,args)->{
				if(m.getName().equals(method)){
					heard[0] = args;
				}
				return m.getName().equals("hashCode")? 0 : m.getName().equals("equals")? p==args[0] : null;
			});
		NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(probe);
		DalnelinPowerMeterDevice device = SetupActivity.getDevice();
		device.addPowerMeterDeviceListener(listener);
		query.accept(device);
		idle(2000);
		device.removePowerMeterDeviceListener(listener);
		assertNotNull(method,heard[0]);
		return heard[0];
	}

	/** Taps the rows in turn. */
	static void taps(Activity a,int... rows)
	{
		for(int row : rows){
			tap(a,row);
		}
	}

	/** Idles in steps until the list's row shows want (or 10 s pass), keeping each dialog message seen. */
	static List<String> until(Activity a,int row,String want)
	{
		List<String> seen = new ArrayList<String>();
		for(int t=0;t<10000 && !want.equals(text2(a,row));t+=100){
			if(!seen.contains(message(dialog()))){
				seen.add(message(dialog()));
			}
			idle(100);
		}
		assertEquals(want,text2(a,row));
		return seen;
	}

	@Test
	public void setZeroPassesWithTheNewOffset()
	{
		SensorActivity s = sensor(SATURN2);
		tap(s,6);
		assertEquals("Zeroing",message(dialog()));
		idle(2000);
		assertEquals("Passed",title(dialog()));
		// rest reading 1512 - factory offset 1500
		assertEquals("Returned Value: 12\n[0.38 Nm]",message(dialog()));
		disconnects(s);
	}

	@Test
	public void brokenGaugeFailsZeroAndShowsInDiagnostics()
	{
		SensorActivity s = sensor(BROKEN);
		tap(s,6);
		idle(2000);
		assertEquals("Failed",title(dialog()));
		tap(s,10);
		assertEquals("Diagnostics Mode",title(dialog()));
		click(dialog(),BUTTON_POSITIVE);
		DiagnosticsActivity d = open(s);
		idle(5000);
		assertEquals("Yes",text2(d,3));
	}

	@Test
	public void chainringSwitchWritesRingAndScalesSlope()
	{
		SensorActivity s = sensor(XX1);
		assertEquals("X-Sync 38T",text2(s,1));
		tap(s,1);
		ListView rings = (ListView)shadowOf(dialog()).getView();
		tap(rings,6);
		assertEquals("You are switching from chainring X-Sync 38T to X-Sync 40T.\nAre you sure?",message(dialog()));
		click(dialog(),BUTTON_POSITIVE);
		assertEquals("Setting chainring X-Sync 40T",message(dialog()));
		idle(3000);
		// The meter holds the ring, and 18.75 x 1.038 / 1.025 as slope x 100.
		byte[] slope = (byte[])ask("registerReceived",x->x.queryRegister(9,2))[3];
		assertEquals(1899,(slope[0] & 0xff) | (slope[1] & 0xff)<<8);
		assertEquals(40,((byte[])ask("registerReceived",x->x.queryRegister(98,1))[3])[0]);
		assertEquals("X-Sync 40T",text2(s,1));
		tap(s,1);
		tap((ListView)shadowOf(dialog()).getView(),8);
		assertTrue(message(dialog()).contains("\"Calibration Tables\""));
	}

	/** From the sensor screen to System Info, with its rows filled. */
	static InfoActivity info(SensorActivity s)
	{
		tap(s,7);
		InfoActivity i = open(s);
		idle(3000);
		return i;
	}

	@Test
	public void systemInfoIsFilledAndTapsAddFactoryZero()
	{
		InfoActivity i = info(sensor(SATURN2));
		String[] want = {"2.949","4","255","2","30","12345","1201","On","10","Off"};
		for(int k=0;k<want.length;++k){
			assertEquals(want[k],text2(i,k));
		}
		// A row 8 tap before the second row 9 tap starts over.
		taps(i,7,7,9,8,8,8,8,8);
		assertEquals(10,i.getCount());
		taps(i,7,7,9,9,8,8,8);
		assertEquals(10,i.getCount());
		tap(i,8);
		assertEquals(11,i.getCount());
		assertEquals("Factory Zero",text1(i,10));
		// The list was told of the new row: the next touch on it lays it out.
		touch((ListView)i.findViewById(R.id.list),2);
		disconnects(i);
	}

	/** Info, unlocked, then Factory Zero, its rows not read yet. */
	static FactoryZeroActivity factoryZero(int number)
	{
		InfoActivity i = info(sensor(number));
		taps(i,7,7,9,9,8,8,8,8,10);
		return open(i);
	}

	@Test
	public void factoryZeroAddsTheUserOffsetToTheFactoryOffset()
	{
		FactoryZeroActivity f = factoryZero(SATURN2);
		idle(2000);
		assertEquals("10",text2(f,0));
		assertEquals("1500",text2(f,1));
		// The calibration sets the user offset to 12 (rest reading 1512): that is what the factory offset takes.
		tap(f,3);
		List<String> seen = until(f,0,"0");
		assertEquals("1512",text2(f,1));
		for(String step : new String[]{"Step 1: Calibrating","Step 2: Updating Offset","Step 3: Recalibrating"}){
			assertTrue(seen.toString(),seen.contains("Performing factory zero\n" + step));
		}
		tap(f,2);
		assertEquals("Zeroing",message(dialog()));
		idle(2000);
		assertEquals("Passed",title(dialog()));
		assertEquals("Returned Value: 0\n[0.00 Nm]",message(dialog()));
		disconnects(f);
	}

	@Test
	public void factoryZeroWaitsForTheOffsetsAndStopsWhenCalibrationFails()
	{
		FactoryZeroActivity f = factoryZero(BROKEN);
		// Tapped before the factory offset is read, it reads the offsets instead of starting.
		tap(f,3);
		assertEquals("Reading Offset",message(dialog()));
		idle(2000);
		assertEquals("1600",text2(f,1));
		tap(f,3);
		idle(3000);
		assertEquals("Failed",title(dialog()));
		assertEquals("1600",text2(f,1));
	}

	@Test
	public void screensWithoutADeviceChangeNothing()
	{
		// The setup screen holds no device, as when the radio went off under these screens.
		SetupActivity a = simulation();
		SlopeScreensTest.network(false);
		Intent intent = new Intent().putExtra("slope",20f);
		taps(launch(SensorActivity.class,intent),6,8,10);
		tap(launch(SettingsActivity.class,intent),2);
		CalibrationResultsActivity results = launch(CalibrationResultsActivity.class,intent);
		tap(results,4);
		click(dialog(),BUTTON_POSITIVE);
		assertTrue(results.isFinishing());
		SlopeActivity slope = launch(SlopeActivity.class,intent);
		tap(slope,3);
		click(dialog(),BUTTON_POSITIVE);
		tap(slope,6);
		click(dialog(),BUTTON_POSITIVE);
		tap(slope,5);
		assertEquals("-- (--%)",text2(next(slope),4));
		taps(launch(FactoryZeroActivity.class,intent),2,3);
		// The calibration's slope had no device to go to: the next meter's slope screen does not write it.
		SensorActivity s = sensor(a,SATURN2);
		tap(s,9);
		slope = open(s);
		idle(1000);
		assertEquals("20.50",text2(slope,0));
	}

	@Test
	public void settingsWithOneDirection()
	{
		SensorActivity s = sensor(SATURN2);
		tap(s,8);
		SettingsActivity a = open(s);
		idle(3000);
		assertEquals("Rotation Direction",text1(a,1));
		assertEquals("Enabled",text2(a,0));
		assertEquals("Forward",text2(a,1));
		assertEquals("Disabled",text2(a,2));
		tap(a,3);
		until(a,0,"Disabled");
		tap(a,4);
		assertEquals("Your direction is forward, would you like to reverse it?",message(dialog()));
		click(dialog(),BUTTON_POSITIVE);
		until(a,1,"Reverse");
		tap(a,4);
		assertEquals("Your direction is backwards, would you like to set it to forwards?",message(dialog()));
		click(dialog(),BUTTON_NEGATIVE);
		tap(a,5);
		until(a,2,"Enabled");
		tap(a,6);
		click(dialog(),BUTTON_POSITIVE);
		until(a,2,"Disabled");
		assertEquals("All values are now set to default.",message(dialog()));
		assertEquals("Enabled",text2(a,0));
		assertEquals("Forward",text2(a,1));
		disconnects(a);
	}

	@Test
	public void settingsWithTorqueAndCadenceDirections()
	{
		SensorActivity s = sensor(XX1);
		tap(s,10);
		SettingsActivity a = open(s);
		idle(3000);
		assertEquals("Torque Direction",text1(a,1));
		assertEquals("Forward",text2(a,1));
		assertEquals("Forward",text2(a,2));
		assertEquals("Disabled",text2(a,3));
		tap(a,5);
		click(dialog(),BUTTON_POSITIVE);
		until(a,1,"Reverse");
		assertEquals("Forward",text2(a,2));
		tap(a,6);
		click(dialog(),BUTTON_POSITIVE);
		until(a,2,"Reverse");
		tap(a,8);
		click(dialog(),BUTTON_POSITIVE);
		until(a,2,"Forward");
		assertEquals("Forward",text2(a,1));
		assertEquals("All values are now set to default.",message(dialog()));
	}

	@Test
	public void diagnosticsChecksTheGaugesSendsAReportAndEndsOnLeaving()
	{
		SensorActivity s = sensor(SATURN2);
		tap(s,10);
		click(dialog(),BUTTON_POSITIVE);
		DiagnosticsActivity d = open(s);
		idle(20000);
		String reeds = text2(d,1);
		assertTrue(reeds,reeds.matches("[01],[01],[01],[01]"));
		assertEquals("No",text2(d,2));
		assertEquals("No",text2(d,3));
		tap(d,4);
		click(dialog(),BUTTON_POSITIVE);
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND,send.getAction());
		String report = send.getStringExtra(Intent.EXTRA_TEXT);
		for(String line : new String[]{"Power Meter ID:12345","Direction:forward","GAM:disabled","Reed States:" + text2(d,1),"Current Slope:20.500000","Factory Slope:20.500000"}){
			assertTrue(report,report.contains(line));
		}
		disconnects(d);
		controller(d).pause().stop();
		// The meter is out of its diagnostics cadence mode.
		Object[] mode = ask("cadenceModeReceived",x->x.doQueryCadenceMode());
		assertArrayEquals(new Object[]{0,0},new Object[]{mode[1],mode[2]});
	}
}
