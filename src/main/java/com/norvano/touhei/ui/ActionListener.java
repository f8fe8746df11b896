package com.norvano.touhei.ui;

/**
 * The return value of onAction is ignored by WidgetPanel.
 */
public interface ActionListener {
	
	//receives the touches that no widget consumed, per layer
	boolean onAction(final TouchAction action, final Layer layer, 
			final float xNorm, final float yNorm);

}
