package com.dalnelin.qalvin;

import static android.content.DialogInterface.*;
import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnelin.qalvin.activities.SensorActivity;
import com.dalnelin.qalvin.activities.SetupActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorTest
{
	@Rule public final TestApp app = new TestApp();

	/** "Search for Power Meter" in simulation mode, both passes; picks number from the list. */
	static SensorActivity pick(int number)
	{
		SetupActivity a = simulation();
		tap(a,1);
		wifi();
		ListView list = (ListView)shadowOf(dialog()).getView();
		idle(30000);
		ListAdapter found = list.getAdapter();
		List<Object> ids = new ArrayList<Object>();
		for(int i=0;i<found.getCount();++i){
			ids.add(found.getItem(i));
		}
		assertEquals(4,ids.size());
		for(int n : new int[]{12345,23456,34567,45678}){
			assertTrue(ids.toString(),ids.contains(n));
		}
		tap(list,ids.indexOf(number));
		wifi();
		idle(5000);
		SensorActivity s = next(a);
		idle(6000);
		return s;
	}

	@Test
	public void pickedMeterShowsItsDataAndFirmwareRow()
	{
		SensorActivity s = pick(12345);
		assertEquals("Sensor 12345",s.getTitle().toString());
		assertEquals("Gathering Power Meter Data",message(dialog()));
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
		assertEquals(12,s.getCount());
		assertEquals("Firmware",text1(s,11));
	}

	@Test
	public void xx1MeterAddsChainringRows()
	{
		SensorActivity s = pick(23456);
		assertEquals("XX1 Detected",title(dialog()));
		assertEquals(13,s.getCount());
		assertEquals("XX1 Power Meter Detected",text1(s,0));
		assertEquals("Select Chainring",text1(s,1));
		assertEquals("X-Sync 38T",text2(s,1));
	}
}
