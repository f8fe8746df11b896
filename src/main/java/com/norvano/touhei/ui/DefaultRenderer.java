/*
 * Default ItemRenderer that CheckGroup installs when handed null. It draws a fill, grey or green,
 * then a dark outline. An optional icon and shadowed text are centered together inside it.
 */
package com.norvano.touhei.ui;

import android.graphics.Rect;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;

final class DefaultRenderer implements ItemRenderer {

	final CheckGroup owner;
	
	
	
	DefaultRenderer(CheckGroup p) {
		// [機能] 初期化
		// [引数] p:所属するCheckGroup
		// [戻値] なし
		// [補足] 各変数の初期化を行う。
		owner = p;
		bounds = new Rect();
	}



	@Override
	public final void draw(Graphics g, int x, int y, int w, int h, Rect rect, 
			String text, ImageHandle icon, int alpha, boolean enabled, boolean checked) {
		// [機能] 描画処理
		// [引数] g:グラフィックオブジェクト, x,y:矩形の左上座標, w,h:矩形サイズ,
		//        rect:項目矩形, text:ボタン描画テキスト, icon:ボタンアイコン, 
		//        alpha:表示アルファ値, enabled:ボタンの有効状態(true=有効 false=無効), 
		//        checked:チェック状態(true=されている false=されていない)
		// [戻値] なし
		if(alpha > 0) {
			// 外枠背景の矩形描画
			int sub = alpha >> 1;
			// Green only when enabled and checked. The fill uses half the alpha, so 200 gives 100.
			if(!enabled || !checked) {
				g.setColor(sub, 128, 128, 128);
			}else {
				g.setColor(sub, 192, 255, 0);
			}
			g.fillRect(x, y, w, h);
			
			// 外枠の矩形描画
			sub = (alpha << 1) / 3;
			// The outline uses two-thirds of alpha: (200 << 1) / 3 = 133.
			g.setColor(sub, 0, 0, 0);
			g.drawRect(x, y, w, h);
			
			// 項目の描画
			int showW = 0;
			if(icon != null) showW += icon.width;
			if(text != null && text.length() > 0) {
				g.getTextBounds(text, text.length(), bounds);
				if(icon != null) showW += 2;
				showW += bounds.width();
			}
			// The shift binds looser than subtraction. With w = 100, showW = 40 and x = 10, drawX
			// = 30 + 10 = 40.
			int drawX = (w - showW >> 1) + x;
			if(icon != null) {
				g.drawImage(icon, drawX, (h - icon.height >> 1) + y);
				drawX += icon.width;
			}
			if(text != null && text.length() > 0) {
				if(icon != null) drawX += 2;
				int drawY = (h - bounds.height() >> 1) + y - bounds.top;
				g.setColor(alpha, 0, 0, 0);
				// A black copy one pixel down-right forms the shadow under the text.
				g.drawString(text, drawX + 1, drawY + 1);
				if(enabled) {
					g.setColor(alpha, 255, 255, 255);
				}else {
					g.setColor(alpha, 127, 127, 127);
				}
				g.drawString(text, drawX, drawY);
			}
		}
	}
	
	
	
	/**
	 * メンバ変数定義
	 */
	/** 項目サイズ算出用矩形 */
	private Rect bounds;
	
}
