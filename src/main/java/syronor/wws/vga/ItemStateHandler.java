/*
 * Handles check events from the UI by decoding a packed key into a group id and a value, then
 * updating the matching checkGroup field in AppMain. On CHECKED it first reads the group's current
 * value. Only when the group is known and the value has changed does it store the new value, run
 * any group-specific follow-up (info panels, an action label or an option update), play sound 3
 * and refresh checkList. SELECTED sets checkSelected, and every CHECKED event clears it again.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.CheckEvent;
import com.norvano.touhei.ui.CheckListener;

final class ItemStateHandler implements CheckListener {
	/**
	 * Shared game state: each check group is a field here, read and written by this handler.
	 */
	final AppMain main;

    ItemStateHandler(AppMain appMain) {
        this.main = appMain;
    }

    @Override
    public final void onCheckChanged(CheckEvent checkevent, int key) {
        // upper 16 bits: check group id, lower 15 bits: new value
        int groupId = key >>> 16 & 0xffff;
        // Masking with 0x7fff keeps bits 0 to 14 and drops bit 15; for example, key 0x01310002
        // yields groupId 0x131 and value 2.
        int value = key & 0x7fff;
        switch(checkevent) {
        case CHECKED:
            // -1 means "no write": an id with no case, or group 0x90 while checkGroup144 is 127,
            // leaves it at -1, so the update block below is skipped.
            int currentVal = -1;
            switch(groupId) {
            case 0x60:
                currentVal = main.checkGroup96;
                break;

            case 0x70:
                currentVal = main.checkGroup112;
                break;

            case 0x81:
                currentVal = main.checkGroup129;
                break;

            case 0x90:
                // With checkGroup144 at 127 this group behaves like an unknown id, so its value is
                // neither replaced nor followed by a sound.
                if(main.checkGroup144 != 127)
                    currentVal = main.checkGroup144;
                break;

            case 0x10:
                currentVal = main.checkGroup16;
                break;

            case 0xb1:
                currentVal = main.checkGroup177;
                break;

            case 0xf0:
                currentVal = main.checkGroup240;
                break;

            case 0xe0:
                currentVal = main.checkGroup224;
                break;

            case 0x131:
                currentVal = main.checkGroup305;
                break;

            case 0x110:
                currentVal = main.checkGroup272;
                break;

            case 0x111:
                currentVal = main.checkGroup273;
                break;

            case 0x112:
                currentVal = main.checkGroup274;
                break;

            case 0x120:
                currentVal = main.checkGroup288;
                break;

            case 0x20:
                currentVal = main.checkGroup32;
                break;

            case 0x130:
                currentVal = main.checkGroup304;
                break;

            case 0x50:
                currentVal = main.checkGroup80;
                break;

            default:
                currentVal = -1;
                break;
            }
            // Resending the stored value causes no write, sound or refresh. A field that currently
            // holds -1 also fails this test and is left unchanged.
            if(currentVal != value && currentVal != -1) {
                switch(groupId) {
                case 0x81:
                    main.checkGroup129 = value;
                    break;

                case 0x90:
                    if(main.checkGroup144 != 127)
                        main.checkGroup144 = value;
                    break;

                case 0x10:
                    main.checkGroup16 = value;
                    break;

                case 0xb1:
                    main.checkGroup177 = value;
                    boolean canDelete = false;
                    // Values 1 to 3 select slotEntries[slotOwner][value - 1]; for example, value 2
                    // shows entry 1. Delete is offered only if that entry lies in [0, entryLimit).
                    // Value 0 offers it when slotData for the owner exists and countEntries is
                    // above 0, and any other value hides the label.
                    if((main.checkGroup177 - 1) >= 0 && (main.checkGroup177 - 1) < 3) {
                        main.showEntryInfo(main.slotEntries[main.slotOwner][main.checkGroup177 - 1]);
                        canDelete = (main.slotEntries[main.slotOwner][main.checkGroup177 - 1] >= 0 && main.slotEntries[main.slotOwner][main.checkGroup177 - 1] < main.entryLimit);
                    } else
                    if(main.checkGroup177 == 0 && main.slotData[main.slotOwner] != null)
                        canDelete = AppMain.countEntries(main.slotData[main.slotOwner]) > 0;
                    if(canDelete)
                        main.showActionLabel("\u524a\u9664");
                    else
                        main.hideActionLabel();
                    break;

                case 0xf0:
                    main.checkGroup240 = value;
                    break;

                case 0xe0:
                    main.checkGroup224 = value;
                    // The item position is itemOffset plus the new value, so the value counts from
                    // itemOffset.
                    main.showItemInfo(main.lookupItem(main.itemCategory, main.itemOffset + main.checkGroup224));
                    break;

                case 0x131:
                    main.checkGroup305 = value;
                    // The computed value is stored before applyOption and updateOption run with
                    // the new option value.
                    main.computedValue = main.computeValue(main.checkGroup305, 4, 0);
                    main.applyOption(main.checkGroup305, main.optionParam);
                    main.updateOption(main.checkGroup305);
                    break;

                case 0x110:
                    main.checkGroup272 = value;
                    break;

                case 0x111:
                    main.checkGroup273 = value;
                    break;

                case 0x112:
                    main.checkGroup274 = value;
                    // Unlike group 0xe0, this looks up category 1 by the raw value, with no
                    // offset.
                    main.showItemInfo(main.lookupItem(1, main.checkGroup274));
                    break;

                case 0x120:
                    main.checkGroup288 = value;
                    break;

                case 0x20:
                    main.checkGroup32 = value;
                    break;

                case 0x130:
                    main.checkGroup304 = value;
                    break;

                case 0x50:
                    main.checkGroup80 = value;
                    break;

                case 0x60:
                    main.checkGroup96 = value;
                    break;

                case 0x70:
                    main.checkGroup112 = value;
                    break;
                }
                // Runs once per accepted change and after the field write, so the refreshed list
                // shows the new value.
                main.playSound(3);
                main.checkList.refresh();
            }
            // Cleared even when the event was ignored, which ends the selection flagged by
            // SELECTED.
            main.checkSelected = false;
            break;

        case SELECTED:
            main.checkSelected = true;
            break;
        }
    }

}
