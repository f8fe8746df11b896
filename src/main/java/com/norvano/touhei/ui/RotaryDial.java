package com.norvano.touhei.ui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.ImageHandle;

import java.lang.reflect.Field;

/**
 * Eight-way direction pad: a center icon with a sector icon shown for the current direction bits.
 */
public final class RotaryDial extends Widget {

	public RotaryDial() {
		// [機能] 初期化
		// [引数] なし
		// [戻値] なし
		// [補足] 各変数を初期化する。
		centerIcon = null;
		sectorIcon = null;
		sectorBounds = null;
		movable = true;
		dragging = false;
		directionMask = 0;
		drawing = false;
		alphaMax = 0.75f;
		alphaMin = 0.25f;
		hitScale = 1.5f;
	}
	
	protected synchronized void draw(Graphics g, int alpha) {
		// [機能] 描画処理
		// [引数] g:グラフィックス alpha:表示アルファ値
		// [戻値] なし
		// [補足] 中心アイコンとセクタアイコンを描画する。
		//        特定機種ではナビゲーションの状態によって描画しない。
		boolean invalidNav = false;
		// On these models nothing is drawn while the slide-out controller is open, and with drawing
		// false a press away from the dial cannot move it.
		invalidNav |= Build.MODEL.startsWith("R800");
		invalidNav |= Build.MODEL.startsWith("SO-01D");
		if(invalidNav && isNavigationExposed()) {
			drawing = false;
		}else if(alpha > 0 || centerIcon != null) {
			drawing = true;
			// Input alpha is mapped into the range, e.g. min 0.25, max 0.75, alpha 255 gives
			// 63+127=190; capped at 255.
			int at = (int)(alphaMin * 255 + alpha * (alphaMax - alphaMin));
			g.setAlpha((at <= 255) ? at : 255);
			// centerIcon is used without a null check, so setCenterIcon must run before drawing.
			g.drawImage(centerIcon, (int)(centerX - halfRadius), (int)(centerY - halfRadius));
			// Each of eight steps is 45 degrees; a sector shows only when the mask equals that
			// step's bit pattern exactly.
			for(int i = 0; i < 8; i++) {
				if(sectorIcon != null && directionMask != 0 &&
						directionMask == sectorOrder[i]) {
					float dx = centerX + (int)(Math.cos(i * 0.7853982f) * orbitRadius);
					dx -= sectorBounds.width() >> 1;
					float dy = centerY + (int)(Math.sin(i * 0.7853982f) * orbitRadius);
					dy -= sectorBounds.height() >> 1;
					sectorBounds.offsetTo((int)dx, (int)dy);
					// Blend mode 1 is set only for the sector and restored to 0 afterwards.
					g.setBlendMode(1);
					g.drawImageInRect(sectorIcon, sectorBounds);
					g.setBlendMode(0);
				}
			}
			g.setAlpha(255);
		}else drawing = false;
	}
	
	protected synchronized boolean onTouch(int act, float x, float y) {
		// [機能] タッチ時処理
		// [引数] action:タッチイベントの種類 x,y:座標
		// [戻値] true:ドラッグ開始/中 false:処理なし
		switch(act) {
		case MotionEvent.ACTION_DOWN : {
			if(!dragging) {
				// 操作判定
				float lenght = 0;
				float dx = x - centerX;
				float dy = y - centerY;
				lenght = (float)Math.sqrt(dx * dx + dy * dy);
				// The press zone is hitScale times the radius, e.g. 1.5 with a 64 pixel icon gives
				// 96.
				float threshold = radius * hitScale;
				if(lenght >= 0 && lenght < threshold) {
					directionMask = 0;
					accumulateDirection(dx, dy);
					dragging = true;
				}else if(movable && drawing) {
					centerX = x;
					centerY = y;
					directionMask = 0;
					dragging = true;
				}
			}
		}	break;
		
		case MotionEvent.ACTION_MOVE : {
			if(dragging) {
				// Directions are rebuilt from scratch each move, with a 20 pixel dead zone around
				// the center.
				directionMask = 0;
				float dx = x - centerX;
				float dy = y - centerY;
				if((float)Math.sqrt(dx * dx + dy * dy) >= 20) {
					accumulateDirection(dx, dy);
				}
			}
		}	break;
		
		case MotionEvent.ACTION_UP :
		case MotionEvent.ACTION_CANCEL :
		case MotionEvent.ACTION_OUTSIDE : {
			directionMask = 0;
			dragging = false;
		}	break;
		}
		return dragging;
	}
	
	
	
	/**
	 * パブリックメソッド実装
	 */
	@Override
	public void setVisible(boolean _visible) {
		// [機能] 表示状態設定
		// [引数] _visible:true=表示 false=非表示
		// [戻値] なし
		// [補足] 表示状態を設定する。
		//        非表示にした場合は方向とドラッグ状態をリセットする。
		//        再表示時、タッチ処理を行うには改めてパネルをタッチし続ける必要がある。
		super.setVisible(_visible);
		if(_visible == false) {
			directionMask = 0;
			dragging = false;
		}
	}
	
	public void setAlphaRange(float max, float min) {
		// [機能] アルファ範囲設定
		// [引数] max:アルファ最大許容範囲 min:アルファ最小許容範囲
		// [戻値] なし
		// [補足] アルファ値範囲を設定する。
		//        有効値は0~1であり、最大最小で設定する。
		//        この範囲値の変更によって表示状態が変化する場合もある。
		alphaMax = max;
		alphaMin = min;
	}
	
