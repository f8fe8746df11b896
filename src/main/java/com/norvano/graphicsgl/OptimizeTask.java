/*
 * Runs ImageBuffer.optimize on the GL thread, queued there by GraphicsGLView.optimizeImages.
 */
package com.norvano.graphicsgl;

final class OptimizeTask implements Runnable {

	final GraphicsGLView view;

	OptimizeTask(final GraphicsGLView _view) {
		view = _view;
	}

	@Override
	public final void run() {
		view.imageBuffer.optimize();
	}
}
