/*
 * Base OpenGL view running an update loop. A worker thread calls onTick and onUpdate at the set
 * frame interval and then requests one render. The GL thread's onDrawFrame uploads pending images,
 * calls onDraw and clears frameReady so the next update can run. Rendering starts only once the
 * surface exists, its size is known and the window has focus, and it stops on pause or focus loss.
 * Native calls handle surface setup, frame begin and end, and teardown; device-model flags change
 * how image buffers are rebuilt and how exit ends the process.
 */
package com.norvano.graphicsgl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GraphicsGLView extends GLSurfaceView implements
		GLSurfaceView.Renderer, Runnable {
	static {
		System.loadLibrary("graphicsgl");
	}

	/**
	 * 描画クラス（Canvasに相当）
	 */
	private Graphics graphics = null;

	/**
	 * VBO管理クラス
	 */
	ImageBuffer imageBuffer = null;

	/**
	 * 描画スレッド
	 */
	private Thread thread;

	/**
	 * データの更新・描画処理を繰り返すかのフラグ
	 */
	private volatile boolean running;

	/**
	 * サーフェス状態
	 */
	private int surfaceStatus;

	/**
	 * フレームレート
	 */
	private int frameRate;

	/**
	 * フレーム間隔
	 */
	private int frameInterval;

	/**
	 * データの更新・表示処理準備フラグ
	 */
	private boolean frameReady;

	/**
	 * サーフェス準備フラグ
	 */
	boolean surfaceReady;

	private boolean sizeReady;

	/**
	 * 基準幅
	 */
	private int referenceWidth;

	/**
	 * ビュー高さ
	 */
	private float viewHeight;

	/**
	 * Native Rendering
	 */
	private boolean nativeFlag;

	/**
	 * コンテクスト
	 */
	Context context = null;

	/**
	 * 端末
	 */
	private boolean isKindleFire = false;

	/**
	 * レガシー対応端末
	 */
	boolean legacyDevice = false;

	protected GraphicsGLView(Context context) {
		super(context);

		// コンテクスト保持
		this.context = context;

		// 基準幅
		referenceWidth = 480;

		// Native Rendering
		nativeFlag = false;

		// On these models surfaceReady survives surface destruction, image buffer recreation waits
		// for the next drawn frame, the native pause is skipped and exit kills the process
		// directly.
		legacyDevice = Build.MODEL.startsWith("JN-DK01")
				|| Build.MODEL.startsWith("IS01")
				|| Build.MODEL.startsWith("SH-10B");

		// 再読込・復帰
		pendingRecreate = false;
		// On these models exit kills the process right away instead of queueing KillTask for the
		// GL thread.
		restartOnExit = Build.MODEL.startsWith("L-04C")
				|| Build.MODEL.startsWith("SO-01B");

		// Kindle Fire
		isKindleFire = Build.MODEL.equals("Kindle Fire")
				&& Build.MANUFACTURER.equals("Amazon");

		glViewInitialize();

		// While these flags are false, startRendering and onDrawFrame do nothing; surface creation
		// and sizing set the first two.
		surfaceReady = false;
		sizeReady = false;
		frameReady = false;

		// レンダラをセット
		setRenderer(this);

		// 描画モードを指定
		setRenderMode(RENDERMODE_WHEN_DIRTY);

		// フォーカス可能とする
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void noOp() {
	}

	/**
	 * 描画更新・描画処理準備
	 */
	protected abstract void onPrepare();

	/**
	 * フレームレート設定
	 * 
	 * @param rate
	 *            指定フレームレート
	 */
	protected final void setFrameRate(int rate) {
		if (rate > 0) {
			frameRate = rate;
			// The interval is in whole milliseconds, truncated: a rate of 30 gives 33 ms, and any
			// rate above 1000, or a rate of 0 or less, gives 0, so the worker updates without
			// waiting.
			frameInterval = 1000 / frameRate;
		} else {
			frameRate = 0;
			frameInterval = 0;
		}
	}

	/**
	 * 画面サイズ変更処理
	 */
	protected abstract void onViewSized(int width, int height);

	/**
	 * グラフィック描画処理
	 * 
	 * @param g
	 *            描画クラス（Canvasなのだ）
	 */
	protected abstract void onDraw(Graphics g);

	/**
	 * タッチイベント処理
	 * 
	 * @param e
	 *            タッチイベント
	 */
	protected abstract boolean handleTouch(MotionEvent e);

	/**
	 * 描画スレッド停止前処理
	 */
	protected abstract void onStop();

	protected abstract void onRelease();

	protected abstract void onStart();

	/**
	 * データ更新処理（オーバーライド）
	 */
	protected abstract void onUpdate();

	/**
	 * 任意処理（オーバーライド）
	 */
	protected abstract void onTick();

	/**
	 * グラフィックス取得
	 * 
	 * @return 描画クラス
	 */
	protected final Graphics getGraphics() {
		return graphics;
	}

	protected final ImageBuffer getImageBuffer() {
		return imageBuffer;
	}

	/**
	 * フレーム間隔（処理可能時間）取得
	 */
	protected final int getFrameInterval() {
		return frameInterval;
	}

	/**
	 * グラフィックス利用準備
	 */
	private void startRendering() {
		// At most one worker thread is started, and only after graphics exists and both surface
		// and size are ready; onPrepare runs first, on the calling thread.
		if (thread == null && graphics != null && surfaceReady && sizeReady) {
			// 分岐の前準備
			onPrepare();

			// スレッド生成＆開始
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * グラフィックス利用終了
	 */
	private void stopRendering() {
		if (thread != null) {
			// 駆動更新スレッド終わり
			onStop();

			// スレッドが再び実行中フラグを立てていたら停止をやり直す
			boolean stillRunning;
			// Running is cleared before each short join, and both are repeated while the thread
			// lives, so a thread that had only just started and set it again cannot keep looping.
			do {
				try {
					running = false;
					thread.join(100);
					stillRunning = thread.isAlive();
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			} while (stillRunning);

			// Clearing the reference also makes a worker that is still looping return at its next
			// check in run.
			thread = null;
		}

		onRelease();
	}

	/**
	 * フォーカス取得次第再開
	 */
	private void resumeIfFocused() {
		if (hasWindowFocus()) {
			// フレーム更新スレッド開始
			startRendering();

			// 駆動更新スレッド開始
			onStart();
		}
	}

	// OpenGLイベント：描画時
	public void onDrawFrame(GL10 gl) {

		// 描画準備完了しているか判定
		if (surfaceReady && sizeReady) {

			// 描画開始処理
			renderBegin();

			// 描画準備完了しているか判定
			if (frameReady) {

				// ReCreate中の場合は復帰
				if (legacyDevice) {
					// This is where legacy devices perform the image buffer recreation that
					// onSurfaceCreated put off, before any image upload.
					if (pendingRecreate) {
						imageBuffer.recreate();
						pendingRecreate = false;
					}
				}

				// VBOイメージを更新するよ
				imageBuffer.updateIfDirty();

				// ブレンド設定
				graphics.setBlendMode(0);

				// 派生元のコンテンツ描画処理
				onDraw(graphics);

				// 終了処理で溜まってたものを描画
				graphics.flushBatch();

				// 準備完了フラグOFF ／ 更新スレッドで次回描画のフラグをONにするのだ
				frameReady = false;
			}

			// 描画後処理
			renderEnd();
		}
	}

	@Override
	public void onPause() {
		// 描画停止
		stopRendering();
		// Clearing frameReady lets the worker call onUpdate again after a restart instead of
		// waiting for a frame that was never drawn.
		frameReady = false;

		queueEvent(new PauseTask(this));

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		resumeIfFocused();
	}

	/**
	 * With window focus every size change is applied; without it only the first size is taken, and
	 * only if it is landscape or square, or on a Kindle Fire.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// hasWindowFocusが成功時以外はOnWindowFocusChanged待ちで良いのだ
		if (hasWindowFocus()
				|| (!sizeReady && (isKindleFire || width >= height))) {
			if (isKindleFire) {
				// Kindle Fire always uses a fixed 1024 by 580 size in place of the reported one.
				width = 1024;
				height = 580;
			}
			// ビュー高さ取得
			viewHeight = height;

			// ネイティブ側のサーフェス変更処理
			surfaceStatus = surfaceChanged(width, height, referenceWidth);

			// sizeReady is never cleared again, so onViewSized runs at most once, with the native
			// surfaceChanged result and the reference width of 480.
			if (surfaceReady && !sizeReady) {
				// ビューサイズ変更時のコンテンツ処理 ---------------
				onViewSized(surfaceStatus, referenceWidth);
			}
			sizeReady = true;

			// フレーム更新スレッド開始 ---------------------
			startRendering();
		}
	}

	private boolean pendingRecreate;
	private boolean restartOnExit;

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// ネイティブ側のサーフェス生成処理
		surfaceCreated(nativeFlag);

		// The first surface creates the image buffer, optimized below Honeycomb; any later surface
		// rebuilds the existing buffer, right away or at the next frame on legacy devices.
		if (imageBuffer == null) {
			imageBuffer = new ImageBuffer(Build.VERSION.SDK_INT < 
			Build.VERSION_CODES.HONEYCOMB);
		} else {
			if (legacyDevice) {
				// レガシー端末では次の描画時まで再生成を遅延するのだ
				pendingRecreate = true;
			} else {
				imageBuffer.recreate();
			}
		}

		// グラフィック操作モジュール作成 ------------
		if (graphics == null) {
			graphics = new Graphics(imageBuffer);
		}

		// サーフェス準備完了
		surfaceReady = true;

		if (hasWindowFocus()) {
			// フレーム更新スレッド開始 ---------------------
			startRendering();
		}
	}

	/**
	 * OpenGLイベント：タッチ時
	 */
	public boolean onTouchEvent(MotionEvent e) {
		// タッチ座標を基準幅に合わせて変換するのだ
		e.setLocation(e.getX() * referenceWidth / viewHeight, e.getY()
				* referenceWidth / viewHeight);

		// Both coordinates are scaled by referenceWidth / viewHeight: with a view 960 pixels high,
		// a touch at (400, 300) reaches handleTouch as (200, 150).
		return handleTouch(e);
	}

	/**
	 * ウィンドウフォーカス変更時の処理
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			resumeIfFocused();
		} else {
			stopRendering();
		}
	}

	public void run() {

		long frameTime = 0;
		long delay = 0;

		running = true;

		// 停止されるまで更新を繰り返すのだ
		while (running) {
			// stopRendering nulls thread, which ends this loop even if running was set after
			// stopRendering cleared it.
			if (thread == null) {
				return;
			}

			// データ更新関連ロジック
			delay = System.currentTimeMillis() - frameTime;
			// onTick runs on every such pass, but onUpdate runs only after onDrawFrame has cleared
			// frameReady, so no more than one update is ever waiting to be drawn.
			if (delay >= frameInterval) {

				// tick処理 -----------------
				onTick();

				// データ更新（Draw処理の前準備編）
				if (!frameReady) {

					// onUpdate() -------------------
					onUpdate();

					// 画面設定準備フラグON／グラフィック描画開始
					frameReady = true;
					requestRender();
				}

				frameTime = System.currentTimeMillis();
			}

			// 他のスレッドに処理を譲るのだ
			Thread.yield();
		}
	}

	/**
	 * サーフェス停止
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 親クラスのものを呼ぶのだ
		super.surfaceDestroyed(holder);

		if (legacyDevice) {
			// レガシー端末ではサーフェス準備フラグを維持するのだ
		} else {
			// サーフェス不可フラグを立てる
			surfaceReady = false;
		}
	}

	/**
	 * Native側関数
	 */
	private native void glViewInitialize();

	final native void glViewFinalize();

	private native int surfaceChanged(int width, int height, int referenceWidth);

	private native void surfaceCreated(boolean nativeFlag);

	private native void clearOffScreen();

	private native void renderBegin();

	private native void renderEnd();

	final native void glViewPause();

	/**
	 * シャットダウン
	 */
	public final void shutdown() {
		stopRendering();
	}

	/**
	 * グラフィック解放等処理（終了処理）
	 */
	public void exit() {
		// 駆動や画像描画を停止するのだ
		stopRendering();
		frameReady = false;

		// 通常端末ではFinalize後にプロセスを終了するのだ
		if (!legacyDevice) {
			// Other non-legacy devices finalize and kill the process on the GL thread through
			// KillTask, and this method returns without killing it.
			if (!restartOnExit) {
				queueEvent(new KillTask(this));
			}
		}

		if (legacyDevice) {
			// レガシー端末はここでプロセスを終わらせるのだ
		} else if (restartOnExit) {
			// 対象端末はここでプロセスを終わらせるのだ
		} else {
			return;
		}

		// プロセス終わり
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * オプティマイズ描画イメージ
	 */
	public final void optimizeImages() {
		// The optimization runs on the GL thread and is skipped until the first surface has
		// created the image buffer.
		if (imageBuffer != null) {
			queueEvent(new OptimizeTask(this));
		}
	}
}
