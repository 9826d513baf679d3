/*
 * Drives the app's first screen: a fixed menu list, ANT radio setup, and a two-phase flow that
 * searches for power meters and then opens one. A search tap clears the ID list and may turn Wi-Fi
 * off. It then runs a normal search followed by a bootloader search, and the IDs it collects fill
 * a picker dialog, with bootloader IDs stored negative. Choosing or entering an ID cancels the
 * search, turns Wi-Fi back on if the search turned it off, and runs a targeted search for that ID.
 * When that search finishes with a channel, a device object is built and the sensor or firmware
 * screen starts. The radio manager and the opened device live in static fields that other screens
 * read through the getters, and a handler ticks the manager about 30 times a second.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.qalvin.R;
import com.dalnelin.qant.ant.AndroidAntManager;
import com.dalnelin.qant.ant.AntManager;
import com.dalnelin.qant.ant.AntManagerListener;
import com.dalnelin.qant.ant.AntRadioManager;
import com.dalnelin.qant.ant.NativeAntManagerListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.qant;
import com.dalnelin.qant.search.NativeSportDeviceSearchListener;
import com.dalnelin.qant.search.SportDeviceSearch;
import com.dalnelin.qant.search.SportDeviceSearchListener;

import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

import us.toadlet.egg.Log;
import us.toadlet.egg.Logger;
import us.toadlet.egg.LoggerOutputStream;

public class SetupActivity
	extends Activity
	implements
		ListAdapter,
		AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener,
		AntManagerListener,
		SportDeviceSearchListener,
		Runnable
{
	/**
	 * Shown in the About dialog.
	 */
	public final static String VERSION = "1.5.0";

	/**
	 * Base for help pages; showHelp appends "/<page>.html".
	 */
	public final static String HELP_URL = "http://help.example";
	/**
	 * First recipient of the master-log email.
	 */
	public final static String DALNELIN_EMAIL = "support@mail.example";

	/**
	 * Shared with the sensor and firmware screens through getDevice. It is set when an open search
	 * finds a channel, and destroyed in onStart or when the radio state changes.
	 */
	static DalnelinPowerMeterDevice device;
	/**
	 * Shared through getManager. It is replaced after seven taps on the version row and nulled in
	 * onDestroy, after which onItemClick ignores taps.
	 */
	static AntManager manager;

	/**
	 * Kept in a field so the same wrapper given to addManagerListener is later passed to
	 * removeManagerListener.
	 */
	NativeAntManagerListener antManagerListener =
		qant.makeNative((AntManagerListener)this);
	NativeSportDeviceSearchListener sportDeviceSearchListener =
		qant.makeNative((SportDeviceSearchListener)this);

	Handler handler;
	SportDeviceSearch search;
	/**
	 * True during the second, bootloader-only pass of a user search; IDs found in that pass are
	 * stored negated.
	 */
	boolean bootloadSearch = false;
	/**
	 * 0 while searching or idle, and nonzero once an ID is chosen or entered. It is negative when
	 * it names a bootloader, which steers both startOpen and searchFinished.
	 */
	int deviceId;
	/**
	 * startOpen sets it to -1 and deviceFound overwrites it; if it is still negative when the open
	 * search finishes, the device was not found.
	 */
	int deviceChannel;
	WifiManager wifiManager;
	WifiStatusReceiver wifiReceiver;
	/**
	 * The Wi-Fi state whose broadcast should continue the flow; -1 when nothing is awaited.
	 */
	int wifiWaitState = -1;
	/**
	 * Set to enabled only when a search turned Wi-Fi off, so the following open turns it back on
	 * once.
	 */
	int wifiReturnState = -1;
	/**
	 * Signed IDs in discovery order. Positions match the picker adapter rows because both are
	 * appended together, and only for new IDs.
	 */
	List<Integer> idList = new Vector<Integer>();
	ListView idListView;
	EditText cinqoEnterText;
	PrintStream originalOut;
	/**
	 * Consecutive taps on the version row; taps on the search, enter and about rows reset it.
	 */
	int simulatedCount;
	/**
	 * Once true, the list shows a sixth Master Log row; seven taps on the logo set it.
	 */
	boolean masterLogCheat;
	int masterLogStep;

	View logoView;
	View searchView;
	View enterView;
	View aboutView;
	View versionView;
	View masterLogView;
	Dialog enterDialog;
	Dialog openingDialog;
	Dialog selectDialog;
	Dialog masterLogSendDialog;

	/**
	 * Dialog IDs for showDialog. A dialog closed with removeDialog is rebuilt by onCreateDialog on
	 * its next show.
	 */
	private final static int DIALOG_ENTER = 1;
	private final static int DIALOG_NOHARDWARE = 2;
	private final static int DIALOG_ABOUT = 3;
	private final static int DIALOG_SELECT_CINQO = 4;
	private final static int DIALOG_NO_CINQO = 5;
	private final static int DIALOG_OPENING = 6;
	private final static int DIALOG_LOST = 7;
	private final static int DIALOG_RADIO = 8;
	private final static int DIALOG_SIMULATED = 9;
	private final static int DIALOG_MASTERLOG_SEND = 10;

	public SetupActivity()
	{
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		System.out.println("SetupActivity.onCreate:" + this);

		// Keeps log entries in memory so the master-log email can list them.
		Log.getInstance().setStoreLogEntry(true);

		setContentView(R.layout.list);
		ListView list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);

		//Simple ListAdapter for the ListView
		list.setAdapter(this);

		// The rows are built once here and returned unchanged by getView.
		logoView = new ImageView(this);
		((ImageView)logoView).setImageResource(R.drawable.dalnelin_logo);

		searchView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)searchView.findViewById(android.R.id.text1)).setText("Search for Power Meter");

		enterView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)enterView.findViewById(android.R.id.text1)).setText("Enter Power Meter ID");

		aboutView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)aboutView.findViewById(android.R.id.text1)).setText("About Qalvin");

		versionView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)versionView.findViewById(android.R.id.text1)).setTextColor(((TextView)versionView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView)versionView.findViewById(android.R.id.text1)).setText("ANT Service Library Version");
		((TextView)versionView.findViewById(android.R.id.text2)).setText("unknown");

		masterLogView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView)masterLogView.findViewById(android.R.id.text1)).setText("Master Log");
		masterLogCheat = false;
		masterLogStep = 0;

		manager = new AndroidAntManager(this);
		manager.addManagerListener(antManagerListener);
		manager.create();

		// Keeps the real stdout so onDestroy can restore it; from here on, System.out lines go
		// into the Log under the name System.out.
		originalOut = System.out;
		System.setOut(new PrintStream(new LoggerOutputStream(Log.getInstance(),"System.out",3),true));
		int version = manager.version();
		// version packs three bytes, so 0x010203 prints as 1.2.3.
		System.out.println("Version: " + ((version>>16)&0xff) + "." + ((version>>8)&0xff) + "." + (version&0xff));

		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		wifiReceiver = new WifiStatusReceiver(this,wifiManager);

		handler = new Handler();
		// First tick; run reposts itself every 33 ms.
		handler.postDelayed(this,33); // ~30hz

		search = new SportDeviceSearch(manager);
		search.addSportDeviceSearchListener(sportDeviceSearchListener);

		super.onCreate(bundle);
	}

	@Override
	protected void onDestroy()
	{
		System.out.println("SetupActivity.onDestroy");

		// Do not disconnect the device

		// The 30 Hz tick ends with the activity.
		handler.removeCallbacks(this);

		// The receiver is registered on the application context, which outlives the activity, so
		// it is unregistered here.
		wifiReceiver.destroy();
		wifiReceiver = null;

		System.setOut(originalOut);
		originalOut = null;

		if(search!=null){
			search.removeSportDeviceSearchListener(sportDeviceSearchListener);
			search.destroy();
			search = null;
		}

		// Nulling the static manager makes getManager return null for other screens afterwards.
		if(manager!=null){
			manager.removeManagerListener(antManagerListener);
			manager.destroy();
			manager = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		System.out.println("SetupActivity.onStart");

		super.onStart();

		// A non-null device was built just before the sensor or firmware screen started. Coming
		// back here always destroys it, first showing the lost dialog if it is no longer open.
		if(device!=null){

			// Safe to free device memory here when an error has been signaled
			if(!device.opened()){
				showDialog(DIALOG_LOST);
			}

			device.destroy();
			device = null;
		}
	}

	@Override
	protected void onStop()
	{
		System.out.println("SetupActivity.onStop");
		super.onStop();
	}

	public void run()
	{
		// Removing first keeps at most one tick queued, even if run is called while another is
		// pending.
		handler.removeCallbacks(this);
		if(manager!=null){
			// Passes the same 33 ms used as the tick interval.
			manager.update(33); // ~30hz
		}
		handler.postDelayed(this,33); // ~30hz
	}

	public int getCount()
	{
		// Five fixed rows, plus the Master Log row once it is unlocked.
		return masterLogCheat? 6:5;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public int getItemViewType(int position)
	{
		return 0;
	}

	/**
	 * Ignores convertView and returns the prebuilt row for the position; positions past the count
	 * get null.
	 */
	public View getView(int position,View convertView,ViewGroup parent)
	{
		View view = null;
		if(masterLogCheat){
			switch(position){
				case 0: view = logoView; break;
				case 1: view = searchView; break;
				case 2: view = enterView; break;
				case 3: view = aboutView; break;
				case 4: view = versionView; break;
				case 5: view = masterLogView; break;
			}
		}
		else{
			switch(position){
				case 0: view = logoView; break;
				case 1: view = searchView; break;
				case 2: view = enterView; break;
				case 3: view = aboutView; break;
				case 4: view = versionView; break;
			}
		}
		return view;
	}

	public int getViewTypeCount()
	{
		return 1;
	}

	public boolean hasStableIds()
	{
		// IDs equal positions, and rows never reorder.
		return true;
	}

	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * The row set changes only through masterLogCheat, and the unlock redraws with invalidateViews
	 * instead of notifying observers.
	 */
	public void registerDataSetObserver(DataSetObserver observer)
	{
	}

	public void unregisterDataSetObserver(DataSetObserver observer)
	{
	}

	public boolean areAllItemsEnabled()
	{
		return true;
	}

	public boolean isEnabled(int position)
	{
		return true;
	}

	// AntManagerListener
	
	public void stateChanged(boolean state){
		// Called by the manager when the radio turns on or off, and directly after a manager swap.
		// True shows the unpacked version and false shows "Identifying..."; either way any
		// existing device is destroyed.
		if(manager!=null){
			System.out.println("stateChanged:" + state);

			// On/Off so stop what we are doing

			if(state){
				int version = manager.version();
				((TextView)versionView.findViewById(android.R.id.text2)).setText(((version>>16)&0xff) + "." + ((version>>8)&0xff) + "." + (version&0xff));
			}
			else{
				( (TextView)versionView.findViewById(android.R.id.text2)).setText("Identifying...");
			}
			findViewById(R.id.list).invalidate();

			if(device!=null){
				device.destroy();
				device = null;
			}
		}
	}

	public void capabilitiesReceived(byte[] capabilities){
		System.out.println("capabilitiesReceived:" + capabilities);
	}

	public void versionReceived(byte[] version){
		System.out.println("versionReceived:" + version);
	}

	// SportDeviceSearchListener

	public void deviceFound(int deviceId,int deviceChannel){
		System.out.println("deviceFound:" + deviceId + "," + deviceChannel);
		// A nonzero deviceId means an open search for one ID is running.
		if(this.deviceId!=0){
			// Opening, don't care about other devices

			this.deviceChannel = deviceChannel;
		}
		else{
			// Searching

			Integer listValue = new Integer(deviceId);
			// In the bootloader pass the ID is stored negated, so a meter found in both passes
			// gets two entries, and picking the second opens it as a bootloader. The adapter still
			// shows the positive number.
			Integer id = new Integer(deviceId);
			if(bootloadSearch){
				id = new Integer(-deviceId);
			}
			if(!idList.contains(id)){
				idList.add(id);

				// The picker view exists only after the select dialog has been created.
				if(idListView!=null){
					((ArrayAdapter)idListView.getAdapter()).add(listValue);
					idListView.invalidate();
				}
			}
		}
	}

	public void searchFinished(boolean canceled){
		System.out.println("searchFinished:" + canceled);

		if(canceled)
		{
			// A cancel issued by picking an ID goes on to the open. A cancel with deviceId 0, from
			// the Cancel button or back, ends the flow.
			if(deviceId!=0){
				showDialog(DIALOG_OPENING);
				checkWifiAndOpen();
			}
		}
		else if(deviceId!=0)
		{
			// A channel still at -1 means deviceFound never fired during the open search.
			if(deviceChannel<0)
			{
				// A positive ID not found is retried once as a bootloader. For example, 1234
				// becomes -1234 and startOpen searches with the bootloader parameters for 1234; a
				// second miss reaches the else branch.
				if(deviceId>0)
				{
					// Check for bootloader version by making the id negative
					deviceId = -deviceId;
					startOpen();
				}
				else
				{
					// dismissDialog throws if the dialog was never shown; that is ignored here.
					try{
						dismissDialog(DIALOG_OPENING);
					}catch(Exception e){}
					showDialog(DIALOG_NO_CINQO);
				}
			}
			else
			{
				try{
					dismissDialog(DIALOG_OPENING);
				}catch(Exception e){}

				// For example, -1234 builds the device for 1234 with the bootloader flag set and
				// starts FirmwareActivity, while 1234 leads to SensorActivity.
				device = new DalnelinPowerMeterDevice(Math.abs(deviceId),manager,deviceChannel,deviceId>=0? false:true);
				if(deviceId<0)
				{
					Intent intent = new Intent(this,FirmwareActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this,SensorActivity.class);
					startActivity(intent);
				}
			}
		}
		else if(!bootloadSearch)
		{
			// A normal pass that ends with no ID chosen starts the bootloader pass, adding to the
			// same list.
			bootloadSearch = true;
			startSearch();
		}
		else
		{
			bootloadSearch = false;

			// After both passes the picker stays open with whatever was found; only an empty list
			// replaces it with the no-device dialog.
			if(idList.size()==0)
			{
				try{
					dismissDialog(DIALOG_SELECT_CINQO);
				}catch(Exception e){}
				showDialog(DIALOG_NO_CINQO);
			}
		}
	}

	// OnItemClickListener

	public void onItemClick(AdapterView parent,View view,int position,long id)
	{
		if(manager==null)
			return;

		// A tap in the picker list acts like choosing that entry in the select dialog.
		if(idListView==parent)
		{
			onClick(selectDialog,position);
		}
		else
		{
			switch(position)
			{
				case 0:
					if(!masterLogCheat){
						masterLogStep++;
						// The seventh logo tap unlocks the Master Log row; invalidateViews redraws
						// the list with getCount now returning 6.
						if(masterLogStep>6){
							masterLogStep = 0;
							masterLogCheat = true;

							System.out.println("DiagnosticsActivity.masterLogUnlocked");
							ListView list = (ListView)findViewById(R.id.list);
							list.invalidateViews();
						}
					}
					break;
				case 1:
					// A false state means the radio is off, so the no-hardware dialog appears
					// instead of a search.
					if(!manager.state()){
						hardwareNotFound();
					}
					else{
						idList.clear();
						showDialog(DIALOG_SELECT_CINQO);
						bootloadSearch = false;
						checkWifiAndSearch();
					}
					simulatedCount = 0;
					break;
				case 2:
					if(!manager.state()){
						hardwareNotFound();
					}
					else{
						showDialog(DIALOG_ENTER);
					}
					simulatedCount = 0;
					break;
				case 3: {
						showDialog(DIALOG_ABOUT);
					}
					simulatedCount = 0;
					break;
				case 4: {
						// 7 taps to trigger

						simulatedCount++;
						// On the seventh consecutive tap the count exceeds 6 and the manager type
						// toggles.
						if(simulatedCount>6){
							simulatedCount = 0;

							// Switch from/to hardware and discovery Simulator

							search.removeSportDeviceSearchListener(sportDeviceSearchListener);
							search.destroy();
							search = null;

							manager.removeManagerListener(antManagerListener);
							manager.destroy();

							if(manager instanceof AntRadioManager){
								showDialog(DIALOG_RADIO);
								manager = new AndroidAntManager(this);
							}
							else{
								showDialog(DIALOG_SIMULATED);
								manager = new AntRadioManager(null);
							}
							System.gc();

							manager.addManagerListener(antManagerListener);
							manager.create();

							search = new SportDeviceSearch(manager);
							search.addSportDeviceSearchListener(sportDeviceSearchListener);

							// Refreshes the version row and drops any device to match the new
							// manager.
							stateChanged(manager.state());
						}
					}
					break;
				case 5:
					showDialog(DIALOG_MASTERLOG_SEND);
					break;
			}
		}
	}

	// Dialog

	public Dialog onCreateDialog(int id)
	{
		// showDialog calls this the first time an ID is shown, and again after removeDialog. Every
		// button and cancel goes to onClick or onCancel, which tell the dialogs apart by the
		// stored references.
		Dialog dialog = null;
		switch(id)
		{
			case DIALOG_ENTER:
				cinqoEnterText = new EditText(this);
				// Input is digits only, so an entered ID is never negative and cannot select a
				// bootloader directly.
				cinqoEnterText.setInputType(InputType.TYPE_CLASS_NUMBER);
				cinqoEnterText.setKeyListener(DigitsKeyListener.getInstance());
				enterDialog = new AlertDialog.Builder(this)
					.setTitle("Enter ID")
					.setView(cinqoEnterText)
					.setPositiveButton("Ok",this)
					.setNegativeButton("Cancel",this)
					.create();
				dialog = enterDialog;
				break;

			case DIALOG_NOHARDWARE:
				dialog = new AlertDialog.Builder(this)
					.setTitle("No ANT Radio")
					.setMessage("Please make sure your ANT Radio is enabled")
					.setPositiveButton("Ok",this)
					.create();
				break;

			case DIALOG_ABOUT:{
				String message = "(c) 2014 Example Corp";
				message += "\nVersion:" + VERSION;
				dialog = new AlertDialog.Builder(this)
					.setTitle("About Qalvin")
					.setMessage(message)
					.setPositiveButton("Ok",this)
					.create();
				break;
			}

			case DIALOG_SELECT_CINQO:
				// Each build creates a new list and an empty adapter, which deviceFound fills.
				idListView = new ListView(this);
				idListView.setOnItemClickListener(this);
				idListView.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1));
				idListView.setVerticalScrollBarEnabled(true);
				idListView.setScrollbarFadingEnabled(false);
				selectDialog = new AlertDialog.Builder(this)
					.setTitle("Select Power Meter")
					.setView(idListView)
					.setNegativeButton("Cancel",this)
					.setOnCancelListener(this)
					.create();
				dialog = selectDialog;
				break;

			case DIALOG_NO_CINQO:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Error")
					.setMessage("No power meter found")
					.setPositiveButton("Ok",this)
					.create();
				break;

			case DIALOG_OPENING:
				openingDialog = new AlertDialog.Builder(this)
					.setTitle("Please Wait")
					.setMessage("Connecting to power meter...")
					.setNegativeButton("Cancel",this)
					.setOnCancelListener(this)
					.create();
				dialog = openingDialog;
				break;

			case DIALOG_LOST:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Communication Lost")
					.setMessage("The power meter is not responding. Please search again. If it is not found, please reseat the battery and try again.\n\nIf you were updating firmware, you must reseat the battery before trying again.")
					.setNegativeButton("Ok",this)
					.create();
				break;

			case DIALOG_RADIO:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Success")
					.setMessage("ANT Radio mode enabled")
					.setNegativeButton("Ok",this)
					.create();
				break;

			case DIALOG_SIMULATED:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Success")
					.setMessage("ANT Simulation mode enabled")
					.setNegativeButton("Ok",this)
					.create();
				break;

			case DIALOG_MASTERLOG_SEND:
				masterLogSendDialog = new AlertDialog.Builder(this)
					.setTitle("Send Log")
					.setMessage("Email out Master Log File?")
					.setPositiveButton("Yes",this)
					.setNegativeButton("No",this)
					.setOnCancelListener(this)
					.create();
				dialog = masterLogSendDialog;
				break;
		}
		return dialog;
	}

	public void onClick(DialogInterface dialog,int which)
	{
		if(dialog==openingDialog)
		{
			try{
				removeDialog(DIALOG_OPENING);
			}catch(Exception e){}

			// With deviceId 0, the canceled searchFinished that follows does nothing.
			deviceId = 0;
			search.cancel(); // Opens after cancel
		}
		else if(dialog==selectDialog)
		{
			try{
				removeDialog(DIALOG_SELECT_CINQO);
			}catch(Exception e){}

			deviceId = 0;
			// which is the picked position; a button or back cancel gives a negative value and
			// leaves deviceId at 0.
			if(which>=0)
			{
				try{
					deviceId = idList.get(which);
				}catch(NumberFormatException e){}
			}
			// searchFinished(true) then sees the chosen ID and starts the open.
			search.cancel(); // Opens after cancel
		}
		else if(dialog==enterDialog)
		{
			try{
				removeDialog(DIALOG_ENTER);
			}catch(Exception e){}

			if(which==DialogInterface.BUTTON_POSITIVE)
			{
				System.out.println("openingEnteredDevice");

				// For example, "1234" opens 1234 with no search first, while "0" or an empty field
				// ends at the no-device dialog.
				deviceId = 0;
				try{
					// Text that does not parse leaves deviceId at 0, which names no power meter.
					deviceId = Integer.parseInt(cinqoEnterText.getText().toString());
				}catch(NumberFormatException e){}
				if(deviceId==0){
					showDialog(DIALOG_NO_CINQO);
					return;
				}
				showDialog(DIALOG_OPENING);
				checkWifiAndOpen();
			}
		}
		else if(dialog==masterLogSendDialog)
		{
			try{
				removeDialog(DIALOG_MASTERLOG_SEND);
			}catch(Exception e){}

			if(which==DialogInterface.BUTTON_POSITIVE)
			{
				// Send emails

				Logger logStore = Log.getInstance();
				// Joins every stored entry, one per line, under a title line, and offers the text
				// to any app that handles plain-text sends.
				String logText = new String("Qalvin Master Log:\n");
				StringBuilder log = new StringBuilder();
				for(int i=0;i<logStore.getNumLogEntries();++i){
					log.append(logStore.getLogString(i) + "\n");
				}
				logText += log;

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{DALNELIN_EMAIL,""});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Qalvin Master Log");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,logText);
				emailIntent.setType("text/plain");
				startActivity(Intent.createChooser(emailIntent,"Send mail..."));
			}
		}
	}

	public void onCancel(DialogInterface dialog)
	{
		// A back-key cancel behaves like the negative button.
		onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
	}

	// Options

	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0,0,0,"Help");
		menu.add(0,1,0,"Exit");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
			case 0:
				// Opens the help base plus "/qalvin.html" in a viewer.
				showHelp(this,"qalvin");
				break;
			case 1:
				finish();
				break;
		}
		return true;
	}

	// WIFI

	class WifiStatusReceiver
		extends BroadcastReceiver
	{
		SetupActivity activity;
		WifiManager manager;

		public WifiStatusReceiver(SetupActivity activity,WifiManager manager)
		{
			this.activity = activity;
			this.manager = manager;

			// Registration failures are only printed, and destroy handles unregister failures the
			// same way.
			try{
				activity.getApplicationContext().registerReceiver(this,new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			}catch(IllegalArgumentException e){e.printStackTrace();}
		}

		public void destroy()
		{
			try{
				activity.getApplicationContext().unregisterReceiver(this);
			}catch(IllegalArgumentException e){e.printStackTrace();}
		}

		public void onReceive(Context context,Intent intent)
		{
			// Reads the current state from the WifiManager rather than from the intent.
			activity.wifiStateChanged(manager.getWifiState());
		}
	}

	public void wifiStateChanged(int state)
	{
		// Only the awaited state acts, and only once; any other broadcast is ignored.
		if(state==wifiWaitState)
		{
			if(wifiWaitState==WifiManager.WIFI_STATE_DISABLED)
			{
				startSearch();
			}
			else if(wifiWaitState==WifiManager.WIFI_STATE_ENABLED)
			{
				startOpen();
			}
			wifiWaitState = -1;
		}
	}

	public void checkWifiAndSearch()
	{
		// If Wi-Fi is on, it is turned off and the search starts once the disabled state arrives;
		// otherwise the search starts at once.
		if(wifiManager!=null && wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED)
		{
			// Turn off wi-fi before searching, and remember to turn it back on

			wifiWaitState = WifiManager.WIFI_STATE_DISABLED;
			wifiReturnState = WifiManager.WIFI_STATE_ENABLED;
			wifiManager.setWifiEnabled(false);
		}
		else
		{
			startSearch();
		}
	}

	public void startSearch()
	{
		// Resetting deviceId makes deviceFound treat results as search hits.
		deviceId = 0;
		if(bootloadSearch)
		{
			// Looking for just the bootloaders
			search.search(16,0,-1,3136,70,0);
		}
		else
		{
			search.search(16);
		}
	}

	public void checkWifiAndOpen()
	{
		// Only undoes a change made by checkWifiAndSearch; Wi-Fi that was already off stays off.
		if(wifiManager!=null && wifiReturnState==WifiManager.WIFI_STATE_ENABLED)
		{
			// Turn wi-fi back on if it was turned off for searching

			wifiWaitState = WifiManager.WIFI_STATE_ENABLED;
			wifiReturnState = -1;
			wifiManager.setWifiEnabled(true);
		}
		else
		{
			startOpen();
		}
	}

	public void startOpen()
	{
		System.out.println("SetupActivity.startOpen:" + deviceId);
		deviceChannel = -1;
		// A positive ID is searched as a sensor. A negative one uses the same parameters as the
		// bootloader pass, with the absolute ID.
		if(deviceId>0)
		{
			search.search(6,deviceId);
		}
		else
		{
			search.search(6,-deviceId,-1,3136,70,0);
		}
	}

	public void hardwareNotFound()
	{
		showDialog(DIALOG_NOHARDWARE);
	}

	// Static
	
	static{
		// Runs once when the class loads, before any instance's field initializers. Each library
		// after this one falls back to a name with "_d" appended if the plain name cannot be
		// loaded; this one has no fallback.
		System.loadLibrary("gnustl_shared");
		try{ System.loadLibrary("toadlet_egg"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("toadlet_egg_d"); }
		try{ System.loadLibrary("toadlet_peeper"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("toadlet_peeper_d"); }
		try{ System.loadLibrary("toadlet_ribbit"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("toadlet_ribbit_d"); }
		try{ System.loadLibrary("toadlet_ribbit_jaudiodevice"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("toadlet_ribbit_jaudiodevice_d"); }
		try{ System.loadLibrary("toadlet_hop"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("toadlet_hop_d"); }
		try{ System.loadLibrary("toadlet_tadpole"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("toadlet_tadpole_d"); }
		try{ System.loadLibrary("qbabel"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("qbabel_d"); }
		try{ System.loadLibrary("qant"); }catch(UnsatisfiedLinkError e){ System.loadLibrary("qant_d"); }
	}

	// Static helpers

	public static void showHelp(Activity activity,String page)
	{
		// For example, page "qalvin" opens the help base followed by "/qalvin.html".
		activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(HELP_URL + "/" + page + ".html")));
	}

	public static DalnelinPowerMeterDevice getDevice()
	{
		// Null before an open completes, and again after onStart or stateChanged destroys it.
		return device;
	}

	public static AntManager getManager()
	{
		// Null after onDestroy.
		return manager;
	}
}
