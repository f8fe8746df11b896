package standin;

import android.app.Activity;

import com.norvano.graphicsgl.GraphicsGLView;

import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the GL host's part for the GraphicsGLView of an activity under Robolectric, which
 * never calls the renderer: it creates and sizes the surface and draws a frame whenever the
 * update thread has one ready.
 */
public final class GLHost {
    public final GraphicsGLView view;

    public GLHost(Activity activity, int width, int height) {
        view = ReflectionHelpers.getField(activity, "view");
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, width, height);
    }

    /** Waits up to five seconds for the update thread's next frame and draws it. */
    public boolean frame() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (ReflectionHelpers.<Boolean>getField(view, "frameReady")) {
                view.onDrawFrame(null);
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
