package com.dalnelin.qalvin;

import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;

import com.dalnelin.qalvin.activities.SensorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorTest
{
	@Rule public final TestApp app = new TestApp();

	@Test
	public void pickedMeterShowsItsDataAndFirmwareRow()
	{
		// Tests of SensorActivity for meters picked from a simulated search. For the Saturn 2,
		// live readings must be non-zero and must change over time, and the Firmware row must come
		// last. For the XX1, the list must gain chainring rows.
		SensorActivity s = pick(SATURN2);
		assertEquals("Sensor 12345",s.getTitle().toString());
		assertEquals("Gathering Power Meter Data",message(dialog()));
		// The gathering dialog was shown during pick and has already closed by the end of pick's 6
		// s idle.
		assertFalse(dialog().isShowing());
		assertEquals("30",text2(s,1));
		String[] before = {text2(s,2),text2(s,3),text2(s,4),text2(s,5)};
		for(String value : before){
			assertFalse(value,value.startsWith("0") || value.isEmpty());
		}
		// Less than the simulated load's 3 s cycle, so the torque is not back where it was.
		idle(1000);
		for(int i=0;i<4;++i){
			assertNotEquals(before[i],text2(s,2 + i));
		}
		// Twelve rows put Firmware at 11. The XX1 list below has 13 rows because of its chainring
		// rows.
		assertEquals(12,s.getCount());
		assertEquals("Firmware",text1(s,11));
	}

	@Test
	public void xx1MeterAddsChainringRows()
	{
		SensorActivity s = pick(XX1);
		assertEquals("XX1 Detected",title(dialog()));
		assertEquals(13,s.getCount());
		assertEquals("XX1 Power Meter Detected",text1(s,0));
		assertEquals("Select Chainring",text1(s,1));
		assertEquals("X-Sync 38T",text2(s,1));
	}
}
