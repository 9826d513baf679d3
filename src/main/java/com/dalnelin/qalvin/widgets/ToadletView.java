/*
 * Runs a frame loop on the main looper while the view is attached. Each tick calls the listener's
 * update and render, then invalidate, so onDraw has the RenderDevice draw into the canvas at the
 * view's current size. The Engine and RenderDevice are created with the view and handed out
 * through the getters. Detaching or destroy() stops the loop.
 */
package com.dalnelin.qalvin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import us.toadlet.peeper.RenderDevice;
import us.toadlet.tadpole.Engine;

/**
 * Hosts a 3D scene. While attached to a window it asks its listener to update and render about
 * 30 times a second, then paints the rendered frame.
 */
public class ToadletView extends View
{
	public interface Listener
	{
		void update(int dt);

		void render();

		void resized(int width, int height);
	}

	/**
	 * Used both as the repost delay and as the dt passed to update, so dt is this fixed value, not
	 * the time that really passed.
	 */
	final static int FRAME_MS = 33;

	Listener mListener;
	Engine mEngine = new Engine();
	RenderDevice mRenderDevice = new RenderDevice();
	Handler mHandler = new Handler(Looper.getMainLooper());

	final Runnable mFrame = new Runnable()
	{
		public void run()
		{
			if (mListener != null)
			{
				mListener.update(FRAME_MS);
				mListener.render();
			}
			invalidate();
			// Reposts itself, so the loop keeps running until removeCallbacks takes it off.
			mHandler.postDelayed(this, FRAME_MS);
		}
	};

	public ToadletView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(Listener listener)
	{
		mListener = listener;
	}

	public Engine getEngine()
	{
		return mEngine;
	}

	public RenderDevice getRenderDevice()
	{
		return mRenderDevice;
	}

	/**
	 * Stops the frames; the listener is not called again.
	 */
	public void destroy()
	{
		mHandler.removeCallbacks(mFrame);
		mListener = null;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Removing first means a second attach cannot start a second loop.
		mHandler.removeCallbacks(mFrame);
		mHandler.postDelayed(mFrame, FRAME_MS);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mHandler.removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null)
		{
			mListener.resized(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mRenderDevice.draw(canvas, getWidth(), getHeight());
	}
}