	public boolean hasDirection(int direction) {
		// [機能] 方向の有無を判定
		// [引数] direction:判定する方向アイコンの種類
		// [戻値] true:あり false:なし
		// [補足] 有効な方向を判定する。
		return ((directionMask & direction) != 0);
	}
	
	public void setCenterIcon(ImageHandle icon) {
		// [機能] 中心アイコン設定
		// [引数] icon:設定アイコン
		// [戻値] なし
		// [補足] 操作パネルの中心表示アイコンを設定する。
		//        アイコンサイズから半径も設定する。
		centerIcon = icon;
		// radius equals the icon width, so the icon sets the touch zone and the sector orbit.
		radius = centerIcon.width;
		halfRadius = radius * 0.5f;
		orbitRadius = halfRadius * 0.73f;
	}
	
	public void setSectorIcon(ImageHandle icon) {
		// [機能] 方向アイコン設定
		// [引数] icon:設定アイコン
		// [戻値] なし
		// [補足] 方向アイコンを設定する。
		sectorIcon = icon;
		sectorBounds = new Rect(0, 0, icon.width,  icon.height);
	}
	
	public void setCenter(float x, float y) {
		// [機能] 表示位置を設定
		// [引数] x,y:中心座標
		// [戻値] なし
		// [補足] 表示の中心座標を設定する。
		centerX = x;
		centerY = y;
		// Fixing the center also disables moving by touch.
		movable = false;
	}
	
	public void setMovable(boolean flag) {
		// [機能] 位置移動設定
		// [引数] flag:true=可 false=不可
		// [戻値] なし
		// [補足] 中心位置の移動を許可する。
		//        デフォルトは有効。
		movable = flag;
	}
	
	public float getRadius() {
		// [機能] 半径を取得
		// [引数] なし
		// [戻値] 単位:pixel
		// [補足] 現在設定されている半径を取得する。
		return radius;
	}
	
	
	
	/**
	 * ユーザーアドオンメソッド
	 */
	private void accumulateDirection(float dx, float dy) {
		// [機能] 方向の判定
		// [引数] dx,dy:中心からの変位
		// [戻値] なし
		// [補足] 変位の角度から方向ビットを立てる。
		//        どちらかの変位が0の場合は判定しない。
		if(dx * dy != 0) {
			// angle is measured from the positive y axis, 0 to pi; low angles set bit 2, high set
			// bit 1, middle set 8 or 4 by the sign of dx.
			float angle = (float)Math.acos(dy / Math.sqrt(dx * dx + dy * dy));
			if(angle < 0.97389376f) {
				directionMask |= 2;
			}else if(angle >= 2.1676988919549665) {
				directionMask |= 1;
			}
			if(angle >= 0.5969026f && angle < 2.5446901f) {
				if(dx >= 0) {
					directionMask |= 8;
				}else {
					directionMask |= 4;
				}
			}
		}
	}
	
	private boolean isNavigationExposed() {
		// [機能] ナビゲーション設定の判定
		// [引数] なし
		// [戻値] true=navigationHiddenがNAVIGATIONHIDDEN_NO false=それ以外または取得失敗
		// [補足] ナビゲーション隠しの設定状態から判定する。
		boolean exposed = true;
		// Reflection lookups run once; any failure leaves configuration null and the check returns
		// false from then on.
		if(!reflectionReady) {
			try {
				// Needs listener to be set, else the lookup fails and counts as not hidden.
				configuration = listener.getContext().getResources().getConfiguration();
				Class clazz = configuration.getClass();
				navHiddenField = clazz.getField("navigationHidden");
				Field field = clazz.getField("NAVIGATIONHIDDEN_NO");
				navHiddenNo = field.getInt(null);
			}catch(Exception e) {
				configuration = null;
				navHiddenField = null;
			}
			reflectionReady = true;
		}
		if(configuration != null && navHiddenField != null) {
			try {
				exposed = navHiddenField.getInt(configuration) ==
					navHiddenNo;
			}catch(Exception e) {
				return false;
			}
			
		}else exposed = false;
		return exposed;
	}
	
	@Override
	protected void reset() {
		// [機能] 状態をリセット
		// [引数] なし
		// [戻値] なし
		// [補足] 状態をリセットする。
		directionMask = 0;
		dragging = false;
	}
	
	
	
	/**
	 * メンバ変数
	 */
	private boolean drawing;
	private boolean dragging;
	private boolean reflectionReady = false;
	
	private Configuration configuration;
	private Field navHiddenField;
	private int navHiddenNo;
	/**
	 * Holds bits 1, 2, 4, 8; sectorOrder lists the combination for each 45 degree step.
	 */
	private byte directionMask;
	private static final int[] sectorOrder = {8, 10, 2, 6, 4, 5, 1, 9};
	private float centerX;
	private float centerY;
	private float radius;
	private float halfRadius;
	private float orbitRadius = 0;
	private float alphaMax;
	private float alphaMin;
	private float hitScale;
	private boolean movable;
	private ImageHandle centerIcon = null;
	private ImageHandle sectorIcon = null;
	private Rect sectorBounds = null;
	
}
