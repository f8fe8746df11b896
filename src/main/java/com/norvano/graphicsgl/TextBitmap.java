package com.norvano.graphicsgl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class TextBitmap extends ImageSource {
	private String text;
	private float textWidth;
	private int textHeight;
	private int textTop;

	private Paint paint;

	/**
	 * 文字列画像生成
	 */
	public TextBitmap(String text,Paint paint){
		this.text = text;

		if(paint != null){
			this.paint = new Paint(paint);
		} else {
			this.paint = new Paint();
		}

		// アンチエイリアス
		this.paint.setAntiAlias(true);
		// フォント色設定
		this.paint.setColor(Color.WHITE);
		// The text is centered at half the width and drawn with its baseline at -top, so the glyph
		// top sits at y = 0.
		this.paint.setTextAlign(Paint.Align.CENTER);

		textWidth = this.paint.measureText(text);
		textTop = this.paint.getFontMetricsInt().top;
		// top is negative. Example: top -20 and bottom 5 give a height of 25 and a baseline at y =
		// 20.
		textHeight = this.paint.getFontMetricsInt().bottom - textTop;
	}

	protected final Bitmap createBitmap() {
		if(bitmap == null || bitmap.isRecycled()){
			// The measured width is truncated to an int; text with zero width still gets a bitmap
			// one pixel wide, since a zero-width bitmap cannot be created.
			bitmap = Bitmap.createBitmap(Math.max((int)textWidth, 1),textHeight, Bitmap.Config.ARGB_8888);

			if(bitmap != null){
				Canvas bcanvas = new Canvas(bitmap);
				bcanvas.drawText(text, textWidth / 2, -textTop, paint);
			}
		}

		return bitmap;
	}

	protected final int getWidth() {
		return (int)textWidth;
	}
	protected final int getHeight() {
		return textHeight;
	}
}
