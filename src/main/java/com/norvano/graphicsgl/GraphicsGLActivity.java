/*
 * Base activity that sets up a fullscreen window without a title bar, posts view creation to the
 * UI thread, and forwards lifecycle events to the GraphicsGLView in view. The view stays null
 * until created, so each hook checks it first; implementing Readiness lets a subclass hold back
 * creation.
 */
package com.norvano.graphicsgl;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class GraphicsGLActivity extends Activity 
{
	protected GraphicsGLView view = null;
    protected Class targetClass;

	/**
	 * Android builds activities through a no-argument constructor, so a subclass needs one that
	 * passes its class here.
	 */
	public GraphicsGLActivity(Class targetClass)
	{
        this.targetClass = targetClass;       
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before any content view is set, so it comes ahead of view
        // creation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Readiness readiness = null;
        if (this instanceof Readiness){
        	readiness = (Readiness) this;
        }
		// Creation is skipped only when the activity implements Readiness and reports not ready.
		if (readiness == null || readiness.isReady()) {
            runOnUiThread(new ViewCreator(this));
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (view != null) {
            view.exit();
        }
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (view != null) {
			view.optimizeImages();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (view != null) {
			view.onPause();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (view != null) {
			GraphicsGLView.noOp();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			view.onResume();
		}
	}

	@Override
	protected void onStop()
	{
		// The view shuts down before super.onStop, unlike the other hooks, which call super first.
		if (view != null) {
			view.shutdown();
		}
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (view != null) {
			view.onWindowFocusChanged(hasFocus);
		}
	}
    
}
