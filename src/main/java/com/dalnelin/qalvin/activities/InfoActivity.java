/*
 * Shows a fixed list of read-only facts about the connected power meter, such as battery voltage,
 * versions, serial numbers, autozero state, zero offset and power balance, and updates them as the
 * device reports fields. The activity is its own list adapter: onCreate builds each two-line row
 * once, getView returns those rows by position, and dataReceived rewrites their value lines and
 * then redraws the list. On start it takes the device from SetupActivity, registers a listener
 * wrapper and shows a wait dialog. When the model number arrives it asks for the power balance,
 * and pedalBalanceReceived closes the dialog and fills that row. A hidden sequence of row taps
 * adds an eleventh row that opens FactoryZeroActivity, and a lost connection or the Disconnect
 * menu item returns to SetupActivity.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObservable;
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
import com.dalnelin.qbabel.data.SportData;

import java.util.Formatter;

/**
 * Acts as the list's adapter, the row-click handler, the wait dialog's button and cancel handler,
 * and the receiver of power meter callbacks, so all of these share the fields below.
 */
public class InfoActivity
	extends Activity
	implements
		ListAdapter,
		AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener,
		DalnelinPowerMeterDeviceListener
{
	/**
	 * Dialog id passed to showDialog and dismissDialog, and matched in onCreateDialog.
	 */
	public static final int DIALOG_PEDAL_BALANCE = 1;

	DalnelinPowerMeterDevice device;
	/**
	 * The device gets this wrapper made from the activity, not the activity itself, so onStart and
	 * onStop must pass this same instance to add and remove the listener.
	 */
	NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);
	/**
	 * Holds the observers the ListView registers through registerDataSetObserver, so notifyChanged
	 * can make the list ask getCount again.
	 */
	DataSetObservable observers = new DataSetObservable();

	/**
	 * Each row view is created once and kept for the activity's life, so text set on it in
	 * dataReceived stays put when the list redraws.
	 */
	View batteryView;
	View hardwareVersionView;
	View manufacturerIDView;
	View modelNumberView;
	View softwareVersionView;
	View serialNumberQpodView;
	View serialNumberSpiderView;
	View autozeroView;
	View offsetUserView;
	View pedalBalanceView;
	View factoryZeroView;

	// This is used when waiting for the manufacturer ID and model number
	// so that we know when these values have been received. This is so that
	// we can issue the query pedal balance command.
	boolean waitingForSportManufacturerModel;

	// this is used to read values from the device.
	float fdata[] = new float[1];
	/**
	 * Both arrays have length one because getField writes its result into index 0; each read
	 * overwrites the last.
	 */
	int idata[] = new int[1];

	// The purpose of this code is to enable access to the test screen.
	boolean factoryZeroCheat;
	/**
	 * Progress through the tap sequence that unlocks the extra row, from 0 up to 7; onItemClick
	 * resets it to 0 on any wrong tap.
	 */
	int factoryZeroStep;

	// ==========================================================================
	// Activity life-cycle.
	// ==========================================================================

	@Override
	protected void onCreate(Bundle icicle)
	{
		// Each row inflates the platform's two-line item with no parent. The title line gets the
		// value line's colour so both lines match, and the value line starts at a placeholder
		// until the device reports it.
		System.out.println("InfoActivity.onCreate");
		setContentView(R.layout.list);
		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(this);

		// Battery
		batteryView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)batteryView.findViewById(android.R.id.text1)).setTextColor(((TextView)batteryView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)batteryView.findViewById(android.R.id.text1)).setText("Battery Level (volts)");
		((TextView)batteryView.findViewById(android.R.id.text2)).setText("---");

		// Hardware Revision
		hardwareVersionView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)hardwareVersionView.findViewById(android.R.id.text1)).setTextColor(((TextView)hardwareVersionView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)hardwareVersionView.findViewById(android.R.id.text1)).setText("Hardware Revision");
		((TextView)hardwareVersionView.findViewById(android.R.id.text2)).setText("---");

		// Manufacturer ID
		manufacturerIDView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)manufacturerIDView.findViewById(android.R.id.text1)).setTextColor(((TextView)manufacturerIDView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)manufacturerIDView.findViewById(android.R.id.text1)).setText("Manufacturer ID");
		((TextView)manufacturerIDView.findViewById(android.R.id.text2)).setText("---");

		// Model Number
		modelNumberView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)modelNumberView.findViewById(android.R.id.text1)).setTextColor(((TextView)modelNumberView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)modelNumberView.findViewById(android.R.id.text1)).setText("Model Number");
		((TextView)modelNumberView.findViewById(android.R.id.text2)).setText("---");

		// Software Revision
		softwareVersionView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)softwareVersionView.findViewById(android.R.id.text1)).setTextColor(((TextView)softwareVersionView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)softwareVersionView.findViewById(android.R.id.text1)).setText("Software Revision");
		((TextView)softwareVersionView.findViewById(android.R.id.text2)).setText("---");

		// SerialnumberQpod
		serialNumberQpodView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)serialNumberQpodView.findViewById(android.R.id.text1)).setTextColor(((TextView)serialNumberQpodView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)serialNumberQpodView.findViewById(android.R.id.text1)).setText("Power Meter ID");
		((TextView)serialNumberQpodView.findViewById(android.R.id.text2)).setText("---");

		// Spider serial number
		serialNumberSpiderView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)serialNumberSpiderView.findViewById(android.R.id.text1)).setTextColor(((TextView)serialNumberSpiderView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)serialNumberSpiderView.findViewById(android.R.id.text1)).setText("Spider Serial Number");
		((TextView)serialNumberSpiderView.findViewById(android.R.id.text2)).setText("---");

		// Autozero status.
		autozeroView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)autozeroView.findViewById(android.R.id.text1)).setTextColor(((TextView)autozeroView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)autozeroView.findViewById(android.R.id.text1)).setText("Autozero Status");
		((TextView)autozeroView.findViewById(android.R.id.text2)).setText("---");

		// User offset
		offsetUserView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)offsetUserView.findViewById(android.R.id.text1)).setTextColor(((TextView)offsetUserView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)offsetUserView.findViewById(android.R.id.text1)).setText("Zero Offset");
		((TextView)offsetUserView.findViewById(android.R.id.text2)).setText("-1");

		// Pedal Balance.
		pedalBalanceView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)pedalBalanceView.findViewById(android.R.id.text1)).setTextColor(((TextView)pedalBalanceView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)pedalBalanceView.findViewById(android.R.id.text1)).setText("Power Balance");
		((TextView)pedalBalanceView.findViewById(android.R.id.text2)).setText("---");

		// Factory zero..
		factoryZeroView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)factoryZeroView.findViewById(android.R.id.text1)).setTextColor(((TextView)factoryZeroView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)factoryZeroView.findViewById(android.R.id.text1)).setText("Factory Zero");

		// Set before the first onStart so the wait dialog appears and the first model-number
		// report triggers the power balance query.
		waitingForSportManufacturerModel = true;

		super.onCreate(icicle);
	}

	@Override
	protected void onDestroy()
	{
		System.out.println("InfoActivity.onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		System.out.println("InfoActivity.onStart");
		// The device can be null, so every use here is guarded.
		device = SetupActivity.getDevice();
		if (device != null)
			device.addPowerMeterDeviceListener(listener);

		// The same request is sent again in pedalBalanceReceived once the balance has arrived.
		if (device != null)
			device.requestCalibratePass();

		// Shown on every start until the model number has been received, so returning to the
		// screen before then shows the dialog again.
		if (waitingForSportManufacturerModel)
			showDialog(DIALOG_PEDAL_BALANCE);

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		System.out.println("InfoActivity.onStop");
		// Removing the listener here stops device callbacks from touching the rows while the
		// activity is not visible.
		if (device != null)
			device.removePowerMeterDeviceListener(listener);
		super.onStop();
	}

	// ==========================================================================
	// ListAdapter
	// ==========================================================================

	public int getCount()
	{
		// Row 10, the Factory Zero row, is counted only after the tap sequence in onItemClick sets
		// factoryZeroCheat.
		return factoryZeroCheat ? 11 : 10;
	}

	/**
	 * Ignores convertView and always returns the prebuilt row for the position. Positions 0 to 10
	 * map to the rows in the order they are built in onCreate. The list asks only for positions
	 * below getCount, so the null for other positions is never reached.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		switch (position)
		{
			default:
				break;
			case 0:
				view = batteryView;
				break;

			case 1:
				view = hardwareVersionView;
				break;

			case 2:
				view = manufacturerIDView;
				break;

			case 3:
				view = modelNumberView;
				break;

			case 4:
				view = softwareVersionView;
				break;

			case 5:
				view = serialNumberQpodView;
				break;

			case 6:
				view = serialNumberSpiderView;
				break;

			case 7:
				view = autozeroView;
				break;

			case 8:
				view = offsetUserView;
				break;

			case 9:
				view = pedalBalanceView;
				break;

			case 10:
				view = factoryZeroView;
				break;

		}
		return view;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		// Ids equal positions, which holds because rows are never reordered, so hasStableIds can
		// answer true.
		return position;
	}

	/**
	 * All rows share a single view type; any recycled view the list offers back is ignored by
	 * getView anyway.
	 */
	public int getItemViewType(int position)
	{
		return 0;
	}

	public int getViewTypeCount()
	{
		return 1;
	}

	public boolean hasStableIds()
	{
		return true;
	}

	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * The list is told when the row count changes, as with the unlocked row. Text updates reach
	 * the screen through invalidateViews in dataReceived.
	 */
	public void registerDataSetObserver(DataSetObserver observer)
	{
		observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		observers.unregisterObserver(observer);
	}

	public boolean areAllItemsEnabled()
	{
		return true;
	}

	public boolean isEnabled(int position)
	{
		return true;
	}

	/**
	 * Tapping Autozero (row 7) twice, then Power Balance (row 9) twice, then Zero Offset (row 8)
	 * four times unlocks the Factory Zero row. Trace: row 7 moves the step 0 to 1 to 2; further
	 * row 7 taps hold it at 2. Row 9 moves 2 to 3 to 4, row 8 moves 4 to 5, 6 and 7, and the
	 * fourth row 8 tap at step 7 unlocks. A tap on any of these rows at a step other than those
	 * listed resets the step to 0.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		switch (position)
		{
			case 7:
				if (factoryZeroStep == 0) factoryZeroStep++;
				else
				if (factoryZeroStep == 1) factoryZeroStep++;
				else
				if (factoryZeroStep == 2) ;
				else
				{ factoryZeroStep = 0; };
				break;

			case 8:
				if (factoryZeroStep == 4) factoryZeroStep++;
				else
				if (factoryZeroStep == 5) factoryZeroStep++;
				else
				if (factoryZeroStep == 6) factoryZeroStep++;
				else
				if (factoryZeroStep == 7)
				{
					factoryZeroStep = 0;
					factoryZeroCheat = true;
					System.out.println("InfoActivity.factoryZeroUnlocked");
					// Tells the list its data changed so it calls getCount again and shows the new
					// eleventh row.
					observers.notifyChanged();
				}
				else
				{ factoryZeroStep = 0; };
				break;

			case 9:
				if (factoryZeroStep == 2) factoryZeroStep++;
				else
				if (factoryZeroStep == 3) factoryZeroStep++;
				else
				{ factoryZeroStep = 0; };
				break;

			case 10:
				// Opening the Factory Zero screen leaves the step unchanged.
				startActivity(new Intent(this, FactoryZeroActivity.class));
				break;

			default:
				// Taps on rows 0 to 6 break the sequence.
				factoryZeroStep = 0;
				break;
		}
		System.out.format("InfoActivity.factoryZeroStep=%d\n", factoryZeroStep);
	}

	// ==========================================================================
	// Dialog
	// ==========================================================================

	public Dialog onCreateDialog(int id)
	{
		AlertDialog dialog;
		// Only DIALOG_PEDAL_BALANCE builds a dialog; any other id returns null.
		switch (id)
		{
			default: dialog =  null; break;
			case DIALOG_PEDAL_BALANCE:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Please Wait")
					.setMessage("Reading Power Balance")
					.setNegativeButton("Cancel", this)
					.setOnCancelListener(this)
					.create();
				break;
		}
		return dialog;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}

	/**
	 * Dismissing the dialog with the back key goes through the same handler as its Cancel button.
	 * Neither clears waitingForSportManufacturerModel.
	 */
	public void onCancel(DialogInterface dialog)
	{ onClick(dialog, DialogInterface.BUTTON_NEGATIVE); }

	// ==========================================================================
	// Options Menu
	// ==========================================================================

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids 0 and 1 are what onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "Help");
		menu.add(0, 1, 0, "Disconnect");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			default: break;
			case 0:
				SetupActivity.showHelp(this, "systemInfo");
				break;

			case 1:
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing SetupActivity forward and finishes
				// the activities above it, this one included.
				startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
		}
		return true;
	}

	// ==========================================================================
	// SportDeviceListener.  DalnelinPowerMeterDevice.
	// ==========================================================================

	// Each field's bit in the mask is 1 << its field index.
	public void dataReceived(SportDevice cinqoDevice, int fields)
	{
		// Each block reads its field only when its bit is set. For example, fields = 0x12 sets
		// bits 1 and 4, so only the battery voltage and the model number are read and shown.
		if ((fields & 2) != 0)
		{
			device.getField(fdata, SportData.Field.SPORT_BATTERY_VOLTAGE);
			((TextView)batteryView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.3f", fdata[0]).toString());
		}

		if ((fields & 4) != 0)
		{
			device.getField(idata, SportData.Field.SPORT_MANUFACTURER_VERSION);
			((TextView)hardwareVersionView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", idata[0]).toString());
		}

		if ((fields & 8) != 0)
		{
			device.getField(idata, SportData.Field.SPORT_MANUFACTURER_ID);
			((TextView)manufacturerIDView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", idata[0]).toString());
		}

		// The model number block also starts the power balance query, and only on the first report
		// after onCreate, because the flag is cleared here.
		if ((fields & 0x10) != 0)
		{
			device.getField(idata, SportData.Field.SPORT_MANUFACTURER_MODEL);
			((TextView)modelNumberView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", idata[0]).toString());
			// If we're waiting for the model number then this has just
			// arrived, so now issue the query pedal balance request.
			if (waitingForSportManufacturerModel)
			{
				waitingForSportManufacturerModel = false;
				device.doQueryPedalBalance();
				System.out.println("InfoActivity.dataReceived querying power balance...");
			}
		}

		if ((fields & 0x20) != 0)
		{
			device.getField(idata, SportData.Field.SPORT_PRODUCT_VERSION);
			((TextView)softwareVersionView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", idata[0]).toString());
		}

		if ((fields & 0x40) != 0)
		{
			// One serial value carries two numbers: the low 16 bits are shown as the power meter
			// ID and the high 16 bits as the spider serial. For example, 0x00030005 shows 5 and 3.
			// The unsigned shift keeps the high part non-negative even when the top bit is set.
			device.getField(idata, SportData.Field.SPORT_PRODUCT_SERIAL);
			((TextView)serialNumberQpodView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", idata[0] & 0xffff).toString());
			((TextView)serialNumberSpiderView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", idata[0] >>> 16).toString());
		}

		// The mask bits 0x400000 and 0x800000 are bits 22 and 23, the field indexes of the
		// autozero status and the zero offset.
		if ((fields & 0x400000) != 0)
		{
			device.getField(idata, SportData.Field.SPORT_TORQUE_STATUS_AUTOZERO);
			((TextView)autozeroView.findViewById(android.R.id.text2)).setText(idata[0] == 0 ? "Off" : "On");
		}

		if ((fields & 0x800000) != 0)
		{
			device.getField(idata, SportData.Field.SPORT_ZERO_OFFSET);
			((TextView)offsetUserView.findViewById(android.R.id.text2)).setText(new Formatter().format("%d", idata[0]).toString());
		}

		// Row text changes do not go through the observers, so the list is redrawn here to show
		// the new values.
		ListView list = (ListView) findViewById(R.id.list);
		list.invalidateViews();
	}

	/**
	 * This callback ends the wait that began in onStart: the dialog is closed and the Power
	 * Balance row gets its value.
	 */
	public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean pedal)
	{
		System.out.println("InfoView.pedalBalanceReceived"
			+ " pedal:" + pedal
			);

		// Exceptions from dismissDialog are ignored, for example when no dialog with this id is
		// showing because it was already cancelled.
		try { dismissDialog(DIALOG_PEDAL_BALANCE); }
		catch (Exception ex) {}
		((TextView)pedalBalanceView.findViewById(android.R.id.text2)).setText(pedal ? "On" : "Off");

		// Uses the device passed to the callback, not the field.
		device.requestCalibratePass();
	}

	/**
	 * Returns to the existing setup screen with the same flags as the Disconnect menu item.
	 */
	public void closed(SportDevice device)
	{
		// Go back to setup activity, if the connection is lost.
		startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Only dataReceived, pedalBalanceReceived and closed act on device events; every other
	 * listener callback here does nothing.
	 */
	public void autozeroChanged(DalnelinPowerMeterDevice device) { }
	public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autozero) { }

	public void cadenceChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	public void cadenceDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	public void cadenceDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean inforward) { }

	public void cadenceReceived(DalnelinPowerMeterDevice cinqoDevice, int rpm) { }

	public void calibrateReceived(SportDevice device, boolean passed, int value) { }

	public void directionChanged(DalnelinPowerMeterDevice device) { }

	public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) { }

	public void pedalBalanceChanged(DalnelinPowerMeterDevice device) { }

	public void torqueDirectionChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	public void torqueDirectionReceived(DalnelinPowerMeterDevice cinqoDevice, boolean inforward) { }

	public void bootloadChanged(DalnelinPowerMeterDevice device) { }

	public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) { }

	public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) { }

	public void bootloadReceived(DalnelinPowerMeterDevice device, int version) { }

	public void cadenceModeChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	public void cadenceModeReceived(DalnelinPowerMeterDevice cinqoDevice, int rpm, int mode) { }

	public void modeChanged(DalnelinPowerMeterDevice cinqoDevice) { }

	public void modeReceived(DalnelinPowerMeterDevice cinqoDevice, int mode) { }

	public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) { }

	public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory) { }

	public void opened(SportDevice device) { }

	public void registerChanged(DalnelinPowerMeterDevice device, int id, int size) { }

	public void registerReceived(DalnelinPowerMeterDevice device, int id, int size, byte[] data) { }

	public void slopeChanged(DalnelinPowerMeterDevice cinqoDevice, boolean factory) { }

	public void slopeReceived(DalnelinPowerMeterDevice cinqoDevice, float slope, boolean factory) { }
}
