/*
 * Stores the checked id in the app's selectedIndex and calls refresh(3), but only for a CHECKED
 * event with a new id, so unchecking or rechecking changes nothing.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.CheckEvent;
import com.norvano.touhei.ui.CheckListener;

final class CheckedChangeListener implements CheckListener {
    final AppMain app;

    CheckedChangeListener(AppMain appMain) {
        app = appMain;
    }

    @Override
    public final void onCheckChanged(CheckEvent event, int checkId) {
        if (event == CheckEvent.CHECKED) {
            if (app.selectedIndex != checkId) {
                app.selectedIndex = checkId;
                app.refresh(3);
            }
        }
    }
}
