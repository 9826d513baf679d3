/*
 * Lets the user step a power meter's slope up or down in whole-percent steps of the value it was
 * started with, and hands the chosen value back through a static field of SlopeActivity. The
 * activity is its own six-row list adapter, click handler and device listener. onCreate builds the
 * row views once. onStart reads the device from SetupActivity, registers the listener and resets
 * the pending value. onItemClick recomputes and redraws that value, and onStop unregisters the
 * listener. Of the device callbacks only closed acts; the rest are empty.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.qalvin.R;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.qant;

import java.util.Formatter;

/**
 * Adjust the slope until it is just right.
 */
public class SlopeAdjustActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener, DalnelinPowerMeterDeviceListener {
	/**
	 * Row views are inflated once in onCreate and returned unchanged by getView, so their text can
	 * be changed in place at any time.
	 */
	View slopeView, newView, increaseView, decreaseView, acceptView, declineView;
    /**
     * The same wrapper object is passed to both addPowerMeterDeviceListener and
     * removePowerMeterDeviceListener, so it is built once per activity, not per call.
     */
    NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);
    
    /**
     * Fetched again from SetupActivity on every onStart; when it is null, no listener is
     * registered.
     */
    DalnelinPowerMeterDevice device;
    /**
     * Starting value read from the intent; it stays fixed, and every step is computed from it.
     */
    float slope;
    /**
     * Pending value shown in the New Slope row; it is written back only on Accept.
     */
    float newSlope;
    /**
     * Whole-percent offset of newSlope from slope, positive or negative, shown beside it as for
     * example +3%.
     */
    int percent;
    
    // Constants
    public static final int DIALOG_QUERY = 1;
    public static final int DIALOG_SETTING = 2;
    public static final int DIALOG_ENTER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	System.out.println("SlopeAdjustActivity.onCreate");
        // The starting intent must carry extras with a float named slope; if getExtras returned
        // null, the read below would throw.
        setContentView(R.layout.list);
        
        // Recover slope value
        slope = getIntent().getExtras().getFloat("slope");
        
        // The activity itself serves as the adapter, so the list calls getCount and getView below.
        final ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(this);

        // Both info rows copy the secondary text color onto their title, so title and value look
        // alike and unlike the action rows; their values go in text2.
        slopeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
        ((TextView) slopeView.findViewById(android.R.id.text1)).setTextColor(((TextView) slopeView.findViewById(android.R.id.text2)).getCurrentTextColor());
        ((TextView) slopeView.findViewById(android.R.id.text1)).setText("Current Slope");
        
        newView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
        ((TextView) newView.findViewById(android.R.id.text1)).setTextColor(((TextView) newView.findViewById(android.R.id.text2)).getCurrentTextColor());
        ((TextView) newView.findViewById(android.R.id.text1)).setText("New Slope");

        // Action rows set only a title, and their text2 stays empty.
        increaseView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
        ((TextView) increaseView.findViewById(android.R.id.text1)).setText("Increase Slope");
        
        decreaseView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
        ((TextView) decreaseView.findViewById(android.R.id.text1)).setText("Decrease Slope");
        
        acceptView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
        ((TextView) acceptView.findViewById(android.R.id.text1)).setText("Accept");
        
        declineView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
        ((TextView) declineView.findViewById(android.R.id.text1)).setText("Cancel");

    	super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
    	System.out.println("SlopeAdjustActivity.onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
    	System.out.println("SlopeAdjustActivity.onStart");
        // The listener is added here and removed in onStop, so device events arrive only while the
        // activity is visible.
        device = SetupActivity.getDevice();
        if(device!=null) device.addPowerMeterDeviceListener(listener);
        ((TextView) slopeView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.2f", slope).toString());
        findViewById(R.id.list).invalidate();
        // This runs on every return to the foreground, so any unaccepted change is dropped and the
        // step count starts again at zero.
        newSlope = slope;
        percent = 0;
        updateSlope();
		
		super.onStart();
    }
    
    @Override
    protected void onStop() {
    	System.out.println("SlopeActivity.onStop");
        if(device!=null) device.removePowerMeterDeviceListener(listener);
        super.onStop();
    }
        
	/**
	 * Observers are ignored because the row set never changes; text edits reach the screen through
	 * setText and invalidate instead.
	 */
	@Override public void registerDataSetObserver(DataSetObserver observer) { }
	@Override public void unregisterDataSetObserver(DataSetObserver observer) { }
	/**
	 * Fixed at six, matching the six cases in getView and the positions handled in onItemClick.
	 */
	@Override public int getCount() { return 6; }
	@Override public Object getItem(int position) {	return null; }
	@Override public long getItemId(int position) { return position; }
	@Override public boolean hasStableIds() { return true; }
	/**
	 * convertView is ignored: each position always gets its own prebuilt view, so recycling never
	 * mixes rows.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
    	switch(position) {
    	case 0: view = slopeView; break;
    	case 1: view = newView; break;
    	case 2: view = increaseView; break;
    	case 3: view = decreaseView; break;
    	case 4: view = acceptView; break;
    	case 5: view = declineView; break;
    	}
    	return view;
	}
	@Override public int getItemViewType(int position) { return 0; }
	@Override public int getViewTypeCount() { return 1; }
	@Override public boolean isEmpty() { return false; }
	@Override public boolean areAllItemsEnabled() { return true; }
	@Override public boolean isEnabled(int position) { return true; }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions 0 and 1 are display rows, and clicks on them do nothing.
		switch(position) {
		case 2:
	        percent++;
	        float oldSlope = newSlope;
	        // The step is always taken from the fixed starting slope, not compounded: with slope
	        // 20.00 and three increases, percent is 3 and newSlope is 20 + 20*3*0.01 = 20.60.
	        newSlope = slope + slope * percent * 0.01f;
	        float[] temp = { newSlope };
	        // clampSlope receives a one-element array so it can replace the value, and the result
	        // is read back from temp[0].
	        SlopeActivity.clampSlope(device, temp);
	        newSlope = temp[0];
	        // If the value moved by less than 0.01, the step had no effect (for instance
	        // clampSlope gave back the old value). The counter is then rolled back so the shown
	        // percent still matches the shown slope.
	        if(Math.abs(oldSlope-newSlope)<0.01) percent--;
	        updateSlope();
			return;
		case 3:
	        percent--;
	        oldSlope = newSlope;
	        newSlope = slope + slope * percent * 0.01f;
	        temp = new float[] { newSlope };
	        SlopeActivity.clampSlope(device, temp);
	        newSlope = temp[0];
	        // Same rollback as for an increase, in the other direction.
	        if(Math.abs(oldSlope-newSlope)<0.01) percent++;
	        updateSlope();
			return;
        case 4:
            // The result goes back through a static field of SlopeActivity rather than an activity
            // result; Cancel leaves that field untouched.
            SlopeActivity.startSetSlope = newSlope;
        	finish();
        	return;
        case 5:
        	finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the values matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "Help");
		menu.add(0, 1, 0, "Disconnect");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case 0: SetupActivity.showHelp(this, "adjustSlope"); return true;
		case 1:
			// If a SetupActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP returns to it and
			// closes the activities above it, this one included.
			startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		}
		// Unknown ids are also reported as handled.
		return true;
	}
	
	// Update the strings shown in the new slope and percent.
	public void updateSlope() {
        ((TextView) newView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.2f (%+d%%)", newSlope, percent).toString());
        // After one increase from 20.00 the row reads 20.20 (+1%); the sign flag also marks
        // decreases, as in 19.80 (-1%).
        findViewById(R.id.list).invalidate();
	}

	@Override
	public void closed(SportDevice device) {
		// A closed device ends the adjustment: the pending value is dropped, and the user is sent
		// back to SetupActivity.
		startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	// Unused methods implemented only to complete an interface
	public void stateChanged(boolean connected) {	}
	@Override public void opened(SportDevice device) { }
	@Override public void dataReceived(SportDevice cinqoDevice, int fields) { }
	@Override public void autozeroChanged(DalnelinPowerMeterDevice cinqoDevice) { }
	@Override public void autozeroReceived(DalnelinPowerMeterDevice cinqoDevice, boolean enabled) { }
	@Override public void cadenceReceived(DalnelinPowerMeterDevice cinqoDevice, int cadence) { }
	@Override public void cadenceChanged(DalnelinPowerMeterDevice cinqoDevice) { }
	@Override public void modeReceived(DalnelinPowerMeterDevice cinqoDevice, int mode) { }
	@Override public void modeChanged(DalnelinPowerMeterDevice cinqoDevice) { }
	@Override public void cadenceModeReceived(DalnelinPowerMeterDevice cinqoDevice, int cadence, int mode) { }
	@Override public void cadenceModeChanged(DalnelinPowerMeterDevice cinqoDevice) { }
	public void querySlope(boolean factory) { }
	@Override public void slopeReceived(DalnelinPowerMeterDevice cinqoDevice, float slope, boolean factory) { }
	public void setSlope(float slope, boolean factory) { }
	@Override public void slopeChanged(DalnelinPowerMeterDevice cinqoDevice, boolean factory) { }
	@Override public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) { }
	@Override public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory) { }	
	@Override public void directionChanged(DalnelinPowerMeterDevice device) { }
	@Override public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) { }
	@Override public void pedalBalanceChanged(DalnelinPowerMeterDevice device) { }
	@Override public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled) { }
	@Override public void calibrateReceived(SportDevice device, boolean ok, int value) { }
	@Override public void registerReceived(DalnelinPowerMeterDevice device, int address, int size, byte[] data) { }
	@Override public void registerChanged(DalnelinPowerMeterDevice device, int address, int size) { }
	@Override public void bootloadReceived(DalnelinPowerMeterDevice device, int version) { }
	@Override public void bootloadChanged(DalnelinPowerMeterDevice device) { }
	@Override public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) { }
	@Override public void bootloadFinished(DalnelinPowerMeterDevice device, boolean ok) { }

	@Override public void torqueDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean forward) { }
	@Override public void cadenceDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean forward) { }
	@Override public void torqueDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) { }
	@Override public void cadenceDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) { }
}
