/*
 * Queued onto the GL thread by onPause, it pauses native state, or finalizes it and clears
 * surfaceReady when the hosting Activity is finishing.
 */
package com.norvano.graphicsgl;

import android.app.Activity;

final class PauseTask implements Runnable {

	final GraphicsGLView view;

	PauseTask(final GraphicsGLView _view) {
		view = _view;
	}

	@Override
	public final void run() {
		// GLViewを捨てる場合だけActivityのFinishingでフラグ判定するのだ
		if (view.context == null || !(view.context instanceof Activity)
				|| !((Activity) view.context).isFinishing()) {
			if (!view.legacyDevice) {
				view.glViewPause();
			}
		} else {
			view.glViewFinalize();
			view.surfaceReady = false;
		}
	}
}
