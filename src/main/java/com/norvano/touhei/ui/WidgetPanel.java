/*
 * Holds widgets, fades the touchable ones through a fade-in, hold and fade-out cycle, and routes
 * touches. Visible widgets get each touch first, with a RotaryDial offered last. Unconsumed
 * touches go to the ActionListener as the BACK layer, or as FRONT when no widget is visible.
 * advanceTime drives the cycle clock and widget ticks, draw turns the clock into an alpha, and
 * touches restart the cycle.
 */
package com.norvano.touhei.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.norvano.graphicsgl.Graphics;

import java.util.ArrayList;
import java.util.Iterator;

//container that fades, draws and dispatches touches to its widgets
public final class WidgetPanel {
	private ArrayList widgets;
	private ActionListener listener;
	
	/**
	 * Clock in the same units as dt; the phase boundaries below come from setHoldTime.
	 */
	private int elapsed;
	private int fadeInTime;
	private int holdTime;
	private int holdEnd;
	private int fadeOutEnd;
	
	private boolean frontPressed;
	private boolean backPressed;
	
	private Context context;
	
	protected final Context getContext() {
		return context;
	}
	
	public WidgetPanel(final Context context) {
		this.context = context;
		setListener(null);
		widgets = new ArrayList(4);
		setHoldTime(5000);
		// Starting at fadeOutEnd gives alpha 0 until the first touch or restartCycle.
		elapsed = fadeOutEnd;//default to invisible
		
		backPressed = false;
		frontPressed = false;
	}
	
	public final synchronized void resetWidgets() {
		if (!widgets.isEmpty()) {
			for (final Iterator it = widgets.iterator(); it.hasNext();)
				((Widget) it.next()).reset();
		}
	}
	
	/**
	 * Returns the widget's index, or -1 for null or a widget already added; the widget's listener
	 * becomes this panel.
	 */
	public final synchronized int addWidget(final Widget widget) {
		if (widget != null && !widgets.contains(widget)) {
			widget.setListener(this);
			widgets.add(widget);
			return widgets.size() - 1;
		} else
			return -1;
	}
	
	public final synchronized boolean removeWidget(final Widget widget) {
		if (widgets.contains(widget)) {
			widget.setListener(null);
			return widgets.remove(widget);
		} else
			return false;
	}
	
	public final synchronized ActionListener setListener(final ActionListener newListener) {
		ActionListener previous = listener;
		listener = newListener;
		return previous;
	}
	
	//cycle of fade in - hold - fade out - invisible, restarted by touches
	//advances the cycle and ticks the visible, enabled widgets
	public final void advanceTime(final int dt) {
		synchronized(this) {
			elapsed += dt;
		
			for (final Iterator it = widgets.iterator(); it.hasNext();) {
				Widget widget = (Widget) it.next();
				if (widget.isVisible() && widget.isEnabled())
					widget.tick(dt);
			}
		}
	}
	
	public final synchronized void draw(final Graphics graphics) {
		if (!widgets.isEmpty()) {
			int alpha;
			
			// With the default hold of 5000: elapsed 100 gives 100*255/250 = 102, 250 to 5249
			// gives 255, and 5400 gives (5500-5400)*255/250 = 102.
			if (fadeInTime != 0 && elapsed < fadeInTime)
				alpha = elapsed * 255 / fadeInTime;
			else if (holdTime != 0 && elapsed < holdEnd)
				alpha = 255;
			else if (fadeInTime != 0 && elapsed < fadeOutEnd)
				alpha = (fadeOutEnd - elapsed) * 255 / fadeInTime;
			else //post fadeOutEnd
				alpha = 0;
			
			for (final Iterator it = widgets.iterator(); it.hasNext();) {
				Widget widget = (Widget) it.next();
				if (widget.isVisible())
					widget.draw(graphics, widget.isTouchable() ? alpha : 255);//touchable widgets fade with the panel
			}
			
			// Leaves the shared Graphics at full alpha for later drawing.
			graphics.setAlpha(255);
		}
	}

