/*
 * Shows a connected power meter as a fixed list of rows and walks it through a chain of device
 * queries at start-up. The activity is its own ListAdapter: it returns row views built once in
 * onCreate, and device callbacks rewrite their value lines before invalidateViews redraws them. On
 * first connection the chain runs dataReceived, doQueryPedalBalance, pedalBalanceReceived,
 * doQueryBootload and bootloadReceived. For the Qalcium type it then calls parseQalciumTables and
 * reads the teeth register before the cadence query; other types go straight to the cadence query.
 * cadenceModeChanged ends the chain by dismissing the wait dialogs and clearing firstConnection. A
 * chainring change writes the tooth register, then rescales the slope by the change between table
 * values.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.qalvin.R;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.qant;
import com.dalnelin.qbabel.data.SportData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;

/**
 * Registers itself for list, click, dialog and device callbacks. Dialog buttons come back to
 * onClick, which tells dialogs apart by the stored Dialog references; buttons on any other dialog
 * just close it.
 */
public class SensorActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DalnelinPowerMeterDeviceListener {
	/**
	 * Ids passed to showDialog. onCreateDialog builds one dialog per id, and the activity keeps
	 * that dialog until removeDialog is called, so any dialog whose text depends on fields is
	 * removed before it is shown again.
	 */
	public static final int DIALOG_VERIFY = 1;
	public static final int DIALOG_ZERO = 2;
	public static final int DIALOG_RESULT = 3;
	public static final int DIALOG_ADVANCED = 4;
	public static final int DIALOG_PEDAL_BALANCE = 5;
	public static final int DIALOG_DATA = 6;
	// Qalcium dialogs
	public static final int DIALOG_SELECT_CHAINRING = 7;
	public static final int DIALOG_SWITCH_CHAINRING = 8;
	public static final int DIALOG_SETTING_CHAINRING = 9;
	public static final int DIALOG_UNKNOWN_CHAINRING = 10;
	public static final int DIALOG_UPDATE_SLOPE = 11;
	public static final int DIALOG_XX1 = 12;
	
