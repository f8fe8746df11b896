/*
 * Keeps AppMain's per-list cursor fields in step with list events, with activeListId choosing
 * which listCursor field the key belongs to. SCROLL, and SELECT unless selectLocked, compare the
 * key with that field. If it differs, the key is stored and the list's display is refreshed: item
 * or entry info, a message text, an action label or a comparison. Only a SELECT that changes the
 * cursor plays sound 3, and SELECTED just sets listSelected.
 */
package syronor.wws.vga;

import com.norvano.touhei.ui.ItemEvent;
import com.norvano.touhei.ui.ItemListener;

final class ValueChangeHandler implements ItemListener {
	final AppMain main;

    ValueChangeHandler(AppMain appMain) {
        this.main = appMain;
    }

	@Override
    public final void onItemEvent(ItemEvent itemevent, int key) {
        switch(itemevent) {
        case SELECTED: // 選択
            // Returns at once, so SELECTED never touches a cursor.
            main.listSelected = true;
            return;

        case SELECT:
            // While selectLocked is set, a SELECT is dropped with no cursor write and no sound.
            // Otherwise it follows the same path as SCROLL.
            if(main.selectLocked) {
                return;
            }
            // fall through

        case SCROLL: // スクロール変化
            // For an unknown activeListId, oldValue stays 0. A key of 0 then does nothing, while
            // any other key reaches the write switch, whose default stores nothing, yet a SELECT
            // still plays the sound.
            int oldValue = 0;
            switch(main.activeListId) {
            case 48:
                oldValue = main.listCursor48;
                break;

            case 64:
                oldValue = main.listCursor64;
                break;

            case 128:
                oldValue = main.listCursor128;
                break;

            case 130:
                oldValue = main.listCursor130;
                break;

            case 131:
                oldValue = main.listCursor131;
                break;

            case 132:
                oldValue = main.listCursor132;
                break;

            case 133:
                oldValue = main.listCursor133;
                break;

            case 134:
                oldValue = main.listCursor134;
                break;

            case 160:
                oldValue = main.listCursor160;
                break;

            case 176:
                oldValue = main.listCursor176;
                break;

            case 178:
                oldValue = main.listCursor178;
                break;

            case 179:
                oldValue = main.listCursor179;
                break;

            case 192:
                oldValue = main.listCursor192;
                break;

            case 208:
                oldValue = main.listCursor208;
                break;

            case 209:
                oldValue = main.listCursor209;
                break;

            case 225:
                oldValue = main.listCursor225;
                break;

            case 275:
                oldValue = main.listCursor275;
                break;

            case 276:
                oldValue = main.listCursor276;
                break;

            case 277:
                oldValue = main.listCursor277;
                break;

            case 256:
                oldValue = main.listCursor256;
                break;

            // Lists 306 and 307 share listCursor306, so each compares against the cursor last
            // stored by either.
            case 306:
            case 307:
                oldValue = main.listCursor306;
                break;

            case 28672:
                oldValue = main.listCursor28672;
                break;

            case 28674:
                oldValue = main.listCursor28674;
                break;

            case 28675:
                oldValue = main.listCursor28675;
                break;

            case 28673:
                oldValue = main.listCursor28673;
                break;

            default:
                break;
            }
            if(oldValue != key) {
                switch(main.activeListId) {
                default:
                    break;

                case 48:
                    // Lists 48, 64, 130, 132, 134, 208 and 28672 to 28675 only store the cursor.
                    main.listCursor48 = key;
                    break;

                case 64:
                    main.listCursor64 = key;
                    break;

                case 128:
                    main.listCursor128 = key;
                    // Lists 128, 225, 275 and 307 resolve the cursor with itemAt, while 131 and
                    // 256 map it through cursorIndex into itemIds.
                    main.showItemInfo(main.itemAt(main.listCursor128));
                    break;

                case 130:
                    main.listCursor130 = key;
                    break;

                case 131:
                    main.listCursor131 = key;
                    // If isItemValid, called with first argument 0, rejects the mapped id, item
                    // info is shown for -1 instead.
                    if(main.isItemValid((byte) 0, main.itemIds[main.cursorIndex(main.listCursor131)]))
                        main.showItemInfo(main.itemIds[main.cursorIndex(main.listCursor131)]);
                    else
                        main.showItemInfo((short) -1);
                    break;

                case 132:
                    main.listCursor132 = key;
                    break;

                case 133:
                    // Only the upper 16 bits are kept; for example, key 0x00030005 is stored as
                    // 0x00030000. The comparison above used the full key, so a key that differs
                    // only in its low bits still counts as a change, rewrites the same value and,
                    // on SELECT, plays the sound.
                    main.listCursor133 = 0xffff0000 & key;
                    break;

                case 134:
                    main.listCursor134 = key;
                    break;

                case 160:
                    main.listCursor160 = key;
                    // Lists 160, 179, 276 and 306 resolve the cursor with entryAt.
                    main.showEntryInfo(main.entryAt(main.listCursor160));
                    break;

                case 176:
                    main.listCursor176 = key;
                    boolean itemWorked = main.isDeletable(main.cursorIndex(main.listCursor176));
                    if(itemWorked)
                        main.showActionLabel("\u524a\u9664");
                    else
                    	main.hideActionLabel();
                    break;

                case 178:
                    main.listCursor178 = key;
                    // With no targets, the cursor is still stored but the info panel is left as it
                    // was; list 179 does the same when memberCount is 0.
                    if(main.targetCount > 0)
                        main.showEntryInfo(main.targetIds[main.cursorIndex(main.listCursor178)]);
                    break;

                case 179:
                    main.listCursor179 = key;
                    if(main.memberCount > 0)
                        main.showEntryInfo(main.entryAt(main.listCursor179));
                    break;

                case 192:
                    main.listCursor192 = key;
                    int textIndex = main.messageTextIndices[main.cursorIndex(main.listCursor192)];
                    // The text index is range-checked against messageTextCount before use, and the
                    // text size is set to 20 only around the setMessage call.
                    if(textIndex >= 0 && textIndex < main.messageTextCount) {
                        main.setTextSize(20F);
                        main.setMessage(0, main.messageTexts[textIndex], (byte) 0, 0);
                        main.setTextSize(25F);
                    }
                    break;

                case 208:
                    main.listCursor208 = key;
                    break;

                case 209:
                    main.listCursor209 = key;
                    // With indexedSelection the cursor is first mapped through cursorIndex;
                    // otherwise the raw cursor is used. Either is bounded by the entry count.
                    if(main.indexedSelection)
                        if(main.cursorIndex(main.listCursor209) < main.entryCount(main.entryGroup)) {
                            main.showEntryInfo(main.groupEntries[main.entryGroup][main.cursorIndex(main.listCursor209)]);
                            // A comparison is shown only in the indexed branch and only when
                            // comparisonEnabled; the raw-cursor branch never shows one.
                            if(main.comparisonEnabled)
                                main.showComparison(main.comparisonSource, main.comparisonTarget, main.groupEntries[main.entryGroup][main.cursorIndex(main.listCursor209)]);
                        } else {
                            // An out-of-range position shows entry -1; for example, with
                            // entryCount 3, index 3 fails the check.
                            main.showEntryInfo(-1);
                        }
                    else
                    if(main.entryCount(main.entryGroup) > main.listCursor209)
                        main.showEntryInfo(main.groupEntries[main.entryGroup][main.listCursor209]);
                    else
                        main.showEntryInfo(-1);
                    break;

                case 225:
                    main.listCursor225 = key;
                    main.showItemInfo(main.itemAt(main.listCursor225));
                    // After the item info is shown, the list is rebuilt at itemOffset plus
                    // checkGroup224, the same position check group 0xe0 uses.
                    main.updateItemList(main.itemCategory, main.itemOffset + main.checkGroup224);
                    break;

                case 275:
                    main.listCursor275 = key;
                    main.showItemInfo(main.itemAt(main.listCursor275));
                    // Mirrors list 225, but with category 1 and checkGroup274 as the position,
                    // with no offset.
                    main.updateItemList(1, main.checkGroup274);
                    break;

                case 276:
                    main.listCursor276 = key;
                    main.showEntryInfo(main.entryAt(main.listCursor276));
                    break;

                case 277:
                    main.listCursor277 = key;
                    main.setTextSize(20F);
                    // Unlike list 192, there is no range check here, so messageTextIndices must
                    // give a valid messageTexts index for every reachable cursor.
                    int confirmTextIndex = main.messageTextIndices[main.cursorIndex(main.listCursor277)];
                    main.setMessage(0, main.messageTexts[confirmTextIndex], (byte) 0, 0);
                    main.setTextSize(25F);
                    break;

                case 256:
                    main.listCursor256 = key;
                    // selectedItem stays in AppMain and also indexes itemTypes; type 2 shows the
                    // comparison action label, and any other type hides it.
                    main.selectedItem = main.itemIds[main.cursorIndex(main.listCursor256)];
                    main.showItemInfo(main.selectedItem);
                    if(main.itemTypes[main.selectedItem] == 2)
                        main.showActionLabel("\u6bd4\u8f03\u3059\u308b");
                    else
                    	main.hideActionLabel();
                    break;

                case 306:
                    main.listCursor306 = key;
                    main.showEntryInfo(main.entryAt(main.listCursor306));
                    // Compares by entry, while list 307 below passes the item's itemValues entry
                    // instead.
                    main.showComparison(main.comparisonSource, main.comparisonTarget, main.entryAt(main.listCursor306));
                    break;

                case 28672:
                    main.listCursor28672 = key;
                    break;

                case 28673:
                    main.listCursor28673 = key;
                    break;

                case 28674:
                    main.listCursor28674 = key;
                    break;

                case 28675:
                    main.listCursor28675 = key;
                    break;

                case 307:
                    main.listCursor306 = key;
                    main.showItemInfo(main.itemAt(main.listCursor306));
                    // Uses the same shared cursor as 306, but resolves it as an item: itemAt gives
                    // the index into itemValues used for the comparison.
                    main.showComparison(main.comparisonSource, main.comparisonTarget, main.itemValues[main.itemAt(main.listCursor306)]);
                    break;
                }
                if(itemevent == ItemEvent.SELECT)
                    main.playSound(3);
            }
            break;
        }
    }

}
