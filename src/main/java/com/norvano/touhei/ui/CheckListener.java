package com.norvano.touhei.ui;

/**
 * Receives CHECKED, UNCHECKED and SELECTED events with the item id.
 */
public interface CheckListener {
	
	/**
	 * イベント発生メソッド
	 */
	abstract void onCheckChanged(CheckEvent event, int id);

}
