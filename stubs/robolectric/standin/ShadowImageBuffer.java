package standin;

import com.norvano.graphicsgl.ImageBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Renderer stand-in for ImageBuffer's native texture store (library graphicsgl): it hands out
 * image ids, keeps each image's size, and on update pulls every new image's pixels through
 * getBitmapByteBuffer as an upload to the GPU would. Results -2 (bad size) and -1 (store full)
 * refuse an image.
 */
@Implements(ImageBuffer.class)
public class ShadowImageBuffer {
    @RealObject
    private ImageBuffer real;

    private final Map<Integer, int[]> sizes = new TreeMap<>();
    private final List<Integer> pending = new ArrayList<>();
    private int maxSize;
    private int maxCount;
    private int nextId = 1;

    @Implementation
    protected void initImageBuffer(int maxSize, int maxCount, boolean optimize) {
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    private int register(int id, int width, int height) {
        if (width <= 0 || height <= 0 || width > maxSize || height > maxSize) {
            return -2;
        }
        if (!sizes.containsKey(id) && sizes.size() >= maxCount) {
            return -1;
        }
        sizes.put(id, new int[] {width, height});
        pending.add(id);
        return id;
    }

    private int freshId() {
        while (sizes.containsKey(nextId)) {
            nextId++;
        }
        return nextId++;
    }

    @Implementation
    protected int addImageBuffer(int index, int width, int height) {
        return register(index != 0 ? index : freshId(), width, height);
    }

    @Implementation
    protected int addImageBufferReserved() {
        return freshId();
    }

    @Implementation
    protected int[] addImageBufferArray(int target, int[] widths, int[] heights) {
        int[] ids = new int[widths.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = register(freshId(), widths[i], heights[i]);
        }
        return ids;
    }

    @Implementation
    protected boolean deleteImageBuffer(int id) {
        pending.remove(Integer.valueOf(id));
        return sizes.remove(id) != null;
    }

    @Implementation
    protected void recreateImageBuffer() {
        pending.clear();
        pending.addAll(sizes.keySet());
    }

    @Implementation
    protected void updateImageBuffer() {
        for (int id : pending) {
            int[] size = sizes.get(id);
            ByteBuffer pixels = ByteBuffer.allocate(size[0] * size[1] * 4);
            boolean uploaded = ReflectionHelpers.callInstanceMethod(real, "getBitmapByteBuffer",
                    ClassParameter.from(ByteBuffer.class, pixels), ClassParameter.from(int.class, id));
            DrawLog.record("upload", id, size[0] + "x" + size[1], uploaded ? "ok" : "failed");
        }
        pending.clear();
    }

    @Implementation
    protected void optimizationImageBuffer() {
        DrawLog.record("optimize");
    }
}
