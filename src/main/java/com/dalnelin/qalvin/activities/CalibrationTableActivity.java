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
import com.dalnelin.qalvin.tasks.DownloadTask;
import com.dalnelin.qalvin.utils.NetworkUtils;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.qant;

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
import java.util.HashMap;

import org.json.JSONArray;

public class CalibrationTableActivity extends Activity implements ListAdapter,
AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DalnelinPowerMeterDeviceListener {
	/**
	 * The device reports to this native wrapper, which is added in onStart and removed in onStop.
	 */
	NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);

	View cinqoTypeView;
	Dialog cinqoTypeDialog;
	ArrayList<String> cinqoTypeArray;
	View oldChainringView;	
	Dialog oldChainringDialog;
	View newChainringView;	
	Dialog newChainringDialog;
	View acceptView;
	View declineView;
	public static final int DIALOG_CINQOTYPE = 1;
	public static final int DIALOG_OLDCHAINRING = 2;
	public static final int DIALOG_NEWCHAINRING = 3;
	public static final int DIALOG_NOUPDATES = 4;
	public static final int DIALOG_UPDATETABLES = 5;
	public static final int DIALOG_SETTING_CHAINRING = 6;
	public static final int DIALOG_QUERY_CHAINRING = 7;
	public static final int DIALOG_WARN_OTHER = 8;

	View slopeView;
	View newSlopeView;

	ArrayList<String> chainringArray;
	HashMap<String,ArrayList<String>> chainringMap;
	HashMap<String,ArrayList<Float>> calibrationMap;

	DalnelinPowerMeterDevice device;
	DownloadTask updateTablesTask;
	Dialog updateTablesDialog;

	float slope;
	float newSlope;

	float percent;
	float oldCalibration;
	float newCalibration;
	String lastCinqoType;

	int powermeterModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("CalibrationTableActivity.onCreate");
		// The starting activity must pass the current slope as the "slope" extra.
		slope = getIntent().getExtras().getFloat("slope");
		
		setContentView(R.layout.calibration_tables);
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(this);
		lv.setAdapter(this);

		// create the cinqo type view, with the text on the right
		cinqoTypeView = getLayoutInflater().inflate(R.layout.simple_list_item_dropdown_2, null, false);
		((TextView)cinqoTypeView.findViewById(android.R.id.text1)).setText("Choose Your Power Meter:");

		// create the chainring view, with the text on the right
		oldChainringView = getLayoutInflater().inflate(R.layout.simple_list_item_dropdown_2, null, false); 
		((TextView)oldChainringView.findViewById(android.R.id.text1)).setTextColor(((TextView)oldChainringView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)oldChainringView.findViewById(android.R.id.text1)).setText("Select Current Chainrings:");

		// create the chainring view, with the text on the right
		newChainringView = getLayoutInflater().inflate(R.layout.simple_list_item_dropdown_2, null, false);
		((TextView)newChainringView.findViewById(android.R.id.text1)).setTextColor(((TextView)newChainringView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)newChainringView.findViewById(android.R.id.text1)).setText("Select New Chainrings:");

		// create the slope view, with the text on the right
		slopeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)slopeView.findViewById(android.R.id.text1)).setTextColor(((TextView)slopeView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)slopeView.findViewById(android.R.id.text1)).setText("Current Slope");

		// create the slope view, with the text on the right
		newSlopeView = getLayoutInflater().inflate(R.layout.simple_list_item_2, null, false);
		((TextView)newSlopeView.findViewById(android.R.id.text1)).setTextColor(((TextView)newSlopeView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)newSlopeView.findViewById(android.R.id.text1)).setText("New Slope");

		// create the accept and decline views, with the text on the left
		acceptView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)acceptView.findViewById(android.R.id.text1)).setText("Accept");

		declineView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)declineView.findViewById(android.R.id.text1)).setText("Cancel");

		// The device's type is read right away; with no device the general tables are offered.
		device = SetupActivity.getDevice();
		
		// see what kind of device we're dealing with, and update the cinqo type view appropriately.
		// model 5 is the XX1, whose chainring is read from the power meter itself.
		powermeterModel = device != null ? device.getPowerMeterType() : DalnelinPowerMeterDevice.PowerMeterType.PMT_UNKNOWN;
		// Model 5 fixes the type selector to "XX1". The chainring is then read from register 98 of
		// the meter, not chosen from a list.
		if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
			((TextView)cinqoTypeView.findViewById(android.R.id.text1)).setText("Power Meter:");
			((TextView)cinqoTypeView.findViewById(android.R.id.text2)).setText("XX1");
		}
		
		super.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		System.out.println("CalibrationTableActivity.onDestroy");
	    super.onDestroy();
	}
	
	protected void onStart() {
		System.out.println("CalibrationTableActivity.onStart");
		// The device is fetched again on every start, so the listener is always added to the
		// current one.
		device = SetupActivity.getDevice();
		if (device != null) {
			device.addPowerMeterDeviceListener(listener);
		}

		// init the values of the new slope, since nothing has happened yet.
		((TextView)slopeView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.2f",slope).toString());
		// set new slope to the current slope when the dialog appears
		newSlope = slope;
		// set percentage change.
		percent = 0f;
		((TextView)newSlopeView.findViewById(android.R.id.text2)).setText(new Formatter().format("-- (--%%)").toString());
		// This adapter ignores data set observers, so the list is redrawn by hand after the rows
		// change.
		findViewById(R.id.list).invalidate();
		
		// Offline, the tables are parsed at once from the last downloaded file or the bundled one.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// skip all network activities and go straight to the present file
			downloadsComplete();
		}
		else {
			// prepare to update the calibration tables.
			ArrayList<String> urls = new ArrayList<String>();
			urls.add("https://calibration.example/qalvin/calibrationTables.json");
			// parseCalibrationTables reads calibrationTables.json from the same files directory
			// passed here.
			updateTablesTask = new DownloadTask(this, urls, getFilesDir(),
					null, null, true);
			updateTablesTask.execute();
			// The wait dialog stays open until the download finishes or the user cancels it.
			showDialog(DIALOG_UPDATETABLES);	
		}

		super.onStart();
	}

	protected void onStop() {
		System.out.println("CalibrationTableActivity.onStop");
		if (device != null) {
			device.removePowerMeterDeviceListener(listener);
		}
		super.onStop();
	}
	/**
	 * Must match the cases in getView; any other position returns no view.
	 */
	@Override
	public int getCount() {
		// 3 for the selectors, 2 for the slopes, 2 for the buttons
		return 7;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The rows are fixed views made once in onCreate and returned as they are; convertView is
	 * never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		switch (position) {
		case 0:
			// cinqo type Selector
			result = cinqoTypeView;
			break;
		case 1:
			// old chainring Selector
			result = oldChainringView;
			break;
		case 2:
			// new chainring Selector
			result = newChainringView;
			break;
		case 3:
			// current slope Selector
			result = slopeView;
			break;
		case 4:
			// new slope Selector
			result = newSlopeView;
			break;
		case 5:
			result = acceptView;
			break;
		case 6:
			result = declineView;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public int getViewTypeCount() {
		// list selector items
		return 1;
	}

	/**
	 * The IDs are stable because each ID is the position and the rows never change.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * There is nothing to notify: the row count is fixed, and content changes are shown by
	 * invalidating the list.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// empty
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// empty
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
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int index, long id) {
		// Rows 3 and 4 only display slopes, so clicks on them do nothing.
		switch (index) {
		case 0:
			// pop-up menu of cinqo types
			if (powermeterModel != DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
				showDialog(DIALOG_CINQOTYPE);
			}
			break;
		case 1:
			// pop-up menu of possible old chainrings for the cinqo type
			if (powermeterModel != DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
				if (chainringArray != null) {
					showDialog(DIALOG_OLDCHAINRING);
				}
			}
			break;
		case 2:
			// pop-up menu of possible new chainrings for the cinqo type
			if (chainringArray != null) {
				showDialog(DIALOG_NEWCHAINRING);
			}
			break;
		case 5:
			// send chainring information to the device & exit; an XX1 whose chainring has not
			// been read yet has none to send, and leaves as the other types do
			if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM && chainringArray != null) {
				// parse the new chainring info into a byte for the register
				String oldChainring = ((TextView)oldChainringView.findViewById(android.R.id.text2)).getText().toString();
				String newChainring = ((TextView)newChainringView.findViewById(android.R.id.text2)).getText().toString();
				byte[] ringbyte = new byte[1];
				if (newChainring.equals("Other")) {
					ringbyte[0] = 0;
				}
				else {
					// Names follow the "X-Sync %dT" form, so characters 7 and 8 are the tooth
					// count: "X-Sync 38T" gives "38". Only two-digit counts come through whole.
					String toothCount = newChainring.substring(7, 9);
					// If parsing fails, the byte keeps its initial 0, the same value sent for
					// "Other".
					try {
						ringbyte[0] = (byte) Integer.parseInt(toothCount);
					}
					catch (Exception e) {
						// do nothing
					}
				}
				// send the chainring info to the power meter
				showDialog(DIALOG_SETTING_CHAINRING);
				// The activity closes only when registerChanged reports that this write landed.
				device.setRegister(DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH, 1, ringbyte);
			}
			else {
				// The new slope goes back through SlopeActivity's static field rather than an
				// activity result.
				SlopeActivity.startSetSlope = newSlope;
				finish();
			}
			break;
		case 6:
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, "Help");
		menu.add(Menu.NONE, 1, Menu.NONE, "Disconnect");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case 0: // Help
			SetupActivity.showHelp(this, "calibrationTable");
			break;
		case 1: // disconnect
			// CLEAR_TOP returns to the existing SetupActivity and closes the screens above it.
			startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
		return true;
	}

	/**
	 * These indexes are the checked items in the choice dialogs; -1 means nothing is checked yet.
	 */
	int cinqoValue = -1;
	int oldChainringValue = -1;
	int newChainringValue = -1;
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		CharSequence title;
		Dialog dialog = null;
		switch (id) {
		// onClick tells dialogs apart by identity, so each selector dialog must be stored in its
		// field.
		case DIALOG_CINQOTYPE:
			title = ((TextView)cinqoTypeView.findViewById(android.R.id.text1)).getText();
			builder = (new AlertDialog.Builder(this))
			.setTitle(title)
			.setSingleChoiceItems(cinqoTypeArray.toArray(new String[0]), cinqoValue, this)
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(this);
			cinqoTypeDialog = builder.create();
			dialog = cinqoTypeDialog;
			break;
		case DIALOG_OLDCHAINRING:
			title = ((TextView)oldChainringView.findViewById(android.R.id.text1)).getText();
			builder = (new AlertDialog.Builder(this))
			.setTitle(title)
			.setSingleChoiceItems(chainringArray.toArray(new String[0]), oldChainringValue, this)
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(this);
			oldChainringDialog = builder.create();
			dialog = oldChainringDialog;
			break;
		case DIALOG_NEWCHAINRING:
			title = ((TextView)newChainringView.findViewById(android.R.id.text1)).getText();
			builder = (new AlertDialog.Builder(this))
			.setTitle(title)
			.setSingleChoiceItems(chainringArray.toArray(new String[0]), newChainringValue, this)
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(this);
			newChainringDialog = builder.create();
			dialog = newChainringDialog;
			break;
		case DIALOG_NOUPDATES:
			builder = (new AlertDialog.Builder(this))
			.setTitle("Updates Unavailable")
			.setMessage("Unable to download the most recent calibration tables. Qalvin will use stored tables instead.")
			.setNegativeButton("Ok", this)
			.setOnCancelListener(this);
			dialog = builder.create();
			break;
		case DIALOG_UPDATETABLES:
			builder = (new AlertDialog.Builder(this))
			.setTitle("Please Wait")
			.setMessage("Checking for updated calibration tables")
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(this);
			updateTablesDialog = builder.create();
			dialog = updateTablesDialog;
			break;
		case DIALOG_SETTING_CHAINRING:
			builder = (new AlertDialog.Builder(this))
			.setTitle("Please Wait")
			.setMessage("Setting chainring " + ((TextView)newChainringView.findViewById(android.R.id.text2)).getText())
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(this);
			dialog = builder.create();
			break;
		case DIALOG_QUERY_CHAINRING:
			builder = (new AlertDialog.Builder(this))
			.setTitle("Please Wait")
			.setMessage("Querying for chainring")
			.setNegativeButton("Cancel", this)
			.setOnCancelListener(this);
			dialog = builder.create();
			break;
		case DIALOG_WARN_OTHER:
			builder = (new AlertDialog.Builder(this))
			.setTitle("Notice")
			.setMessage("You are switching to or from an unknown chainring." 
			+ " \nYour slope will not be changed." 
			+ " \nYou will need to use the \"Calibrate Slope\" option to perform a manual calibration of your power meter.")
			.setNegativeButton("Ok", this)
			.setOnCancelListener(this);
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == cinqoTypeDialog) {
			if (powermeterModel != DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
				// The dialog is removed rather than dismissed so that the next showDialog rebuilds
				// it with the current checked item and list.
				try {
					// remove the dialog
					removeDialog(DIALOG_CINQOTYPE);
				}
				catch (Exception e) {
					// do nothing.
				}
				// A negative value means a button or cancel, not a list item, so the current
				// choice is kept.
				if (which >= 0) {
					// Choosing the same type again must not reset the chosen chainrings.
					if (cinqoValue != which) {
						// set the cinqo type to the new type
						cinqoValue = which;
						String cinqoType = cinqoTypeArray.get(cinqoValue);
						lastCinqoType = cinqoType;
						((TextView)cinqoTypeView.findViewById(android.R.id.text2)).setText(cinqoType);
						// update the chainring array to have the correct chainrings
						chainringArray = chainringMap.get(cinqoType);
						// set the new crank values, if applicable
						if (chainringArray != null) {
							if (chainringArray.size() > 0) {
								// A new type resets both chainrings to the first entry and
								// restores their labels, which onCreate dimmed.
								oldChainringValue = 0;
								((TextView)oldChainringView.findViewById(android.R.id.text2)).setText(chainringArray.get(oldChainringValue));
								((TextView)oldChainringView.findViewById(android.R.id.text1)).setTextColor(((TextView)cinqoTypeView.findViewById(android.R.id.text1)).getCurrentTextColor());
								newChainringValue = 0;
								((TextView)newChainringView.findViewById(android.R.id.text2)).setText(chainringArray.get(newChainringValue));
								((TextView)newChainringView.findViewById(android.R.id.text1)).setTextColor(((TextView)cinqoTypeView.findViewById(android.R.id.text1)).getCurrentTextColor());
								// Equal chainrings: the slope computed for the old type no longer holds.
								newSlope = slope;
								percent = 0f;
								((TextView)newSlopeView.findViewById(android.R.id.text2)).setText(new Formatter().format("-- (--%%)").toString());
							}
						}
					}
				}
			}
		}
		else
			if (dialog == oldChainringDialog) {
				if (powermeterModel != DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
					try {
						// remove the dialog
						removeDialog(DIALOG_OLDCHAINRING);
					}		
					catch (Exception e) {
						// do nothing.
					}
					if (which >= 0) {
						// set the chainring to the new chainring
						oldChainringValue = which;
						if (chainringArray != null) {
							if (chainringArray.size() > 0) {
								((TextView)oldChainringView.findViewById(android.R.id.text2)).setText(chainringArray.get(oldChainringValue));
							}
						}
					}
				}
			}
			else
				if (dialog == newChainringDialog) {
					try {
						// remove the dialog
						removeDialog(DIALOG_NEWCHAINRING);
					}		
					catch (Exception e) {
						// do nothing.
					}
					if (which >= 0) {
						// set the chainring to the new chainring
						newChainringValue = which;
						if (chainringArray != null) {
							if (chainringArray.size() > 0) {
								((TextView)newChainringView.findViewById(android.R.id.text2)).setText(chainringArray.get(newChainringValue));
							}
						}
					}
				}
		// Recomputed whenever a chainring dialog closes, even on Cancel. Example: old calibration
		// 1.00 and new 1.05 give percent 5, so slope 10.00 becomes 10.50. The net effect is slope
		// * new / old, so calibration values must be non-zero.
		if ((dialog == oldChainringDialog) || (dialog == newChainringDialog)) {
			// update the slope based on the calibration tables and the new chainring,
			String oldChainring = ((TextView)oldChainringView.findViewById(android.R.id.text2)).getText().toString();
			String newChainring = ((TextView)newChainringView.findViewById(android.R.id.text2)).getText().toString();
			// With "Other" on either side there is no table value, so the slope is left unchanged
			// and the user is warned instead.
			if (oldChainring.equals("Other") || newChainring.equals("Other")) {
				percent = 0;
				newSlope = slope;
				showDialog(DIALOG_WARN_OTHER);
			}
			else {
				// lastCinqoType is the key for calibrationMap. It is set either when a type is
				// chosen or when register 98 is read.
				oldCalibration = calibrationMap.get(lastCinqoType).get(oldChainringValue);
				newCalibration = calibrationMap.get(lastCinqoType).get(newChainringValue);
				// calculate the percentage difference between the old calibration and new calibration
				percent = 100f * (newCalibration - oldCalibration)/oldCalibration;
				// update the slope with the percentage difference and the old slope
				newSlope = slope + slope * percent * .01f;
			}

			// set new slope.
			((TextView)newSlopeView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.2f (%.2f%%)",newSlope, percent).toString());
			// display the new slope
			findViewById(R.id.list).invalidate();
		}
		// Cancelling the wait dialog stops the download and goes on with whatever file is already
		// present.
		if (dialog == updateTablesDialog) {
			// cancel the getting of a new table
			updateTablesTask.cancel(true);
			downloadsComplete();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back-key cancel is handled like the Cancel button. The negative value leaves every
		// selection unchanged.
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	public void stateChanged(boolean state) {
		// NA	
	}

	public void onNothingSelected(AdapterView parent) {
		// NA
	}

	@Override
	public void registerReceived(DalnelinPowerMeterDevice device, int location,
			int length, byte[] data) {
		System.out.println("CalibrationTableActivity.registerReceived");
		try {
			// cancel the dialog
			dismissDialog(DIALOG_QUERY_CHAINRING);
		}
		catch (Exception e) {
			// do nothing.
		}
		if ((location == DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH) && (length == 1)) {
			System.out.println(new Formatter().format("CalibrationTableActivity.registerReceived outer chainring info: %d",
					(int)data[0]));
			String cinqoType = ((TextView)cinqoTypeView.findViewById(android.R.id.text2)).getText().toString();
			lastCinqoType = cinqoType;
			// Register 98 holds the tooth count as one byte, e.g. 38 becomes "X-Sync 38T". The
			// byte is signed, so counts above 127 read as negative.
			String chainring = new Formatter().format("X-Sync %dT", ((int)data[0])).toString();
			// The XX1 table must exist. The type name comes from the text set in onCreate, and
			// chainringMap.get returns null for an unknown key.
			if (!chainringMap.get(cinqoType).contains(chainring)) {
				// Any count not listed in the table is shown as "Other". The XX1 table must list
				// "Other" so that indexOf below finds it; otherwise both indexes become -1.
				chainring = "Other";
			}
			((TextView)oldChainringView.findViewById(android.R.id.text2)).setText(chainring);
			((TextView)newChainringView.findViewById(android.R.id.text2)).setText(chainring);
			// update the chainring array to have the correct chainrings
			chainringArray = chainringMap.get(cinqoType);
			// set the new crank values, if applicable
			oldChainringValue = chainringArray.indexOf(chainring);
			newChainringValue = chainringArray.indexOf(chainring);

			((TextView)newChainringView.findViewById(android.R.id.text1)).setTextColor(((TextView)cinqoTypeView.findViewById(android.R.id.text1)).getCurrentTextColor());
			((TextView)cinqoTypeView.findViewById(android.R.id.text1)).setTextColor(((TextView)cinqoTypeView.findViewById(android.R.id.text2)).getCurrentTextColor());
			((TextView)oldChainringView.findViewById(android.R.id.text1)).setTextColor(((TextView)cinqoTypeView.findViewById(android.R.id.text2)).getCurrentTextColor());

			findViewById(R.id.list).invalidate();
		}
	}

	@Override
	public void registerChanged(DalnelinPowerMeterDevice device, int location,
			int length) {
		System.out.println("CalibrationTableActivity.registerChanged");
		try {
			// cancel the dialog
			dismissDialog(DIALOG_SETTING_CHAINRING);
		}
		catch (Exception e) {
			// do nothing.
		}
		// Only a completed chainring write passes the new slope back and closes the screen.
		if ((location == DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH) && (length == 1)) {
			// if we changed the chainring, then change the slope.
			SlopeActivity.startSetSlope = newSlope;
			finish();
		}
	}

	public void downloadsComplete() {
		// remove the dialog

		try {
			// dismissDialog throws when the wait dialog was never shown, as on the offline path.
			// The exception is ignored.
			dismissDialog(DIALOG_UPDATETABLES);
		}
		catch (Exception e) {
			// do nothing.
		}

		try {
			// Parse failures are only printed. The tables may then stay empty, and the selectors
			// will not open because chainringArray stays null.
			parseCalibrationTables();
		} catch (Exception e) {
			// do nothing
			e.printStackTrace();
		}
	}

	/**
	 * Reads the downloaded table first and falls back to the bundled raw resource if that file is
	 * missing or will not parse. The JSON is an array of objects, each with a "cinqo" name and a
	 * "calibrations" array.
	 */
	protected void parseCalibrationTables() throws Exception {
		// construct the arrays, if they are null, else empty them.
		if (cinqoTypeArray == null) {
			cinqoTypeArray = new ArrayList<String>();
		}
		else {
			cinqoTypeArray.clear();
		}
		if (chainringMap == null) {
			chainringMap = new HashMap<String,ArrayList<String>>();
		}
		else {
			chainringMap.clear();
		}
		if (calibrationMap == null) {
			calibrationMap = new HashMap<String,ArrayList<Float>>();
		}
		else {
			calibrationMap.clear();
		}

		JSONArray jArray = null;
		// start with the newly downloaded file
		String filename = getFilesDir().getAbsolutePath() + "/calibrationTables.json";
		InputStream s = null;
		try {
			s = new FileInputStream(filename);			

			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(s, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				s.close();
			}

			String jsonString = writer.toString();
			try {
				jArray = new JSONArray(jsonString);
				System.out.println("CalibrationTableActivity.parseCalibrationTables: Using updated tables from Dalnelin.");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the bundled table also fails to parse, jArray stays null and the loop below throws to
		// downloadsComplete.
		if (jArray == null) {
			// if there's still a null array (ie didn't download),
			// go ahead and show the no updates dialog
			showDialog(DIALOG_NOUPDATES);

			// and finally, get the stored file if we haven't got anything else.

			s = getResources().openRawResource(R.raw.calibration_tables_json);
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(s, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				s.close();
			}

			String jsonString = writer.toString();
			try {
				jArray = new JSONArray(jsonString);
				System.out.println("CalibrationTableActivity.parseCalibrationTables: Using stored tables.");
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

		for (int i = 0; i < jArray.length(); i++) {
			String json_cinqo =jArray.getJSONObject(i).getString("cinqo"); 

			// the XX1 table is only offered for the XX1 power meter
			if (json_cinqo.equals("XX1")) {
				if (powermeterModel != DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
					continue;
				}
			}
			cinqoTypeArray.add(json_cinqo);

			// Getting Array of Calibrations, alternating chainring name and calibration value
			JSONArray json_calibrations = jArray.getJSONObject(i).getJSONArray("calibrations"); 
			// Creating Array List

			ArrayList<String> ringnames = new ArrayList<String>();
			ArrayList<Float> ringvalues = new ArrayList<Float>();

			// Even indexes are chainring names and odd indexes are their values, e.g. ["X-Sync
			// 38T", 1.0, ...]. An odd-length array leaves one more name than values.
			for (int a = 0; a < json_calibrations.length(); a++) {
				if (a%2 == 0) {
					ringnames.add(json_calibrations.getString(a));
				}
				else {
					ringvalues.add(new Float(json_calibrations.getDouble(a)));
				}
			}

			// A repeated "cinqo" name overwrites the maps but still appears twice in
			// cinqoTypeArray.
			chainringMap.put(cinqoTypeArray.get(cinqoTypeArray.size()-1), ringnames);
			calibrationMap.put(cinqoTypeArray.get(cinqoTypeArray.size()-1), ringvalues);
		}

		// if we're the XX1, query the power meter for the chainring
		if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) {
			showDialog(DIALOG_QUERY_CHAINRING);
			device.queryRegister(DalnelinPowerMeterDevice.CONFIG_ADDRESS_USER_OUTER_TEETH, 1);		
		}

	}

	@Override
	public void cadenceChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void cadenceReceived(DalnelinPowerMeterDevice device, int cadence) {
		// NA
	}

	@Override
	public void calibrateReceived(SportDevice device, boolean success, int value) {
		// NA
	}

	@Override
	public void closed(SportDevice device) {
		// Once the device closes, this screen cannot work, so the user is sent back to setup.
		startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void dataReceived(SportDevice sportDevice, int flags) {
		// NA
	}

	@Override
	public void modeChanged(DalnelinPowerMeterDevice device) {
		//NA
	}

	@Override
	public void modeReceived(DalnelinPowerMeterDevice device, int mode) {
		// NA
	}

	@Override
	public void opened(SportDevice device) {
		// NA
	}

	public void querySlope(boolean factory) {
		// NA
	}

	@Override
	public void slopeChanged(DalnelinPowerMeterDevice device, boolean factory) {
		// NA
	}

	@Override
	public void slopeReceived(DalnelinPowerMeterDevice device, float powerMeterSlope,
			boolean factory) {
		// NA
	}

	public void setSlope(float slope, boolean factory) {
		// NA
	}

	@Override
	public void autozeroChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autozero) {
		// NA
	}

	@Override
	public void cadenceModeChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void cadenceModeReceived(DalnelinPowerMeterDevice device, int cadence,
			int mode) {
		// NA
	}

	@Override
	public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) {
		// NA
	}

	@Override
	public void offsetReceived(DalnelinPowerMeterDevice device, int offset,
			boolean factory) {
		// NA
	}

	@Override
	public void directionChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) {
		// NA
	}
	
	@Override
	public void cadenceDirectionChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void cadenceDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) {
		// NA
	}
	
	@Override
	public void torqueDirectionChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void torqueDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) {
		// NA
	}
	
	@Override
	public void pedalBalanceChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled) {
		// NA
	}

	@Override
	public void bootloadChanged(DalnelinPowerMeterDevice device) {
		// NA
	}

	@Override
	public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) {
		// NA
	}

	@Override
	public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) {
		// NA
	}

	@Override
	public void bootloadReceived(DalnelinPowerMeterDevice device, int version) {
		// NA
	}
}
