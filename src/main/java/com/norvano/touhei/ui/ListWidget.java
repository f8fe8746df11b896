/*
 * Scrollable list selector that turns drags, flings and taps into scroll, select and click events
 * for an ItemListener. layout fixes the row rectangles. onTouch moves the top index and the
 * selected row with the finger, and on release it either fires a click or sets a fling velocity
 * that tick spends and decays. Positions travel as one int, with the top index in the high 16 bits
 * and the selected row in the low 16.
 */
package com.norvano.touhei.ui;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.norvano.graphicsgl.Graphics;

public final class ListWidget extends Widget {
	private int totalItems;
	private int visibleItems;
	
	private int topIndex;
	/**
	 * A row among the visible rows, 0 to visibleItems - 1, not a position in the whole list.
	 */
	private int selectedIndex;
	
	private RectF bounds;
	private RectF[] itemRects;
	private float velocity;
	
	private ItemListener itemListener = null;
	
	/**
	 * Example: top 3 and selected 2 pack to (3 << 16) | 2 = 196610. A negative top is folded into
	 * the selection, which is clamped at zero, and values over 65535 lose their high bits.
	 */
	private int packIndices() {
		int top = topIndex;
		int selected = selectedIndex;
		
		if (top < 0) {
			selected += top;//we don't care about the offscreen selection still behind the topIndex
			top = 0;
		}
		
		if (selected < 0)
			selected = 0;
		
		return ((top & 0x0000FFFF) << 16) | (selected & 0x0000FFFF);
	}
	
	public ListWidget() {
		layout(0, 0, 0, 0, 0, 0, 0, 0);
		dragging = false;
		
		velocity = 0.0f;
		dragDistance = 0.0f;
		lastY = 0.0f;
		anchorY = 0.0f;
		
		pressedItem = -1;
		pressTime = 0;
	}
	
	public final ItemListener setItemListener(final ItemListener listener) {
		ItemListener previous = itemListener;
		itemListener = listener;
		return previous;
	}
	
	public final void unpackIndices(final int indices) {
		topIndex = (indices >> 16) & 0x0000FFFF;
		selectedIndex = indices & 0x0000FFFF;

		reset();
	}
	
	public final void layout(final int x, final int y, final int width, final int height,
			final int border, final int numItems, final int maxVisibleItems, final int indices) {
		totalItems = numItems;
		visibleItems = Math.min(numItems, maxVisibleItems);
		
		topIndex = (indices >> 16) & 0x0000FFFF;
		selectedIndex = indices & 0x0000FFFF;		

		bounds = new RectF();//touch area for selecting and dragging
		bounds.left = x - border / 2;
		bounds.top = y - border / 2;
		bounds.right = x + width + border / 2;
		// Covers maxVisibleItems rows even when fewer items exist. Example: x 10, y 20, width 100,
		// height 30, border 4 and five rows give 8,18 to 112,188.
		bounds.bottom = y + maxVisibleItems * height + (maxVisibleItems - 1) * border + border / 2;
		
		if (visibleItems > 0) {
			itemRects = new RectF[visibleItems];
			for (int i = 0; i < visibleItems; ++i) {
				itemRects[i] = new RectF();
				itemRects[i].left = x - border / 2;
				// Rows are height + border tall and start half a border early, so each row's
				// bottom is the next row's top with no gap; border / 2 is integer division.
				itemRects[i].top = y + i * (height + border) - border / 2;
				itemRects[i].right = x + width + border / 2;
				itemRects[i].bottom = itemRects[i].top + height + border;
			}
		} else
			itemRects = null;
		
		reset();
	}

	private boolean dragging;
	private float dragDistance;
	private float lastY;
	private float anchorY;
	private int pressedItem;
	private long pressTime;
	
	@Override
	protected final void draw(final Graphics graphics, final int alpha) {
	}
	
	@Override
	protected final void tick(long dt) {
		if (dragging) {
			pressTime += dt;
		}
		
		if (velocity != 0.0f) {
			if (visibleItems > 0) {
				// Whole rows to move this tick, e.g. 2 for velocity 100 and row height 34. Moving
				// rows does not reduce velocity; only the decay below does, so a fast fling moves
				// several rows per tick.
				int changeIndex = (int) (Math.abs(velocity) / itemRects[0].height());
				if (changeIndex > 0) {
					int newTop;
					
					if (velocity > 0.0f) {
						newTop = Math.min(changeIndex + topIndex, totalItems - visibleItems);
					} else
						newTop = Math.max(topIndex - changeIndex, 0);
					
					if (newTop != topIndex) {
						// Shifting by old top minus new top keeps the same item selected: a top
						// going from 2 to 4 moves the selection from row 3 to row 1, clamped into
						// the visible rows.
						int delta = topIndex - newTop;
						topIndex = newTop;
						selectedIndex = Math.max(Math.min(selectedIndex + delta, visibleItems - 1), 0);
						
						if (itemListener != null)
							itemListener.onItemEvent(ItemEvent.SCROLL, packIndices());
					} else
						velocity = 0.0f;
				}
	
				// Linear decay of 0.025 per unit of dt, clamped so the sign never flips; dt 16
				// takes off 0.4.
				if (velocity > 0.0f) {
					velocity -= 0.025f * dt;
					if (velocity < 0.0f)
						velocity = 0.0f;
				} else {
					velocity += 0.025f * dt;
					if (velocity > 0.0f)
						velocity = 0.0f;
				}
			} else
				velocity = 0.0f;
		}
	}
	
