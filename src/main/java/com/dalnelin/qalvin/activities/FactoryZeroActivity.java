/*
 * Shows a four-row screen of a power meter's user and factory offsets, and runs a plain zero or a
 * three-step factory zero through device callbacks. The activity is its own list adapter and its
 * own device listener. onStart registers the listener and reads the user offset, then the factory
 * offset. factoryZeroStep and queryBoth are shared state that tell calibrateReceived and
 * offsetReceived what to request next, and each step swaps the progress dialog. A factory zero
 * calibrates, writes the factory offset plus the calibration result, then calibrates again once
 * that offset is reported back, and finally rereads the offsets.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

public class FactoryZeroActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DalnelinPowerMeterDeviceListener {
	
	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog builds each dialog the first time
	 * its id is shown, and the result dialog is removed before each reuse so its text is rebuilt.
	 */
	static final int DIALOG_ZERO = 1;
	static final int DIALOG_ZERO_RESULT = 2;
	static final int DIALOG_FACTORY_ZERO_1 = 3;
	static final int DIALOG_FACTORY_ZERO_2 = 4;
	static final int DIALOG_FACTORY_ZERO_3 = 5;
	static final int DIALOG_READING_OFFSET = 6;
	
	/**
	 * Wrapper made around this activity by qant.makeNative in the constructor; this same instance
	 * is added to the device in onStart and removed in onStop.
	 */
	NativeDalnelinPowerMeterDeviceListener listener;
	
	DalnelinPowerMeterDevice device;

	/**
	 * Row views built once in onCreate and handed out by getView; the text2 of both offset rows
	 * holds the last value read and is read back as data by onItemClick and calibrateReceived.
	 */
	View currentUserOffsetView;
	View currentFactoryOffsetView;
	View zeroView;
	View performFactoryZeroView;
	
	/**
	 * 0 when idle or during a plain zero; 1 to 3 name the factory zero step whose device reply is
	 * awaited.
	 */
	int factoryZeroStep;
	
	/**
	 * When true, the next user offset reply starts a factory offset query; when false, that reply
	 * closes the reading dialog.
	 */
	boolean queryBoth;
		
	public FactoryZeroActivity() {
		listener = qant.makeNative(this);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		System.out.println("FactoryZeroActivity.onCreate");
		setContentView(R.layout.list);
		queryBoth = true;
		factoryZeroStep = 0;
		
		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(this);
		
		currentUserOffsetView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) currentUserOffsetView.findViewById(android.R.id.text1)).setTextColor(((TextView) currentUserOffsetView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) currentUserOffsetView.findViewById(android.R.id.text1)).setText("Current User Offset");
		
		currentFactoryOffsetView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) currentFactoryOffsetView.findViewById(android.R.id.text1)).setTextColor(((TextView) currentFactoryOffsetView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) currentFactoryOffsetView.findViewById(android.R.id.text1)).setText("Current Factory Offset");
		
		zeroView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) zeroView.findViewById(android.R.id.text1)).setText("Set Zero");
		((TextView) zeroView.findViewById(android.R.id.text2)).setText("ANT+ Calibrate");
		
		performFactoryZeroView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) performFactoryZeroView.findViewById(android.R.id.text1)).setText("Perform Factory Zero");
				
		super.onCreate(icicle);
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("FactoryZeroActivity.onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		System.out.println("FactoryZeroActivity.onStart");
		// With no device the screen stays up with empty offset rows, no listener and no query.
		device = SetupActivity.getDevice();
		if (device != null) {
			device.addPowerMeterDeviceListener(listener);
			factoryZeroStep = 0;
			queryBoth = true;
			// The read starts with the user offset; queryBoth makes offsetReceived follow it with
			// the factory offset.
			showDialog(DIALOG_READING_OFFSET);
			device.doQueryOffset(false);
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		System.out.println("FactoryZeroActivity.onStop");
		// Mirrors the add in onStart, so device callbacks stop reaching this activity while it is
		// not visible.
		if (device != null)
			device.removePowerMeterDeviceListener(listener);
		super.onStop();
	}
	
	
	/**
	 * Four fixed rows, matching the four cases in getView; any other position would get a null
	 * view.
	 */
	public int getCount() {
		return 4;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		switch (position) {
		case 0:
			view = currentUserOffsetView;
			break;
		case 1:
			view = currentFactoryOffsetView;
			break;
		case 2:
			view = zeroView;
			break;
		case 3:
			view = performFactoryZeroView;
			break;
		}
		
		return view;
	}

	/**
	 * No observers are kept because the row set never changes; new offsets reach the screen
	 * through invalidateViews in offsetReceived.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * The position doubles as a stable id because the rows never move.
	 */
	public long getItemId(int position) {
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * Last calibration outcome, stored by calibrateReceived just before DIALOG_ZERO_RESULT is
	 * shown and read when onCreateDialog builds that dialog.
	 */
	int calibrateResult;
	boolean calibratePassed;

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// With no device there is nothing to zero.
		if (device == null)
			return;
		switch (position) {
		case 2:
			// Step 0 sends the calibration reply to the last branch of calibrateReceived, which
			// shows the result dialog.
			factoryZeroStep = 0;
			showDialog(DIALOG_ZERO);
			device.requestCalibrate();
			break;
		case 3:
			// The new factory offset is built on the factory offset row: until it has been read,
			// the tap reads the offsets again instead.
			if (((TextView) currentFactoryOffsetView.findViewById(android.R.id.text2)).length() == 0) {
				queryBoth = true;
				showDialog(DIALOG_READING_OFFSET);
				device.doQueryOffset(false);
				break;
			}
			// Step 1 marks the coming calibration reply as the first step of the factory zero.
			factoryZeroStep = 1;
			showDialog(DIALOG_FACTORY_ZERO_1);
			device.requestCalibrate();
			break;
		}
		
	}
	
	public Dialog onCreateDialog(int id) {

		AlertDialog dialog = null;
		
		switch (id) {
		
		case DIALOG_READING_OFFSET:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Please Wait")
				.setMessage("Reading Offset")
				.setNegativeButton("Cancel", this)
				.setOnCancelListener(this)
				.create();
			break;
			
		case DIALOG_ZERO:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Please Wait")
				.setMessage("Zeroing")
				.setNegativeButton("Cancel", this)
				.setOnCancelListener(this)
				.create();
			break;
			
		case DIALOG_ZERO_RESULT:
			// Shows the raw result and the result divided by 32 in Nm; for example, 48 gives
			// "Returned Value: 48" and "[1.50 Nm]".
			dialog = new AlertDialog.Builder(this)
				.setTitle(calibratePassed ? "Passed" : "Failed")
				.setMessage(new Formatter().format("Returned Value: %d\n[%.2f Nm]", calibrateResult, (float) calibrateResult / 32.0).toString())
				.setNegativeButton("Ok", this)
				.setOnCancelListener(this)
				.create();
			break;
			
		case DIALOG_FACTORY_ZERO_1:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Please Wait")
				.setMessage("Performing factory zero\nStep 1: Calibrating")
				.setNegativeButton("Cancel", this)
				.setOnCancelListener(this)
				.create();
			break;
			
		case DIALOG_FACTORY_ZERO_2:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Please Wait")
				.setMessage("Performing factory zero\nStep 2: Updating Offset")
				.setNegativeButton("Cancel", this)
				.setOnCancelListener(this)
				.create();
			break;
			
		case DIALOG_FACTORY_ZERO_3:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Please Wait")
				.setMessage("Performing factory zero\nStep 3: Recalibrating")
				.setNegativeButton("Cancel", this)
				.setOnCancelListener(this)
				.create();
			break;
			
		}
		return dialog;
	}
	


	/**
	 * Pressing a button only closes the dialog; factoryZeroStep is left as it is, so a device
	 * reply that arrives later still runs its branch.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Don't care
	}
	
	// Cancelling is treated like pressing the negative button
	public void onCancel(DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
	
	private static final int MENU_HELP = 0;
	private static final int MENU_DISCONNECT = 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_HELP, 0, "Help");
		menu.add(0, MENU_DISCONNECT, 0, "Disconnect");
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_HELP:
			// The second argument is the help topic key passed to SetupActivity.
			SetupActivity.showHelp(this, "factoryZero");
			break;
		case MENU_DISCONNECT:
			// CLEAR_TOP returns to an existing SetupActivity and drops the activities above it,
			// including this one.
			startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
		return true;
	}


	public void calibrateReceived(SportDevice cdevice, boolean passed, int result) {
		System.out.println("FactoryZeroActivity.calibrateReceived passed=" + passed + " result=" + result);
		
		// dismissDialog throws for a dialog that is not showing, so each dismiss is wrapped, which
		// lets any branch close any dialog without checking first.
		try {dismissDialog(DIALOG_ZERO);} catch (Exception e) {}

		// Removing the result dialog makes the next showDialog rebuild it with the new passed flag
		// and result.
		try {removeDialog(DIALOG_ZERO_RESULT);}  catch (Exception e) {}

		calibratePassed = passed;
		calibrateResult = result;
		
		// Only a passed step 1 goes on; a failed step 1 falls to the last branch.
		if(factoryZeroStep == 1 && passed) {
			
			System.out.println("FactoryZeroActivity.factoryZeroStep=" + factoryZeroStep);
			
					
			// The calibration's result is the user offset it has just set. The new factory offset
			// is the factory offset row plus that; for example, factory 500 and result 12 give 512.
			int userOffset = result;
			// The row text was written with "%d" by offsetReceived, and onItemClick only enters
			// step 1 when it is non-empty, so it parses as a decimal integer.
			int factoryOffset = Integer.parseInt(((TextView) currentFactoryOffsetView.findViewById(android.R.id.text2)).getText().toString());
			
			factoryOffset += userOffset;
			
			System.out.println("FactoryZeroController::settingFactoryOffset=" + factoryOffset);
			
			// Step 2 makes offsetReceived treat the next factory offset reply as the read-back of
			// this write.
			factoryZeroStep++;
			
			try {dismissDialog(DIALOG_FACTORY_ZERO_1);} catch (Exception e) {}
			
			showDialog(DIALOG_FACTORY_ZERO_2);
			
			// The true flag writes the factory offset rather than the user offset.
			device.setOffset(factoryOffset, true);
		} else if(factoryZeroStep == 3) {
			System.out.println("FactoryZeroController::factoryZeroStep=" + factoryZeroStep);
			
			try {dismissDialog(DIALOG_FACTORY_ZERO_3);} catch (Exception e) {}
			factoryZeroStep = 0;
			// Only the user offset is reread; with queryBoth false that reply closes the reading
			// dialog.
			queryBoth = false;
			showDialog(DIALOG_READING_OFFSET);
			device.doQueryOffset(false);
		}  else {
			// A failed step 1 ends the factory zero here, with its result shown.
			try {dismissDialog(DIALOG_FACTORY_ZERO_1);} catch (Exception e) {}
			// This branch also serves a plain zero and any other step; the user offset is reread
			// while the result dialog stays open.
			factoryZeroStep = 0;
			showDialog(DIALOG_ZERO_RESULT);
			queryBoth = false;
			device.doQueryOffset(false);
		}
				
	}

	/**
	 * A closed device sends the user back to SetupActivity the same way as the Disconnect menu
	 * item.
	 */
	public void closed(SportDevice device) {
		startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	public void dataReceived(SportDevice device, int fields) {
		
	}
	
	public void offsetReceived(DalnelinPowerMeterDevice cdevice, int offset, boolean factory) {
		System.out.println("FactoryZeroActivity.offsetReceived offset=" + offset + " factory=" + factory);
		// In step 2 this reply is the read-back of the written offset, so it starts the
		// recalibration; otherwise it ends a read.
		if (factory) {
			((TextView) currentFactoryOffsetView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", offset).toString());
			
			if(factoryZeroStep == 2) {
				
				System.out.println("FactoryZeroController::factoryZeroStep=" + factoryZeroStep);

				factoryZeroStep++;
				
				try {dismissDialog(DIALOG_FACTORY_ZERO_2);} catch (Exception e) {}
				
				showDialog(DIALOG_FACTORY_ZERO_3);
				
				device.requestCalibrate();
				
			} else {
				try {dismissDialog(DIALOG_READING_OFFSET);} catch (Exception e) {}
			}
		} else {
			((TextView) currentUserOffsetView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", offset).toString());
			// First half of the two-part read: the user offset came in, so ask for the factory
			// offset next.
			if (queryBoth) {
				queryBoth = false;
				device.doQueryOffset(true);
			} else {
				try {dismissDialog(DIALOG_READING_OFFSET);} catch (Exception e) {}
			}
		}
		
		ListView list = (ListView) findViewById(R.id.list);
		
		// The rows are the same view objects whose text was just changed, so invalidateViews
		// redraws them with the new values.
		list.invalidateViews();
	}
	
	/**
	 * After a write, the device reports a change; rereading the same kind of offset fills the row
	 * and, during a factory zero, triggers the offsetReceived step that starts step 3.
	 */
	public void offsetChanged(DalnelinPowerMeterDevice cdevice, boolean factory) {
		System.out.println("FactoryZeroActivity.offsetChanged factory=" + factory);
		device.doQueryOffset(factory);
	}

	public void slopeReceived(DalnelinPowerMeterDevice cinqoDevice, float slope, boolean factory) {
		
	}
	
	public void slopeChanged(DalnelinPowerMeterDevice cinqoDevice, boolean factory) {
		
	}

	public void opened(SportDevice device) {
		
	}

	public void registerReceived(DalnelinPowerMeterDevice device, int address,
			int count, byte[] data) {
		
	}

	public void registerChanged(DalnelinPowerMeterDevice device, int address, int count) {
		
	}

	public void autozeroChanged(DalnelinPowerMeterDevice device) {
		
	}

	public void autozeroReceived(DalnelinPowerMeterDevice device, boolean active) {
		
	}
	

	public void directionChanged(DalnelinPowerMeterDevice device) {
		
	}

	public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) {
		
	}

	public void pedalBalanceChanged(DalnelinPowerMeterDevice device) {
		
	}

	public void pedalBalanceReceived(DalnelinPowerMeterDevice device,
			boolean enabled) {
		
	}

	public void bootloadReceived(DalnelinPowerMeterDevice device, int version) {
		
	}

	public void bootloadChanged(DalnelinPowerMeterDevice device) {
		
	}

	public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) {
		
	}

	public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) {
		
	}

	public void modeReceived(DalnelinPowerMeterDevice cinqoDevice, int mode) {
		
	}

	public void modeChanged(DalnelinPowerMeterDevice cinqoDevice) {
		
	}

	public void cadenceModeReceived(DalnelinPowerMeterDevice cinqoDevice, int cadence, int mode) {
		
	}

	public void cadenceModeChanged(DalnelinPowerMeterDevice cinqoDevice) {
		
	}

	public void cadenceReceived(DalnelinPowerMeterDevice cinqoDevice, int cadence) {
		
	}

	public void cadenceChanged(DalnelinPowerMeterDevice cinqoDevice) {
		
	}

	
	public void cadenceDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) {
		
	}

	public void cadenceDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean forward) {
		
	}

	public void torqueDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) {
		
	}

	public void torqueDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean forward) {
		
	}
}
