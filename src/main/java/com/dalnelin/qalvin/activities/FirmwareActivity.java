/*
 * Shows a three-row list for one power meter and runs a firmware update on it as a chain of device
 * callbacks. The activity is its own list adapter, row click listener and dialog listener. Through
 * the native wrapper from qant it is also the meter's listener; it adds that wrapper in onStart
 * and removes it in onStop. The field step records which callback the update is waiting for, and
 * image and sent hold the downloaded file and how many of its bytes have gone to the device, so
 * each callback picks up where the last one stopped.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.dalnelin.qant.data.DalnelinData;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.qant;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Firmware screen: power meter id, bootloader state and version, and the Update Firmware row.
 *
 * Order of the bootload calls, and the callback each step waits for:
 * 1. onStart, meter in its application (getBootload() false): doQueryBootload() -> bootloadReceived(version).
 *    In the bootloader the version arrives with the status pages instead: dataReceived(device, 29).
 * 2. Update Firmware: the file at the "firmware_url" setting is downloaded, then downloadsComplete()
 *    reads it. Missing or empty: a dialog says so and nothing is sent.
 * 3. getBootload() false: changeBootload() -> bootloadChanged, once the device has followed the meter
 *    onto the bootloader channel (getBootload() then true; no closed() for the move).
 * 4. bootloadEraseSegment(0, segments), segments of SEGMENT_SIZE bytes covering the image
 *    -> bootloadChanged once the meter has erased them.
 * 5. Per chunk of CHUNK_SIZE bytes from index 0: bootloadData(index, count, image) then bootloadBurst()
 *    -> bootloadProgress(bytes the meter holds so far) once the burst has gone over; then the next chunk.
 * 6. After the last chunk's progress: bootloadUpdateExpectedCRC() (the CRC of every byte sent since the
 *    erase, the last chunk padded with 0xFF to whole 8-byte packets), then bootloadCheckCRC(packets),
 *    packets = the image's 8-byte packet count -> bootloadFinished(success), the meter's CRC against
 *    the expected one. A failed burst also ends in bootloadFinished(false).
 */
public class FirmwareActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DalnelinPowerMeterDeviceListener {

	/**
	 * Dialog ids for showDialog, dismissDialog and removeDialog; onCreateDialog builds each one
	 * the first time it is shown.
	 */
	static final int DIALOG_DOWNLOADING = 1;
	static final int DIALOG_NO_FIRMWARE = 2;
	static final int DIALOG_UPDATING = 3;
	static final int DIALOG_RESULT = 4;

	/**
	 * Preference key and fallback value that startDownload reads to find the firmware file.
	 */
	public static final String FIRMWARE_URL_KEY = "firmware_url";
	public static final String FIRMWARE_URL_DEFAULT = "https://firmware.example/qalvin/firmware.bin";

	/**
	 * Erase unit; erase() rounds the image up to whole segments, so a 1000-byte image erases (1000
	 * + 511) / 512 = 2 segments.
	 */
	static final int SEGMENT_SIZE = 512;
	/**
	 * Bytes per bootloadData/bootloadBurst pair; a 1000-byte image goes as 15 chunks of 64 and a
	 * last chunk of 40.
	 */
	static final int CHUNK_SIZE = 64;

	/**
	 * Values of step; bootloadChanged acts only in ENTERING or ERASING, and bootloadProgress only
	 * in SENDING, so callbacks in any other step are ignored.
	 */
	static final int STEP_IDLE = 0;
	static final int STEP_ENTERING = 1;
	static final int STEP_ERASING = 2;
	static final int STEP_SENDING = 3;
	static final int STEP_CHECKING = 4;

