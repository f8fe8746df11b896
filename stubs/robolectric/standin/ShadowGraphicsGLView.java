package standin;

import com.norvano.graphicsgl.GraphicsGLView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Renderer stand-in for the native side of GraphicsGLView (library graphicsgl): the surface is
 * scaled so that its height is the reference size, and frames are recorded in DrawLog.
 */
@Implements(GraphicsGLView.class)
public class ShadowGraphicsGLView extends ShadowGLSurfaceView {

    @Implementation
    protected int surfaceChanged(int width, int height, int referenceWidth) {
        return width * referenceWidth / height;
    }

    @Implementation
    protected void renderBegin() {
        DrawLog.record("frame");
    }

    @Implementation
    protected void glViewPause() {
        DrawLog.record("pause");
    }

    @Implementation
    protected void glViewFinalize() {
        DrawLog.record("finalize");
    }
}