	//the ui gets first chance at the event
	public final synchronized boolean onTouch(final int action, final float tx, final float ty) {
		if (!widgets.isEmpty()) {
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				//wake the widgets on touch down or move
				if (elapsed >= fadeInTime && elapsed < holdEnd) {
					elapsed = fadeInTime;
				} else if (elapsed >= holdEnd && elapsed < fadeOutEnd) {
					elapsed -= fadeInTime + holdTime;
				} else if (elapsed >= fadeOutEnd)
					elapsed = 0;
			}
			
			// Routing checks isVisible, not the fade alpha, so a fully faded widget still gets
			// touches if it reports visible.
			boolean hasVisible = false;
			for (final Iterator it = widgets.iterator(); it.hasNext();) {
				if (((Widget) it.next()).isVisible()) {
					hasVisible = true;
					break;
				}
			}
			
			if (hasVisible) {
				// A RotaryDial is only remembered, with the last visible one winning, and it is
				// asked only if no other widget consumed the touch.
				RotaryDial fallbackWidget = null;
				boolean consumed = false;
				for (final Iterator it = widgets.iterator(); it.hasNext();) {
					Widget widget = (Widget) it.next();
					if (!widget.isVisible())
						continue;
					else if (widget instanceof RotaryDial)
						fallbackWidget = (RotaryDial) widget;
					else if (widget.onTouch(action, tx, ty)) {
						consumed = true;
						break;
					}
				}
				
				if (fallbackWidget != null && !consumed)
					consumed = fallbackWidget.onTouch(action, tx, ty);//must be called last to bypass collision detection with all others
				
				if (consumed) {//otherwise the touch goes to the back layer
					// A widget consuming any event of a gesture cancels the pending BACK SELECTED
					// on release.
					backPressed = false;
					return true;
				}
				
				// The listener's return value is ignored, and the touch counts as handled even
				// with no listener.
				if (listener != null) {
					switch (action) {
						case MotionEvent.ACTION_DOWN: 
							listener.onAction(TouchAction.DOWN, Layer.BACK, tx, ty);
							backPressed = true;
							break;
						case MotionEvent.ACTION_MOVE: 
							listener.onAction(TouchAction.MOVE, Layer.BACK, tx, ty);
							break;
						case MotionEvent.ACTION_UP: 
							listener.onAction(TouchAction.UP, Layer.BACK, tx, ty);
							if (backPressed)
								listener.onAction(TouchAction.SELECTED, Layer.BACK, tx, ty);
							backPressed = false;
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							backPressed = false;
							break;
					}
				}
				
				return true;
			} else {//no visible widgets
				if (listener != null) {
					switch (action) {
						case MotionEvent.ACTION_DOWN: 
							listener.onAction(TouchAction.DOWN, Layer.FRONT, tx, ty);
							frontPressed = true;
							break;
						case MotionEvent.ACTION_MOVE: 
							listener.onAction(TouchAction.MOVE, Layer.FRONT, tx, ty);
							break;
						case MotionEvent.ACTION_UP: 
							listener.onAction(TouchAction.UP, Layer.FRONT, tx, ty);
							if (frontPressed)
								listener.onAction(TouchAction.SELECTED, Layer.FRONT, tx, ty);
							frontPressed = false;
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							frontPressed = false;
							break;
					}
				}

				return true;
			}
		} else
			return false;
	}

	/**
	 * Applies the same wake rule as a touch down or move.
	 */
	public final synchronized void restartCycle() {
		if (elapsed >= fadeInTime && elapsed < holdEnd) {
			elapsed = fadeInTime;
		} else if (elapsed >= holdEnd && elapsed < fadeOutEnd) {
			elapsed -= fadeInTime + holdTime;
		} else if (elapsed >= fadeOutEnd)
			elapsed = 0;
	}
	
	//fixed fade in and fade out around the given hold time
	public final void setHoldTime(final int hold) {
		fadeInTime = 250;
		holdTime = hold;
		holdEnd = fadeInTime + holdTime;
		// Fade-out reuses the fade-in length, so hold 5000 gives holdEnd 5250 and fadeOutEnd 5500.
		fadeOutEnd = (fadeInTime << 1) + holdTime;
	}
}
