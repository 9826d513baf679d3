/*
 * Runs a diagnostics screen for the power meter that SetupActivity holds, and builds a plain-text
 * report the user can send through a mail app. onStart registers a listener wrapped by
 * qant.makeNative and requests a calibration pass. It then starts a chain of device queries
 * (direction, factory slope, current slope, mode), where each callback stores its answer and sends
 * the next query while a wait dialog is shown. Meanwhile dataReceived reads strain torque and reed
 * bits from each update and rewrites the text of six prebuilt list rows, for which the activity is
 * its own adapter. onStop removes the listener and sets the cadence mode back to zero.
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
import com.dalnelin.qant.data.DalnelinData;
import com.dalnelin.qbabel.data.SportData;

import java.util.Formatter;

/**
 * The activity is also the list adapter, the row click listener, the dialog button and cancel
 * listener and the device listener, so every callback shares the fields below.
 */
public class DiagnosticsActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DalnelinPowerMeterDeviceListener
{
    /**
     * Ids passed to showDialog, dismissDialog and removeDialog and switched on in onCreateDialog;
     * the three wait dialogs offer only a Cancel button.
     */
    static final int DIALOG_SEND = 1;
    static final int DIALOG_DIRECTION = 2;
    static final int DIALOG_MODE = 3;
    static final int DIALOG_SLOPE = 4;

    /**
     * Set in onStart from SetupActivity.getDevice; the callbacks use this field rather than the
     * device argument they receive.
     */
    DalnelinPowerMeterDevice device = null;
    View brokenView;
    View stuckView;
    View reedView;
    View headerView;
    View sendView;
    View noteView;
    /**
     * Kept so onClick can tell the send dialog's buttons from those of any other dialog.
     */
    Dialog sendDialog;

    /**
     * One-element out-parameters that getField writes into; each read overwrites the last, so
     * every value is copied to a local before the next call.
     */
    int[] idata = new int[1];
    float[] fdata = new float[1];
    /**
     * Counts reed updates before the stuck-switch verdict is first shown.
     */
    int strainCount;
    /**
     * reedsAllBits has one bit per strain gauge and masks the accumulators; reedsNoneBits stays
     * zero.
     */
    int reedsAllBits;
    int reedsNoneBits;
    /**
     * reedsAnd keeps bits not yet seen going from set to clear; reedsOr keeps bits seen set at
     * least once.
     */
    int reedsAnd;
    int reedsOr;
    boolean torqueForward;
    boolean cadenceForward;
    /**
     * Filled by the query callbacks and read only when the report is built.
     */
    float currentSlope;
    float factorySlope;
    int mode;

