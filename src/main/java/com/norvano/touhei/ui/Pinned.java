/*
 * Marker type: CheckGroup's draw skips items that are instances of it.
 */
package com.norvano.touhei.ui;

public interface Pinned {
	/*
	 * 用途：
	 * このインターフェイスを実装した項目はCheckGroupの描画処理で描画されない。
	 */
}
