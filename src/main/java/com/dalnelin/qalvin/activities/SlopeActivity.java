/*
 * Shows a power meter's current and factory slope in a fixed seven-row list. It lets the user
 * read, enter or reset them, or open the adjust, calibration and table screens with the current
 * slope. On start it takes the device from SetupActivity, registers a listener, then either writes
 * a pending startSetSlope or asks for the factory slope. Each device request shows a wait dialog
 * that the matching callback dismisses. A factory reply leads to a query for the current slope,
 * and every write leads to a read back, so the rows update through querySlope, slopeReceived,
 * setSlope and slopeChanged.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.qalvin.R;
import com.dalnelin.qalvin.utils.InputFilterMinMax;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.qant;

import java.util.Formatter;

public class SlopeActivity extends Activity  implements ListAdapter, AdapterView.OnItemClickListener,
	DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
	DalnelinPowerMeterDeviceListener
	{

	//slope to write on the next start; 0 means query the device instead
	static float startSetSlope;
	
	/**
	 * Ids passed to showDialog, dismissDialog and removeDialog; onCreateDialog builds the matching
	 * dialog for each.
	 */
	public static final int DIALOG_QUERY=1, DIALOG_FACTORY_QUERY=2, DIALOG_SETTING=3, DIALOG_FACTORY_SETTING=4, DIALOG_ENTER=5, DIALOG_RESET=6, DIALOG_FACTORY_RESET=7;

	/**
	 * The object registered with the device is this one made from the activity by qant.makeNative,
	 * and onStart and onStop add and remove this same object.
	 */
	NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);

	/**
	 * Taken anew from SetupActivity in each onStart; when it is null no listener is added and
	 * setSlope does nothing.
	 */
	DalnelinPowerMeterDevice device;
	
	/**
	 * Last values the device reported, 0 until a reply arrives; slopeChanged treats a factory
	 * slope of 0 as not yet read, and row 6 treats anything below 1 as invalid.
	 */
	float slope, factorySlope;
	
	/**
	 * Rows 0 and 1; their second line is filled in by slopeReceived, not by getView.
	 */
	View slopeView, factorySlopeView;
	
	/**
	 * Rows 2 to 6, with fixed titles and no second line set.
	 */
	View adjustView, enterView, calibrateView, calibrationTableView, resetView;
	/**
	 * One field reused by the DIALOG_ENTER dialog; its text is cleared before each show.
	 */
	EditText slopeEnterText;
	/**
	 * Kept so onClick can tell which dialog a button came from; the wait dialogs are not stored,
	 * so their clicks match none of these.
	 */
	Dialog enterDialog, resetDialog, factoryResetDialog;

	
	@Override
	protected void onCreate(Bundle icicle) {
		System.out.println("SlopeActivity.onCreate");
		setContentView(R.layout.list);

		// The activity is its own adapter and click listener, so the row order in getView must
		// match the cases in onItemClick.
		ListView list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(this);
		
		// Every row is inflated once here and returned as is by getView, so the list never
		// recycles them; the title takes the second line's colour.
		slopeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)slopeView.findViewById(android.R.id.text1)).setTextColor(((TextView)slopeView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)slopeView.findViewById(android.R.id.text1)).setText("Current Slope");

		factorySlopeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)factorySlopeView.findViewById(android.R.id.text1)).setTextColor(((TextView)factorySlopeView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)factorySlopeView.findViewById(android.R.id.text1)).setText("Factory Slope");

		adjustView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)adjustView.findViewById(android.R.id.text1)).setText("Adjust Slope");

		enterView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)enterView.findViewById(android.R.id.text1)).setText("Enter Slope");

		calibrateView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)calibrateView.findViewById(android.R.id.text1)).setText("Calibrate Slope");

		calibrationTableView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)calibrationTableView.findViewById(android.R.id.text1)).setText("Calibration Tables");

		resetView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)resetView.findViewById(android.R.id.text1)).setText("Reset Slope");
		
		// Numeric input with decimals; whatever is typed still passes through clampSlope before
		// being written.
		slopeEnterText = new EditText(this);
		slopeEnterText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
		slopeEnterText.setFilters( new InputFilter[]{ new InputFilterMinMax("1", "25")});

		
		super.onCreate(icicle);
	}
	
	
	@Override
	protected void onDestroy() {
		System.out.println("SlopeActivity.onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		System.out.println("SlopeActivity.onStart");

		device = SetupActivity.getDevice();
		if (device != null) {
			device.addPowerMeterDeviceListener(listener);
			// The pending slope is written before anything is read; its reply in slopeChanged then
			// starts the reads.
			if(startSetSlope > 0.0f) {
				setSlope(startSetSlope, false);
				startSetSlope=0.0f;
			} else {
				// Reads the factory slope first; its reply in slopeReceived then queries the
				// current slope.
				querySlope(true);
			}
		} else {
			// A slope waiting to be written has no device to go to, and must not reach the next one.
			startSetSlope = 0.0f;
		}

		super.onStart();
	}


	@Override
	protected void onStop() {
		System.out.println("SlopeActivity.onStop");

		if (device != null) {
			// Undoes the registration made in onStart, using the same listener object.
			device.removePowerMeterDeviceListener(listener);
		}

		super.onStop();
	}



	/**
	 * Seven fixed rows; the position is the row index used by getView and onItemClick.
	 */
	public int getCount() { return 7; }
	/**
	 * convertView is ignored because each row is a single prebuilt view; positions outside 0 to 6
	 * give null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) { 
		switch(position) {
		case 0:
			return slopeView;
		case 1:
			return factorySlopeView;
		case 2:
			return adjustView;
		case 3:
			return enterView;
		case 4:
			return calibrateView;
		case 5:
			return calibrationTableView;
		case 6:
			return resetView;
		}
		return null;
	}
	

	//ListAdapter
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public int getItemViewType(int position) { return 0;}
	public int getViewTypeCount() { return 1; }
	public boolean hasStableIds() { return true; }
	public boolean isEmpty() { return false; }
	public boolean areAllItemsEnabled() { return true; }
	public boolean isEnabled(int position) { return true; }
	/**
	 * Observers are not kept: the row count never changes, and new values go straight into the row
	 * views.
	 */
	public void registerDataSetObserver(DataSetObserver observer) { }
	public void unregisterDataSetObserver(DataSetObserver observer) { }
	public void stateChanged(boolean charging) { }


	//OnItemClickListener
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows 0 and 1 only display values, so clicks on them fall through with no action.
		switch(position) {
		case 2: {
			Intent intent = new Intent(SlopeActivity.this, SlopeAdjustActivity.class);
			// The screens opened from rows 2, 4 and 5 get the last read current slope under the
			// extra "slope".
			intent.putExtra("slope", slope);
			startActivity(intent);
				}
			break;
		case 3:{
			slopeEnterText.setText("");
			showDialog(DIALOG_ENTER);
			}
			break;
		case 4: {
			Intent intent = new Intent(SlopeActivity.this, CalibrationActivity.class);
			intent.putExtra("slope", slope);
			startActivity(intent);
				}
			break;
		case 5: {
			Intent intent = new Intent(SlopeActivity.this, CalibrationTableActivity.class);
			intent.putExtra("slope", slope);
			startActivity(intent);
			}
			break;
		case 6:
			// A factory slope under 1, including 0 when none has been read, offers to overwrite
			// the factory slope with the current one; otherwise the dialog offers to copy the
			// factory slope into the current slope.
			if(factorySlope < 1.0) {
				// Built anew each time, so the message shows the factory slope as last read.
				removeDialog(DIALOG_FACTORY_RESET);
				showDialog(DIALOG_FACTORY_RESET);
			} else {
				showDialog(DIALOG_RESET);
			}
			break;
		}
	}
 


	/**
	 * showDialog calls this once per id and then reuses the dialog; only DIALOG_FACTORY_RESET is
	 * rebuilt, through removeDialog in onItemClick.
	 */
	public Dialog onCreateDialog(int id) {
		switch(id) {
		case DIALOG_FACTORY_QUERY:
			// The four wait dialogs send Cancel and back presses here, where onClick matches no
			// stored dialog, so cancelling only closes the dialog.
			return new AlertDialog.Builder(this)
    		.setTitle("Please Wait")
    		.setMessage("Reading Factory Slope")
    		.setNegativeButton("Cancel", this)
    		.setOnCancelListener(this)
    		.create();
		case DIALOG_QUERY:
			return new AlertDialog.Builder(this)
    		.setTitle("Please Wait")
    		.setMessage("Reading Slope")
    		.setNegativeButton("Cancel", this)
    		.setOnCancelListener(this)
    		.create();
		case DIALOG_FACTORY_SETTING:
			return new AlertDialog.Builder(this)
    		.setTitle("Please Wait")
    		.setMessage("Setting Factory Slope")
    		.setNegativeButton("Cancel", this)
    		.setOnCancelListener(this)
    		.create();
		case DIALOG_SETTING:
			return new AlertDialog.Builder(this)
    		.setTitle("Please Wait")
    		.setMessage("Setting Slope")
    		.setNegativeButton("Cancel", this)
    		.setOnCancelListener(this)
    		.create();
		case DIALOG_ENTER:
			slopeEnterText.setText("");
			enterDialog = new AlertDialog.Builder(this)
			.setTitle("Enter Slope")
			.setMessage("Valid slopes are between 3 and 25")
			.setView(slopeEnterText)
			.setPositiveButton("Ok", this)
			.setNegativeButton("Cancel", this)
			.create();
			return enterDialog;
		case DIALOG_RESET:
			resetDialog = new AlertDialog.Builder(this)
			.setTitle("Reset Slope")
			.setMessage("Reset slope with factory slope?")
			.setNegativeButton("Cancel", this)
			.setPositiveButton("Ok", this)
			.create();
			return resetDialog;
		case DIALOG_FACTORY_RESET:
			// %f prints six decimals, so a factory slope of 0.5 shows as 0.500000.
			factoryResetDialog = new AlertDialog.Builder(this)
			.setTitle("Reset Slope")
			.setMessage(new java.util.Formatter().format("Factory slope is invalid at %f, reset factory slope?", factorySlope).toString())
			.setNegativeButton("Cancel", this)
			.setPositiveButton("Ok", this)
			.create();
			return factoryResetDialog;
		}

		return null;
	}


	//OnClickListener, OnCancelListener
	public void onClick(DialogInterface dialog, int which) {
		// Dialogs are matched by identity against the stored fields.
		if(dialog == enterDialog) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				float newSlope = -1;
				try {
					// Text that does not parse, empty text included, leaves -1, which clampSlope
					// raises to 3; likewise 2.5 becomes 3, 30 becomes 25, and 12.5 is written as
					// is.
					newSlope = Float.parseFloat(slopeEnterText.getText().toString());
				} catch(java.lang.NumberFormatException e) {
					//newSlope stays -1
				}
				float[] fs = new float[1];
				fs[0] = newSlope;
				clampSlope(device, fs);
				newSlope = fs[0];
				setSlope(newSlope, false);
			}
		} else if(dialog == resetDialog) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				// Copies the factory slope into the current slope.
				setSlope(factorySlope, false);
			}
		} else if(dialog == factoryResetDialog) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				// Writes the current slope as the new factory slope.
				setSlope(slope, true);
			}
		}
	}
	/**
	 * Cancelling acts like the negative button, so it never writes anything.
	 */
	public void onCancel(DialogInterface dialog) { onClick(dialog, DialogInterface.BUTTON_NEGATIVE); }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Help");
		menu.add(0, 1, 0, "Disconnect");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 opens the help for "slope"; item 1 returns to SetupActivity, clearing the
		// activities above it.
		switch(item.getItemId()) {
		case 0:
			SetupActivity.showHelp(this, "slope");
			break;
		case 1:
			startActivity(new Intent(this, SetupActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
		return true;
	}
	

	/**
	 * Shows the wait dialog before sending the request, and slopeReceived dismisses it when the
	 * reply arrives; device is used without a check, so callers must have one.
	 */
	public void querySlope(boolean doFactory) {
		System.out.println("SlopeActivity.querySlope:" + doFactory);
		if(doFactory) {
			showDialog(DIALOG_FACTORY_QUERY);
		} else {
			showDialog(DIALOG_QUERY);
		}
		device.doQuerySlope(doFactory);
	}
	//DalnelinPowerMeterDeviceListener
	public void slopeReceived(DalnelinPowerMeterDevice cinqoDevice, float inslope, boolean factory) {
		System.out.println("SlopeActivity.slopeReceived:" + inslope);
		// dismissDialog throws for an id that is not shown, so both are dismissed inside their own
		// try and whichever is open closes.
		try { dismissDialog(DIALOG_QUERY); } catch(Exception e) { }
		try { dismissDialog(DIALOG_FACTORY_QUERY); } catch(Exception e) { }
		if(factory) {
			factorySlope=inslope;
			((TextView)factorySlopeView.findViewById(android.R.id.text2)).setText(slopeToString(factorySlope));
			// Starts the current slope read right after the factory one.
			querySlope(false);
		} else {
			slope=inslope;
			((TextView)slopeView.findViewById(android.R.id.text2)).setText(slopeToString(slope));
		}

		
		// Redraws the list so the new second-line value appears.
		findViewById(R.id.list).invalidate();
	}
	public void setSlope(float inslope, boolean doFactory) {
		System.out.println("SlopeActivity.setSlope:" + inslope + doFactory);
		// With no device nothing is written.
		if(device == null) return;
		if(doFactory) {
			showDialog(DIALOG_FACTORY_SETTING);
		} else {
			showDialog(DIALOG_SETTING);
		}
		// The reply comes to slopeChanged, which closes this wait dialog.
		device.setSlope(inslope, doFactory);
	}
	public void slopeChanged(DalnelinPowerMeterDevice cinqoDevice, boolean doFactory) { 
		System.out.println("SlopeActivity.slopeChanged");
		// After a write the current slope is read back, so that its row shows what the device now
		// holds. A start that wrote startSetSlope read no factory slope yet: it comes first then.
		try { dismissDialog(DIALOG_SETTING); } catch(Exception e) { }
		try { dismissDialog(DIALOG_FACTORY_SETTING); } catch(Exception e) { }
		querySlope(factorySlope == 0);
	}

	public void registerReceived(DalnelinPowerMeterDevice device, int address, int count, byte[] data) { }
	public void registerChanged(DalnelinPowerMeterDevice device, int address, int count) { }

	public void autozeroChanged(DalnelinPowerMeterDevice device) { }
	public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autozero) { }

	public void modeReceived(DalnelinPowerMeterDevice cinqoDevice, int mode) { }
	public void modeChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) { }
	public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory) { }

	public void directionChanged(DalnelinPowerMeterDevice device) { }
	public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) { }

	public void pedalBalanceChanged(DalnelinPowerMeterDevice device) { }
	public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled) {  }


	/**
	 * When the device closes, returns to SetupActivity with the activities above it cleared.
	 */
	public void closed(SportDevice device) {
		startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	public void dataReceived(SportDevice cinqoDevice, int fields) {
	}
	public void opened(SportDevice device) {
		
	}

	public void bootloadReceived(DalnelinPowerMeterDevice device, int version) {   }
	public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) {   }
	public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) {   }
	public void bootloadChanged(DalnelinPowerMeterDevice device) {   }


	//DalnelinPowerMeterDeviceListener
	public void calibrateReceived(SportDevice device, boolean success, int value) {

	}

	//DalnelinPowerMeterDeviceListener
	public void torqueDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean inforward) { }
	//DalnelinPowerMeterDeviceListener
	public void cadenceDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean inforward) { }

	//DalnelinPowerMeterDeviceListener
	public void torqueDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	//DalnelinPowerMeterDeviceListener
	public void cadenceDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	//DalnelinPowerMeterDeviceListener
	public void cadenceReceived(DalnelinPowerMeterDevice cinqoDevice, int cadence) { }

	//DalnelinPowerMeterDeviceListener
	public void cadenceChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	//DalnelinPowerMeterDeviceListener
	public void cadenceModeReceived(DalnelinPowerMeterDevice cinqoDevice, int cadence, int mode) { }

	//DalnelinPowerMeterDeviceListener
	public void cadenceModeChanged(DalnelinPowerMeterDevice cinqoDevice) {}
	
	/**
	 * Truncates toward zero to two decimals before formatting, so it never rounds up: 12.349 gives
	 * (int)1234.9 = 1234, then 12.34, and -1.239 gives -1.23. Formatter uses the default locale,
	 * so the separator may be a comma.
	 */
	public static String slopeToString(float inslope) {
		return new java.util.Formatter().format("%.2f", (int)(inslope * 100.0f) / 100.0f).toString(); 
	}
	
	/**
	 * Clamps slope[0] into 3 to 25 in place through the one-element array and returns true only
	 * when it changed it: 2.0 becomes 3.0 and 40 becomes 25.0 with true, while 12.0 stays as it is
	 * with false.
	 */
	public static boolean clampSlope(DalnelinPowerMeterDevice device, float[] slope) {
		boolean result=false;
		if(slope[0] < 3.0f) {
			slope[0] = 3.0f;
			result = true;
		} else if(slope[0] > 25.0f) {
			slope[0] = 25.0f;
			result = true;
		}
		return result;
	}

}
