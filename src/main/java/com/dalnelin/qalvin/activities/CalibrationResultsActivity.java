/*
 * Computes a new slope for a power meter from the calibration readings passed in the launching
 * intent. It shows the result in a six-row list and, on Accept, can send the data out through a
 * send intent. onCreate works out the slope and ring difference and builds every row view once.
 * onStart clamps the slope through SlopeActivity.clampSlope and attaches the native listener to
 * the device from SetupActivity; onStop detaches it. Accepting the send dialog saves the slope in
 * SlopeActivity.startSetSlope and starts a chain of device queries: direction (one or two replies,
 * depending on capability), then mode, whose reply triggers sendData.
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

/**
 * One object serves as list adapter, item click listener, dialog listener and device listener, so
 * every UI event and device reply for this screen arrives at the methods below.
 */
public class CalibrationResultsActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DalnelinPowerMeterDeviceListener
   {
   DalnelinPowerMeterDevice device;
   /**
    * This native wrapper, not the activity itself, is what gets registered with the device, so
    * device replies reach the callbacks here through it.
    */
   NativeDalnelinPowerMeterDeviceListener listener; 
   
   /**
    * The values from here to torqueNoWeight are read once from the intent extras in onCreate and
    * are reported unchanged by sendData.
    */
   float length;
   /**
    * These ids are passed to showDialog, and onCreateDialog builds the matching dialog.
    */
   public static final int DIALOG_SEND=1;
   static final int DIALOG_DIRECTION = 2;
   static final int DIALOG_MODE = 3;
   /**
    * Holding the send dialog lets onClick tell it apart from the two "Please Wait" dialogs, which
    * share the same listener method.
    */
   Dialog emailDialog;
   float oldSlope;
   float newSlope;
   float gravity;
   float weight;
   float torqueLeftSmall;
   float torqueRightSmall;
   float torqueLeftBig;
   float torqueRightBig;
   float torqueNoWeight;
   /**
    * mode, torqueForward and cadenceForward are filled only by device replies during the query
    * chain and are read by sendData.
    */
   int mode;
   boolean torqueForward;
   boolean cadenceForward;
   
   View localgView;
   View oldSlopeView;
   View newSlopeView;
   View newBalanceView;
   View acceptView;
   View declineView;
   int powermeterModel;
   
   /**
    * The listener is created in the constructor, before any lifecycle call, so that onStart always
    * has it ready to register.
    */
   public CalibrationResultsActivity(){listener = qant.makeNative(this);}
   @Override
   protected void onCreate(Bundle savedInstanceState)
      {
      System.out.println("CalibrationResultsActivity.onCreate");
		// With no device, powermeterModel keeps 0, so the four-reading average below is used.
		device = SetupActivity.getDevice();
		if (device != null)
		   powermeterModel = device.getPowerMeterType();
		   
		Bundle extra = getIntent().getExtras();
		oldSlope = extra.getFloat("slope");
		gravity = extra.getFloat("gravity");
		length = extra.getFloat("length");
		weight = extra.getFloat("weight");
		torqueLeftSmall = extra.getFloat("torqueLeftSmall");
		torqueRightSmall = extra.getFloat("torqueRightSmall");
		torqueLeftBig = extra.getFloat("torqueLeftBig");
		torqueRightBig = extra.getFloat("torqueRightBig");
		torqueNoWeight = extra.getFloat("torqueNoWeight");
		
	   // A gravity of zero or less counts as unavailable and falls back to standard gravity, while
	   // the Local g row still shows "unavailable".
	   float g = (gravity > 0)?gravity:9.80665f;
	   
	   // Torques with the unloaded reading removed; the raw fields are kept for the report
	   float leftBig = torqueLeftBig - torqueNoWeight;
      float leftSmall = torqueLeftSmall - torqueNoWeight;
      float rightBig = torqueRightBig - torqueNoWeight;
      float rightSmall = torqueRightSmall - torqueNoWeight;
      
      // Calculate new slope assuming perfect balance; model 5 only uses the big-ring readings
	   float averageTorque = (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM)?(leftBig + rightBig) / 2.0f:(leftBig + leftSmall + rightBig + rightSmall) / 4.0f;
      // The expected torque from the hanging weight, e.g. weight 10, length 0.175, g 9.80665 gives
      // about 17.16; with oldSlope 20 and averageTorque 16 the new slope is about 21.45.
      float correctTorque = weight * length * g;
	   // If averageTorque is not positive, newSlope is left unassigned and keeps its field value.
	   if(averageTorque > 0.0001) newSlope = oldSlope * correctTorque / averageTorque;
      
		// Each ring gets its own slope from its mean corrected torque, and the guards skip the
		// division when a ring's torque is near zero.
		float smallTorque = (leftSmall + rightSmall)/2;
		float bigTorque = (leftBig + rightBig)/2;
		float smallSlope=0,bigSlope=0;
		if(smallTorque>.0001) smallSlope = oldSlope * correctTorque / smallTorque;
		if(bigTorque>.0001) bigSlope = oldSlope * correctTorque / bigTorque;
		float ringBalance = 0;
		// The difference between the two ring slopes as a percentage of their mean, e.g. small 20
		// and big 21 gives 200*1/41, about 4.88.
		if(Math.abs(smallSlope+bigSlope)>.0001) ringBalance = 200*(bigSlope - smallSlope)/(smallSlope + bigSlope);
      
      setContentView(R.layout.list);
      
      // The list draws its rows from this activity's adapter methods, so the row views must exist
      // before the first layout pass.
      ListView list = (ListView)findViewById(R.id.list);
      list.setOnItemClickListener(this);
      list.setAdapter(this);
      
      // Row views are inflated once here and returned as they are by getView; text1 takes text2's
      // colour so label and value look alike.
      localgView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,null,false);
        ((TextView)localgView.findViewById(android.R.id.text1)).setTextColor(((TextView)localgView.findViewById(android.R.id.text2)).getCurrentTextColor());
       ((TextView)localgView.findViewById(android.R.id.text1)).setText("Local g");
      ((TextView)localgView.findViewById(android.R.id.text2)).setText(gravity>0?new Formatter().format("%.7f",gravity).toString():"unavailable");
      
      oldSlopeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,null,false);
        ((TextView)oldSlopeView.findViewById(android.R.id.text1)).setTextColor(((TextView)oldSlopeView.findViewById(android.R.id.text2)).getCurrentTextColor());
       ((TextView)oldSlopeView.findViewById(android.R.id.text1)).setText("Old Slope");
      ((TextView)oldSlopeView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.2f",oldSlope).toString());

      // Both texts of the new-slope row are filled in onStart, because the slope may be clamped
      // there.
      newSlopeView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,null,false);
        ((TextView)newSlopeView.findViewById(android.R.id.text1)).setTextColor(((TextView)newSlopeView.findViewById(android.R.id.text2)).getCurrentTextColor());

      newBalanceView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,null,false);
        ((TextView)newBalanceView.findViewById(android.R.id.text1)).setTextColor(((TextView)newBalanceView.findViewById(android.R.id.text2)).getCurrentTextColor());
      ((TextView)newBalanceView.findViewById(android.R.id.text1)).setText("Ring Difference (%)");
      ((TextView)newBalanceView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.2f",ringBalance).toString());
      // This model's slope uses only the big-ring readings, so the ring difference is shown as not
      // applicable.
      if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM) ((TextView) newBalanceView.findViewById(android.R.id.text2)).setText("N/A");

      // The Accept and Decline rows carry only a title; onItemClick acts on their positions.
      acceptView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,null,false);
       ((TextView)acceptView.findViewById(android.R.id.text1)).setText("Accept");

      declineView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,null,false);
       ((TextView)declineView.findViewById(android.R.id.text1)).setText("Decline");
      
      super.onCreate(savedInstanceState);
      }
   @Override
   protected void onDestroy()
      {
      System.out.println("CalibrationResultsActivity.onDestroy");
      super.onDestroy();
      }
   @Override
   protected void onStart()
      {
      System.out.println("CalibrationResultsActivity.onStart");
		// The device is fetched again on each start, and the listener stays registered only while
		// the activity is visible, until onStop.
		device = SetupActivity.getDevice();
		if (device != null) device.addPowerMeterDeviceListener(listener);

		// The one-element array lets clampSlope rewrite the value in place while returning whether
		// it had to clamp it.
		float[] f = new float[] {newSlope};
		boolean truncated = SlopeActivity.clampSlope(device,f);
		newSlope = f[0];
		((TextView)newSlopeView.findViewById(android.R.id.text1)).setText((truncated)?"Slope (clamped to limit!)":"New Slope");
      ((TextView)newSlopeView.findViewById(android.R.id.text2)).setText(new Formatter().format("%.2f",newSlope).toString());
		
      super.onStart();
      }
   @Override
   protected void onStop()
      {
      System.out.println("CalibrationResultsActivity.onStop");
		if (device != null) device.removePowerMeterDeviceListener(listener);
      super.onStop();
      }
	
	/**
	 * The count must match the cases in getView: six fixed rows.
	 */
	public int getCount() {return 6;}
	public Object getItem(int position) {return null;}
	public long getItemId(int position) {return position;}
	public int getItemViewType(int position) {return 0;}
	/**
	 * convertView is ignored because each position always has its own prebuilt view; positions
	 * outside 0 to 5 get null.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	   {
		switch (position)
		{
			case 0: return localgView;
			case 1: return oldSlopeView;
			case 2: return newSlopeView;
			case 3: return newBalanceView;
			case 4: return acceptView;
			case 5: return declineView;
		}
		return null;
	   }
	public int getViewTypeCount() {return 1;}
	public boolean hasStableIds() {return true;}
	public boolean isEmpty() {return false;}
	/**
	 * Observers are not kept because the rows never change after onCreate.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {}
	public void unregisterDataSetObserver(DataSetObserver observer) {}
	public boolean areAllItemsEnabled() {return true;}
	public boolean isEnabled(int position) {return true;}
	   
	/**
	 * Only the Accept (4) and Decline (5) rows act on a click; the first four rows are display
	 * only.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id)
	   {
	   if (position == 4) showDialog(DIALOG_SEND);
	   else if (position == 5) finish();
	   }
	
   @Override
   public Dialog onCreateDialog(int id)
      {
      Dialog dialog=null;
      switch (id)
         {
         case DIALOG_SEND:
            dialog = new AlertDialog.Builder(this)
            .setTitle("Send Data")
            .setMessage("Send calibration data to Examplecorp?\nIt will be automatically archived, no response will be returned.")
            .setPositiveButton("Ok",this)
            .setNegativeButton("No",this)
            .setOnCancelListener(this)
            .create();
            emailDialog = dialog;
            break;
         case DIALOG_DIRECTION:
            // The Cancel button of a wait dialog has no listener, so pressing it only dismisses
            // that dialog.
            dialog = new AlertDialog.Builder(this).setTitle("Please Wait").setMessage("Reading Direction").setNegativeButton("Cancel",null).create();
            break;
         case DIALOG_MODE:
             dialog = new AlertDialog.Builder(this).setTitle("Please Wait").setMessage("Reading Mode").setNegativeButton("Cancel",null).create();
             break;
         }
      return dialog;
      }
   /**
    * BUTTON1 is the "Ok" button and BUTTON2 is "No"; both save newSlope for SlopeActivity, and
    * only Ok goes on to query and report.
    */
   public void onClick(DialogInterface dialog, int which)
      {
      if (dialog == emailDialog)
         {
         if (which == Dialog.BUTTON1) 
            {
            SlopeActivity.startSetSlope = newSlope;
            //call direction query; with no device there is nothing to query or report
            if (device != null) queryDirection();
            else finish();
            }
         else if (which == Dialog.BUTTON2) 
            {
            SlopeActivity.startSetSlope = newSlope;
            finish();
            }
         }
      else
         {
         //direction or mode
         if (which == Dialog.BUTTON2) finish();
         }
      }

   /**
    * The report chain is: direction query(s), then the mode query, then sendData. Capability 1
    * needs one reply. Capability 2 needs a torque reply and then a cadence reply. Any other
    * capability has no direction to query and goes straight on to the mode query.
    */
   public void queryDirection()
      {
      // The wait dialog is shown before the query is sent. In the default case it is dismissed at
      // once, and the empty catch absorbs the exception dismissDialog throws when the dialog is
      // not showing.
      showDialog(DIALOG_DIRECTION);
      int capability = device.getDirectionCapability();
      // 1: single direction query, 2: separate torque and cadence direction queries
      switch(capability)
         {
         case DalnelinPowerMeterDevice.DirectionCapability.COMBINED: device.doQueryDirection();break;
         case DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE: device.doQueryTorqueDirection();break;
         default: try{dismissDialog(DIALOG_DIRECTION);}catch(Exception e){} queryMode();break;
         }
      }

      
   /**
    * The first direction reply is stored in torqueForward for both capabilities. With separate
    * torque and cadence, the cadence query follows and the wait dialog stays up until
    * cadenceDirectionReceived.
    */
   public void directionReceived(DalnelinPowerMeterDevice device, boolean forward)
      {
      torqueForward = forward;
      int capability = this.device.getDirectionCapability();
      if(capability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE)
         {
         this.device.doQueryCadenceDirection();
         }
      else
         {
         try{dismissDialog(DIALOG_DIRECTION);}catch(Exception e){}
         queryMode();
         }
      }

   /**
    * A torque direction reply is routed through directionReceived, so capability 2 goes on to its
    * cadence query.
    */
   public void torqueDirectionReceived(DalnelinPowerMeterDevice device, boolean forward){directionReceived(device,forward);}
   public void calibrateReceived(SportDevice device, boolean success, int value){}
   public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory) {}
   public void registerReceived(DalnelinPowerMeterDevice device, int address, int count, byte[] data) {}
   public void autozeroReceived(DalnelinPowerMeterDevice device, boolean autozero) {}
   public void cadenceReceived(DalnelinPowerMeterDevice device, int cadence) {}
	   
   /**
    * The cadence reply ends the direction stage, closes its dialog and moves on to the mode query.
    */
   public void cadenceDirectionReceived(DalnelinPowerMeterDevice device, boolean forward)
      {
      cadenceForward = forward;
      try{dismissDialog(DIALOG_DIRECTION);}catch(Exception e){}
      queryMode();
      }
      
   /**
    * The mode wait dialog stays up until modeReceived dismisses it.
    */
   public void queryMode()
      {
      showDialog(DIALOG_MODE);
      device.doQueryMode();
      }
   /**
    * The mode reply is the last step of the chain; after storing it, sendData builds the report
    * and closes the activity.
    */
   public void modeReceived(DalnelinPowerMeterDevice pmd, int mode)
      {
      try{dismissDialog(DIALOG_MODE);}catch(Exception e){}
      this.mode = mode;
      sendData();
      }   
   public void sendData()
      {
      // The report lists the raw torque readings, before the unloaded reading is subtracted, each
      // printed with %f to six decimals.
      String s = new Formatter()
         .format(
            "Power Meter ID:%d\nOld Slope:%f\nLocal Gravity:%f\nLength:%f\nWeight:%f\nTorque Left Small:%f\nTorque Right Small:%f\nTorque Left Big:%f\nTorque Right Big:%f\nTorque No Weight:%f\nNew Slope:%f\n",
            device.getDeviceId(),
            oldSlope,
            gravity,
            length,
            weight,
            torqueLeftSmall,
            torqueRightSmall,
            torqueLeftBig,
            torqueRightBig,
            torqueNoWeight,
            newSlope)
         .toString();
      // Direction lines appear only for capabilities 1 and 2, matching the replies that
      // queryDirection asked for.
      int capability = device.getDirectionCapability();
      if(capability == DalnelinPowerMeterDevice.DirectionCapability.COMBINED) s+="Direction:"+(torqueForward?"forward":"reverse")+"\n";
      else if(capability == DalnelinPowerMeterDevice.DirectionCapability.TORQUE_CADENCE)
         {
         s+="Torque Direction:"+(torqueForward?"forward":"reverse")+"\n";
         s+="Cadence Direction:"+(cadenceForward?"forward":"reverse")+"\n";
         }
      // GAM is reported as enabled only when the device reported mode 1.
      s+="GAM:"+((mode==1)?"enabled":"disabled")+"\n";
      //ANT version
      int version = device.getManager().version();
      // The version packs three fields into its low three bytes, e.g. 0x010203 formats as "1.2.3".
      String ver = new Formatter().format("%d.%d.%d",(version>>16)&0xff,(version>>8)&0xff,version&0xff).toString();
      s+=new Formatter().format("Qalvin Version:%s\nANT Service Library Version:%s", "1.5.0",ver).toString();
      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"calibration@examplecorp.example",""});
      intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Qalvin Calibration");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, s);      
      intent.setType("text/plain");
      // The chooser lets the user pick an app to send the text, and finish() runs right away, so
      // this screen does not come back afterwards.
      startActivity(Intent.createChooser(intent, "Send mail..."));
      finish();
      }   
   /**
    * Cancelling by back or outside touch counts as "No": for the send dialog it saves the slope
    * and finishes.
    */
   public void onCancel(DialogInterface dialog) {onClick(dialog,Dialog.BUTTON2);}

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
      {
      menu.add(0,0,0,"Help");
      menu.add(0,1,0,"Disconnect");
      return true;
      }
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
      {
      switch (item.getItemId())
         {
         case 0:
               // Shows help for the "calibrateSlope" topic through SetupActivity.
               SetupActivity.showHelp(this,"calibrateSlope");
            break;
         case 1:
            // CLEAR_TOP brings back the existing SetupActivity and removes the activities above
            // it, this one included.
            startActivity(new Intent(this,SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
         }
      return true;
      }
   /**
    * When the device closes, the user is sent back to SetupActivity in the same way as the
    * Disconnect menu item.
    */
   public void closed(SportDevice deviceClosed)
      {
      startActivity(new Intent(this,SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
   /**
    * These remaining listener callbacks are left empty because this screen acts only on direction,
    * mode and close events.
    */
   public void dataReceived(SportDevice deviceReceived, int fields) {}
	public void bootloadChanged(DalnelinPowerMeterDevice powermeter){}
	public void bootloadFinished(DalnelinPowerMeterDevice powermeter, boolean success){}
	public void bootloadProgress(DalnelinPowerMeterDevice powermeter, int progress){}
	public void bootloadReceived(DalnelinPowerMeterDevice powermeter, int version){}

	public void cadenceChanged(DalnelinPowerMeterDevice device){}

	public void cadenceModeReceived(DalnelinPowerMeterDevice powermeter, int cadence, int mode) {}
	public void cadenceModeChanged(DalnelinPowerMeterDevice powermeter) {}
   public void modeChanged(DalnelinPowerMeterDevice device){}
   public void opened(SportDevice device) {}

   public void slopeReceived(DalnelinPowerMeterDevice device, float slope, boolean factory){}
   public void querySlope(boolean factory) {}
   public void setSlope(float slope, boolean factory){}
   public void slopeChanged(DalnelinPowerMeterDevice pmd, boolean factory) {}

   public void offsetChanged(DalnelinPowerMeterDevice pmd, boolean factory){}
   public void directionChanged(DalnelinPowerMeterDevice pmd){}
   public void pedalBalanceChanged(DalnelinPowerMeterDevice pmd){}
   public void pedalBalanceReceived(DalnelinPowerMeterDevice pmd, boolean pedalBalance){}
   public void autozeroChanged(DalnelinPowerMeterDevice pmd){}
   public void registerChanged(DalnelinPowerMeterDevice pmd, int address, int count){}
	public void torqueDirectionChanged(DalnelinPowerMeterDevice pmd){}
	public void cadenceDirectionChanged(DalnelinPowerMeterDevice pmd){}
   
   }
