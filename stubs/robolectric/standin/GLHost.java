package standin;

import android.app.Activity;

import com.norvano.graphicsgl.GraphicsGLView;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the GL host's part for the GraphicsGLView of an activity under Robolectric, which
 * never calls the renderer: it creates and sizes the surface and draws a frame whenever the
 * update thread has one ready. The app's clock is Robolectric's, which stands still, so the host
 * lets time pass while it waits.
 */
public final class GLHost {
    public final GraphicsGLView view;

    public GLHost(Activity activity, int width, int height) {
        view = ReflectionHelpers.getField(activity, "view");
        // The GL and config arguments are null, unlike GLSurfaceView, which passes real ones.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, width, height);
    }

    /** Waits up to five seconds (of both clocks) for the update thread's next frame and draws it. */
    public boolean frame() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (ReflectionHelpers.<Boolean>getField(view, "frameReady")) {
                view.onDrawFrame(null);
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return false;
    }
}