	/**
	 * Returns dragging, which tells the panel the list took the touch; it stays true for moves
	 * outside bounds until release or cancel.
	 */
	@Override
	protected final synchronized boolean onTouch(final int action, final float tx, final float ty) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (bounds.contains(tx, ty) && visibleItems > 0) {//drag only inside list area, though keep dragging after move out of bounds
					dragging = true;
					
					lastY = ty;
					anchorY = ty;
					velocity = 0.0f;
					dragDistance = 0.0f;
					
					pressedItem = -1;
					pressTime = 0;
					
					// Pressing the already selected row arms a click, and any row hit sends
					// SELECT. A press inside bounds but below the last row drags without
					// selecting.
					for (int i = 0; i < visibleItems; ++i)
						if (itemRects[i].contains(tx, ty)) {
							if (selectedIndex == i)
								pressedItem = i;
							
							selectedIndex = i;
							
							if (itemListener != null)
								itemListener.onItemEvent(ItemEvent.SELECT, packIndices());
							
							break;
						}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Without an armed click the release flings: velocity is anchorY (the y before the
				// last move, or the press y) minus the release y, so a finger moving up 20 scrolls
				// toward later items.
				if (dragging) {
					dragging = false;
					
					if (pressedItem != -1) {//press on an already selected item without a drag fires a click
						// pressTime sums tick dt during the press, so the click fires only when
						// the press lasted under 1000 of those units.
						if (pressTime < 1000 && itemListener != null) {
							itemListener.onItemEvent(ItemEvent.SELECTED, packIndices());
						}
						pressedItem = -1;
					} else
						velocity = anchorY - ty;//fling with the last drag distance
				}
				break;
			case MotionEvent.ACTION_CANCEL: //fall through
			case MotionEvent.ACTION_OUTSIDE:
				dragging = false;
				pressedItem = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					if (totalItems <= visibleItems) {//all items fit, so track the item under the finger
						for (int i = 0; i < visibleItems; ++i)
							if (itemRects[i].contains(tx, ty)) {
								if (selectedIndex == i && pressedItem != i)
									pressedItem = -1;
								
								selectedIndex = i;
								
								if (itemListener != null)
									itemListener.onItemEvent(ItemEvent.SELECT, packIndices());
								
								break;
							}
					}
					
					if (pressedItem >= 0 && pressedItem < visibleItems) {//click on item allowed	
						if (!itemRects[pressedItem].contains(tx, ty))//moved off the pressed item
							pressedItem = -1;
						
						anchorY = lastY;
					} else if (visibleItems > 0) {
						dragDistance += (ty - lastY);
						anchorY = lastY;
						lastY = ty;
						
						// The remainder under one row is kept: with row height 34, a dragDistance
						// of -75 moves top forward 2 rows and leaves -7.
						int changeIndex = (int) (Math.abs(dragDistance) / itemRects[0].height());
						
						if (changeIndex > 0) {
							int newTop;
							
							if (dragDistance < 0) {
								dragDistance += changeIndex * itemRects[0].height();
								newTop = Math.min(changeIndex + topIndex, totalItems - visibleItems);
							} else {
								dragDistance -= changeIndex * itemRects[0].height();
								newTop = Math.max(topIndex - changeIndex, 0);
							}
							
							if (newTop != topIndex) {
								int delta = topIndex - newTop;
								topIndex = newTop;
								selectedIndex = Math.max(Math.min(selectedIndex + delta, visibleItems - 1), 0);//keep the selection on the same item where possible
								
								if (itemListener != null)
									itemListener.onItemEvent(ItemEvent.SCROLL, packIndices());
							} else {
								for (int i = 0; i < visibleItems; ++i)//at an end of the list, reselect the item under the finger
									if (itemRects[i].contains(tx, ty)) {
										selectedIndex = i;
										
										if (itemListener != null)
											itemListener.onItemEvent(ItemEvent.SELECT, packIndices());
										
										break;
									}
							}
						}
					}
				}
				break;
		}

		return dragging;
	}
	
	@Override
	protected final void reset() {
		dragging = false;
		pressedItem = -1;
		velocity = 0.0f;
		dragDistance = 0.0f;
	}

	//widen the touch area to the right
	public final void adjustBounds() {
		// Each call adds another 21; layout builds a fresh bounds, which undoes it.
		bounds.left += 0;
		bounds.top += 0;
		bounds.right += 21.0f;
		bounds.bottom += 0;
	}
}
