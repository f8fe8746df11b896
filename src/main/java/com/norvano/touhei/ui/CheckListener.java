/*
 * Callback through which CheckGroup reports each CheckEvent with the item's ID.
 */
package com.norvano.touhei.ui;

public interface CheckListener {
	
	/**
	 * イベント発生メソッド
	 */
	void onCheckChanged(CheckEvent event, int id);

}
