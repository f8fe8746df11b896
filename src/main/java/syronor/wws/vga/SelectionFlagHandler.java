/*
 * Turns SELECTED check events carrying value 0, 1 or 2 into a true flag at that index of
 * AppMain.menuSelected. Other values and other events are ignored, and this handler never clears a
 * flag.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.CheckEvent;
import com.norvano.touhei.ui.CheckListener;

final class SelectionFlagHandler implements CheckListener {
	final AppMain main;

    SelectionFlagHandler(AppMain appMain) {
        this.main = appMain;
    }

    @Override
    public final void onCheckChanged(CheckEvent event, int value) {
        switch(event) {
        case SELECTED: // 選択
            switch(value) {
            case 0:
            case 1:
            case 2:
                main.menuSelected[value] = true;
                break;

            default:
                break;
            }
            break;
        }
    }

}
