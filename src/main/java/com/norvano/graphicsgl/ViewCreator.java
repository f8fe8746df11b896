/*
 * Builds the activity's view by reflection: it looks up the target class's constructor that takes
 * a Context, calls it with the activity, and installs the result as the focused content view.
 */
package com.norvano.graphicsgl;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * 指定クラスのビューを生成してアクティビティに設定する処理
 */
final class ViewCreator implements Runnable {

	final GraphicsGLActivity activity;

	ViewCreator(final GraphicsGLActivity _activity) {
		activity = _activity;
	}

	@Override
	public final void run() {
		Constructor<?> constructor = null;

		try {
			constructor = activity.targetClass
					.getConstructor(new Class[] { Context.class });
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (constructor != null) {
			try {
				activity.view = (GraphicsGLView) constructor
						.newInstance(new Object[] { activity });
			} catch (Exception e) {
				e.printStackTrace();
				activity.view = null;
			}
		}

		if (activity.view != null) {
			activity.setContentView(activity.view);
			activity.view.requestFocus();
		} else {
			// A missing constructor or a failed construction ends up here, and the activity is
			// finished.
			activity.finish();
		}
	}
}
