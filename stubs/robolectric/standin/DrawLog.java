package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the renderer stand-in: what the native graphicsgl library was asked to do, one line a
 * call, so that a run can show what was drawn.
 */
public final class DrawLog {
    private static final List<String> calls = new ArrayList<>();

    private DrawLog() {
    }

    static synchronized void record(String call, Object... args) {
        StringBuilder line = new StringBuilder(call);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        calls.add(line.toString());
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
