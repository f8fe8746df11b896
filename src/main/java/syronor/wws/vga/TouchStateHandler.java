/*
 * Tracks touch-key state in AppMain from check events. On CHECKED, an ordinary option becomes
 * pressedKey and pressedFrames restarts at 0. Option 65536 enters holdMode and 1048576 leaves it;
 * each of these changes plays sound 3, refreshes keyList and calls updateHoldMode. UNCHECKED
 * clears pressedKey. SELECTED on 65536 sets holdReleased while in hold mode with holdKey 1.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.CheckEvent;
import com.norvano.touhei.ui.CheckListener;

final class TouchStateHandler implements CheckListener {
	final AppMain main;

    TouchStateHandler(AppMain appMain) {
        this.main = appMain;
    }

    @Override
    public final void onCheckChanged(CheckEvent checkevent, int option) {
        switch(checkevent) {
        case CHECKED: // 押しっ放し
            if(option != 1048576 && option != 65536) {
                main.pressedKey = option;
                main.pressedFrames = 0;
                break;
            }
            // Outside hold mode, option 1048576 does nothing.
            if(!main.holdMode) {
                if(option == 65536) {
                    main.holdMode = true;
                    main.holdKey = 1;
                    main.playSound(3);
                    main.keyList.refresh();
                    main.updateHoldMode();
                }
                break;
            }
            // When already in hold mode, 65536 only resets holdKey to 1 and does not call
            // updateHoldMode.
            if(option == 65536) {
                if(main.holdKey != 1) {
                    main.holdKey = 1;
                    main.playSound(3);
                    main.keyList.refresh();
                }
                break;
            }
            main.holdMode = false;
            main.playSound(3);
            main.keyList.refresh();
            main.updateHoldMode();
            break;

        case UNCHECKED:
            main.pressedKey = 0;
            break;

        case SELECTED:
            if(main.holdMode && option == 65536 && main.holdKey == 1)
                main.holdReleased = true;
            break;

        default:
            break;
        }
    }

}