	/**
	 * Built once per activity; qant keeps only a weak reference to this wrapper, so this field is
	 * what keeps it alive while it is registered with the device, and removal in onStop passes the
	 * same object that onStart added.
	 */
	NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);

	/**
	 * Taken from SetupActivity in onStart; when it is null no listener is added and the rows keep
	 * "---".
	 */
	DalnelinPowerMeterDevice device;

	View idView;
	View bootloaderView;
	View updateView;
	/**
	 * Set when DIALOG_UPDATING is built, so setProgressText can change its message; null until
	 * then.
	 */
	AlertDialog updatingDialog;

	/**
	 * One-element buffer that getField fills with the bootloader version in dataReceived.
	 */
	int[] idata = new int[1];
	/**
	 * -1 means no version has arrived yet, and showBootloader then leaves the version out.
	 */
	int bootloadVersion = -1;
	int step;
	byte[] image;
	/**
	 * Offset of the next chunk to send, which is also the count of bytes already passed to the
	 * device.
	 */
	int sent;
	/**
	 * Outcome of the last update, read by onCreateDialog when it builds DIALOG_RESULT.
	 */
	boolean updateSucceeded;
	/**
	 * Set by startDownload and read by readFirmware, so both use the same file under
	 * getFilesDir().
	 */
	String firmwareFileName;

	@Override
	protected void onCreate(Bundle icicle) {
		System.out.println("FirmwareActivity.onCreate");
		setContentView(R.layout.list);

		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(this);

		// The three rows are built once here and getView returns them by position. The id and
		// bootloader rows get their title in the subtitle's colour; the update row keeps the
		// default colours.
		idView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) idView.findViewById(android.R.id.text1)).setTextColor(((TextView) idView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) idView.findViewById(android.R.id.text1)).setText("Power Meter ID");
		((TextView) idView.findViewById(android.R.id.text2)).setText("---");

		bootloaderView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) bootloaderView.findViewById(android.R.id.text1)).setTextColor(((TextView) bootloaderView.findViewById(android.R.id.text2)).getCurrentTextColor());
		((TextView) bootloaderView.findViewById(android.R.id.text1)).setText("Bootloader");
		((TextView) bootloaderView.findViewById(android.R.id.text2)).setText("---");

		updateView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
		((TextView) updateView.findViewById(android.R.id.text1)).setText("Update Firmware");
		((TextView) updateView.findViewById(android.R.id.text2)).setText("Download and install the latest firmware");

		// No update is in progress, so device callbacks that arrive before the first tap change
		// nothing.
		step = STEP_IDLE;

		super.onCreate(icicle);
	}

	@Override
	protected void onDestroy() {
		System.out.println("FirmwareActivity.onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		System.out.println("FirmwareActivity.onStart");
		// The device comes from SetupActivity.
		device = SetupActivity.getDevice();
		if (device != null) {
			device.addPowerMeterDeviceListener(listener);
			((TextView) idView.findViewById(android.R.id.text2)).setText("" + device.getDeviceId());
			// Shows Active or Not active at once. The version is only queried while the meter runs
			// its application; in the bootloader it comes through dataReceived instead.
			showBootloader();
			if (!device.getBootload())
				device.doQueryBootload();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("FirmwareActivity.onStop");
		// Undoes the registration from onStart, so callbacks stop while the screen is not visible.
		if (device != null)
			device.removePowerMeterDeviceListener(listener);
		super.onStop();
	}

	void showBootloader() {
		// Needs a non-null device. It gives, for example, "Active, version 3", or just "Not
		// active" while bootloadVersion is still -1. invalidateViews is needed because the adapter
		// never notifies observers of a change.
		String text = device.getBootload() ? "Active" : "Not active";
		if (bootloadVersion >= 0)
			text += ", version " + bootloadVersion;
		((TextView) bootloaderView.findViewById(android.R.id.text2)).setText(text);
		((ListView) findViewById(R.id.list)).invalidateViews();
	}

	// ==========================================================================
	// Update
	// ==========================================================================

	void startDownload() {
		// The stored preference wins over the default. The file name is the text after the last
		// slash: a/b/fw.bin gives fw.bin, and a value with no slash is used whole, since
		// lastIndexOf returns -1.
		String url = PreferenceManager.getDefaultSharedPreferences(this).getString(FIRMWARE_URL_KEY, FIRMWARE_URL_DEFAULT);
		// DownloadTask saves under the URL's last path element. An older file of that name is
		// removed first, so a failed download cannot flash it.
		firmwareFileName = url.substring(url.lastIndexOf("/") + 1);
		new File(getFilesDir(), firmwareFileName).delete();

		ArrayList<String> urls = new ArrayList<String>();
		urls.add(url);
		// The wait dialog is up before the task starts, and downloadsComplete dismisses it.
		showDialog(DIALOG_DOWNLOADING);
		new DownloadTask(this, urls, getFilesDir(), null, null, true).execute();
	}

	/**
	 * Called by DownloadTask once the download has ended, whether or not it saved the file.
	 */
	public void downloadsComplete() {
		// Runs on every download outcome, so a missing or empty file must be caught here before
		// anything goes to the meter.
		System.out.println("FirmwareActivity.downloadsComplete");
		// dismissDialog throws when the dialog is not showing; that case is ignored.
		try {dismissDialog(DIALOG_DOWNLOADING);} catch (Exception e) {}

		// Null when the file could not be opened or read; length 0 when the file is empty. Both
		// cases stop here.
		image = readFirmware();
		if (image == null || image.length == 0) {
			showDialog(DIALOG_NO_FIRMWARE);
			return;
		}

		showDialog(DIALOG_UPDATING);
		setProgressText("Preparing");
		// A meter still in its application must first enter the bootloader, and erase then waits
		// for bootloadChanged. A meter already in the bootloader is erased straight away.
		if (!device.getBootload()) {
			step = STEP_ENTERING;
			device.changeBootload();
		} else {
			erase();
		}
	}

	/**
	 * Sizes the buffer from File.length and readFully fills it exactly. Any exception, including a
	 * missing file, returns null.
	 */
	byte[] readFirmware() {
		File file = new File(getFilesDir(), firmwareFileName);
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The ERASING step is set before the call, so the bootloadChanged that answers it starts
	 * sending. Segments run from 0 up to the rounded count.
	 */
	void erase() {
		step = STEP_ERASING;
		setProgressText("Erasing");
		device.bootloadEraseSegment(0, (image.length + SEGMENT_SIZE - 1) / SEGMENT_SIZE);
	}

	/**
	 * Sends min(64, bytes left) starting at sent. With 1000 bytes and sent = 960, count is 40.
	 * sent is advanced after the calls, so by the time bootloadProgress arrives it already
	 * includes this chunk.
	 */
	void sendChunk() {
		int count = Math.min(CHUNK_SIZE, image.length - sent);
		device.bootloadData(sent, count, image);
		device.bootloadBurst();
		sent += count;
	}

	void setProgressText(String text) {
		((TextView) updateView.findViewById(android.R.id.text2)).setText(text);
		((ListView) findViewById(R.id.list)).invalidateViews();
		// Before DIALOG_UPDATING has been built, only the row text changes.
		if (updatingDialog != null)
			updatingDialog.setMessage("Updating Firmware\n" + text);
	}

	// ==========================================================================
	// ListAdapter
	// ==========================================================================

	public int getCount() {
		// Fixed at three rows, matching the positions getView handles; any other position gets
		// null.
		return 3;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		switch (position) {
		case 0:
			view = idView;
			break;
		case 1:
			view = bootloaderView;
			break;
		case 2:
			view = updateView;
			break;
		}
		return view;
	}

	/**
	 * No observer is ever told of changes; the fixed rows are refreshed through invalidateViews
	 * instead.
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
	 * The position serves as the id; this stays stable because the rows never move.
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

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only the third row, Update Firmware, does anything when tapped.
		if (position == 2)
			startDownload();
	}

	// ==========================================================================
	// Dialog
	// ==========================================================================

	public Dialog onCreateDialog(int id) {
		// showDialog reuses a built dialog, so DIALOG_RESULT is removed in bootloadFinished to get
		// a title and message for the latest result. An unknown id returns null.
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_DOWNLOADING:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Please Wait")
				.setMessage("Downloading Firmware")
				.setCancelable(false)
				.create();
			break;
		case DIALOG_NO_FIRMWARE:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Firmware")
				.setMessage("No firmware file is available. Please check your connection and try again.")
				.setNegativeButton("Ok", this)
				.setOnCancelListener(this)
				.create();
			break;
		case DIALOG_UPDATING:
			// Not cancelable: the update runs to bootloadFinished.
			updatingDialog = new AlertDialog.Builder(this)
				.setTitle("Please Wait")
				.setMessage("Updating Firmware")
				.setCancelable(false)
				.create();
			dialog = updatingDialog;
			break;
		case DIALOG_RESULT:
			dialog = new AlertDialog.Builder(this)
				.setTitle(updateSucceeded ? "Success" : "Failed")
				.setMessage(updateSucceeded ? "The firmware was updated." : "The firmware update failed. Please try again.")
				.setNegativeButton("Ok", this)
				.setOnCancelListener(this)
				.create();
			break;
		}
		return dialog;
	}

	/**
	 * AlertDialog closes itself when its button is clicked, so nothing more is done here.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}

	public void onCancel(DialogInterface dialog) {
		// The back key and the Ok button end up in the same handler.
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	// ==========================================================================
	// Options Menu
	// ==========================================================================

	private static final int MENU_HELP = 0;
	/**
	 * Item ids that onOptionsItemSelected switches on.
	 */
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
			SetupActivity.showHelp(this, "firmware");
			break;
		case MENU_DISCONNECT:
			// With CLEAR_TOP, a SetupActivity already in the task is brought back and the
			// activities above it, this one included, are finished.
			startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
		return true;
	}

	// ==========================================================================
	// DalnelinPowerMeterDeviceListener
	// ==========================================================================

	public void bootloadReceived(DalnelinPowerMeterDevice device, int version) {
		System.out.println("FirmwareActivity.bootloadReceived version:" + version);
		// A version from the query made in onStart, in application mode.
		bootloadVersion = version;
		showBootloader();
	}

	public void bootloadChanged(DalnelinPowerMeterDevice device) {
		// In ENTERING the meter is now in its bootloader, so the row is refreshed and the erase
		// starts. In ERASING the erase is done, so sending starts at offset 0. In any other step
		// the change is ignored.
		System.out.println("FirmwareActivity.bootloadChanged step:" + step);
		if (step == STEP_ENTERING) {
			showBootloader();
			erase();
		} else if (step == STEP_ERASING) {
			step = STEP_SENDING;
			sent = 0;
			sendChunk();
		}
	}

	public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) {
		// Progress can arrive outside an update, and image may then be null, so it is dropped.
		if (step != STEP_SENDING)
			return;
		// With 640 of 1000 bytes this shows 64%. The 100L keeps the product in long arithmetic so
		// large counts cannot overflow an int.
		setProgressText((int) (100L * progress / image.length) + "%");
		// More bytes left means the next chunk. Otherwise every chunk has gone, and the CRC is
		// checked over (length + 7) / 8 packets: 1000 bytes gives 125 and 1001 bytes gives 126.
		if (sent < image.length) {
			sendChunk();
		} else {
			step = STEP_CHECKING;
			setProgressText("Checking");
			device.bootloadUpdateExpectedCRC();
			device.bootloadCheckCRC((image.length + 7) / 8);
		}
	}

	public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) {
		System.out.println("FirmwareActivity.bootloadFinished success:" + success);
		// Back to idle, so any late change or progress callback is ignored.
		step = STEP_IDLE;
		updateSucceeded = success;
		// Each call throws if its dialog is not there, for example when no update dialog was
		// shown; that is ignored.
		try {dismissDialog(DIALOG_UPDATING);} catch (Exception e) {}
		try {removeDialog(DIALOG_RESULT);} catch (Exception e) {}
		setProgressText(success ? "Updated" : "Update failed");
		showDialog(DIALOG_RESULT);
	}

	/**
	 * Only the bootloader revision field is used here; every other field code is ignored.
	 */
	public void dataReceived(SportDevice device, int fields) {
		// In the bootloader, Dalnelin fields arrive one by one as their own code.
		if (fields == DalnelinData.DalnelinField.DALNELIN_BOOTLOAD_BLREV) {
			// Reads through the field, because the parameter is typed as SportDevice.
			this.device.getField(idata, fields);
			bootloadVersion = idata[0];
			showBootloader();
		}
	}

	/**
	 * Entering the bootloader does not report closed, so this runs only when the link itself is
	 * lost.
	 */
	public void closed(SportDevice device) {
		// Go back to setup activity, if the connection is lost.
		startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Callbacks this screen has no use for.
	 */
	public void opened(SportDevice device) { }
	public void calibrateReceived(SportDevice device, boolean passed, int value) { }
	public void slopeReceived(DalnelinPowerMeterDevice device, float slope, boolean factory) { }
	public void slopeChanged(DalnelinPowerMeterDevice device, boolean factory) { }
	public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory) { }
	public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) { }
	public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) { }
	public void directionChanged(DalnelinPowerMeterDevice device) { }
	public void torqueDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) { }
	public void torqueDirectionChanged(DalnelinPowerMeterDevice device) { }
	public void cadenceDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) { }
	public void cadenceDirectionChanged(DalnelinPowerMeterDevice device) { }
	public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autozero) { }
	public void autozeroChanged(DalnelinPowerMeterDevice device) { }
	public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled) { }
	public void pedalBalanceChanged(DalnelinPowerMeterDevice device) { }
	public void cadenceReceived(DalnelinPowerMeterDevice device, int cadence) { }
	public void cadenceChanged(DalnelinPowerMeterDevice device) { }
	public void cadenceModeReceived(DalnelinPowerMeterDevice device, int cadence, int mode) { }
	public void cadenceModeChanged(DalnelinPowerMeterDevice device) { }
	public void modeReceived(DalnelinPowerMeterDevice device, int mode) { }
	public void modeChanged(DalnelinPowerMeterDevice device) { }
	public void registerReceived(DalnelinPowerMeterDevice device, int address, int count, byte[] data) { }
	public void registerChanged(DalnelinPowerMeterDevice device, int address, int count) { }
}
