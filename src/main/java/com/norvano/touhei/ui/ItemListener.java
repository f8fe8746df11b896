/*
 * Receives list events with the top index and selected row packed into one int.
 */
package com.norvano.touhei.ui;

public interface ItemListener {
	
	void onItemEvent(final ItemEvent event, final int indices);

}
