/*
 * A game view on AppBase that runs at 60 frames per second and does nothing in any hook. The
 * initialization, update, frame and draw hooks are empty, and every load, save and options hook
 * reports success without touching its stream.
 */
package syronor.wws.vga;

import android.content.Context;

import com.norvano.graphicsgl.Graphics;

/**
 * The game view that AppActivity creates. The game's own screens are not part of this tree, so
 * each hook of AppBase is left empty.
 */
public class AppMain extends AppBase {

    public AppMain(Context context) {
        super(context);
        setFrameRate(60);
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected void onResumeGame() {
    }

    @Override
    protected void onGameUpdate() {
    }

    @Override
    protected void onFrameUpdate() {
    }

    @Override
    protected void onDrawGame(Graphics graphics) {
    }

    @Override
    protected void prepareSlot(int slot) {
    }

    /**
     * Reports every slot as loaded, whatever its slot number, stream contents or play time, since
     * nothing is read.
     */
    @Override
    protected boolean onLoadSlot(int slot, BinaryStream data, int playTime) {
        return true;
    }

    @Override
    protected boolean onLoadGame(BinaryStream data) {
        return true;
    }

    @Override
    protected boolean onSaveGame(BinaryStream data) {
        return true;
    }

    @Override
    protected boolean onLoadOptions(BinaryStream data) {
        return true;
    }

    @Override
    protected boolean onSaveOptions(BinaryStream data) {
        return true;
    }

    @Override
    protected boolean onResetOptions() {
        return true;
    }
}
