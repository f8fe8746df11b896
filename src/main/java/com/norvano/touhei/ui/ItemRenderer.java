package com.norvano.touhei.ui;

import android.graphics.Rect;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;

/**
 * Draws one CheckGroup item; x, y, w, h repeat the rect bounds.
 */
public interface ItemRenderer {
	
	/**
	 * 描画メソッド
	 * @param g グラフィクス
	 * @param x 左X座標
	 * @param y 上Y座標
	 * @param w 幅
	 * @param h 高さ
	 * @param rect 矩形
	 * @param text テキスト
	 * @param icon アイコン
	 * @param alpha アルファ値
	 * @param enabled 有効状態
	 * @param checked チェック状態
	 */
	void draw(Graphics g, int x, int y, int w, int h,
			Rect rect, String text, ImageHandle icon, int alpha,
			boolean enabled, boolean checked);
	
}
