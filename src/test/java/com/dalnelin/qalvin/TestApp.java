package com.dalnelin.qalvin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.qalvin.activities.SensorActivity;
import com.dalnelin.qalvin.activities.SetupActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared test helper; use as {@code @Rule public final TestApp app = new TestApp();} so each test cleans up. */
public class TestApp extends ExternalResource
{
	/** Simulated meters: Saturn 2 (direction capability 1), the XX1 (model 5, capability 2), the one with a broken gauge
	 *  and an invalid factory slope, and the one in bootloader mode. */
	static final int SATURN2 = 12345, XX1 = 23456, BROKEN = 34567, BOOTLOADER = 45678;

	/** Controllers of the activities started by this helper, oldest first. */
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Starts SetupActivity from the launcher intent and lets it connect (500 ms of looper time). */
	public static SetupActivity start()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SetupActivity activity = launch(SetupActivity.class, intent);
		idle(500);
		return activity;
	}

	/** Advances the virtual clock by ms, running the 30 Hz loop and everything posted meanwhile. */
	public static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the version row 7 times: switches between the stand-in radio and the simulation mode. */
	public static void simulate(SetupActivity activity)
	{
		for(int i=0;i<7;++i){
			tap(activity,4);
		}
	}

	/** start(), then simulation mode with its dialog closed. */
	public static SetupActivity simulation()
	{
		SetupActivity activity = start();
		simulate(activity);
		click(dialog(),DialogInterface.BUTTON_NEGATIVE);
		return activity;
	}

	/** "Enter Power Meter ID" with text, then Ok. */
	public static void enter(SetupActivity activity,String text)
	{
		tap(activity,2);
		((EditText)shadowOf(dialog()).getView()).setText(text);
		click(dialog(),DialogInterface.BUTTON_POSITIVE);
	}

	/** Android's answer to the app switching Wi-Fi off for a search or on for an open (Robolectric sends none). */
	public static void wifi()
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle(0);
	}

	/** Advances the virtual clock in 100 ms steps until done (at most 60 s). */
	public static void idleUntil(BooleanSupplier done)
	{
		for(int t=0;t<60000 && !done.getAsBoolean();t+=100) idle(100);
		assertTrue(done.getAsBoolean());
	}

	/** Simulation mode, then the simulated meter opened by its ID: its SensorActivity after the first connection. */
	public static SensorActivity sensor(int number)
	{
		return sensor(simulation(),number);
	}

	/** The simulated meter opened by its ID from a setup screen in simulation mode: its SensorActivity after the first connection. */
	public static SensorActivity sensor(SetupActivity activity,int number)
	{
		enter(activity,"" + number);
		idle(3000);
		SensorActivity sensor = open(activity);
		idle(6000);
		return sensor;
	}

	/** "Search for Power Meter" in simulation mode, both passes; picks number from the list: the screen it opens. */
	public static <T extends Activity> T pick(int number)
	{
		SetupActivity a = simulation();
		tap(a,1);
		wifi();
		ListView list = (ListView)shadowOf(dialog()).getView();
		idle(30000);
		ListAdapter found = list.getAdapter();
		List<Object> ids = new ArrayList<Object>();
		for(int i=0;i<found.getCount();++i){
			ids.add(found.getItem(i));
		}
		assertEquals(4,ids.size());
		for(int n : new int[]{SATURN2,XX1,BROKEN,BOOTLOADER}){
			assertTrue(ids.toString(),ids.contains(n));
		}
		tap(list,ids.indexOf(number));
		wifi();
		idle(5000);
		T s = next(a);
		idle(6000);
		return s;
	}

	/** The controller of an activity this helper started. */
	public static ActivityController<?> controller(Activity activity)
	{
		for(ActivityController<?> c : started){
			if(c.get()==activity){
				return c;
			}
		}
		throw new AssertionError(activity);
	}

	/** Starts what from started, stopping from as Android does. */
	public static <T extends Activity> T open(Activity from)
	{
		controller(from).pause().stop();
		return next(from);
	}

	/** The Disconnect menu item goes back to SetupActivity, clearing the screens above it. */
	public static void disconnects(Activity activity)
	{
		menu(activity,"Disconnect");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(),intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP)!=0);
	}

	/** Taps row position of the activity's @id/list. */
	public static void tap(Activity activity,int position)
	{
		tap((ListView)activity.findViewById(R.id.list),position);
	}

	/** Taps row position of a list (e.g. a dialog's), then runs what is due now. */
	public static void tap(ListView list,int position)
	{
		list.performItemClick(list.getAdapter().getView(position,null,list),position,list.getItemIdAtPosition(position));
		idle(0);
	}

	/** A finger's tap on the laid-out row at position, as the touch screen delivers it. */
	public static void touch(ListView list,int position)
	{
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getWidth()/2f, y = row.getTop() + row.getHeight()/2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,x,y,0));
		idle(200);
		list.dispatchTouchEvent(MotionEvent.obtain(t,t + 200,MotionEvent.ACTION_UP,x,y,0));
		idle(200);
	}

	/** The row view at position of the activity's @id/list. */
	public static View row(Activity activity,int position)
	{
		ListView list = (ListView)activity.findViewById(R.id.list);
		return list.getAdapter().getView(position,null,list);
	}

	/** A row's first line (android.R.id.text1). */
	public static String text1(Activity activity,int position)
	{
		return ((TextView)row(activity,position).findViewById(android.R.id.text1)).getText().toString();
	}

	/** A row's second line (android.R.id.text2). */
	public static String text2(Activity activity,int position)
	{
		return ((TextView)row(activity,position).findViewById(android.R.id.text2)).getText().toString();
	}

	/** The latest AlertDialog shown, or null. */
	public static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialog's title. */
	public static String title(AlertDialog dialog)
	{
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** The dialog's message. */
	public static String message(AlertDialog dialog)
	{
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Clicks a dialog button (DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL), then runs what is due now. */
	public static void click(AlertDialog dialog,int which)
	{
		dialog.getButton(which).performClick();
		idle(0);
	}

	/** Picks the options menu item with this title. */
	public static void menu(Activity activity,String title)
	{
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for(int i=0;i<menu.size();++i){
			MenuItem item = menu.getItem(i);
			if(title.equals(item.getTitle().toString())){
				activity.onOptionsItemSelected(item);
				idle(0);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Starts the activity the given one started last, through its whole start-up, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		try{
			return launch((Class<T>)Class.forName(intent.getComponent().getClassName()),intent);
		}catch(ClassNotFoundException e){
			throw new AssertionError(e);
		}
	}

	/** Builds, records and sets up (create, start, resume, visible) an activity for the intent. */
	static <T extends Activity> T launch(Class<T> type,Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(type,intent.setClass(RuntimeEnvironment.getApplication(),type));
		started.add(controller);
		return controller.setup().get();
	}

	/** Destroys the started activities, newest first, and drops SetupActivity's static device. */
	@Override
	protected void after()
	{
		for(int i=started.size()-1;i>=0;--i){
			started.get(i).close();
		}
		started.clear();
		try{
			Field device = SetupActivity.class.getDeclaredField("device");
			device.setAccessible(true);
			if(device.get(null)!=null){
				SetupActivity.getDevice().destroy();
				device.set(null,null);
			}
		}catch(ReflectiveOperationException e){
			throw new AssertionError(e);
		}
	}
}
