/*
 * Shows and changes a power meter's autozero, rotation direction and mode as a fixed list whose
 * rows are views built once in onCreate, with the activity acting as its own list adapter. onStart
 * takes the device from SetupActivity, registers a listener and starts a chain of queries. While
 * queryAll is set, the received callbacks dismiss their wait dialog, write the value into a row
 * and start the next query, going from autozero through direction to mode. Changes go out through
 * the device's set calls, and the matching changed callback re-queries the value, so rows only
 * ever show what the device reports. Reset All runs the same loop, with resetAll making each
 * received value call resetDefaults again until nothing differs from the defaults.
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

public class SettingsActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DalnelinPowerMeterDeviceListener {

  /**
   * Dialog ids for showDialog. onCreateDialog builds each id once and showDialog reuses it
   * afterwards, unless removeDialog drops it; only DIALOG_WARN_DIRECTION is dropped that way.
   */
  public static final int DIALOG_AUTOZERO = 1;
  public static final int DIALOG_TORQUE_DIRECTION = 2;
  public static final int DIALOG_CADENCE_DIRECTION = 3;
  public static final int DIALOG_MODE = 4;
  public static final int DIALOG_TOGGLE_AUTOZERO = 5;
  public static final int DIALOG_TOGGLE_TORQUE_DIRECTION = 6;
  public static final int DIALOG_TOGGLE_CADENCE_DIRECTION = 7;
  public static final int DIALOG_TOGGLE_MODE = 8;
  public static final int DIALOG_GAM_UPDATE = 9;
  public static final int DIALOG_WARN_DIRECTION = 10;
  public static final int DIALOG_RESET = 11;
  public static final int DIALOG_RESET_DONE = 12;
  public static final int DIALOG_BACKUP = 13;

  /**
   * Built from this activity when the object is constructed. It is registered with the device in
   * onStart and removed in onStop, so device callbacks reach the methods below only between those
   * two.
   */
  NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);
  /**
   * Holds the list's observers. notifyChanged in onStart makes the list read getCount again once
   * the capability is known.
   */
  DataSetObservable observers = new DataSetObservable();
  /**
   * Row views built once in onCreate and returned as they are by getView; callbacks change their
   * text in place.
   */
  View toggleAutozeroView;
  View toggleTorqueDirectionView;
  View toggleCadenceDirectionView;
  View toggleModeView;
  View resetView;
  View tmView;
  /**
   * Taken from SetupActivity in onStart; while it is null, onStart and onItemClick return early.
   */
  DalnelinPowerMeterDevice device;
  /**
   * Last mode read from the device. 48 is shown as Enabled and any other value as Disabled, and
   * the toggle switches between 0 and 48.
   */
  int mode;
  /**
   * Set by the first modeReceived, so the version and family test runs only once for this activity
   * instance.
   */
  boolean gamChecked;
  /**
   * Last values the device reported. The toggles, the direction prompt and resetDefaults all work
   * from these and send the opposite value.
   */
  boolean autozero;
  boolean torqueForward;
  boolean cadenceForward;
  View autozeroView;
  View torqueDirectionView;  
  View cadenceDirectionView;
  View modeView;
  /**
   * Read in onStart. COMBINED gives one direction row, TORQUE_CADENCE gives separate torque and
   * cadence rows, and any other value gives no direction rows; it fixes both the row layout and
   * the query chain.
   */
  int dirCapability;
  /**
   * True while a reset runs, so that each received callback calls resetDefaults again.
   */
  boolean resetAll;
  /**
   * True from onStart until modeReceived; while it is set, received callbacks start the next
   * query.
   */
  boolean queryAll;
  /**
   * Kept when the dialog is created, so onClick can tell which of the two dialogs a button belongs
   * to.
   */
  Dialog directionDialog;
  /**
   * Says which direction the current query, toggle or prompt concerns; it holds one of the
   * QueryDirectionType values.
   */
  int queryDirectionType;
  Dialog resetDialog;
  
  /**
   * Values for queryDirectionType. They are compared one at a time with == and never combined as
   * flags.
   */
  public class QueryDirectionType {
    public static final int COMBINED = 0x01;
    public static final int CADENCE = 0x02;
    public static final int TORQUE = 0x04;
  }
  
  @Override
  protected void onCreate(Bundle icicle) {
    System.out.println("SettingsActivity.onCreate");
    
    setContentView(R.layout.list);
    
    ListView list = (ListView) findViewById(R.id.list);
    list.setOnItemClickListener(this);
    list.setAdapter(this);
    
    // Each row uses the platform two-line item. The value rows, the mode toggle and the notice
    // take the second line's color for their title; the other toggles keep the default color,
    // which onItemClick and modeReceived treat as the enabled color.
    autozeroView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) autozeroView.findViewById(android.R.id.text1)).setTextColor(((TextView) autozeroView.findViewById(android.R.id.text2)).getCurrentTextColor());
    ((TextView) autozeroView.findViewById(android.R.id.text1)).setText("Autozero");
    
    torqueDirectionView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) torqueDirectionView.findViewById(android.R.id.text1)).setTextColor(((TextView) torqueDirectionView.findViewById(android.R.id.text2)).getCurrentTextColor());
    ((TextView) torqueDirectionView.findViewById(android.R.id.text1)).setText("Rotation Direction");
    
    cadenceDirectionView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) cadenceDirectionView.findViewById(android.R.id.text1)).setTextColor(((TextView) torqueDirectionView.findViewById(android.R.id.text2)).getCurrentTextColor());
    ((TextView) cadenceDirectionView.findViewById(android.R.id.text1)).setText("Cadence Rotation Direction");
    
    modeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) modeView.findViewById(android.R.id.text1)).setTextColor(((TextView) modeView.findViewById(android.R.id.text2)).getCurrentTextColor());
    ((TextView) modeView.findViewById(android.R.id.text1)).setText("SRM PowerControl Mode");
    ((TextView) modeView.findViewById(android.R.id.text2)).setText("Unavailable");
    
    toggleAutozeroView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) toggleAutozeroView.findViewById(android.R.id.text1)).setText("Toggle Autozero");
    
    toggleTorqueDirectionView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) toggleTorqueDirectionView.findViewById(android.R.id.text1)).setText("Toggle Direction");
    
    toggleCadenceDirectionView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) toggleCadenceDirectionView.findViewById(android.R.id.text1)).setText("Toggle Cadence Direction");
    
    // Starts in the greyed color. modeReceived gives it the toggleAutozeroView title color when
    // the mode is supported, and onItemClick compares exactly those two colors.
    toggleModeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) toggleModeView.findViewById(android.R.id.text1)).setTextColor(((TextView) toggleModeView.findViewById(android.R.id.text2)).getCurrentTextColor());
    ((TextView) toggleModeView.findViewById(android.R.id.text1)).setText("Toggle SRM PowerControl");

    resetView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) resetView.findViewById(android.R.id.text1)).setText("Reset All");
    
    // A notice row; onItemClick matches no branch for it, so clicks do nothing.
    tmView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null, false);
    ((TextView) tmView.findViewById(android.R.id.text1)).setTextColor(((TextView) tmView.findViewById(android.R.id.text2)).getCurrentTextColor());
    ((TextView) tmView.findViewById(android.R.id.text1)).setText("SRM\u2122 and PowerControl\u2122 are Trademarks of SRM GmbH.");
        
    super.onCreate(icicle);
  }
  
  @Override
  protected void onDestroy() {
    System.out.println("SettingsActivity.onDestroy");
    super.onDestroy();
  }
  
  @Override
  protected void onStart() {
    System.out.println("SettingsActivity.onStart");
    
    device = SetupActivity.getDevice();
    // With no device nothing is read, and the rows stay as they are.
    if (device == null) {
      super.onStart();
      return;
    }
    // Registered before any query so the replies reach this activity.
    device.addPowerMeterDeviceListener(listener);
    
    dirCapability = device.getDirectionCapability();
    // getCount and getView depend on dirCapability, so the list must be told it changed to rebuild
    // its rows.
    observers.notifyChanged();
    
    // Only this layout has a separate cadence row, so the shared direction rows are renamed to
    // torque.
    if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE) {
      ((TextView) torqueDirectionView.findViewById(android.R.id.text1)).setText("Torque Direction");
      ((TextView) toggleTorqueDirectionView.findViewById(android.R.id.text1)).setText("Toggle Torque Direction");
    }
    
    System.out.println("SettingsController.initWithDevice direction capability: " + dirCapability);

    // Starts the chain. With TORQUE_CADENCE it runs autozeroReceived, queryDirection,
    // queryTorqueDirection, torqueDirectionReceived, queryCadenceDirection,
    // cadenceDirectionReceived, queryMode, and finally modeReceived, which clears queryAll.
    queryAll = true;
    queryAutozero();
    
    super.onStart();
  }
  
  @Override
  protected void onStop() {    
    System.out.println("SettingsActivity.onStop");

    // device is still null if onStart returned early.
    if (device != null) {
      device.removePowerMeterDeviceListener(listener);
    }
    
    super.onStop();
  }

  public void stateChanged(boolean ready) {}

  /**
   * Must match the switch in getView. With one direction row there are 8 rows, with torque and
   * cadence rows 10, and with no direction rows 6.
   */
  public int getCount() {
    if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED) {
      return 8;
    } else if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE) {
      return 10;
    } else {
      return 6;
    }
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return position;
  }

  public int getItemViewType(int position) {
    return 0;
  }

  /**
   * Ignores convertView and returns the prebuilt view, so text set by callbacks shows up. The
   * order is value rows, then toggles, then Reset All and the notice; a position with no case
   * reaches the final null.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED) {
      switch (position) {
      case 0: return autozeroView;
      case 1: return torqueDirectionView;
      case 2: return modeView;
      case 3: return toggleAutozeroView;
      case 4: return toggleTorqueDirectionView;
      case 5: return toggleModeView;
      case 6: return resetView;
      case 7: return tmView;
      }
    } else if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE) {
      switch (position) {
      case 0: return autozeroView;
      case 1: return torqueDirectionView;
      case 2: return cadenceDirectionView;
      case 3: return modeView;
      case 4: return toggleAutozeroView;
      case 5: return toggleTorqueDirectionView;
      case 6: return toggleCadenceDirectionView;
      case 7: return toggleModeView;
      case 8: return resetView;
      case 9: return tmView;
      }
    } else {
        switch (position) {
        case 0: return autozeroView;
        case 1: return modeView;
        case 2: return toggleAutozeroView;
        case 3: return toggleModeView;
        case 4: return resetView;
        case 5: return tmView;
        }
    }

    return null;
  }

  /**
   * All rows share one layout and are never recycled between types.
   */
  public int getViewTypeCount() {
    return 1;
  }

  public boolean hasStableIds() {
    return true;
  }

  /**
   * Reports rows even with no device, since getCount never returns zero.
   */
  public boolean isEmpty() {
    return false;
  }

  /**
   * The list is told when onStart sets the capability, which decides the rows; callbacks call
   * invalidateViews to redraw after changing row text.
   */
  public void registerDataSetObserver(DataSetObserver observer) { observers.registerObserver(observer); }

  public void unregisterDataSetObserver(DataSetObserver observer) { observers.unregisterObserver(observer); }

  public boolean areAllItemsEnabled() {
    return true;
  }

  public boolean isEnabled(int position) {
    return true;
  }

  /**
   * Compares the clicked view with the row fields instead of using position, so the same branches
   * work for every capability layout.
   */
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // With no device there is nothing to change.
    if (device == null) {
      return;
    }
    if (view == toggleAutozeroView) {
      // The wait dialog comes first. autozeroChanged closes it and re-reads the value, so the row
      // only changes when the device replies.
      showDialog(DIALOG_TOGGLE_AUTOZERO);
      device.setAutozero(autozero ? false : true);
    } else if (view == toggleTorqueDirectionView) {
      // The type chosen here decides which set call onClick makes once the prompt is confirmed.
      if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED) {
        queryDirectionType = QueryDirectionType.COMBINED;
      } else if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE) {
        queryDirectionType = QueryDirectionType.TORQUE;
      }
      // Built anew each time, so the prompt names the current direction.
      removeDialog(DIALOG_WARN_DIRECTION);
      showDialog(DIALOG_WARN_DIRECTION);
    } else if (view == toggleCadenceDirectionView) {
      queryDirectionType = QueryDirectionType.CADENCE;
      removeDialog(DIALOG_WARN_DIRECTION);
      showDialog(DIALOG_WARN_DIRECTION);
    } else if (view == toggleModeView) {
      // The mode toggle is only active when it is drawn in the enabled text color
      if (((TextView) toggleModeView.findViewById(android.R.id.text1)).getCurrentTextColor() ==
      ((TextView) toggleAutozeroView.findViewById(android.R.id.text1)).getCurrentTextColor()) {
        // Sends 48 when the current mode is 0 and 0 otherwise; modeChanged then closes the dialog
        // and re-reads.
        showDialog(DIALOG_TOGGLE_MODE);
        device.setMode(mode == 0 ? 48 : 0);
      }
    } else if (view == resetView) {
      // Asks for confirmation first; a positive answer in onClick starts resetDefaults.
      showDialog(DIALOG_RESET);
    }
  }

  @Override
  public Dialog onCreateDialog(int id) {
    
    Dialog dialog = null;
    
    switch (id) {
      case DIALOG_AUTOZERO: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Please Wait")
          .setMessage("Reading Autozero...")
          .setNegativeButton("Cancel", null)
          .create();
      }
      break;
      case DIALOG_TORQUE_DIRECTION: {
        String message = null;
        
        // Only COMBINED and TORQUE produce a message; queryDirection and queryTorqueDirection set
        // one of those before they show this id.
        switch (queryDirectionType) {
          case QueryDirectionType.COMBINED:
            message = "Reading Direction...";
            break;
          case QueryDirectionType.TORQUE:
            message = "Reading Torque Direction...";
            break;
        }
        
        dialog = new AlertDialog.Builder(this)
          .setTitle("Please Wait")
          .setMessage(message)
          .setNegativeButton("Cancel", null)
          .create();
      }
      break;
      case DIALOG_CADENCE_DIRECTION: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Please Wait")
          .setMessage("Reading Cadence Direction...")
          .setNegativeButton("Cancel", null)
          .create();
      }
      break;
      case DIALOG_MODE: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Please Wait")
          .setMessage("Reading SRM PowerControl...")
          .setNegativeButton("Cancel", null)
          .create();
      }
      break;
      case DIALOG_TOGGLE_AUTOZERO: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Please Wait")
          .setMessage("Toggling Autozero...")
          .setNegativeButton("Cancel", null)
          .create();
      }
      break;
      case DIALOG_TOGGLE_TORQUE_DIRECTION: {
        String message = null;
        
        switch (queryDirectionType) {
          case QueryDirectionType.COMBINED:
            message = "Toggling Direction...";
            break;
          case QueryDirectionType.TORQUE:
            message = "Toggling Torque Direction...";
            break;
        }
        
        dialog = new AlertDialog.Builder(this)
        .setTitle("Please Wait")
        .setMessage(message)
        .setNegativeButton("Cancel", null)
        .create();
      }
      break;
      case DIALOG_TOGGLE_CADENCE_DIRECTION: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Please Wait")
          .setMessage("Toggling Cadence Direction...")
          .setNegativeButton("Cancel", null)
          .create();
      }
      break;
      case DIALOG_TOGGLE_MODE: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Please Wait")
          .setMessage("Toggling SRM PowerControl...")
          .setNegativeButton("Cancel", null)
          .create();
      }
      break;
      case DIALOG_GAM_UPDATE: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Notice")
          .setMessage("Please update your firmware to enable SRM PowerControl")
          .setPositiveButton("Ok", null)
          .create();
      }
      break;
      case DIALOG_WARN_DIRECTION: {
        String message = null;
        // Names the current state of whichever direction the prompt is about. For example, CADENCE
        // with cadenceForward true offers to reverse it, while TORQUE with torqueForward false
        // offers to set it forward.
        if (queryDirectionType == QueryDirectionType.CADENCE && cadenceForward  || 
            queryDirectionType != QueryDirectionType.CADENCE && torqueForward) {
          message = "Your direction is forward, would you like to reverse it?";
        } else {
          message = "Your direction is backwards, would you like to set it to forwards?";
        }
        
        // Passing this as the button listener sends both answers to onClick.
        dialog = new AlertDialog.Builder(this)
          .setTitle("Toggle Direction")
          .setMessage(message)
          .setPositiveButton("Ok", this)
          .setNegativeButton("Cancel", this)
          .create();
        // Replaced each time the prompt is rebuilt, so onClick compares against the current
        // instance.
        directionDialog = dialog;
      }
      break;
      case DIALOG_RESET: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Reset All")
          .setMessage("This will reset all settings to the default values. \nAre you sure you wish to do this?")
          .setPositiveButton("Ok", this)
          .setNegativeButton("Cancel", this)
          .create();
        resetDialog = dialog;
      }
      break;
      case DIALOG_RESET_DONE: {
        dialog = new AlertDialog.Builder(this)
          .setTitle("Complete")
          .setMessage("All values are now set to default.")
          .setNegativeButton("Ok", null).create();
        }
      break;
      case DIALOG_BACKUP: {
      dialog = new AlertDialog.Builder(this)
        .setTitle("Warning")
        .setMessage("Direction capability could not be determined. Please backup and then return to the settings screen.")
        .setNegativeButton("Ok", null)
        .create();
      }
      break;
      
    }

    
    return dialog;
  }
  
  /**
   * dismissDialog throws if that id was never shown, so it is wrapped in try blocks here and in
   * the callbacks below.
   */
  public void onClick(DialogInterface dialog, int which) {
    if (dialog == directionDialog) {
      if (which == Dialog.BUTTON_POSITIVE) {
        try {
          dismissDialog(DIALOG_WARN_DIRECTION);
        } catch (Exception e) {}

        // Sends the opposite of the last read value. The matching changed callback closes the wait
        // dialog and re-reads the direction.
        if (queryDirectionType == QueryDirectionType.COMBINED) {
          showDialog(DIALOG_TOGGLE_TORQUE_DIRECTION);
          device.setDirection(torqueForward ? false : true);
        } else if (queryDirectionType == QueryDirectionType.TORQUE) {
          showDialog(DIALOG_TOGGLE_TORQUE_DIRECTION);
          device.setTorqueDirection(torqueForward ? false : true);
        } else if (queryDirectionType == QueryDirectionType.CADENCE) {
          showDialog(DIALOG_TOGGLE_CADENCE_DIRECTION);
          device.setCadenceDirection(cadenceForward ? false : true);
        }
      }
    } else if (dialog == resetDialog) {
      if (which == Dialog.BUTTON_POSITIVE) {
      try {
        dismissDialog(DIALOG_RESET);
      } catch (Exception e) {}
      resetDefaults();
      }
    }
  }
  
  public void onCancel(DialogInterface dialog) {}

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // These item ids match the cases in onOptionsItemSelected.
    menu.add(0, 0, 0, "Help");
    menu.add(0, 1, 0, "Disconnect");
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 0: {
        SetupActivity.showHelp(this, "settings");
      }
      break;
      case 1: {
        // With CLEAR_TOP, if SetupActivity is already in the task, this activity and any others
        // above it are closed.
        startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
      break;
    }

    return true;
  }

  /**
   * When the device closes, control goes back to SetupActivity in the same way as Disconnect.
   */
  public void closed(SportDevice device) {
    startActivity(new Intent(this, SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  public void dataReceived(SportDevice device, int fields) {}

  public void calibrateReceived(SportDevice device, boolean success, int status) {}

  public void opened(SportDevice device) {}

  public void cadenceReceived(DalnelinPowerMeterDevice device, int cadence) {}

  public void cadenceChanged(DalnelinPowerMeterDevice device) {}

  public void cadenceModeReceived(DalnelinPowerMeterDevice device, int cadence, int mode) {}

  public void cadenceModeChanged(DalnelinPowerMeterDevice device) {}
  
  /**
   * Entry to the direction step. With an unknown capability it only shows the backup warning and
   * makes no further query, so the chain stops before mode and queryAll stays true.
   */
  public void queryDirection() {
    if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED) {
      queryDirectionType = QueryDirectionType.COMBINED;
      showDialog(DIALOG_TORQUE_DIRECTION);
      device.doQueryDirection();
    } else if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE) {
      queryTorqueDirection();
    } else {
      showDialog(DIALOG_BACKUP);
    }
  }
  
  /**
   * The reply arrives in torqueDirectionReceived.
   */
  public void queryTorqueDirection() {
    queryDirectionType = QueryDirectionType.TORQUE;
    showDialog(DIALOG_TORQUE_DIRECTION);
    device.doQueryTorqueDirection();
  }
  
  /**
   * The reply arrives in cadenceDirectionReceived.
   */
  public void queryCadenceDirection() {
    queryDirectionType = QueryDirectionType.CADENCE;
    showDialog(DIALOG_CADENCE_DIRECTION);
    device.doQueryCadenceDirection();
  }
  
  public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) {
    System.out.println("SettingsActivity.directionReceived");
    
    // Everything below, including the row update and the next chain step, runs only for the
    // COMBINED capability.
    if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED) {
      try {
        dismissDialog(DIALOG_TORQUE_DIRECTION);
      } catch (Exception e) {}
    
    torqueForward = forward;
    ((TextView) torqueDirectionView.findViewById(android.R.id.text2)).setText(torqueForward ? "Forward" : "Reverse");
    // invalidate redraws only the list itself, while invalidateViews also redraws the row views,
    // so the new text shows.
    findViewById(R.id.list).invalidate();
    
    ListView list = (ListView) findViewById(R.id.list);
    list.invalidateViews();
    
    // During a reset, this checks whether another value still differs from its default.
    if (resetAll) resetDefaults();
    
    // COMBINED has no cadence direction, so mode comes next.
    if (queryAll) queryMode();
    }
    
  }

  public void directionChanged(DalnelinPowerMeterDevice device) {
    try {
      dismissDialog(DIALOG_TOGGLE_TORQUE_DIRECTION);
    } catch (Exception e) {}
    
    // Only the COMBINED capability reads the value back here.
    if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED) {
      queryDirection();
    }
  }
  
  public void torqueDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) {
    System.out.println("SettingsActivity.torqueDirectionReceived");
    
    try {
      dismissDialog(DIALOG_TORQUE_DIRECTION);
    } catch (Exception e) {}

    torqueForward = forward;
    ((TextView) torqueDirectionView.findViewById(android.R.id.text2)).setText(torqueForward ? "Forward" : "Reverse");
    findViewById(R.id.list).invalidate();
    
    ListView list = (ListView) findViewById(R.id.list);
    list.invalidateViews();
   
    if (resetAll) resetDefaults();
    
    // With TORQUE_CADENCE, the cadence direction comes next and then mode.
    if (queryAll) queryCadenceDirection();
  }

  public void torqueDirectionChanged(DalnelinPowerMeterDevice device) {
    try {
      dismissDialog(DIALOG_TOGGLE_TORQUE_DIRECTION);
    } catch (Exception e) {}
    
    // This reply lands in torqueDirectionReceived, which continues a running reset.
    queryTorqueDirection();
  }

  public void cadenceDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) {
    System.out.println("SettingsActivity.cadenceDirectionReceived");
    
    try {
      dismissDialog(DIALOG_CADENCE_DIRECTION);
    } catch (Exception e) {}

    cadenceForward = forward;
    ((TextView) cadenceDirectionView.findViewById(android.R.id.text2)).setText(cadenceForward ? "Forward" : "Reverse");
    findViewById(R.id.list).invalidate();
    
    ListView list = (ListView) findViewById(R.id.list);
    list.invalidateViews();
   
    if (resetAll) resetDefaults();
    
    // Cadence is the last direction, so mode comes next.
    if (queryAll) queryMode();
  }

  public void cadenceDirectionChanged(DalnelinPowerMeterDevice device) {
    try {
      dismissDialog(DIALOG_TOGGLE_CADENCE_DIRECTION);
    } catch (Exception e) {}
    
    queryCadenceDirection();
  }
  
  /**
   * This is the first step of the chain and also the read-back after an autozero change.
   */
  public void queryAutozero() {
    showDialog(DIALOG_AUTOZERO);
    device.doQueryAutozero();
  }
  
  public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autozero) {
    try {
      dismissDialog(DIALOG_AUTOZERO);
    } catch (Exception e) {}

    this.autozero = autozero;
    ((TextView) autozeroView.findViewById(android.R.id.text2)).setText(this.autozero ? "Enabled" : "Disabled");
    findViewById(R.id.list).invalidate();

    if (resetAll) resetDefaults();
    
    // Direction comes next, chosen by capability in queryDirection.
    if (queryAll) queryDirection();
  }

  public void autozeroChanged(DalnelinPowerMeterDevice device) {
    try {
      dismissDialog(DIALOG_TOGGLE_AUTOZERO);
    } catch (Exception e) {}
    
    queryAutozero();
  }

  public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) {}

  public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory) {}  
  
  public void slopeReceived(DalnelinPowerMeterDevice device, float slope, boolean factory) {}

  public void slopeChanged(DalnelinPowerMeterDevice device, boolean factory) {}

  public void queryMode() {
    // remove the autozero and direction dialogs before showing the mode dialog
    try {
      dismissDialog(DIALOG_AUTOZERO);
    } catch(Exception e) {}
    
    try {
      dismissDialog(DIALOG_TORQUE_DIRECTION);
    } catch(Exception e) {}
    
    try {
      dismissDialog(DIALOG_CADENCE_DIRECTION);
    } catch(Exception e) {}
    
    // The reply arrives in modeReceived.
    showDialog(DIALOG_MODE);
    device.doQueryMode();
  }

  public void modeReceived(DalnelinPowerMeterDevice cinqoDevice, int mode) {
    
    // Stored before anything else, so resetDefaults and the toggle use the new value.
    this.mode = mode;
    
    try {
      dismissDialog(DIALOG_MODE);
    }
    catch (Exception e) {}
    
    
    // Only the first reply tests support. QPOD from version 0x1D, or MERCURY at 0x0F or from 0x13,
    // shows the value and enables the toggle. MERCURY at 0x0C keeps the toggle greyed and shows
    // the firmware notice. Any other pair changes nothing; for example, MERCURY at 0x10 matches no
    // branch. Later replies only update the mode text.
    if (!gamChecked) {
      gamChecked = true;
      
      // getField fills the one-element array with the product version.
      int[] version = new int[1];
      device.getField(version, SportData.Field.SPORT_PRODUCT_VERSION);

      // Enable the mode toggle only for device families and firmware builds that support it
      if (version[0] >= 0x1D && device.getPowerMeterDeviceFamily() == DalnelinPowerMeterDevice.DalnelinPowerMeterDeviceFamily.QPOD) {
        ((TextView) modeView.findViewById(android.R.id.text2)).setText(mode == 48 ? "Enabled" : "Disabled");
        ((TextView) toggleModeView.findViewById(android.R.id.text1)).setTextColor(((TextView) toggleAutozeroView.findViewById(android.R.id.text1)).getCurrentTextColor());
      } else if ((version[0] == 0x0F || version[0] >= 0x13) && device.getPowerMeterDeviceFamily() == DalnelinPowerMeterDevice.DalnelinPowerMeterDeviceFamily.MERCURY) {
        ((TextView) modeView.findViewById(android.R.id.text2)).setText(mode == 48 ? "Enabled" : "Disabled");
        ((TextView) toggleModeView.findViewById(android.R.id.text1)).setTextColor(((TextView) toggleAutozeroView.findViewById(android.R.id.text1)).getCurrentTextColor());
      } else if (version[0] == 0x0C && device.getPowerMeterDeviceFamily() == DalnelinPowerMeterDevice.DalnelinPowerMeterDeviceFamily.MERCURY) {
        ((TextView) toggleModeView.findViewById(android.R.id.text1)).setTextColor(((TextView) toggleModeView.findViewById(android.R.id.text2)).getCurrentTextColor());
        showDialog(DIALOG_GAM_UPDATE);
      }
      findViewById(R.id.list).invalidate();
    } else {
      ((TextView) modeView.findViewById(android.R.id.text2)).setText(mode == 48 ? "Enabled" : "Disabled");
    }

    if (resetAll) resetDefaults();
    
    // Mode is the last step, so clearing this keeps later replies after toggles from restarting
    // the chain.
    if (queryAll) queryAll = false;
  }

  public void modeChanged(DalnelinPowerMeterDevice device) {
    try {
      dismissDialog(DIALOG_TOGGLE_MODE);
    } catch (Exception e) {}
    
    // This read-back reaches modeReceived, which continues a running reset.
    queryMode();
  }

  /**
   * Fixes at most one setting per call, in order: autozero on, direction or directions forward,
   * then mode 0. Each set call leads to a changed callback, a re-query and a received callback
   * that calls back here. For example, with TORQUE_CADENCE, autozero off and torque reversed, the
   * first call enables autozero, the second sets torque forward, and the third finds nothing left
   * and shows the done dialog.
   */
  public void resetDefaults() {
    
    if (!resetAll) {
      // Stays set across the whole loop until the final branch clears it.
      resetAll = true;
    }
    
    if (!autozero) {
      showDialog(DIALOG_TOGGLE_AUTOZERO);
      device.setAutozero(autozero ? false : true);
    } else if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED && !torqueForward) {
      queryDirectionType = QueryDirectionType.COMBINED;
      showDialog(DIALOG_TOGGLE_TORQUE_DIRECTION);
      device.setDirection(torqueForward ? false : true);
    } else if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE && !torqueForward){
      queryDirectionType = QueryDirectionType.TORQUE;
      showDialog(DIALOG_TOGGLE_TORQUE_DIRECTION);
      device.setTorqueDirection(torqueForward ? false : true);
    } else if (dirCapability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE && !cadenceForward) {
      queryDirectionType = QueryDirectionType.CADENCE;
      showDialog(DIALOG_TOGGLE_CADENCE_DIRECTION);
      device.setCadenceDirection(cadenceForward ? false : true);
    } else if (mode != 0){
      showDialog(DIALOG_TOGGLE_MODE);
      device.setMode(mode == 0? 48 : 0);
    } else {
      // Nothing differs anymore, so the loop ends here and the callbacks stop calling back.
      showDialog(DIALOG_RESET_DONE);
      resetAll = false;
    }
  }  

  public void bootloadReceived(DalnelinPowerMeterDevice device, int version) {}

  public void bootloadChanged(DalnelinPowerMeterDevice device) {}

  public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) {}

  public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) {}

  public void registerReceived(DalnelinPowerMeterDevice device, int address, int length, byte[] data) {}

  public void registerChanged(DalnelinPowerMeterDevice device, int address, int length) {}

  public void pedalBalanceChanged(DalnelinPowerMeterDevice device) {}

  public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled) {}
}