    /**
     * This wrapper, not the activity itself, is what gets added to and removed from the device.
     */
    NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);

    @Override protected void onCreate(Bundle icicle)
    {
        System.out.println("DiagnosticsActivity.onCreate");
        // The activity serves as adapter, and the rows built below are the only views the list
        // ever shows.
        setContentView(R.layout.list);
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(this);
        // Each title gets the colour of its secondary line, so information rows read as plain text
        // while the send row keeps the default title style.
        reedView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null,false);
        ((TextView) reedView.findViewById(android.R.id.text1)).setTextColor(((TextView) reedView.findViewById(android.R.id.text2)).getCurrentTextColor());
        ((TextView) reedView.findViewById(android.R.id.text1)).setText("Reed States");
        ((TextView) reedView.findViewById(android.R.id.text2)).setText("unknown");

        // Only text1 is filled here, so the header's second line stays blank.
        headerView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null,false);
        ((TextView) headerView.findViewById(android.R.id.text1)).setTextColor(((TextView) reedView.findViewById(android.R.id.text2)).getCurrentTextColor());
        ((TextView) headerView.findViewById(android.R.id.text1)).setText("Slowly rotate the crank to check for stuck switches or broken strain gauges");

        stuckView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null,false);
        ((TextView) stuckView.findViewById(android.R.id.text1)).setTextColor(((TextView) stuckView.findViewById(android.R.id.text2)).getCurrentTextColor());
        ((TextView) stuckView.findViewById(android.R.id.text1)).setText("Stuck Switches");
        ((TextView) stuckView.findViewById(android.R.id.text2)).setText("none");

        brokenView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null,false);
        ((TextView) brokenView.findViewById(android.R.id.text1)).setTextColor(((TextView) brokenView.findViewById(android.R.id.text2)).getCurrentTextColor());
        ((TextView) brokenView.findViewById(android.R.id.text1)).setText("Broken Gauges");
        ((TextView) brokenView.findViewById(android.R.id.text2)).setText("none");

        sendView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null,false);
        ((TextView) sendView.findViewById(android.R.id.text1)).setText("Send Diagnostics");

        noteView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null,false);
        ((TextView) noteView.findViewById(android.R.id.text1)).setTextColor(((TextView) reedView.findViewById(android.R.id.text2)).getCurrentTextColor());
        ((TextView) noteView.findViewById(android.R.id.text1)).setText("NOTE: Be sure to return to the previous screen before disconnecting or your power meter will need to be reset");
        // super.onCreate runs after all rows exist.
        super.onCreate(icicle);
    }

    @Override protected void onDestroy()
    {
        System.out.println("DiagnosticsActivity.onDestroy");
        super.onDestroy();
    }

    @Override protected void onStart()
    {
        System.out.println("DiagnosticsActivity.onStart");
        // The device is shared through a static accessor on SetupActivity.
        device = SetupActivity.getDevice();
        if (device != null)
        {
            device.addPowerMeterDeviceListener(listener);
        }

        device.requestCalibratePass();
        // Resets the detection state on every start; reedsAnd begins with every gauge set and
        // reedsOr with none, so each gauge counts as suspect until it is seen to toggle.
        strainCount = 0;
        int numReeds = device.getStrainGaugeCount();
        // One bit per gauge, e.g. 3 gauges give 0b111.
        for (int i = 0; i < numReeds; ++i)
        {
            reedsAllBits |= (1 << i);
        }
        reedsNoneBits = 0;
        reedsAnd = reedsAllBits;
        reedsOr = reedsNoneBits;

        // Starts the query chain; everything after it runs from device callbacks.
        queryDirection();
        super.onStart();
    }

    @Override protected void onStop()
    {
        System.out.println("DiagnosticsActivity.onStop");
        if (device != null)
        {
            device.removePowerMeterDeviceListener(listener);
        }
        // Undoes the cadence mode that modeReceived sets at the end of the chain.
        device.setCadenceMode(0,0);
        super.onStop();
    }

    public int getCount()
    {
        // Six fixed rows, matching the cases in getView.
        return 6;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored: each position always returns the same prebuilt view, and a
        // position outside 0 to 5 yields null.
        View view = null;
        switch (position)
        {
            case 0:
            {
                view = headerView;
                break;
            }
            case 1:
            {
                view = reedView;
                break;
            }
            case 2:
            {
                view = stuckView;
                break;
            }
            case 3:
            {
                view = brokenView;
                break;
            }
            case 4:
            {
                view = sendView;
                break;
            }
            case 5:
            {
                view = noteView;
                break;
            }
        }
        return view;
    }

    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        // Ids equal positions and stay stable because the set of rows never changes.
        return position;
    }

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

    public boolean areAllItemsEnabled()
    {
        return true;
    }

    public boolean isEnabled(int i)
    {
        return true;
    }

    /**
     * Observers are not kept; rows change only through setText on the views held in fields,
     * followed by invalidate.
     */
    public void registerDataSetObserver(DataSetObserver dataSetObserver)
    {
    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver)
    {
    }

    /**
     * Only the send row at position 4 reacts to a click.
     */
    public void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        switch(i)
        {
            case 4:
            {
                 showDialog(DIALOG_SEND);
            }
        }
    }

    public Dialog onCreateDialog(int id)
    {
        // All buttons and cancellation of the send dialog route back to this activity's onClick
        // and onCancel.
        AlertDialog dialog = null;
        switch (id)
        {
            case DIALOG_SEND:
            {
                dialog = new AlertDialog.Builder(this)
                    .setTitle("Send Data")
                    .setMessage("Send diagnostics data to Examplecorp?\nIt will be automatically archived, no response will be returned.")
                    .setPositiveButton("Yes", this)
                    .setNegativeButton("No", this)
                    .setOnCancelListener(this)
                    .create();
                sendDialog = dialog;
                break;

            }

            case DIALOG_DIRECTION:
            {
                dialog = new AlertDialog.Builder(this)
                .setTitle("Please Wait")
                .setMessage("Reading Direction")
                .setNegativeButton("Cancel", null)
                .create();
                break;
            }

            case DIALOG_MODE:
            {
                dialog = new AlertDialog.Builder(this)
                .setTitle("Please Wait")
                .setMessage("Reading Mode")
                .setNegativeButton("Cancel", null)
                .create();
                break;
            }

            case DIALOG_SLOPE:
            {
                dialog = new AlertDialog.Builder(this)
                .setTitle("Please Wait")
                .setMessage("Reading Slope")
                .setNegativeButton("Cancel", null)
                .create();
                break;
            }
        }

        return dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
        // Only the positive button of the send dialog builds a report; No, and a cancel mapped to
        // BUTTON2, fall through with no action.
        if ((dialogInterface == sendDialog) && (i == DialogInterface.BUTTON1))
        {
            device.getField(idata, SportData.Field.SPORT_PRODUCT_SERIAL);
            int spiderSerial = idata[0];
            device.getField(fdata, SportData.Field.SPORT_BATTERY_VOLTAGE);
            float voltage = fdata[0];
            device.getField(idata, SportData.Field.SPORT_MANUFACTURER_VERSION);
            int hardwareVersion = idata[0];
            device.getField(idata, SportData.Field.SPORT_MANUFACTURER_ID);
            int manufacturerID = idata[0];
            device.getField(idata, SportData.Field.SPORT_MANUFACTURER_MODEL);
            int modelNumber = idata[0];
            device.getField(idata, SportData.Field.SPORT_PRODUCT_VERSION);
            int softwareVersion = idata[0];
            device.getField(idata, SportData.Field.SPORT_TORQUE_SUPPORT_AUTOZERO);
            int autoZero = idata[0];
            device.getField(idata, SportData.Field.SPORT_ZERO_OFFSET);
            int zeroOffset = idata[0];
            // The product serial is split: the low 16 bits become the power meter ID and the upper
            // 16 bits, taken with an unsigned shift, the spider serial, e.g. 0x00050064 gives ID
            // 100 and serial 5.
            String dataString = new Formatter().format("Power Meter ID:%d\nSpider Serial Number:%d\nVoltage:%f\nHardware Version:%d\nManufacturer ID:%d\nModel Number:%d\nSoftware Version:%d\nAutozero:%d\nZero Offset:%d\n",
                (0x0ffff & spiderSerial), spiderSerial >>> 16, voltage, hardwareVersion, manufacturerID, modelNumber, softwareVersion, autoZero, zeroOffset).toString();

            // Direction lines depend on capability: one line for COMBINED, two for TORQUE_CADENCE,
            // none otherwise.
            int dc = device.getDirectionCapability();
            if (dc == DalnelinPowerMeterDevice.DirectionCapability.COMBINED)
            {
                dataString += "Direction:" + (torqueForward ? "forward" : "reverse") + "\n";
            }
            else if (dc == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE)
            {
                dataString += "Torque Direction:" + (torqueForward ? "forward" : "reverse") + "\n";
                dataString += "Cadence Direction:" + (cadenceForward ? "forward" : "reverse") + "\n";
            }

            // A mode of 1 reports enabled; any other value, including zero before modeReceived
            // runs, reports disabled.
            dataString += "GAM:" + (mode == 1 ? "enabled" : "disabled") + "\n";

            // Reed states are copied from the row text, which reads unknown until the first reed
            // update.
            dataString += "Reed States:" + ((TextView) reedView.findViewById(android.R.id.text2)).getText();

            // The manager version packs three byte fields, e.g. 0x020103 formats as 2.1.3.
            int version = device.getManager().version();
            String antVersionString = new Formatter().format("%d.%d.%d", ((version >> 16) & 0x0ff), ((version >> 8) & 0x0ff), ((version >> 0) & 0x0ff)).toString();
            dataString += new Formatter().format("Current Slope:%f\nFactory Slope:%f\nQalvin Version:%s\nANT Service Library Version:%s\n",
                    currentSlope, factorySlope, "1.5.0", antVersionString).toString();

            // The report goes out as a plain-text send intent through the system chooser.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL,new String[]{"diagnostics@examplecorp.example",""});
            email.putExtra(Intent.EXTRA_SUBJECT,"Qalvin Diagnostics");
            email.putExtra(Intent.EXTRA_TEXT, dataString);
            email.setType("text/plain");
            startActivity(Intent.createChooser(email, "Send mail..."));
            // removeDialog drops the cached dialog so the next showDialog rebuilds it through
            // onCreateDialog; any exception is ignored.
            try
            {
                removeDialog(DIALOG_SEND);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void onCancel(DialogInterface dialogInterface)
    {
        // Cancel is treated as the negative button, which onClick ignores.
        onClick(dialogInterface, DialogInterface.BUTTON2);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(Menu.NONE, 0, 0, "Help");
        menu.add(Menu.NONE, 1, 0, "Disconnect");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Ids come from onCreateOptionsMenu; Disconnect returns to SetupActivity with CLEAR_TOP,
        // which finishes the activities above an existing SetupActivity in the task.
        switch (item.getItemId())
        {
            case 0:
            {
                SetupActivity.showHelp(this,"diagnostics");
                break;
            }

            case 1:
            {
                Intent intent = new Intent(this, SetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                break;
            }
        }
        return true;
    }

    public void dataReceived(SportDevice cinqoDevice, int fields)
    {
        // fields is a bit set of what the update carries; torque is read when it overlaps 0x19,
        // reeds when it overlaps 0x18.
        if ((fields & 0x19) != 0)
        {
            device.getField(idata ,DalnelinData.DalnelinField.DALNELIN_STRAIN_TORQUE);
            int testTorque = idata[0];
            // The integer part is the raw value with the low 8 bits shifted out, e.g. 0x00003A80
            // gives 58; its magnitude against 15000 decides the broken-gauge Yes or No.
            int testTorqueInteger = testTorque >> 8;
            float testTorqueFraction = (testTorque & 0x0ff) / 256f;
            if (Math.abs(testTorqueInteger) < 15000)
            {
                ((TextView) brokenView.findViewById(android.R.id.text2)).setText("No");
            }
            else
            {
                ((TextView) brokenView.findViewById(android.R.id.text2)).setText("Yes");
            }
        }
        if ((fields & 0x18) != 0)
        {
            device.getField(idata, DalnelinData.DalnelinField.DALNELIN_STRAIN_REEDS);
            // Bit i of reeds is the current state of gauge i.
            int reeds = idata[0];
            reedsOr |= reeds;
            // a reed seen set before but clear now is not stuck
            reedsAnd &= ~(reedsOr ^ reeds) & reedsAllBits;
            // Lists one state per gauge, e.g. 3 gauges with reeds 0b101 give "1,0,1".
            String reedsString = "";
            int numReeds = device.getStrainGaugeCount();
            for (int i = 0; i < numReeds; ++i)
            {
                int state = ((reeds >> i) & 1);
                reedsString += state;
                if (i < (numReeds - 1))
                {
                    reedsString += ",";
                }
            }
            ((TextView) reedView.findViewById(android.R.id.text2)).setText(reedsString);
            System.out.println("DiagnosticsController.dataReceived " + reedsString);
            // The first 11 reed updates only count, while the accumulators still collect, so a
            // verdict appears from the 12th update on.
            if (strainCount > 10)
            {
                // No is shown only when every gauge has been both set and then cleared: with 3
                // gauges, reads 0b001, 0b010, 0b100, 0b001 take reedsAnd 0b111, 0b111, 0b110,
                // 0b100, 0b000 while reedsOr reaches 0b111.
                if ((reedsAnd == reedsNoneBits) && (reedsOr == reedsAllBits))
                {
                    ((TextView) stuckView.findViewById(android.R.id.text2)).setText("No");
                }
                else
                {
                    // A gauge is marked 1 if it never went from set to clear or was never seen
                    // set.
                    int[] stuck = new int[5];
                    for (int i = 0; i < numReeds; ++i)
                    {
                        int bit = 1 << i;
                        if ((reedsAnd & bit) > 0)
                        {
                            stuck[i] = 1;
                        }
                        else if ((reedsOr & bit) == 0)
                        {
                            stuck[i] = 1;
                        }
                        else
                        {
                            stuck[i] = 0;
                        }
                    }
                    String stuckString = "";
                    for (int i = 0; i < numReeds; ++i)
                    {
                        stuckString += stuck[i];
                        if (i < (numReeds - 1))
                        {
                            stuckString += ",";
                        }
                    }
                    ((TextView) stuckView.findViewById(android.R.id.text2)).setText(stuckString);
                }

            }
            else
            {
                ++strainCount;
            }
        }
        // Redraws the list so the new row texts appear.
        findViewById(R.id.list).invalidate();
    }

    /**
     * Shows the wait dialog, then asks the direction matching the capability; any other capability
     * sends no query, so no later step of the chain runs.
     */
    public void queryDirection()
    {
        showDialog(DIALOG_DIRECTION);

        int dc = device.getDirectionCapability();
        switch (dc)
        {
            case DalnelinPowerMeterDevice.DirectionCapability.COMBINED:
                device.doQueryDirection();
                break;

            case DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE:
                device.doQueryTorqueDirection();
                break;
        }

    }

    /**
     * torqueDirectionReceived forwards here, so both combined and torque answers land in
     * torqueForward; for TORQUE_CADENCE the dialog stays up while the cadence direction is asked.
     */
    public void directionReceived(DalnelinPowerMeterDevice device, boolean forward)
    {
        torqueForward = forward;
        int dc = this.device.getDirectionCapability();
        if (dc == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE)
        {
            this.device.doQueryCadenceDirection();
        }
        else
        {
            // dismissDialog throws if the dialog was never shown, so the exception is swallowed.
            try
            {
                dismissDialog(DIALOG_DIRECTION);
            }
            catch (Exception e)
            {
            }

            querySlope();
        }
    }

    public void directionChanged(DalnelinPowerMeterDevice cinqoDevice)
    {
    }

    public void torqueDirectionReceived(DalnelinPowerMeterDevice device, boolean forward)
    {
        directionReceived(device,forward);
    }

    public void torqueDirectionChanged(DalnelinPowerMeterDevice device)
    {
    }

    public void cadenceDirectionChanged(DalnelinPowerMeterDevice device)
    {
    }

    public void cadenceDirectionReceived(DalnelinPowerMeterDevice device, boolean forward)
    {
        // Final direction step for TORQUE_CADENCE devices; the chain continues with the slope
        // query.
        cadenceForward = forward;
        try
        {
            dismissDialog(DIALOG_DIRECTION);
        }
        catch (Exception e)
        {
        }

        querySlope();
    }

    protected void querySlope()
    {
        // Asks for the factory slope first; slopeReceived then asks for the current one.
        showDialog(DIALOG_SLOPE);
        device.doQuerySlope(true);
    }

    public void slopeReceived(DalnelinPowerMeterDevice device, float slope, boolean factory)
    {
        // The factory flag tells which of the two slope answers arrived and so which step follows.
        if (factory)
        {
            factorySlope = slope;
            this.device.doQuerySlope(false);
        }
        else
        {
            currentSlope = slope;
            try
            {
                dismissDialog(DIALOG_SLOPE);
            }
            catch (Exception e)
            {
            }

            // Only after the current slope arrives does the chain move on to the mode.
            queryMode();
        }
    }

    public void slopeChanged(DalnelinPowerMeterDevice device, boolean factorySlope)
    {
    }

    public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factoryOffset)
    {

    }

    public void offsetChanged(DalnelinPowerMeterDevice device, boolean factoryOffset)
    {

    }

    public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean active)
    {

    }

    public void pedalBalanceChanged(DalnelinPowerMeterDevice device)
    {

    }

    public void modeChanged(DalnelinPowerMeterDevice device)
    {

    }

    public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autoZero)
    {

    }

    public void autozeroChanged(DalnelinPowerMeterDevice device)
    {

    }

    public void registerReceived(DalnelinPowerMeterDevice device, int register, int count, byte[] messageData)
    {

    }

    public void registerChanged(DalnelinPowerMeterDevice device, int register, int count)
    {

    }

    public void bootloadChanged(DalnelinPowerMeterDevice device)
    {

    }

    public void bootloadProgress(DalnelinPowerMeterDevice device, int progress)
    {

    }

    public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success)
    {

    }

    public void cadenceChanged(DalnelinPowerMeterDevice device)
    {

    }

    public void cadenceReceived(DalnelinPowerMeterDevice device, int cadence)
    {

    }

    public void modeReceived(DalnelinPowerMeterDevice device, int mode)
    {
        try
        {
            // Last step of the chain: dismiss the wait dialog, store the mode for the report, then
            // set the cadence mode that onStop later resets to 0,0.
            dismissDialog(DIALOG_MODE);
        }
        catch (Exception e)
        {
        }

        this.mode = mode;
        this.device.setCadenceMode(60, 16);
    }

    public void cadenceModeReceived(DalnelinPowerMeterDevice device, int cadence, int mode)
    {

    }

    public void cadenceModeChanged(DalnelinPowerMeterDevice device)
    {

    }

    public void bootloadReceived(DalnelinPowerMeterDevice device, int version)
    {

    }

    public void queryMode()
    {
        // The answer arrives in modeReceived.
        showDialog(DIALOG_MODE);
        device.doQueryMode();
    }

    public void closed(SportDevice device)
    {
        // When the device closes, the screen returns to the existing SetupActivity, as the
        // Disconnect menu item does.
        Intent intent = new Intent(this, SetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    public void calibrateReceived(SportDevice device, boolean passed, int status)
    {
    }

    public void opened(SportDevice device)
    {
    }

}
