/*
 * Checks, under Robolectric, which appended text an EditText keeps once an InputFilterMinMax
 * bounded by "1" and "25" is set on it.
 */
package com.dalnelin.qalvin.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest
{
	@Test
	public void slopeEntryKeepsOnlyNumbersInRange()
	{
		EditText slope = new EditText(RuntimeEnvironment.getApplication());
		slope.setFilters(new InputFilter[]{ new InputFilterMinMax("1","25") });
		slope.append("2");
		// 26 would exceed 25, so the text stays "2".
		slope.append("6");
		assertEquals("2",slope.getText().toString());
		slope.append(".5");
		assertEquals("2.5",slope.getText().toString());
		slope.getText().clear();
		assertEquals("",slope.getText().toString());
		// 0 is below 1, so it is refused even into empty text.
		slope.append("0");
		assertEquals("",slope.getText().toString());
	}
}
