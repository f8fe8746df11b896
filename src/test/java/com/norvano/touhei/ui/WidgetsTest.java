/*
 * Drives the touch widgets with raw action codes and coordinates rather than MotionEvent objects,
 * recording what their listeners report and what they draw through DrawLog. CheckGroup, ListWidget
 * and RotaryDial are tested alone first. WidgetPanel is then tested routing touches between its
 * widgets and its own listener, and fading them. Time moves only through tick and advanceTime
 * calls, so no test sleeps.
 */
package com.norvano.touhei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageBuffer;
import com.norvano.graphicsgl.ImageHandle;
import com.norvano.graphicsgl.ResourceBitmap;
import com.norvano.graphicsgl.TextBitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DrawLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    /**
     * Collects the shared group's listener output as "EVENT id" and is cleared between phases.
     */
    private final List<String> events = new ArrayList<>();
    private ImageBuffer buffer;
    private Graphics graphics;

    @Before
    public void graphics() {
        DrawLog.clear();
        buffer = new ImageBuffer(false);
        graphics = new Graphics(buffer);
    }

    /**
     * Two 30 by 30 items, id 1 at x 0 and id 2 at x 100, with 70 pixels between them.
     */
    private CheckGroup group() {
        CheckGroup group = new CheckGroup();
        group.setCheckListener((event, id) -> events.add(event + " " + id));
        group.addItem(1, 0, 0, 30, 30, "one", true);
        group.addItem(2, 100, 0, 30, 30, "two", true);
        return group;
    }

    @Test
    public void checkGroupPressChecksOneItemAndReleaseSelectsIt() {
        CheckGroup group = group();
        // A press checks the item, and the release fires SELECTED before UNCHECKED.
        assertTrue(group.onTouch(DOWN, 10, 10));
        group.onTouch(UP, 10, 10);
        assertTrue(group.onTouch(DOWN, 110, 10));
        // x 135 is 5 pixels past item 2's right edge at 130, yet the press is kept and the release
        // still selects; at 150, 20 pixels past, the move returns false and the release only
        // unchecks.
        assertTrue(group.onTouch(MOVE, 135, 10));
        group.onTouch(UP, 135, 10);
        assertEquals(List.of("CHECKED 1", "SELECTED 1", "UNCHECKED 1", "CHECKED 2", "SELECTED 2", "UNCHECKED 2"),
                events);
        events.clear();
        group.onTouch(DOWN, 110, 10);
        assertFalse(group.onTouch(MOVE, 150, 10));
        group.onTouch(UP, 150, 10);
        assertEquals(List.of("CHECKED 2", "UNCHECKED 2"), events);
    }

    @Test
    public void checkGroupRulesForHoldMultiSelectCancelAndSetters() {
        CheckGroup group = group();
        group.setHoldThreshold(500);
        group.onTouch(DOWN, 10, 10);
        // A press held past the 500 threshold ends without SELECTED.
        group.tick(600);
        group.onTouch(UP, 10, 10);
        assertEquals(List.of("CHECKED 1", "UNCHECKED 1"), events);
        events.clear();
        group.setMultiSelect(true);
        group.onTouch(DOWN, 10, 10);
        // With multi-select on, a drag from item 1 onto item 2 moves the check across rather than
        // dropping it.
        group.onTouch(MOVE, 110, 10);
        assertEquals(List.of("CHECKED 1", "UNCHECKED 1", "CHECKED 2"), events);
        events.clear();
        // Cancel unchecks without selecting.
        group.onTouch(MotionEvent.ACTION_CANCEL, 110, 10);
        assertEquals(List.of("UNCHECKED 2"), events);
        events.clear();
        group.onTouch(DOWN, 10, 10);
        // Hiding the group, or making an item untouchable or undrawable, clears that item's check;
        // an untouchable item then refuses presses.
        group.setVisible(false);
        assertFalse(group.isItemChecked(1));
        group.onTouch(DOWN, 110, 10);
        group.setItemTouchable(2, false);
        assertEquals(List.of("CHECKED 1", "CHECKED 2", "UNCHECKED 2"), events);
        assertFalse(group.onTouch(DOWN, 110, 10));
        group.onTouch(DOWN, 10, 10);
        group.setItemDrawable(1, false);
        assertFalse(group.isItemDrawable(1));
        assertFalse(group.isItemChecked(1));
        // Re-adding id 1 replaces its entry rather than adding one: after item 2 is removed, a
        // single item remains.
        assertTrue(group.addItem(1, 200, 0, 30, 30, "again", true));
        assertEquals(1, group.getItemId(0));
        // An index past the end gives Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, group.getItemId(5));
        assertTrue(group.expandItemHitArea(2));
        assertTrue(group.setRootBounds(0, 0, 1, 1) == false);
        assertTrue(group.removeItem(2));
        assertEquals(1, group.getItemCount());
    }

    @Test
    public void checkGroupDefaultRendererDrawsBoxBorderAndShadowedText() {
        CheckGroup group = group();
        group.removeItem(2);
        graphics.setAlpha(0);
        DrawLog.clear();
        // The alpha passed to draw, 200, sets each part: fill 200/2 = 100 (0x64), border 200*2/3 =
        // 133 (0x85), text 200 (0xc8); the earlier setAlpha(0) does not change these.
        group.draw(graphics, 200);
        List<String> calls = DrawLog.calls();
        assertEquals("color #64808080", calls.get(0));
        assertEquals("fillRect 0 0 30 30", calls.get(1));
        assertEquals("color #85000000", calls.get(2));
        assertEquals("drawRect 0 0 30 30", calls.get(3));
        assertEquals("color #c8ffffff", calls.get(calls.size() - 2));
    }

    @Test
    public void listSelectsClicksScrollsAndFlings() {
        ListWidget list = new ListWidget();
        List<String> items = new ArrayList<>();
        // The listener packs two indices into one int, in the high 16 and low 16 bits, printed
        // here as high/low.
        list.setItemListener((event, indices) -> items.add(event + " " + (indices >> 16) + "/" + (indices & 0xffff)));
        list.layout(0, 0, 100, 50, 0, 10, 4, 0);
        list.onTouch(DOWN, 10, 60);
        list.onTouch(UP, 10, 60);
        // Only the release after 500 ticks fires SELECTED; a release with no ticks and one after
        // 1000 give only SELECT.
        list.onTouch(DOWN, 10, 60);
        list.tick(500);
        list.onTouch(UP, 10, 60);
        list.onTouch(DOWN, 10, 60);
        list.tick(1000);
        list.onTouch(UP, 10, 60);
        assertEquals(List.of("SELECT 0/1", "SELECT 0/1", "SELECTED 0/1", "SELECT 0/1"), items);
        items.clear();
        list.onTouch(DOWN, 10, 180);
        // Taps at y 60, 180 and 30 hit indices 1, 3 and 0, so rows are 50 pixels apart; dragging
        // 100 pixels up reports a scroll of 2.
        list.onTouch(MOVE, 10, 80);
        assertEquals(List.of("SELECT 0/3", "SCROLL 2/1"), items);
        items.clear();
        list.onTouch(MOVE, 10, -300);
        assertTrue(items.contains("SCROLL 6/0"));
        items.clear();
        // A release far down starts a fling, and one tick later the list reports SCROLL 0/3.
        list.onTouch(UP, 10, 400);
        list.tick(1);
        assertEquals(List.of("SCROLL 0/3"), items);
        items.clear();
        list.onTouch(DOWN, 10, 30);
        // Ten 10 pixel moves cover 100 pixels but report just two scroll steps, one per 50 pixel
        // row.
        for (int y = 20; y >= -70; y -= 10) {
            list.onTouch(MOVE, 10, y);
        }
        assertEquals(List.of("SELECT 0/0", "SCROLL 1/0", "SCROLL 2/0"), items);
        list.unpackIndices(3 << 16 | 2);
        list.adjustBounds();
        // After unpackIndices and adjustBounds, a press at x 120, past the 100 given to layout, is
        // still taken.
        assertTrue(list.onTouch(DOWN, 120, 10));
    }

    @Test
    public void dialSetsDirectionsByAngleWithADeadZoneAndMovesWhenFloating() {
        RotaryDial dial = new RotaryDial();
        ImageHandle icon = buffer.addImage(new ResourceBitmap(RuntimeEnvironment.getApplication().getResources(),
                syronor.wws.vga.R.drawable.dirkey));
        dial.setCenterIcon(icon);
        dial.setSectorIcon(icon);
        dial.setCenter(100, 100);
        // Directions seen here: 2 below the centre, 8 to the right, and 1 with 4 at the upper
        // left; a point about 7 pixels off centre sets none.
        dial.onTouch(DOWN, 101, 150);
        assertTrue(dial.hasDirection(2));
        dial.onTouch(MOVE, 150, 99);
        assertTrue(dial.hasDirection(8) && !dial.hasDirection(2));
        dial.onTouch(MOVE, 60, 60);
        assertTrue(dial.hasDirection(1) && dial.hasDirection(4));
        dial.onTouch(MOVE, 105, 105);
        assertFalse(dial.hasDirection(1 | 2 | 4 | 8));
        dial.onTouch(MOVE, 150, 99);
        DrawLog.clear();
        dial.setAlphaRange(0.5f, 0.5f);
        dial.draw(graphics, 255);
        // With the alpha range fixed at 0.5, draw alpha 255 gives 127 (0x7f) for the first colour.
        assertEquals("color #7f000000", DrawLog.calls().get(0));
        assertTrue(DrawLog.calls().stream().anyMatch(call -> call.startsWith("scaledImage " + icon.textureId)));
        dial.onTouch(UP, 150, 99);
        assertFalse(dial.hasDirection(8));
        // A fixed dial refuses a press far from its centre; a movable one takes it and centres
        // there, so moving 50 pixels down then sets direction 2.
        assertFalse(dial.onTouch(DOWN, 900, 900));
        dial.setMovable(true);
        assertTrue(dial.onTouch(DOWN, 900, 900));
        dial.onTouch(MOVE, 901, 950);
        assertTrue(dial.hasDirection(2));
    }

    @Test
    public void panelFadesWakesOnTouchAndRoutesUntakenTouchesByLayer() {
        WidgetPanel panel = new WidgetPanel(RuntimeEnvironment.getApplication());
        List<String> actions = new ArrayList<>();
        // The panel listener receives the touches no widget took, with the layer they fell to.
        panel.setListener((action, layer, x, y) -> actions.add(layer + " " + action));
        CheckGroup group = group();
        RotaryDial dial = new RotaryDial();
        dial.setCenterIcon(buffer.addImage(new TextBitmap("OOOOOO", null)));
        dial.setCenter(500, 500);
        assertEquals(0, panel.addWidget(dial));
        assertEquals(1, panel.addWidget(group));
        // Adding the same widget twice returns -1; the first additions return their indices 0 and
        // 1.
        assertEquals(-1, panel.addWidget(group));
        panel.setHoldTime(1000);
        panel.draw(graphics);
        // The group takes this press on its item, so the panel listener hears nothing for it; the
        // release still reaches the listener as BACK UP.
        assertTrue(panel.onTouch(DOWN, 10, 10));
        assertEquals(List.of("CHECKED 1"), events);
        panel.onTouch(UP, 10, 10);
        // A press and release on empty space give DOWN, UP and SELECTED; a lone UP gives only UP.
        panel.onTouch(DOWN, 300, 300);
        panel.onTouch(UP, 300, 300);
        assertEquals(List.of("BACK UP", "BACK DOWN", "BACK UP", "BACK SELECTED"), actions);
        actions.clear();
        panel.onTouch(UP, 300, 300);
        assertEquals(List.of("BACK UP"), actions);
        actions.clear();
        dial.setVisible(false);
        group.setVisible(false);
        panel.onTouch(DOWN, 300, 300);
        panel.onTouch(UP, 300, 300);
        // With every widget hidden, untaken touches are reported on the FRONT layer instead of
        // BACK.
        assertEquals(List.of("FRONT DOWN", "FRONT UP", "FRONT SELECTED"), actions);
        panel.advanceTime(125);
        DrawLog.clear();
        group.setVisible(true);
        panel.draw(graphics);
        // After advancing 125 the group is drawn fading, its fill at alpha 0x3f.
        assertTrue(DrawLog.calls().toString(), DrawLog.calls().contains("color #3f808080"));
        group.setVisible(false);
        DrawLog.clear();
        panel.draw(graphics);
        assertFalse(DrawLog.calls().toString(), DrawLog.calls().contains("fillRect 0 0 30 30"));
        group.setVisible(true);
        panel.advanceTime(5000);
        DrawLog.clear();
        panel.draw(graphics);
        // After advancing 5000 the widgets have faded out, and their boxes are no longer drawn.
        assertFalse(DrawLog.calls().contains("fillRect 0 0 30 30"));
        panel.restartCycle();
        panel.onTouch(DOWN, 10, 10);
        // resetWidgets clears the check the last press set.
        panel.resetWidgets();
        assertFalse(group.isItemChecked(1));
        assertTrue(panel.removeWidget(group));
        // A widget already removed cannot be removed again.
        assertFalse(panel.removeWidget(group));
    }
}
