/*
 * Queued by exit onto the GL thread, it finalizes native view state there and then kills the
 * process.
 */
package com.norvano.graphicsgl;

final class KillTask implements Runnable {

	final GraphicsGLView view;

	KillTask(final GraphicsGLView _view) {
		view = _view;
	}

	@Override
	public final void run() {
		view.glViewFinalize();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