	/**
	 * Set from SetupActivity in each onStart. It may be null, in which case no listener is
	 * attached and list clicks do nothing.
	 */
	DalnelinPowerMeterDevice device;
	/**
	 * One-element out-parameters for device.getField. Each call overwrites element 0, so the value
	 * is copied out right after each read.
	 */
	float[] fdata = new float[1];
	int[] idata = new int[1];
	/**
	 * Last calibration outcome, read when DIALOG_RESULT is built. calibrateResult is shown raw and
	 * divided by 32 as Nm, so 64 reads as 2.00 Nm.
	 */
	boolean calibratePassed;
	int calibrateResult;
	Dialog advancedDialog;
	/** Save the power data for clearing the display */
	float oldPower;
	/** Time in milliseconds of the last change in the data */
	long lastTime;
	/**
	 * Time after which unchanged readings are shown as zero; 0 means no reading has been seen yet.
	 */
	long nextBlankTime;
	/** Save the cadence point to see if there is data after a delay */
	float oldCadence;
	/** Save the torque point to see if there is data after a delay */
	float oldTorque;
	/** Save the revolution point to see if there is data after a delay */
	int oldRevolutions;
	/**
	 * One-shot flags: each header block in dataReceived runs once, and the manufacturer block
	 * waits until the product block has run.
	 */
	boolean waitingForSportProduct;
	boolean waitingForSportManufacturer;
	/**
	 * True until cadenceModeChanged runs. It decides whether onStart shows DIALOG_DATA and whether
	 * callbacks keep the start-up query chain going.
	 */
	boolean firstConnection;
	/**
	 * Last cadence mode accepted by cadenceModeReceived, sent back when a reply is rejected; it
	 * starts at 0.
	 */
	int lastMode;
	/**
	 * Version from bootloadReceived; 0 and 65535 both keep the firmware row hidden.
	 */
	int bootloadVersion;
	/**
	 * Device type from getPowerMeterType, 0 until the manufacturer data arrives; the Qalcium type
	 * adds two rows at the top.
	 */
	int powermeterModel;
	/**
	 * Row views created once in onCreate and returned as they are by getView; device callbacks
	 * write into their text2 lines.
	 */
	View powerView, cadenceView, torqueView, revolutionsView, zeroView, idView, softwareVersionView, settingsView, infoView, diagnosticsView, firmwareView, slopeView, qalciumView, qalciumChainringView;
	/**
	 * Native wrapper around this activity, attached to the device in onStart and detached in
	 * onStop.
	 */
	NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);
	/**
	 * Holds the ListView's observers; notifyChanged makes the list ask getCount again.
	 */
	DataSetObservable observers = new DataSetObservable();

	// Qalcium chainring state
	ArrayList<String> qalciumChainringArray = new ArrayList<String>();
	/**
	 * Parallel to qalciumChainringArray: the value at an index belongs to the name at the same
	 * index.
	 */
	ArrayList<Float> qalciumChainringValues = new ArrayList<Float>();
	/**
	 * Indexes into the chainring lists. indexOf gives -1 when the name shown in the row is not in
	 * the list.
	 */
	int qalciumNewChainring;
	int qalciumOldChainring;
	/**
	 * Percent change between the old and new chainring table values, applied to the slope in
	 * slopeReceived.
	 */
	float qalciumSlopePercent;
	/**
	 * Kept so onClick and onItemClick can tell which dialog or list raised an event.
	 */
	Dialog chainringDialog;
	Dialog switchChainringDialog;
	ListView chainringListView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		System.out.println("SensorActivity.onCreate");
		setContentView(R.layout.list);
		// The activity is the adapter, so the rows come from getView below.
		final ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(this);

		LayoutInflater inflater = getLayoutInflater();
		// Each row uses the two-line platform layout. The title colour is copied from text2 so
		// both lines match, and the two Qalcium rows get a red title background.
		qalciumView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) qalciumView.findViewById(android.R.id.text1)).setBackgroundColor(Color.RED);
		((TextView) qalciumView.findViewById(android.R.id.text1)).setTextColor(((TextView) qalciumView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) qalciumView.findViewById(android.R.id.text1)).setText("XX1 Power Meter Detected");

		qalciumChainringView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) qalciumChainringView.findViewById(android.R.id.text1)).setBackgroundColor(Color.RED);
		((TextView) qalciumChainringView.findViewById(android.R.id.text1)).setTextColor(((TextView) qalciumChainringView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) qalciumChainringView.findViewById(android.R.id.text1)).setText("Select Chainring");
		
		idView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) idView.findViewById(android.R.id.text1)).setTextColor(((TextView) idView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) idView.findViewById(android.R.id.text1)).setText("Power Meter ID");

		softwareVersionView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) softwareVersionView.findViewById(android.R.id.text1)).setTextColor(((TextView) softwareVersionView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) softwareVersionView.findViewById(android.R.id.text1)).setText("Software Revision");

		powerView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) powerView.findViewById(android.R.id.text1)).setTextColor(((TextView) powerView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) powerView.findViewById(android.R.id.text1)).setText("Watts");
		cadenceView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) cadenceView.findViewById(android.R.id.text1)).setTextColor(((TextView) cadenceView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) cadenceView.findViewById(android.R.id.text1)).setText("Cadence");
		torqueView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) torqueView.findViewById(android.R.id.text1)).setTextColor(((TextView) torqueView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) torqueView.findViewById(android.R.id.text1)).setText("Torque");
		revolutionsView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) revolutionsView.findViewById(android.R.id.text1)).setTextColor(((TextView) revolutionsView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) revolutionsView.findViewById(android.R.id.text1)).setText("Revolutions");

		// Action rows have fixed text. The settings and diagnostics titles stay "Waiting for
		// data..." until dataReceived replaces them.
		zeroView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) zeroView.findViewById(android.R.id.text1)).setText("Set Zero");
		((TextView) zeroView.findViewById(android.R.id.text2)).setText("ANT+ Calibrate");
		infoView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) infoView.findViewById(android.R.id.text1)).setText("System Info");
		settingsView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) settingsView.findViewById(android.R.id.text1)).setText("Waiting for data...");
		slopeView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) slopeView.findViewById(android.R.id.text1)).setText("Slope");
		diagnosticsView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) diagnosticsView.findViewById(android.R.id.text1)).setText("Waiting for data...");
		firmwareView = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) firmwareView.findViewById(android.R.id.text1)).setText("Firmware");

		// Start state for the one-shot header handling and for the first-connection query chain.
		waitingForSportProduct = true;
		waitingForSportManufacturer = true;
		firstConnection = true;
		powermeterModel = 0;

		super.onCreate(icicle);
	}
	@Override
	protected void onDestroy() {
		System.out.println("SensorActivity.onDestroy");
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		System.out.println("SensorActivity.onStart");
		// The device is looked up on every start, because the listener is removed on every stop.
		device = SetupActivity.getDevice();
		if (device != null) {
			setTitle("Sensor " + device.getDeviceId());
			((TextView) idView.findViewById(android.R.id.text2)).setText("" + device.getDeviceId());
			device.addPowerMeterDeviceListener(listener);
			// The first start waits for the whole query chain. Later starts show the verify dialog
			// and rerun only the end of the chain, which finishes in cadenceModeChanged and
			// dismisses it.
			if (firstConnection) {
				showDialog(DIALOG_DATA);
			} else {
				showDialog(DIALOG_VERIFY);
				// For Qalcium the tables are reloaded and the teeth register is read first;
				// registerReceived then sends the cadence query.
				if(powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
					try {
						parseQalciumTables();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					device.doQueryCadenceMode();
				}
			}
		}
		super.onStart();
	}
	@Override
	protected void onStop() {
		System.out.println("SensorActivity.onStop");
		if (device != null) {
			device.removePowerMeterDeviceListener(listener);
		}
		super.onStop();
	}
	/**
	 * ListAdapter implementation
	 */
	@Override
	public int getCount() {
		// Eleven fixed rows, two more for Qalcium, and a firmware row once a bootload version
		// other than 0 or 65535 arrives. Example: Qalcium with version 3 gives 14 rows.
		int count = 11;
		if(powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
			count +=2;
		}
		if (bootloadVersion != 0 && bootloadVersion != 65535)
			count++;
		return count;
	}
	/**
	 * The list is told when the row count changes (model 5 or a bootload version). Other
	 * refreshes rely on invalidateViews.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
	/**
	 * convertView is ignored because each position always maps to the same prebuilt view.
	 */
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// For Qalcium, positions 0 and 1 are the extra rows and later positions shift down by two,
		// so position 13 maps to firmwareView at 11.
		if(powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
			switch(i) {
			case 0: 
				return qalciumView;
			case 1:
				return qalciumChainringView;
			default:
				i-=2;
				break;
			}
		} 
		// Positions past the last row give null; getCount keeps the list from asking for them.
		View v = null;
		switch (i) {
		case 0:
			v = idView;
			break;
		case 1:
			v = softwareVersionView;
			break;
		case 2:
			v = powerView;
			break;
		case 3:
			v = cadenceView;
			break;
		case 4:
			v = torqueView;
			break;
		case 5:
			v = revolutionsView;
			break;
		case 6:
			v = zeroView;
			break;
		case 7:
			v = infoView;
			break;
		case 8:
			v = settingsView;
			break;
		case 9:
			v = slopeView;
			break;
		case 10:
			v = diagnosticsView;
			break;
		case 11:
			v = firmwareView;
			break;
		default:
			v = null;
		}
		return v;
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public void stateChanged(boolean isHealthy) {
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// With no device there is nothing to read or change.
		if(device == null) {
			return;
		}
		// Clicks in the chainring dialog's list are passed to onClick with the position as the
		// button value, and onClick reads it as a list index.
		if(chainringListView == parent) { 
			onClick(chainringDialog, position);
		} else {
			// Qalcium row 1 opens the chainring picker. The position is then shifted by two so the
			// switch below sees the same indexes as for other models, and rows 0 and 1 fall into
			// the default case.
			if(powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
				switch(position) {
				case 1:
					showDialog(DIALOG_SELECT_CHAINRING);
					break;
				}
				position-=2;
			}

			switch (position) {
			// The zeroing dialog stays up until calibrateReceived dismisses it.
			case 6:
				//Start Calibration
				showDialog(DIALOG_ZERO);
				device.requestCalibrate();
				break;
			case 7:
				//Goto Info Activity
				startActivity(new Intent(this, InfoActivity.class));
				break;
			// Settings opens only once bit 0x20 is set in the fields received so far, the same bit
			// that fills the software revision row in dataReceived.
			case 8:
				//Goto Settings Activity
				int rf = device.receivedFields();
				if ((rf & 0x20) != 0)
					startActivity(new Intent(this, SettingsActivity.class));
				break;
			case 9:
				startActivity(new Intent(this, SlopeActivity.class));
				break;
			// Diagnostics uses the same rule that labels the row in dataReceived: firmware above
			// 17, or a family other than QPOD.
			case 10:
				rf = device.receivedFields();
				if ((rf & 0x20) != 0) {
					device.getField(idata, SportData.Field.SPORT_PRODUCT_VERSION);
					if (idata[0] > 17 || device.getPowerMeterDeviceFamily() != DalnelinPowerMeterDevice.DalnelinPowerMeterDeviceFamily.QPOD)
						showDialog(DIALOG_ADVANCED);
				}
				break;
			case 11:
				//Goto Firmware Activity
				startActivity(new Intent(this, FirmwareActivity.class));
				break;
			default:
				break;
			}
		}
	}
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG_VERIFY:
			d = new AlertDialog.Builder(this)
			.setTitle("Please Wait")
			.setMessage("Verifying Power Meter")
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		case DIALOG_ZERO:
			d = new AlertDialog.Builder(this)
			.setTitle("Please Wait")
			.setMessage("Zeroing")
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		// The text is built from calibratePassed and calibrateResult at creation, which is why
		// calibrateReceived removes any earlier copy first. Example: 80 shows as 80 and 2.50 Nm.
		case DIALOG_RESULT:
			d = new AlertDialog.Builder(this)
			.setTitle(calibratePassed ? "Passed" : "Failed")
			.setMessage(new Formatter().format("Returned Value: %d\n[%.2f Nm]", calibrateResult, ((float) calibrateResult / 32.0)).toString())
			.setNegativeButton("Ok", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		// Stored so onClick starts DiagnosticsActivity only on Accept.
		case DIALOG_ADVANCED:
			advancedDialog = new AlertDialog.Builder(this)
			.setTitle("Diagnostics Mode")
			.setMessage("If the application is exited while in diagnostics mode, you will need to reset your power meter by removing the battery.")
			.setPositiveButton("Accept", this)
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			d = advancedDialog;
			break;
		case DIALOG_PEDAL_BALANCE:
			d = new AlertDialog.Builder(this)
			.setTitle("Congratulations!")
			.setMessage("Your power meter now supports power balance.")
			.setNegativeButton("Ok", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		case DIALOG_DATA:
			d = new AlertDialog.Builder(this)
			.setTitle("Please Wait")
			.setMessage("Gathering Power Meter Data")
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		// A new ListView over the current chainring names is built each time; the dialog is
		// removed after a pick so the next open rebuilds it. Its Cancel button reaches onClick
		// with a negative value, which is ignored there.
		case DIALOG_SELECT_CHAINRING:
			chainringListView = new ListView(this);
			chainringListView.setOnItemClickListener(this);
			chainringListView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, qalciumChainringArray));
			d = new AlertDialog.Builder(this)
			.setTitle("Choose your Chainring")
			.setView(chainringListView)
			.setNegativeButton("Cancel", this)
			.create();
			chainringDialog = d;
			break;
		// The message reads the two indexes set by qalciumChainringSelected. onClick removes this
		// dialog, so the next switch rebuilds the message.
		case DIALOG_SWITCH_CHAINRING:
			d = new AlertDialog.Builder(this)
			.setTitle("Notice")
			.setMessage(new Formatter().format("You are switching from chainring %s to %s.\nAre you sure?",
					qalciumChainringArray.get(qalciumOldChainring), qalciumChainringArray.get(qalciumNewChainring)).toString())
			.setPositiveButton("Ok", this)
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			switchChainringDialog = d;
			break;
		// The ring name is fixed when the dialog is built; registerChanged removes it, so each
		// write builds it again with the current ring.
		case DIALOG_SETTING_CHAINRING:
			d = new AlertDialog.Builder(this)
			.setTitle("Please Wait")
			.setMessage("Setting chainring " + qalciumChainringArray.get(qalciumNewChainring))
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		case DIALOG_UNKNOWN_CHAINRING:
			d = new AlertDialog.Builder(this)
			.setTitle("Notice")
			.setMessage("You are switching to or from an unknown chainring.\nYou will need to use the Calibration Tables to perform this change.\nPlease go to \"Slope\" then \"Calibration Tables\" to change your rings.")
			.setNegativeButton("Ok", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		// The message copies the ring name shown in the row; slopeChanged or slopeReceived removes
		// the dialog.
		case DIALOG_UPDATE_SLOPE:
			d = new AlertDialog.Builder(this)
			.setTitle("Please Wait")
			.setMessage(((TextView) qalciumChainringView.findViewById(android.R.id.text2)).getText() + " saved. \nUpdating slope...")
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		case DIALOG_XX1:
			d = new AlertDialog.Builder(this)
			.setTitle("XX1 Detected")
			.setMessage("You appear to be using an XX1 power meter. Please ensure you have the proper ring selected in the XX1 dropdown menu.")
			.setNegativeButton("Ok", this)
			.setOnCancelListener(SensorActivity.this)
			.create();
			break;
		default:
			d = null;
		}
		return d;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == advancedDialog) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				startActivity(new Intent(this, DiagnosticsActivity.class));
			}
		} else if(dialog == chainringDialog) { 
			// Non-negative values are list positions from onItemClick. Button constants are
			// negative and are ignored here.
			if(which >= 0) {
				try {
					// Removed rather than dismissed, so the next open builds a new list.
					removeDialog(DIALOG_SELECT_CHAINRING);
				} catch(Exception e) {
				}
				qalciumChainringSelected(qalciumChainringArray.get(which));
			}
		} else if(dialog == switchChainringDialog) { 
			try {
				removeDialog(DIALOG_SWITCH_CHAINRING);
			} catch(Exception e) {
			}
			// Only Ok writes the register; Cancel or back just drops the dialog.
			if(which == DialogInterface.BUTTON_POSITIVE) {
				String ring = qalciumChainringArray.get(qalciumNewChainring);
				((TextView) qalciumChainringView.findViewById(android.R.id.text2)).setText(ring);
				// Tooth count taken from the "X-Sync NNT" label
				ring = ring.substring(7, 9);
				// Example: "X-Sync 42T" gives "42", and byte 42 is written. The reply arrives in
				// registerChanged.
				byte[] ringData = new byte[1];
				try {
					ringData[0] = (byte)Integer.parseInt(ring);
				} catch(Exception e) { }
				// The wait dialog goes up before the write and is removed in registerChanged.
				showDialog(DIALOG_SETTING_CHAINRING);
				device.setRegister(DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH, 1, ringData);
			}
		}

	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Treats a back or outside cancel as the negative button, so the switch dialog is removed
		// without writing anything.
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "Help");
		menu.add(0, 1, 0, "Disconnect");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			if(powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
				SetupActivity.showHelp(this, "sensorXX1");
			} else {
				SetupActivity.showHelp(this, "sensor");
			}
			break;
		case 1:
			// FLAG_ACTIVITY_CLEAR_TOP returns to the existing SetupActivity and finishes the
			// activities above it, this one included.
			startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		default:
		}
		return true;
	}
	@Override
	public void dataReceived(SportDevice cinqoDevice, int fields) {
		// All shown fields are read first through the shared buffers, each copied out right after
		// its read.
		device.getField(fdata, SportData.Field.SPORT_TORQUE_POWER);
		float power = fdata[0];
		device.getField(fdata, SportData.Field.SPORT_CADENCE);
		float cadence = fdata[0];
		device.getField(fdata, SportData.Field.SPORT_TORQUE);
		float torque = fdata[0];
		device.getField(idata, SportData.Field.SPORT_TORQUE_REVOLUTIONS);
		int revolutions = idata[0];
		device.getField(idata, SportData.Field.SPORT_PRODUCT_VERSION);
		int firmwareVersion = idata[0];
		
		
		long time = System.currentTimeMillis();
		// First reading: store the values and set nextBlankTime one second before lastTime, so the
		// blanking test below fails until some value changes.
		if (nextBlankTime == 0) {
			oldPower = power;
			oldCadence = cadence;
			oldTorque = torque;
			oldRevolutions = revolutions;
			nextBlankTime = time - 1000;
			lastTime = time;
		} else {
			// Unchanged readings are shown as zero, except revolutions, once more than 5 s have
			// passed since the last change. Example: a change at t=10000 sets nextBlankTime to
			// 15000; identical data at 15001 shows 0 W, 0 rpm and 0 Nm. The stored values are not
			// zeroed, so the zeros stay until a reading differs.
			if (oldPower == power && oldCadence == cadence && oldTorque == torque && oldRevolutions == revolutions) {
				if (nextBlankTime < time && nextBlankTime >= lastTime) {
					power = cadence = torque = 0;
				}
			} else {
				oldPower = power;
				oldCadence = cadence;
				oldTorque = torque;
				oldRevolutions = revolutions;
				nextBlankTime = time + 5000;
				lastTime = time;
			}
		}
		((TextView) powerView.findViewById(android.R.id.text2)).setText((int) power + " W");
		((TextView) cadenceView.findViewById(android.R.id.text2)).setText((int) cadence + " rpm");
		((TextView) torqueView.findViewById(android.R.id.text2)).setText((int) torque + " Nm");
		((TextView) revolutionsView.findViewById(android.R.id.text2)).setText(revolutions + "");

		// Runs once, when bit 0x20 first appears in a reply.
		if ((fields & 0x20) != 0 
				&& waitingForSportProduct
				) {
			waitingForSportProduct = false;
			((TextView) softwareVersionView.findViewById(android.R.id.text2)).setText("" + firmwareVersion);
		}
		// Runs once, after the product block, when bit 4 appears. It identifies the model, which
		// can change the row count, and sends the pedal balance query that starts the
		// first-connection chain.
		if ((fields & 4) != 0 
				&& waitingForSportManufacturer && !waitingForSportProduct
				) {
			waitingForSportManufacturer = false;
			((TextView) settingsView.findViewById(android.R.id.text1)).setText("Settings");
			// Uses the firmware version read in this same call.
			if (firmwareVersion > 17 || device.getPowerMeterDeviceFamily() != DalnelinPowerMeterDevice.DalnelinPowerMeterDeviceFamily.QPOD) {
				((TextView) diagnosticsView.findViewById(android.R.id.text1)).setText("Diagnostics");
			} else {
				((TextView) diagnosticsView.findViewById(android.R.id.text1)).setText("Unavailable. Requires SW Rev 18 or higher.");
			}
			powermeterModel = device.getPowerMeterType();
			// The row count may have grown by two, so the observers must ask getCount again.
			observers.notifyChanged();
			System.out.println("SensorActivity.dataReceived found power meter model:" + powermeterModel);
			device.doQueryPedalBalance();
			System.out.println("SensorActivity.dataReceived querying power balance...");
		}
		// Text changes in the fixed views need a redraw, and invalidateViews gives one without a
		// data change.
		final ListView list = (ListView) findViewById(R.id.list);
		list.invalidateViews();
	}
	@Override
	public void calibrateReceived(SportDevice device, boolean success, int value) {
		System.out.println("SensorActivity.calibrateReceived result=" + value);
		// dismissDialog throws if the zero dialog was never shown; that exception is ignored.
		try {
			dismissDialog(DIALOG_ZERO);
		} catch (Exception e) {
			// Guess it was already dismissed
		}
		// Dropping the kept result dialog makes onCreateDialog rebuild it with the new success
		// flag and value.
		try {
			removeDialog(DIALOG_RESULT);
		} catch (Exception e) {
			// Guess it was not already present
		}
		calibratePassed = success;
		calibrateResult = value;
		showDialog(DIALOG_RESULT);
	}
	@Override
	public void cadenceModeReceived(DalnelinPowerMeterDevice cinqoDevice, int navScreen, int rxCadenceMode) {
		// Accepts only mode 0 or 48 on nav screen 0, then calls cadenceModeChanged directly to
		// finish start-up. Any other reply sends the device back to screen 0 with lastMode.
		if (rxCadenceMode == 0 || rxCadenceMode == 48) {
			if (navScreen == 0) {
				lastMode = rxCadenceMode;
				cadenceModeChanged(device);
				return;
			}
		}
		// Reset to nav screen 0 with the last accepted mode
		device.setCadenceMode(0, lastMode);
	}
	@Override
	public void cadenceModeChanged(DalnelinPowerMeterDevice cinqoDevice) {
		// End of the query chain for both first and later starts: both wait dialogs are dismissed,
		// and firstConnection turns false so later callbacks stop pushing the chain on.
		try {
			dismissDialog(DIALOG_VERIFY);
		} catch (Exception e) {
			// Dialog may not be showing
		}
		firstConnection = false;
		try {
			dismissDialog(DIALOG_DATA);
		} catch (Exception e) {
			// Dialog may not be showing
		}
	}
	@Override
	public void closed(SportDevice cinqoDevice) {
		// When the device closes, go back to SetupActivity and clear this activity.
		startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void bootloadChanged(DalnelinPowerMeterDevice device) {
	}

	@Override
	public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) {
	}

	@Override
	public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) {
	}

	@Override
	public void bootloadReceived(DalnelinPowerMeterDevice device, int version) {
		System.out.println("SensorActivity.bootloadReceived version:" + version);
		// A usable version adds the firmware row, so observers are notified before the redraw.
		bootloadVersion = version;
		observers.notifyChanged();
		final ListView list = (ListView) findViewById(R.id.list);
		list.invalidateViews();
		// On first connection this continues the chain: Qalcium loads the tables and reads the
		// teeth register, and other models go straight to the cadence query.
		if (firstConnection) {
			if(powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) { //qalcium/XX1 special handling - no cadence mode here
				try {
					parseQalciumTables();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { 
				device.doQueryCadenceMode();
			}
		}
	}
	@Override
	public void pedalBalanceChanged(DalnelinPowerMeterDevice device) {
		// Announces balance support and, during first connection, continues the chain with the
		// bootload query.
		SensorActivity.this.showDialog(DIALOG_PEDAL_BALANCE);
		if (firstConnection)
			device.doQueryBootload();
	}
	boolean dialogPedalBalanceChanged;
	/**
	 * Reached after the pedal balance query sent in dataReceived; during first connection it moves
	 * on to the bootload query.
	 */
	@Override
	public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled) {
		System.out.println("SensorActivity.pedalBalanceReceived pedal:" + enabled);
		final boolean disablePowerBalance = true;
		System.out.println("SensorActivity.pedalBalanceReceived forcibly disabling the setting of power balance");
		if (!disablePowerBalance) {
			device.setPedalBalance(true);
		} else if (firstConnection) {
			device.doQueryBootload();
		}
	}	

	public void qalciumChainringSelected(String chainring) {
		System.out.println("SensorActivity.qalciumChainringSelected");
		// Picking the ring already shown does nothing. If either side is "Other",
		// DIALOG_UNKNOWN_CHAINRING points to the calibration tables instead. Otherwise both
		// indexes are stored for DIALOG_SWITCH_CHAINRING to read.
		if(!chainring.equals(((TextView) qalciumChainringView.findViewById(android.R.id.text2)).getText())) {
			if(chainring.equals("Other") || ((TextView) qalciumChainringView.findViewById(android.R.id.text2)).getText().equals("Other")) {
				showDialog(DIALOG_UNKNOWN_CHAINRING);
			} else {
				qalciumOldChainring = qalciumChainringArray.indexOf(((TextView) qalciumChainringView.findViewById(android.R.id.text2)).getText());
				qalciumNewChainring = qalciumChainringArray.indexOf(chainring);
				showDialog(DIALOG_SWITCH_CHAINRING);
			}
		}
	}

	@Override
	public void registerChanged(DalnelinPowerMeterDevice device, final int location, int size) {
		System.out.println("SensorActivity.registerChanged");
		// The setting dialog is removed whichever register changed.
		try {
			removeDialog(DIALOG_SETTING_CHAINRING);
		} catch(Exception e) {
		}
		// For the one-byte teeth write, the new index comes from the row text set in onClick. The
		// slope percent is the relative change in table values: old 2.0 and new 2.2 give
		// (2.2-2.0)*100/2.0 = 10. The new ring then becomes the old one, and slopeReceived scales
		// the queried slope.
		if(location == DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH && size == 1) { 
			showDialog(DIALOG_UPDATE_SLOPE);
			int newChainring = qalciumChainringArray.indexOf(((TextView) qalciumChainringView.findViewById(android.R.id.text2)).getText());
			float oldChainringValue = qalciumChainringValues.get(qalciumOldChainring);
			float newChainringValue = qalciumChainringValues.get(newChainring);

			qalciumSlopePercent = (newChainringValue - oldChainringValue) * 100 / oldChainringValue;
			qalciumOldChainring = newChainring;
			System.out.println(
					new Formatter().format("SensorActivity.registerChanged: calciulating slope based on old:%d and new:%d rings give %.2f%% change",
							qalciumOldChainring, newChainring, qalciumSlopePercent).toString());
			device.doQuerySlope(false);
		}
	}

	@Override
	public void registerReceived(DalnelinPowerMeterDevice device, final int location, int size, byte[] data) {
		System.out.println("SensorActivity.registerReceived");
		// Reply to the teeth query from parseQalciumTables. The row first shows "Other" and takes
		// that label's index. If the byte formats to a listed name, such as 42 as "X-Sync 42T",
		// that name is shown instead; qalciumChainringSelected works the indexes out again before
		// any switch.
		if(location == DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH && size == 1) {
			System.out.println("SensorActivity.registerReceived outer chainring info: " + data[0]);
			((TextView) qalciumChainringView.findViewById(android.R.id.text2)).setText("Other");
			qalciumOldChainring = qalciumChainringArray.indexOf(((TextView) qalciumChainringView.findViewById(android.R.id.text2)).getText());
			String ring = new Formatter().format("X-Sync %dT", data[0]).toString();
			if(qalciumChainringArray.contains(ring)) {
				((TextView) qalciumChainringView.findViewById(android.R.id.text2)).setText(ring);
			}
			// The XX1 notice appears only during first connection.
			if (firstConnection) {
				showDialog(DIALOG_XX1);
			}
		}
		// Runs for every register reply and moves the chain on to the cadence query, which ends in
		// cadenceModeChanged.
		device.doQueryCadenceMode();
	}

	@Override
	public void slopeChanged(DalnelinPowerMeterDevice device, boolean factory) {
		// The slope write is confirmed, so the update dialog is dropped.
		try {
			removeDialog(DIALOG_UPDATE_SLOPE);
		} catch(Exception e) {
		}
	}

	@Override
	public void slopeReceived(DalnelinPowerMeterDevice device,
			float currentSlope, boolean forDisplay) {
		System.out.println("SensorActivity.slopeReceived:" + currentSlope);
		// Display reads, or a zero percent, only clear the dialog. Otherwise the slope is scaled:
		// 20.0 at 10 percent becomes 20.0 + 20.0*10*0.01 = 22.0 and is written back, and
		// slopeChanged then clears the dialog.
		if(forDisplay || qalciumSlopePercent == 0) {
			try {
				removeDialog(DIALOG_UPDATE_SLOPE);
			} catch(Exception e) {
			}
		} else {
			currentSlope += currentSlope * qalciumSlopePercent * 0.01F;
			System.out.println("SensorActivity.slopeReceived: setting new slope:" + currentSlope);
			device.setSlope(currentSlope, false);

		}
	}
	/**
	 * Rebuilds the chainring name and value lists from a JSON table, then asks the device for its
	 * teeth register, whose reply arrives in registerReceived. Exceptions other than a missing
	 * file go to the caller.
	 */
	public void parseQalciumTables() throws Exception {
		int i;
		System.out.println("SensorActivity.parseQalciumTables");
		final String keyCinqo = "cinqo";
		final String keyCalibrations = "calibrations";
		final String xx1Name = "XX1";
		JSONArray array = null;
		if(qalciumChainringArray == null) {
			qalciumChainringArray = new ArrayList<String>();
		} else {
			qalciumChainringArray.clear();
		}
		if(qalciumChainringValues == null) {
			qalciumChainringValues = new ArrayList<Float>();
		} else {
			qalciumChainringValues.clear();
		}
		
		// A copy in the app's files directory is tried first.
		String tjson = getFilesDir().getAbsolutePath() + "/calibrationTables.json";
		
		try {
			InputStream is = new FileInputStream(tjson);
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				// Reads the whole stream into a string in chunks of 1024 chars.
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			String jsonString = writer.toString();
			try {
				array = new JSONArray(jsonString);
				System.out.println("SensorActivity.parseQalciumTables: Using updated tables from Dalnelin.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// Fall back to the tables bundled with the app
		if(array == null) {
			InputStream is = getResources().openRawResource(R.raw.calibration_tables_json);
	
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			String jsonString = writer.toString();
			try {
				array = new JSONArray(jsonString);
				System.out.println("SensorActivity.parseQalciumTables: Using stored tables.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String chainring;
		JSONArray calibrations;
		// If neither source parses, array is null and array.length() throws to the caller.
		for (i=0;i<array.length();i++) {
			chainring = array.getJSONObject(i).getString(keyCinqo);
			// Only entries whose "cinqo" name is XX1 are read, and several such entries would all
			// append to the same lists. Example: ["X-Sync 38T", 1.0, "X-Sync 40T", 1.05] gives
			// names 38T and 40T with values 1.0 and 1.05 at matching indexes.
			if(chainring.equals(xx1Name)) {
				// Entries alternate between chainring name and value
				calibrations = array.getJSONObject(i).getJSONArray(keyCalibrations);
				for(int k=0;k<calibrations.length();k++) {
					if(k%2==0) {
						qalciumChainringArray.add(calibrations.getString(k));
					} else {
						qalciumChainringValues.add(new Float(calibrations.getDouble(k)));
					}
				}
			}
		}
		// Sent even when no XX1 entry was found, so registerReceived still runs and goes on to the
		// cadence query.
		device.queryRegister(DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH, 1);
	}

	/**
	 * The offset, direction, autozero, cadence and mode callbacks have empty bodies, so those
	 * replies leave this screen unchanged.
	 */
	@Override
	public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) {
	}

	@Override
	public void offsetReceived(DalnelinPowerMeterDevice device, int zero,
			boolean factory) {
	}

	@Override
	public void directionChanged(DalnelinPowerMeterDevice device) {
	}

	@Override
	public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) {
	}

	@Override
	public void opened(SportDevice device) {
	}
	@Override
	public void autozeroChanged(DalnelinPowerMeterDevice device) {
	}
	@Override
	public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autozero) {
	}
	@Override
	public void cadenceReceived(DalnelinPowerMeterDevice cinqoDevice,
			int cadence) {
	}
	@Override
	public void cadenceChanged(DalnelinPowerMeterDevice cinqoDevice) {
	}
	@Override
	public void modeReceived(DalnelinPowerMeterDevice cinqoDevice, int mode) {
	}
	@Override
	public void modeChanged(DalnelinPowerMeterDevice cinqoDevice) {
	}
	@Override
	public void torqueDirectionReceived(DalnelinPowerMeterDevice cinqoDevice,
			boolean inforward) {
	}
	@Override
	public void cadenceDirectionReceived(DalnelinPowerMeterDevice cinqoDevice,
			boolean inforward) {
	}
	@Override
	public void torqueDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) {
	}
	@Override
	public void cadenceDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) {
	}

}
