/*
 * Runs a step-by-step power meter slope calibration. The user enters crank length and a test
 * weight, then presses the button at each crank, weight and chainring position; each press stores
 * the latest torque reading for the position just shown. The device listener keeps lastTorque
 * current through dataReceived, and continueClicked advances the integer step and queues
 * animations on a small 3D bike scene that ToadletView updates and renders every frame. Starting,
 * finishing and exiting each call setCadence on the device and then wait for cadenceChanged, which
 * closes the wait dialog and acts on waitNext. Finishing passes the readings, the inputs and a
 * gravity estimate to CalibrationResultsActivity.
 */
package com.dalnelin.qalvin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnelin.qalvin.R;
import com.dalnelin.qalvin.widgets.ToadletView;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.qant;
import com.dalnelin.qbabel.data.SportData;

import java.util.Formatter;
import java.util.Vector;

import us.toadlet.peeper.RenderDevice;
import us.toadlet.peeper.RenderState;
import us.toadlet.tadpole.Camera;
import us.toadlet.tadpole.CameraComponent;
import us.toadlet.tadpole.Engine;
import us.toadlet.tadpole.LightComponent;
import us.toadlet.tadpole.MeshComponent;
import us.toadlet.tadpole.Node;
import us.toadlet.tadpole.Scene;
import us.toadlet.tadpole.Visible;

public class CalibrationActivity extends Activity
		implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
		DalnelinPowerMeterDeviceListener, ToadletView.Listener
{
	/**
	 * Preference keys shared by onCreate, which restores the inputs, and onDestroy, which saves
	 * them.
	 */
	final static String KEYNAME_LENGTH = "length";
	final static String KEYNAME_WEIGHT = "weight";
	final static String KEYNAME_WEIGHTUNITS = "weightUnits";
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, so each value must be distinct.
	 */
	final static int DIALOG_START = 2;
	final static int DIALOG_FINISH = 3;
	final static int DIALOG_EXIT = 4;
	final static int DIALOG_WARNING = 5;
	final static int DIALOG_INVALID = 6;
	final static int DIALOG_DIFFER = 1;
	final static int DIALOG_INVALID_WEIGHT = 7;
	final static int DIALOG_LOW_WEIGHT = 8;

	/**
	 * Values for waitNext, which tell cadenceChanged what to do once the device answers.
	 */
	final static int NEXT_START = 0;
	final static int NEXT_FINISH = 1;
	final static int NEXT_EXIT = 2;

	/**
	 * Readings whose absolute torque is above this are dropped in dataReceived, so lastTorque
	 * keeps its previous value.
	 */
	final static float MAX_TORQUE_READING = 500.0f;

	/**
	 * Built from this activity by qant.makeNative; this object, not the activity itself, is added
	 * to and removed from the device in onStart and onStop.
	 */
	NativeDalnelinPowerMeterDeviceListener listener = qant.makeNative(this);
	DalnelinPowerMeterDevice device;
	Dialog warningDialog;
	Dialog differDialog;
	Dialog startDialog;
	Dialog finishDialog;
	Dialog exitDialog;
	EditText length;
	EditText weight;
	RadioGroup weightUnits;
	/**
	 * Set before each setCadence request and read in cadenceChanged.
	 */
	int waitNext;
	float slope;
	int powermeterModel;
	TextView instructions;
	/**
	 * Index of the next case continueClicked will handle: 0 is the intro, 1 asks for the first
	 * no-weight reading, and 2 to 7 each store lastTorque for the position shown before the press.
	 */
	int step;
	View input;
	Button button;
	Camera camera;
	Node backArrow;
	Node frontArrow;
	Node crank;
	Node bike;
	ToadletView toadlet;
	Scene scene;
	Node bigChain;
	Node smallChain;
	/**
	 * Written by dataReceived and copied into one of the reading fields below at each step;
	 * cadenceChanged averages and sends them on.
	 */
	float lastTorque;
	float torqueNoWeight1;
	float torqueNoWeight2;
	float torqueLeftSmall;
	float torqueLeftBig;
	float torqueRightSmall;
	float torqueRightBig;
	boolean weightWarned;

	/**
	 * Base timer for the scene animations: update adds elapsed time and clamps it, so finished()
	 * becomes true exactly when the time reaches mMaxTime.
	 */
	public class QalvinAnimation
	{
		int mTime;
		int mMaxTime;

		public QalvinAnimation(int maxTime)
		{
			mMaxTime = maxTime;
		}

		public void update(int delta)
		{
			mTime += delta;
			if (mTime >= mMaxTime)
			{
				mTime = mMaxTime;
			}
		}

		public boolean finished()
		{
			return mTime == mMaxTime;
		}
	}

	/**
	 * Run by update on each frame and emptied on back presses, so any motion still in progress
	 * stops where it is.
	 */
	Vector<QalvinAnimation> animations = new Vector<QalvinAnimation>();

	/**
	 * Turns a node about a fixed axis by linear interpolation. At 500 of 1000 ms from 0 to PI the
	 * node sits at PI/2, and the last update lands exactly on mAngle1 because the time is clamped.
	 */
	public class RotateAnimation extends QalvinAnimation
	{
		Node mNode;
		float[] mAxis;
		float mAngle0;
		float mAngle1;

		public RotateAnimation(Node node, float[] axis, float angle0, float angle1, int maxTime)
		{
			super(maxTime);
			mNode = node;
			mAxis = axis;
			mAngle0 = angle0;
			mAngle1 = angle1;
		}

		@Override
		public void update(int delta)
		{
			super.update(delta);
			float percent = ((float) mTime) / mMaxTime;
			float angle = mAngle0 + (mAngle1 - mAngle0) * percent;
			mNode.setRotate(mAxis, angle);
		}
	}

	/**
	 * Changes the alpha of every visible on a node by linear interpolation, and sets the node
	 * scope the same way displayNode does for on (-1) and off (0).
	 */
	public class FadeAnimation extends QalvinAnimation
	{
		Node mNode;
		float mAlpha0;
		float mAlpha1;

		public FadeAnimation(Node node, float alpha0, float alpha1, int maxTime)
		{
			super(maxTime);
			mNode = node;
			mAlpha0 = alpha0;
			mAlpha1 = alpha1;
		}

		@Override
		public void update(int delta)
		{
			super.update(delta);
			float percent = ((float) mTime) / mMaxTime;
			float alpha = mAlpha0 + (mAlpha1 - mAlpha0) * percent;

			// The node keeps scope -1 while any alpha remains and drops to 0 only when the fade
			// reaches zero, so a fade-in is in scope from its first frame.
			int scope;
			if (alpha > 0)
			{
				scope = -1;
			}
			else
			{
				scope = 0;
			}

			for (int i = 0; i < mNode.getNumVisibles(); i++)
			{
				Visible visible = mNode.getVisible(i);
				RenderState state = visible.getSharedRenderState();
				// Visibles without a shared render state get one set before the alpha is applied,
				// so the setAlpha below has an object to act on.
				if (state == null)
				{
					visible.setSharedRenderState(null);
					state = visible.getSharedRenderState();
				}
				state.setAlpha(alpha);

			}
			mNode.setScope(scope);
		}
	}

	/**
	 * Shows or hides a node at once, with alpha 1 or 0 and the matching scope. onCreate and back
	 * presses use it to place the scene with no animation.
	 */
	public void displayNode(Node node, boolean on)
	{
		float alpha;
		int scope;
		if (on)
		{
			alpha = 1;
			scope = -1;
		}
		else
		{
			alpha = 0;
			scope = 0;
		}

		for (int i = 0; i < node.getNumVisibles(); i++)
		{
			Visible visible = node.getVisible(i);
			RenderState state = visible.getSharedRenderState();
			if (state == null)
			{
				visible.setSharedRenderState(null);
				state = visible.getSharedRenderState();
			}
			state.setAlpha(alpha);

		}
		node.setScope(scope);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		System.out.println("CalibrationActivity.onCreate");

		Bundle extras = getIntent().getExtras();
		// The device's current slope arrives from the starting intent and is passed unchanged to
		// the results screen.
		slope = extras.getFloat("slope");

		setContentView(R.layout.calibration);
		input = findViewById(R.id.input);
		length = (EditText) findViewById(R.id.length);
		weight = (EditText) findViewById(R.id.weight);
		weightUnits = (RadioGroup) findViewById(R.id.weightUnits);
		instructions = (TextView) findViewById(R.id.instructions);
		toadlet = (ToadletView) findViewById(R.id.toadlet);
		button = (Button) findViewById(R.id.button);
		button.setText("Continue");

		// Restores the last inputs. On first use every value defaults to 0, so the fields start as
		// "0" and kg is selected.
		SharedPreferences settings = getPreferences(0);
		float d = settings.getFloat(KEYNAME_LENGTH, 0);
		float w = settings.getFloat(KEYNAME_WEIGHT, 0);
		int wu = settings.getInt(KEYNAME_WEIGHTUNITS, 0);
		// Whole values are shown without decimals and others with two, so 175.0 shows as "175" and
		// 172.5 as "172.50".
		if (d - (int) d > 0)
		{
			length.setText(new Formatter().format("%.2f", d).toString());
		}
		else
		{
			length.setText(new Formatter().format("%.0f", d).toString());
		}
		if (w - (int) w > 0)
		{
			weight.setText(new Formatter().format("%.2f", w).toString());
		}
		else
		{
			weight.setText(new Formatter().format("%.0f", w).toString());
		}
		// 0 selects kg and any other value selects lbs, matching the encoding written in
		// onDestroy.
		weightUnits.check(wu == 0 ? R.id.kg : R.id.lbs);

		toadlet.setListener(this);
		Engine engine = toadlet.getEngine();
		scene = new Scene(engine);
		scene.setAmbientColor(new float[]{0.1f, 0.1f, 0.1f, 1});

		// The camera looks at the origin from a point in front, to one side and slightly above,
		// with +Z as up. Its 60 degree field of view and 0.1 to 10 clip range fit the bike model.
		Node cameraNode = new Node(scene);
		camera = new Camera(engine);
		camera.setAutoProjectionFov((float) Math.toRadians(60), true, 0.1f, 10);

		CameraComponent cameraComponent = new CameraComponent(camera);
		cameraNode.attach(cameraComponent);
		cameraComponent.setLookAt(new float[]{1.5f, -4, 1}, new float[]{0, 0, 0}, new float[]{0, 0, 1});

		scene.getRoot().attach(cameraNode);

		// Crank, both chains and both arrows hang under bike, so turning bike by dragging moves
		// the whole model while crank can still turn on its own axis.
		bike = new Node(scene);
		scene.getRoot().attach(bike);
		crank = new Node(scene);
		MeshComponent crankMesh = new MeshComponent(engine);
		crankMesh.setMesh("crank.tmsh");
		crank.attach(crankMesh);
		bike.attach(crank);

		bigChain = new Node(scene);
		MeshComponent bigChainMesh = new MeshComponent(engine);
		bigChainMesh.setMesh("bigChain.tmsh");
		bigChain.attach(bigChainMesh);
		bike.attach(bigChain);

		smallChain = new Node(scene);
		MeshComponent smallChainMesh = new MeshComponent(engine);
		smallChainMesh.setMesh("smallChain.tmsh");
		smallChain.attach(smallChainMesh);
		bike.attach(smallChain);

		backArrow = new Node(scene);
		MeshComponent backArrowMesh = new MeshComponent(engine);
		backArrowMesh.setMesh("backArrow.tmsh");
		backArrow.attach(backArrowMesh);
		bike.attach(backArrow);

		frontArrow = new Node(scene);
		MeshComponent frontArrowMesh = new MeshComponent(engine);
		frontArrowMesh.setMesh("frontArrow.tmsh");
		frontArrow.attach(frontArrowMesh);
		bike.attach(frontArrow);

		LightComponent light = new LightComponent();
		light.setDirection(new float[]{0, 1, 0});
		scene.getRoot().attach(light);

		// The scene starts with only the crank visible; the steps fade the chains and arrows in
		// and out.
		displayNode(bigChain, false);
		displayNode(smallChain, false);
		displayNode(frontArrow, false);
		displayNode(backArrow, false);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		System.out.println("CalibrationActivity.onDestroy");
		// Text that does not parse is saved as 0, so the next visit shows "0" in that field.
		float d = 0;
		try
		{
			d = Float.parseFloat(length.getText().toString());
		}
		catch (Exception e)
		{}
		float w = 0;
		try
		{
			w = Float.parseFloat(weight.getText().toString());
		}
		catch (Exception e)
		{}
		int wu = (weightUnits.getCheckedRadioButtonId() == R.id.kg) ? 0 : 1;
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(KEYNAME_LENGTH, d);
		editor.putFloat(KEYNAME_WEIGHT, w);
		editor.putInt(KEYNAME_WEIGHTUNITS, wu);
		editor.commit();

		scene.destroy();
		toadlet.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		System.out.println("CalibrationActivity.onStart");
		// The device comes from SetupActivity. When it is null no listener is added and no warning
		// appears, so none of the cadence driven flow can start.
		device = SetupActivity.getDevice();
		if (device != null)
		{
			device.addPowerMeterDeviceListener(listener);
			powermeterModel = device.getPowerMeterType();
			weightWarned = false;
			// The warning must be acknowledged first. Its click handler shows the start dialog and
			// asks for cadence 60.
			showDialog(DIALOG_WARNING);
			waitNext = NEXT_START;
		}
		backedUp = false;
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		System.out.println("CalibrationActivity.onStop");
		if (device != null)
		{
			device.removePowerMeterDeviceListener(listener);
			// Cadence is set back to 0 whenever the activity stops, whatever step it reached.
			device.setCadence(0);
		}
		super.onStop();
	}

	/**
	 * Goes back one screen. step is one past the screen on view, so the scene is placed as it
	 * would be after the animations of step-2 ran, and then continueClicked runs step-2 again with
	 * backedUp set.
	 */
	@Override
	public void onBackPressed()
	{
		animations.clear();
		// step 0 or 1 means the intro or nothing has been passed yet, so back leaves calibration.
		if (step <= 1)
		{
			exitCalibration();
		}
		else
		{
			// For PMT_QALCIUM, step 5 follows the skip from 2 to 4. It is treated as 3, so back
			// goes to screen 1 and the next press skips to 4 again.
			if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM && step == 5)
			{
				step = 3;
			}
			// Going back to the intro: the button loses any "Take reading" text, because
			// dataReceived rewrites it only when step is above 1.
			if (step == 2)
			{
				if (button != null)
				{
					button.setText("Continue");
				}
				displayNode(bigChain, false);
				displayNode(smallChain, false);
				displayNode(frontArrow, false);
				displayNode(backArrow, false);
				crank.setRotate(new float[]{0, 1, 0}, 0);
			}
			else if (step == 3)
			{
				displayNode(bigChain, true);
				displayNode(smallChain, false);
				displayNode(frontArrow, false);
				displayNode(backArrow, false);
				crank.setRotate(new float[]{0, 1, 0}, 0);
			}
			else if (step == 4)
			{
				displayNode(bigChain, false);
				displayNode(smallChain, true);
				displayNode(frontArrow, false);
				displayNode(backArrow, true);
				crank.setRotate(new float[]{0, 1, 0}, (float) Math.PI);
			}
			else if (step == 5)
			{
				displayNode(bigChain, false);
				displayNode(smallChain, true);
				displayNode(frontArrow, true);
				displayNode(backArrow, false);
				crank.setRotate(new float[]{0, 1, 0}, 0);
			}
			else if (step == 6)
			{
				displayNode(bigChain, true);
				displayNode(smallChain, false);
				displayNode(frontArrow, false);
				displayNode(backArrow, true);
				crank.setRotate(new float[]{0, 1, 0}, (float) Math.PI);
			}
			else if (step == 7)
			{
				displayNode(bigChain, true);
				displayNode(smallChain, false);
				displayNode(frontArrow, true);
				displayNode(backArrow, false);
				crank.setRotate(new float[]{0, 1, 0}, 0);
			}
			// backedUp makes continueClicked skip animations and snap the bike instead of
			// animating it. Running a step again also stores the current lastTorque into that
			// step's field again.
			backedUp = true;
			step -= 2;
			continueClicked(null);

		}
	}

	float crankAngle;

	boolean backedUp;

	/**
	 * Called by the button and by back and retest handling. It checks the inputs, handles the
	 * current step and then increments step, except at step 7, which ends the flow and leaves step
	 * unchanged.
	 */
	public void continueClicked(View v)
	{
		// If the user turned the bike, it is brought back to rest by the shorter way. crankAngle
		// 4.0 is above PI, so the target is 2*PI and not 0, and the turn takes 300 ms unless
		// backedUp is set.
		if (crankAngle != 0)
		{
			float desiredAngle = 0;
			if (crankAngle > Math.PI)
			{
				desiredAngle = (float) (Math.PI * 2);
			}
			if (backedUp == false)
			{
				animations.add(new RotateAnimation(bike, new float[]{0, 0, 1}, crankAngle, desiredAngle, 300));
			}
			else
			{
				bike.setRotate(new float[]{0, 0, 1}, desiredAngle);
			}
			crankAngle = 0;
		}

		float d = 0;
		try
		{
			d = Float.parseFloat(length.getText().toString());
		}
		catch (Exception e)
		{}
		float w = 0;
		try
		{
			w = Float.parseFloat(weight.getText().toString());
		}
		catch (Exception e)
		{}
		// Converts pounds to kilograms at 0.45359237 kg per lb, so 50 lbs becomes about 22.68 kg;
		// kg values stay as they are.
		if (weightUnits.getCheckedRadioButtonId() == R.id.kg)
		{
			w *= 1.0;
		}
		else
		{
			w *= 0.45359237;
		}

		// An empty, unparseable or non-positive field is cleared and the press is refused, so step
		// does not move.
		if (d <= 0 || w <= 0)
		{
			if (d <= 0)
			{
				this.length.setText("");
			}
			if (w <= 0)
			{
				this.weight.setText("");
			}
			showDialog(DIALOG_INVALID);
			return;
		}

		// The check uses the converted weight, so 15 lbs (about 6.8 kg) is refused.
		if (w <= 9) // reject weights of 9 kg (about 20 lbs) or less
		{
			showDialog(DIALOG_INVALID_WEIGHT);
			return;
		}

		// Weights above 9 and below 20 kg, such as 40 lbs (about 18.1 kg), get one warning per
		// onStart. No return follows, so the step still advances behind the dialog.
		if (w < 20 && weightWarned == false)
		{
			weightWarned = true;
			showDialog(DIALOG_LOW_WEIGHT);
		}

		// PMT_QALCIUM has no chainring positions. Its first no-weight reading is taken at step 4
		// into torqueRightSmall, and steps 2 and 3 are never run.
		if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM && step == 2)
		{
			step = 4;
		}
		if (step == 0)
		{
			// On the first pass the instructions view grows into the space of the input panel,
			// which is then hidden; a second pass after backing up finds it already hidden.
			if (backedUp == false)
			{
				instructions.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						input.getHeight() + instructions.getHeight()));
				input.setVisibility(View.GONE);
			}
			if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM)
			{
				instructions.setText("To calibrate you will need to place the weight in two separate combinations, and take a reading for each one.  A first and a fourth reading will also be taken without any weight.");
			}
			else
			{
				instructions.setText("To calibrate you will need to place the weight and chain & chainrings in four separate combinations, and take a reading for each one.  A first and a sixth reading will also be taken without any weight.");
			}

		}
		else if (step == 1)
		{
			if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM)
			{
				instructions.setText("Ensure the crank is level, and there is no weight on the crank.  Then press the button.");
			}
			else
			{
				instructions.setText("Place the chain on the Largest chainring.  Ensure the crank is level, and there is no weight on the crank.  Then press the button.");
			}
			if (backedUp == false)
			{
				animations.add(new FadeAnimation(bigChain, 0, 1, 1000));
			}

		}
		else if (step == 2)
		{
			// lastTorque here is the reading taken while the step 1 no-weight screen was showing.
			torqueNoWeight1 = lastTorque;
			instructions.setText("Place the chain on the Smallest chainring and the weight on the Left crank arm.  Ensure the crank is level.  Then press the button.");
			if (backedUp == false)
			{
				animations.add(new FadeAnimation(bigChain, 1, 0, 1000));
				animations.add(new FadeAnimation(smallChain, 0, 1, 1000));
				animations.add(new FadeAnimation(backArrow, 0, 1, 1000));
				// Crank turns half a revolution about Y to show the left arm forward, with the
				// back arrow marking the left-arm weight.
				animations.add(new RotateAnimation(crank, new float[]{0, 1, 0}, 0, (float) Math.PI, 1000));
			}

		}
		else if (step == 3)
		{
			torqueLeftSmall = lastTorque;

			instructions.setText("Place the chain on the Smallest chainring and the weight on the Right crank arm.  Ensure the crank is level.  Then press the button.");
			if (backedUp == false)
			{
				animations.add(new FadeAnimation(backArrow, 1, 0, 1000));
				animations.add(new FadeAnimation(frontArrow, 0, 1, 1000));
				// Turns from PI on to 2*PI instead of back to 0, so the crank keeps turning the
				// same way.
				animations.add(new RotateAnimation(crank, new float[]{0, 1, 0}, (float) Math.PI, (float) (Math.PI * 2),
						1000));
			}
		}
		else if (step == 4)
		{
			// For PMT_QALCIUM this is the first no-weight reading, because of the jump from step 2
			// straight to 4.
			torqueRightSmall = lastTorque;
			if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM)
			{
				instructions.setText("Place the weight on the Left crank arm.  Ensure the crank is level.  Then press the button.");
			}
			else
			{
				instructions.setText("Place the chain on the Largest chainring and the weight on the Left crank arm.  Ensure the crank is level.  Then press the button.");
			}
			if (backedUp == false)
			{
				animations.add(new FadeAnimation(bigChain, 0, 1, 1000));
				animations.add(new FadeAnimation(smallChain, 1, 0, 1000));
				animations.add(new FadeAnimation(backArrow, 0, 1, 1000));
				animations.add(new FadeAnimation(frontArrow, 1, 0, 1000));
				animations.add(new RotateAnimation(crank, new float[]{0, 1, 0}, 0, (float) Math.PI, 1000));
			}

		}
		else if (step == 5)
		{
			torqueLeftBig = lastTorque;

			if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM)
			{
				instructions.setText("Place the weight on the Right crank arm.  Ensure the crank is level.  Then press the button.");
			}
			else
			{
				instructions.setText("Place the chain on the Largest chainring and the weight on the Right crank arm.  Ensure the crank is level.  Then press the button.");
			}
			if (backedUp == false)
			{
				animations.add(new FadeAnimation(backArrow, 1, 0, 1000));
				animations.add(new FadeAnimation(frontArrow, 0, 1, 1000));
				animations.add(new RotateAnimation(crank, new float[]{0, 1, 0}, (float) Math.PI, (float) (Math.PI * 2),
						1000));
			}
		}
		else if (step == 6)
		{
			torqueRightBig = lastTorque;
			instructions.setText("Remove the weight.  Ensure the crank is level.  Then press the button.");
			if (backedUp == false)
			{
				animations.add(new FadeAnimation(frontArrow, 1, 0, 1000));
			}
		}
		else if (step == 7)
		{
			// Compares the closing no-weight reading with the opening one, which PMT_QALCIUM keeps
			// in torqueRightSmall. Opening 0.2 and closing 0.9 differ by 0.7, which is above 0.5,
			// so the user is asked to retest.
			torqueNoWeight2 = lastTorque;
			if (Math.abs((powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM ? torqueRightSmall : torqueNoWeight1) - torqueNoWeight2) > 0.5)
			{
				showDialog(DIALOG_DIFFER);
			}
			else
			{
				finishCalibration();
			}
			// step is not incremented here, so choosing "Redo Step 6" leaves it at 7 and the next
			// press overwrites torqueNoWeight2.
			return;
		}
		backedUp = false;
		step++;
	}

	/**
	 * The results are built in cadenceChanged once the device answers the cadence 0 request;
	 * waitNext tells it to finish.
	 */
	public void finishCalibration()
	{
		showDialog(DIALOG_FINISH);
		waitNext = NEXT_FINISH;
		if (device != null)
		{
			device.setCadence(0);
		}
	}

	public void exitCalibration()
	{
		showDialog(DIALOG_EXIT);
		waitNext = NEXT_EXIT;
		if (device != null)
		{
			device.setCadence(0);
		}
	}

	/**
	 * Creates each dialog once per id and keeps the start, finish, exit, warning and differ
	 * dialogs in fields, so onClick can tell them apart by reference.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_START:
			dialog = new AlertDialog.Builder(this).setTitle("Please Wait").setMessage("Starting Calibration")
					.setNegativeButton("Cancel", this).setOnCancelListener(this).create();
			startDialog = dialog;
			break;
			case DIALOG_FINISH:
			dialog = new AlertDialog.Builder(this).setTitle("Please Wait").setMessage("Finishing Calibration")
					.setNegativeButton("Cancel", this).setOnCancelListener(this).create();
			finishDialog = dialog;
			break;
			case DIALOG_EXIT:
			dialog = new AlertDialog.Builder(this).setTitle("Please Wait").setMessage("Exiting Calibration")
					.setNegativeButton("Cancel", this).setOnCancelListener(this).create();
			exitDialog = dialog;
			break;
			case DIALOG_WARNING:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Warning")
					.setMessage(
							"Slope Calibration is not a normal maintenance procedure.\n\u2022 It is only useful when changing to different chainrings.\n\u2022 It is less accurate than factory calibration.\n\u2022 The slope does not change with time or usage.")
					.setNegativeButton("I Understand", this).setOnCancelListener(this).create();
			warningDialog = dialog;
			break;
			// The invalid and low-weight dialogs are not stored, so their buttons match no branch
			// in onClick and only close them.
			case DIALOG_INVALID:
			dialog = new AlertDialog.Builder(this).setTitle("Invalid values")
					.setMessage("Please enter a valid length and weight and try again.").setNegativeButton("Ok", this)
					.setOnCancelListener(this).create();
			break;
			case DIALOG_INVALID_WEIGHT:
			dialog = new AlertDialog.Builder(this).setTitle("Invalid weight")
					.setMessage("The weight is too low to properly calibrate a power meter. Dalnelin recommands at least 20kg.")
					.setNegativeButton("Ok", this).setOnCancelListener(this).create();
			break;
			case DIALOG_LOW_WEIGHT:
			dialog = new AlertDialog.Builder(this).setTitle("Low weight")
					.setMessage("Dalnelin recommends a minimum of 20kg to calibrate your power meter. You may continue, but your results may be inaccurate.")
					.setNegativeButton("Ok", this).setOnCancelListener(this).create();
			break;
			case DIALOG_DIFFER:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Warning")
					.setMessage(
							"The initial and final reference measurements differ by more than " + 0.5 + " Nm.  "
									+ "Qalvin suggests retesting the measurements.").setNegativeButton("Retest", this)
					.setPositiveButton("Redo Step 6", this).setNeutralButton("Ignore", this)
					.setOnCancelListener(this).create();
			differDialog = dialog;
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Acknowledging the warning starts calibration: the wait dialog appears and cadenceChanged
		// spins the crank once the device answers. device is non-null here because the warning is
		// shown only when it is.
		if (dialog == warningDialog)
		{
			showDialog(DIALOG_START);
			waitNext = NEXT_START;
			device.setCadence(60);
		}
		else if (dialog == startDialog || dialog == finishDialog || dialog == exitDialog)
		{
			finish();
		}
		else if (dialog == differDialog)
		{
			// "Retest" resets to step 0 and runs the intro again, so every reading is taken again.
			if (which == DialogInterface.BUTTON_NEGATIVE)
			{
				step = 0;
				continueClicked(null);
			}
			else if (which == DialogInterface.BUTTON_POSITIVE)
			{
				// stay on the last step so its reading can be taken again
			}
			else if (which == DialogInterface.BUTTON_NEUTRAL)
			{
				finishCalibration();
			}
		}
	}

	/**
	 * Cancelling any dialog counts as its negative button: dismissing the warning still starts,
	 * and dismissing the differ warning restarts from step 0.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 0, 0, "Help");
		menu.add(0, 1, 0, "Disconnect");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			// Help opens the slope calibration topic; Disconnect returns to SetupActivity,
			// clearing the activities above it.
			case 0:
			SetupActivity.showHelp(this, "calibrateSlope");
			break;
			case 1:
			intent = new Intent(this, SetupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return true;
	}

	/**
	 * Called by ToadletView with elapsed time. Finished animations are removed after their last
	 * update so their end values stay set, and i is decremented so the next item is not skipped.
	 */
	public void update(int delta)
	{
		if (scene != null)
		{
			for (int i = 0; i < animations.size(); i++)
			{
				QalvinAnimation animation = animations.get(i);
				animation.update(delta);
				if (animation.finished())
				{
					animations.remove(i);
					i--;
				}
			}
			scene.update(delta);
		}
	}

	public void render()
	{
		RenderDevice renderDevice = toadlet.getRenderDevice();
		// Nothing is drawn until onCreate has built the camera.
		if (camera != null)
		{
			renderDevice.beginScene();
			camera.render(renderDevice, scene);
			renderDevice.endScene();
			renderDevice.swap();
		}
	}

	public void resized(int width, int height)
	{}

	int lastX, lastY;
	boolean dragCrank;

	/**
	 * Horizontal drags turn the bike about Z at 50 pixels per radian and wrap the angle into 0 to
	 * 2*PI; a 100 pixel move to the right adds 2 radians. continueClicked later snaps the bike
	 * back to rest.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX(), y = (int) event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			dragCrank = true;
			break;
			case MotionEvent.ACTION_MOVE:
			if (dragCrank)
			{
				crankAngle += (x - lastX) / 50f;
				if (crankAngle > Math.PI * 2)
				{
					crankAngle -= Math.PI * 2;
				}
				else if (crankAngle < 0)
				{
					crankAngle += Math.PI * 2;
				}

				bike.setRotate(new float[]{0, 0, 1}, crankAngle);

				lastX = x;
				lastY = y;
			}
			break;
			case MotionEvent.ACTION_UP:
			dragCrank = false;
			break;
		}

		return true;
	}

	/**
	 * Every callback reads the torque field from the device, whatever field changed. Readings
	 * beyond MAX_TORQUE_READING are dropped.
	 */
	public void dataReceived(SportDevice cinqoDevice, int field)
	{
		float[] buffer = new float[1];
		device.getField(buffer, SportData.Field.SPORT_TORQUE);
		float torque = buffer[0];

		if (Math.abs(torque) > MAX_TORQUE_READING)
		{
			return;
		}

		lastTorque = torque;

		if (button != null)
		{
			// The live value appears on the button only from screen 1 on, formatted to four
			// decimals, for example "Take reading (12.3457)".
			if (step > 1)
			{
				String msg = new Formatter().format("Take reading (%.4f)", torque).toString();
				button.setText(msg);
			}
		}
	}

	/**
	 * The device's answer to setCadence. Each wait dialog is dismissed in its own try, because
	 * dismissDialog throws for an id that was never shown, and then waitNext chooses the action.
	 */
	public void cadenceChanged(DalnelinPowerMeterDevice device)
	{
		try
		{
			dismissDialog(DIALOG_START);
		}
		catch (Exception e)
		{}
		try
		{
			dismissDialog(DIALOG_FINISH);
		}
		catch (Exception e)
		{}
		try
		{
			dismissDialog(DIALOG_EXIT);
		}
		catch (Exception e)
		{}

		if (waitNext == NEXT_START)
		{
			// After the start request the crank turns once as a cue; the steps are driven by the
			// button.
			animations.add(new RotateAnimation(crank, new float[]{0, 1, 0}, 0, (float) (Math.PI * 2), 1000));
		}
		else if (waitNext == NEXT_EXIT)
		{
			finish();
		}
		else if (waitNext == NEXT_FINISH)
		{
			float d = 0;
			try
			{
				d = Float.parseFloat(length.getText().toString());
			}
			catch (Exception e)
			{}
			// The length is entered in millimetres, so 175 becomes 0.175 m.
			d *= 0.001; // mm to m
			float w = 0;
			try
			{
				w = Float.parseFloat(weight.getText().toString());
			}
			catch (Exception e)
			{}
			if (weightUnits.getCheckedRadioButtonId() == R.id.kg)
			{
				w *= 1.0;
			}
			else // lbs
			{
				w *= 0.45359237;
			}

			// Gravity comes from the last GPS fix: an equatorial value raised by the sin squared
			// latitude terms and lowered by 3.086e-6 per metre of altitude. At 45 degrees and sea
			// level this gives about 9.8062, and 1000 m lowers it by about 0.0031. With no fix, or
			// if the lookup throws, 0 is sent.
			float gravity = 0;
			try
			{
				LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null)
				{
					double alt = location.getAltitude();
					double lat_radians = (Math.PI * location.getLatitude()) / 180.0;
					double t1 = Math.pow(Math.sin(lat_radians), 2.0);
					double t2 = Math.pow(Math.sin(2.0 * lat_radians), 2.0);
					gravity = (float) (9.780327 * (1.0 + (5.3024e-3 * t1) - (5.8e-6 * t2)) - (3.086e-6 * alt));
				}
			}
			catch (Exception e)
			{}

			float torqueNoWeight;
			// The zero offset is the mean of the two no-weight readings; PMT_QALCIUM keeps its
			// first one in torqueRightSmall.
			if (powermeterModel == DalnelinPowerMeterDevice.PowerMeterType.PMT_QALCIUM)
			{
				torqueNoWeight = (torqueRightSmall + torqueNoWeight2) / 2;
			}
			else
			{
				torqueNoWeight = (torqueNoWeight1 + torqueNoWeight2) / 2;
			}
			Intent intent = new Intent(this, CalibrationResultsActivity.class);
			intent.putExtra("slope", slope);
			intent.putExtra("length", d);
			intent.putExtra("weight", w);
			intent.putExtra("torqueLeftSmall", torqueLeftSmall);
			intent.putExtra("torqueRightSmall", torqueRightSmall);
			intent.putExtra("torqueLeftBig", torqueLeftBig);
			intent.putExtra("torqueRightBig", torqueRightBig);
			intent.putExtra("torqueNoWeight", torqueNoWeight);
			intent.putExtra("gravity", gravity);
			startActivity(intent);
			// This activity ends so that back from the results does not return to a completed run.
			finish();
		}
	}

	// DalnelinPowerMeterDeviceListener interface
	public void opened(SportDevice device)
	{}

	/**
	 * Closing the device returns the user to SetupActivity, clearing the activities above it.
	 */
	public void closed(SportDevice device)
	{
		Intent intent = new Intent(this, SetupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void calibrateReceived(SportDevice device, boolean success, int value)
	{}

	public void autozeroChanged(DalnelinPowerMeterDevice device)
	{}

	public void autozeroReceived(DalnelinPowerMeterDevice device, boolean enabled)
	{}

	public void torqueDirectionChanged(DalnelinPowerMeterDevice device)
	{}

	public void cadenceDirectionChanged(DalnelinPowerMeterDevice device)
	{}

	public void cadenceReceived(DalnelinPowerMeterDevice device, int cadence)
	{}

	public void modeReceived(DalnelinPowerMeterDevice device, int mode)
	{}

	public void querySlope(boolean factory)
	{}

	public void slopeReceived(DalnelinPowerMeterDevice device, float slope, boolean factory)
	{}

	public void setSlope(float inslope, boolean factory)
	{}

	public void modeChanged(DalnelinPowerMeterDevice device)
	{}

	public void cadenceModeReceived(DalnelinPowerMeterDevice device, int cadence, int mode)
	{}

	public void cadenceModeChanged(DalnelinPowerMeterDevice device)
	{}

	public void slopeChanged(DalnelinPowerMeterDevice device, boolean factory)
	{}

	public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory)
	{}

	public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory)
	{}

	public void directionChanged(DalnelinPowerMeterDevice device)
	{}

	public void directionReceived(DalnelinPowerMeterDevice device, boolean forward)
	{}

	public void pedalBalanceChanged(DalnelinPowerMeterDevice device)
	{}

	public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled)
	{}

	public void bootloadReceived(DalnelinPowerMeterDevice device, int version)
	{}

	public void bootloadChanged(DalnelinPowerMeterDevice device)
	{}

	public void bootloadProgress(DalnelinPowerMeterDevice device, int progress)
	{}

	public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success)
	{}

	public void registerReceived(DalnelinPowerMeterDevice device, int address, int count, byte[] data)
	{}

	public void registerChanged(DalnelinPowerMeterDevice device, int address, int count)
	{}

	public void torqueDirectionReceived(DalnelinPowerMeterDevice device, boolean forward)
	{}

	public void cadenceDirectionReceived(DalnelinPowerMeterDevice device, boolean forward)
	{}
}
