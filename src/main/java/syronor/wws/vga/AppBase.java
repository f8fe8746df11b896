/*
 * Base game view on the GL view that turns hardware keys, an on-screen dial, a fire button and two
 * soft keys into per-frame bit masks, then passes each frame to subclass hooks. onUpdate first
 * moves through startup phases: it caches glyphs, creates the sound objects and makes sure the
 * save and option files exist at full size, then calls onGameUpdate in phase 16. Music uses one
 * MediaPlayer whose prepared, seek and completion callbacks handle starting, looping and resuming
 * after a suspend, while onTick steps volume fades. Short sounds go through a SoundPool with a
 * time-spaced queue or through three MediaPlayer effect channels chosen by priority. Saves are six
 * 4096-byte slots in one file plus a 128-byte options file, each read or written whole through
 * BinaryStream buffers. Drawing helpers add the view origin to every coordinate, and the palette
 * helpers rewrite a PNG palette chunk and its checksum before the image is loaded.
 */
package syronor.wws.vga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norvano.graphicsgl.ByteArrayBitmap;
import com.norvano.graphicsgl.Graphics;
import com.norvano.graphicsgl.GraphicsGLView;
import com.norvano.graphicsgl.ImageBuffer;
import com.norvano.graphicsgl.ImageHandle;
import com.norvano.graphicsgl.ResourceBitmap;
import com.norvano.touhei.ui.CheckGroup;
import com.norvano.touhei.ui.RotaryDial;
import com.norvano.touhei.ui.TouchAction;
import com.norvano.touhei.ui.Widget;
import com.norvano.touhei.ui.WidgetPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AppBase extends GraphicsGLView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /** Streams the sound pool plays at once; it stops the oldest one to start another. */
    static final int SOUND_STREAMS = 3;
    /**
     * Each entry is its index run through eight shift-and-xor steps with the reflected CRC-32
     * polynomial, filled once in the static block; crc32 then handles one byte per table lookup.
     */
    private static long[] crcTable = new long[256];
    /**
     * Shared by nextRandom, randomInt and setRandomSeed, so seeding it once makes every one of
     * them repeat the same sequence.
     */
    private static Random random;
    /**
     * 4096 entries per full turn, scaled by 4096: entry i holds sin(2πi/4096)·4096, so entry 1024
     * is 4096 and entry 2048 truncates to 0.
     */
    private static int[] sineTable;
    /**
     * Bits of hardware keys that are down now; onKeyDown sets them and onKeyUp clears them through
     * keyCodeToMask.
     */
    private int keyHeld;
    /**
     * Keeps a pressed key's bit until onUpdate has read it once, then falls back to keyHeld, so a
     * press and release between two frames still shows up for one frame.
     */
    private int keyLatched;
    /**
     * repeatKeys, repeatCount and firstRepeat time the fast repeat in keysRepeat; lastKeys is the
     * previous frame's mask for keysTriggered.
     */
    private int repeatKeys;
    private int lastKeys;
    /**
     * slowRepeatKeys and slowRepeatCount time keysRepeatSlow, which fires on every fifth frame
     * while held.
     */
    private int slowRepeatKeys;
    private int repeatCount;
    private int slowRepeatCount;
    private boolean firstRepeat;
    /**
     * Holds the dial, fire key and soft keys; created once in onViewSized and fed every touch by
     * handleTouch.
     */
    private WidgetPanel widgetPanel;
    /**
     * Cleared whenever widgets are added or shown and by both consume methods; consumeTouch
     * reports it.
     */
    boolean touched;
    private boolean touchSelected;
    /**
     * Set only by enableTouchFire; once on, onUpdate turns a consumed touch into one frame of the
     * fire bit and onWidgetTouch records SELECTED actions.
     */
    private boolean touchFire;
    private RotaryDial dirKey;
    private CheckGroup fireKey;
    ImageHandle[] fireKeyImages;
    /**
     * dialOuter and dialInner go to dirKey.setAlphaRange; onViewSized resets them to 0.8 and 0.2.
     */
    float dialOuter;
    float dialInner;
    /**
     * configuration, navigationHiddenField and navHiddenNo are looked up once by
     * isNavigationExposed and reused on later frames.
     */
    private Configuration configuration;
    private Field navigationHiddenField;
    private int navHiddenNo;
    private CheckGroup softKeys;
    ImageHandle[] softKeyImages;
    /**
     * fadeIn picks the direction of the running fade; saveVolume is the target level that
     * musicVolume returns to when a fade ends or is cancelled.
     */
    private boolean fadeIn;
    private int saveVolume;
    private Vibrator vibrator;
    private boolean vibrationEnabled;
    /**
     * saveData mirrors the whole 24576-byte save file, slotData one 4096-byte slot and optionData
     * the 128-byte options file; all three are created in startup phase 1.
     */
    private BinaryStream saveData;
    private BinaryStream slotData;
    private BinaryStream optionData;
    /**
     * Play time in seconds is playTime plus the seconds since playStart; onStop folds the running
     * part into playTime.
     */
    private int playStart;
    private int playTime;
    /**
     * The input fields are filled by showInputDialog before the dialog runnable is posted;
     * getInputText and isInputActive expose them.
     */
    String inputText;
    String inputTitle;
    String inputOkLabel;
    String inputCancelLabel;
    int inputMaxWidth;
    boolean inputAllowEmpty;
    EditText inputBox;
    boolean inputActive;
    /**
     * Index 0 is the left soft key, 1 the right; onUpdate turns a set flag into that key's bit and
     * clears both flags every frame.
     */
    boolean[] softKeyPressed;
    boolean softKeyFading;
    /**
     * blendState and savedAlpha let fillShadowOval put the caller's alpha back after drawing.
     */
    private int blendState;
    private int savedAlpha;
    private Typeface typeface;
    private Paint.FontMetricsInt fontMetrics;
    /**
     * musicStarted is true only after the player really started; resumePending marks music to
     * restart in onStart from musicPosition; musicLoops counts replays left, with -1 for no limit.
     */
    private MediaPlayer mediaPlayer;
    private ResourceSource musicSource;
    private boolean musicStarted;
    private int musicLoops;
    private boolean resumePending;
    private int musicPosition;
    /**
     * audioIds lists the ids returned by loadSound and playSound plays only those; streamIds holds
     * streams that stopAllSounds stops and setSoundVolume adjusts.
     */
    SoundPool soundPool;
    private ArrayList<Integer> audioIds;
    ConcurrentLinkedQueue<Integer> streamIds;
    /**
     * lastSoundTime and soundQueue keep pool sounds at least 100 ms apart; onTick drains the
     * queue.
     */
    private long lastSoundTime;
    private LinkedList<SoundEffect> soundQueue;
    /**
     * seChannels are created lazily by playSe; seChannelBusy stays true from setup until
     * completion, and seChannelPriority decides which busy channel may be taken.
     */
    private MediaPlayer[] seChannels;
    private int seChannelCount;
    private boolean[] seChannelBusy;
    private int[] seChannelPriority;
    /**
     * All three volumes run from 0 to 100 and are divided by 100 before reaching a player;
     * fadeLength 0 means no fade, and fadeFrame counts its frames.
     */
    private int musicVolume;
    private int soundVolume;
    private int seVolume;
    private int fadeLength;
    private int fadeFrame;
    protected ImageBuffer imageBuffer;
    protected Graphics mainGraphics;
    /**
     * Set in onViewSized; viewWidth and viewHeight equal the display there, so originX and originY
     * come out as 0 and centerX and centerY are half the display.
     */
    protected int displayWidth;
    protected int displayHeight;
    protected int viewWidth;
    protected int viewHeight;
    protected int originX;
    protected int originY;
    protected int centerX;
    protected int centerY;
    /**
     * keys holds every bit active this frame, keysRepeat the bits with fast auto-repeat,
     * keysTriggered the newly pressed bits and keysRepeatSlow the bits with slow repeat; onUpdate
     * rebuilds all four each frame.
     */
    protected int keys;
    protected int keysRepeat;
    protected int keysTriggered;
    protected int keysRepeatSlow;
    protected String softKeyLeftLabel;
    protected String softKeyRightLabel;
    /**
     * charWidth, fontAscent and halfAscent are recomputed by updateFontMetrics after each text
     * size change; the text helpers centre on halfAscent.
     */
    protected int charWidth;
    protected int fontAscent;
    protected int halfAscent;
    /**
     * Set after the first isNavigationExposed call, even when the lookup failed, so a failed
     * reflection lookup is not retried each frame.
     */
    private boolean reflectionReady = false;
    protected Context context;
    protected boolean debuggable;
    private Rect rect;
    private StringBuilder strBuilder;
    protected Language language;
    protected DeviceType deviceType;
    /**
     * Phases 0 and 1 show the init message, phase 1 also runs the one-time setup in onUpdate, and
     * 16 runs the game.
     */
    protected byte phase;
    /**
     * Counts onUpdate calls from construction.
     */
    protected int frameCounter;

    static {
        // CRC-32 lookup table
        for (int i = 0; i < 256; i++) {
            // Each table value is its index run through eight bit steps: shift right, and xor with
            // the polynomial when the dropped bit was 1.
            long crc = i;
            for (int j = 0; j < 8; j++) {
                if ((1L & crc) != 0L) {
                    crc = crc >>> 1 ^ 0xedb88320L;
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[i] = crc;
        }
        random = new Random();
        // Angles run 0..4095 for a full turn, so the argument to Math.sin is π·i/2048.
        sineTable = new int[4096];
        for (int i = 0; i < 4096; i++) {
            sineTable[i] = (int) (Math.sin(Math.PI * (i / 2048.0)) * 4096.0);
        }
    }

    /**
     * The flag test reads ApplicationInfo.FLAG_DEBUGGABLE, so debugLog only writes to
     * the log in debuggable builds. If the package lookup fails, logging stays off.
     */
    public AppBase(Context context) {
        super(context);
        this.context = context;
        PackageManager pm = context.getPackageManager();
        try {
            debuggable = (pm.getApplicationInfo(context.getPackageName(), 0).flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (PackageManager.NameNotFoundException e) {
            debuggable = false;
        }
        rect = new Rect();
        strBuilder = new StringBuilder();
        // Starts with the reset masks, so keys held at creation do not count as new presses on the
        // first frame.
        resetKeys();
        // Locale.equals matches language and country exactly, so only ja_JP gets Japanese and
        // every other locale, including ja without a country, gets English.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            language = Language.JAPANESE;
        } else {
            language = Language.ENGLISH;
        }
        deviceType = DeviceType.DEVICE_DEFAULT;
        // The model-prefix check sets the device type that onKeyDown uses to consume the gamepad
        // face and shoulder buttons.
        if (Build.MODEL.startsWith("SHIELD")) {
            deviceType = DeviceType.DEVICE_NVIDIA_SHIELD;
        }
        phase = 0;
        frameCounter = 0;
    }

    /**
     * Full int range, so the result can be negative; randomInt is the bounded form.
     */
    protected static int nextRandom() {
        return random.nextInt();
    }

    /**
     * Reads Configuration.navigationHidden through reflection and reports whether it equals
     * NAVIGATIONHIDDEN_NO. The field lookup runs once, guarded by `reflectionReady`. If the lookup or
     * the read fails, the method always returns false.
     */
    boolean isNavigationExposed() {
        if (!reflectionReady) {
            try {
                configuration = getResources().getConfiguration();
                Class cls = configuration.getClass();
                navigationHiddenField = cls.getField("navigationHidden");
                // NAVIGATIONHIDDEN_NO is a static field, which is why getInt is called with a null
                // receiver.
                navHiddenNo = cls.getField("NAVIGATIONHIDDEN_NO").getInt(null);
            } catch (Exception e) {
                configuration = null;
                navigationHiddenField = null;
            }
            reflectionReady = true;
        }
        if (configuration != null && navigationHiddenField != null) {
            try {
                if (navigationHiddenField.getInt(configuration) == navHiddenNo) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Caches text metrics from the current paint. It must run again after every text size change,
     * which is why setFontSize calls it. halfAscent is half the ascent and is used to centre
     * text vertically on y.
     */
    private void updateFontMetrics() {
        if (mainGraphics != null) {
            fontMetrics = mainGraphics.getPaint().getFontMetricsInt();
            // The width of "@" serves as charWidth; onViewSized sets a monospace typeface, where
            // every glyph advances by the same amount.
            mainGraphics.getPaint().getTextBounds("@", 0, 1, rect);
            charWidth = rect.width();
            fontAscent = -fontMetrics.ascent;
            halfAscent = fontAscent >> 1;
        }
    }

    /**
     * Shown by onDraw in phases 0 and 1; onViewSized caches its glyphs so it can be drawn before
     * the full charset is loaded.
     */
    private String getInitMessage() {
        return getResources().getString(R.string.init_msg);
    }

    /**
     * Runs once in startup phase 1: it creates the music player with this view as listener, a pool
     * of SOUND_STREAMS streams and three empty effect channels, and starts all volumes at 100.
     */
    private void initSound() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        musicSource = new ResourceSource(this);
        musicStarted = false;
        musicLoops = 0;
        resumePending = false;
        musicPosition = 0;
        soundPool = new SoundPool(SOUND_STREAMS, AudioManager.STREAM_MUSIC, 0);
        audioIds = new ArrayList<>(256);
        streamIds = new ConcurrentLinkedQueue<>();
        lastSoundTime = 0L;
        soundQueue = new LinkedList<>();
        // The channel MediaPlayers themselves are created lazily by playSe, so entries stay null
        // until a first effect uses them.
        seChannelCount = 3;
        seChannels = new MediaPlayer[seChannelCount];
        if (seChannelCount > 0) {
            seChannelBusy = new boolean[seChannelCount];
            seChannelPriority = new int[seChannelCount];
            for (int i = 0; i < seChannelCount; i++) {
                seChannelBusy[i] = false;
                seChannelPriority[i] = 0;
            }
        }
        musicVolume = 100;
        soundVolume = 100;
        seVolume = 100;
        fadeLength = 0;
        fadeFrame = 0;
        fadeIn = true;
        saveVolume = musicVolume;
    }

    /**
     * Stops the channels in order and returns false at the first one whose stop throws. Before
     * initSound seChannelCount is 0, so it returns true without touching the array.
     */
    private boolean stopSeChannels() {
        for (int i = 0; i < seChannelCount; i++) {
            try {
                seChannels[i].stop();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    private void applyMusicVolume() {
        if (mediaPlayer != null) {
            // Maps the 0–100 scale to MediaPlayer's 0.0–1.0, e.g. 50 becomes 0.5 on both sides.
            float f = musicVolume / 100.0F;
            mediaPlayer.setVolume(f, f);
        }
    }

    /**
     * Reads save.dat into the full buffer with one read call and rewinds the stream in finally,
     * failure or not. Returns false before startup phase 1 has created saveData.
     */
    private boolean loadSaveFile() {
        if (saveData == null) {
            return false;
        }
        InputStream stream = null;
        try {
            stream = getContext().openFileInput("save.dat");
            stream.read(saveData.getBuffer());
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
            saveData.reset();
        }
        return true;
    }

    /**
     * Writes the whole buffer; MODE_PRIVATE replaces the file's contents rather than appending.
     */
    private boolean writeSaveFile() {
        if (saveData == null) {
            return false;
        }
        OutputStream stream = null;
        try {
            stream = getContext().openFileOutput("save.dat", Context.MODE_PRIVATE);
            stream.write(saveData.getBuffer());
            stream.flush();
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
        }
        return true;
    }

    /**
     * Same pattern as loadSaveFile for option.dat and the 128-byte optionData.
     */
    private boolean loadOptionFile() {
        if (optionData == null) {
            return false;
        }
        InputStream stream = null;
        try {
            stream = getContext().openFileInput("option.dat");
            stream.read(optionData.getBuffer());
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
            optionData.reset();
        }
        return true;
    }

    /**
     * n is masked to 0..7, so n = 9 changes bit 1. For example, setBit(0x01, 3, true) gives 0x09
     * and setBit(0x09, 0, false) gives 0x08.
     */
    protected static byte setBit(byte value, int n, boolean b) {
        return (byte) (b ? 1 << (n & 7) | value : ~(1 << (n & 7)) & value);
    }

    /**
     * (byte) -1 becomes 255.
     */
    protected static int toUnsigned(byte value) {
        return value & 0xff;
    }

    /**
     * Standard CRC-32: start with all ones, one table lookup per byte, invert at the end. Callers
     * pass the offset of a PNG chunk type, so the four type bytes and the data are covered, as the
     * PNG format requires.
     */
    private static int crc32(byte[] bytes, int offset, int length) {
        long crc = 4294967295L;
        for (int i = 0; i < length; i++) {
            crc = crc >>> 8 ^ crcTable[(int) (bytes[offset + i] ^ crc) & 0xff];
        }
        return (int) (crc ^ 0xffffffffL);
    }

    protected static void setRandomSeed(long seed) {
        random.setSeed(seed);
    }

    /**
     * Bit n sits in byte n >> 3 at position n & 7, lowest bit first; e.g. n = 10 is bit 2 of
     * array[1].
     */
    protected static void setBitArray(byte[] array, int n, boolean b) {
        array[n >> 3] = (byte) (b ? array[n >> 3] | 1 << (n & 7) : array[n >> 3] & ~(1 << (n & 7)));
    }

    protected static boolean getBit(byte value, int n) {
        return (1 << (n & 7) & value) != 0;
    }

    /**
     * Uses <=, so rectangles that only share an edge count as touching: (0,0,10,10) and (10,0,5,5)
     * gives true.
     */
    protected static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x2 <= x1 + w1 && x1 <= x2 + w2 && y2 <= y1 + h1 && y1 <= y2 + h2;
    }

    /**
     * Loads the music player: it stops and resets the player and sets a new data source.
     * Preparing and starting are left to the caller. It clears musicStarted and
     * resumePending because the previous track's state no longer applies.
     */
    private boolean loadMusic(AssetFileDescriptor afd) {
        if (afd == null) {
            return false;
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {}
            mediaPlayer.reset();
            musicStarted = false;
            resumePending = false;
        }
        try {
            // Only reached with a null player when initSound has not run; that player gets the
            // same three listeners.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean playSe(AssetFileDescriptor afd, int priority) {
        if (seChannels == null || seChannelCount <= 0 || afd == null || seVolume <= 0) {
            return false;
        }
        // lowest starts at the caller's priority, so a busy channel is taken only if its value is
        // at least the new one; when all are busy with lower values, channel stays -1. Example:
        // priority 2 with busy channels at priorities 1, 3, 3 and positions 500, 200, 800 ms picks
        // the third channel.
        int lowest = priority;
        int position = 0;
        int channel = -1;
        // pick a free channel, else the one with the highest priority value that has played longest
        for (int i = 0; i < seChannelCount; i++) {
            if (!seChannelBusy[i]) {
                channel = i;
                break;
            }
            if (seChannels[i] == null) {
                channel = i;
                break;
            }
            if (seChannelPriority[i] > lowest) {
                position = seChannels[i].getCurrentPosition();
                lowest = seChannelPriority[i];
                channel = i;
            } else if (seChannelPriority[i] == lowest && seChannels[i].getCurrentPosition() > position) {
                position = seChannels[i].getCurrentPosition();
                channel = i;
            }
        }
        if (channel == -1) {
            return false;
        }
        // A reused channel must go back to idle before setDataSource, so it is stopped and reset,
        // and marked free in case the setup below throws.
        if (seChannels[channel] != null) {
            seChannels[channel].stop();
            seChannels[channel].reset();
            seChannelBusy[channel] = false;
        }
        try {
            if (seChannels[channel] == null) {
                seChannels[channel] = new MediaPlayer();
                seChannels[channel].setOnCompletionListener(this);
                seChannels[channel].setOnSeekCompleteListener(this);
                seChannels[channel].setOnPreparedListener(this);
            }
            // The current seVolume is applied per play, so later setSeVolume calls only change
            // channels that already exist.
            float f = seVolume / 100.0F;
            seChannels[channel].setVolume(f, f);
            seChannels[channel].setLooping(false);
            seChannels[channel].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Playback starts in onPrepared; the channel is busy from here, while it prepares.
            seChannels[channel].prepareAsync();
            seChannelBusy[channel] = true;
            seChannelPriority[channel] = priority;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for a null source; otherwise opens a new descriptor, loads it into the music
     * player and closes the descriptor.
     */
    private boolean reloadMusic(ResourceSource source) {
        boolean prepared;
        if (source != null) {
            AssetFileDescriptor afd = source.openDescriptor();
            prepared = loadMusic(afd);
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            prepared = false;
        }
        return prepared;
    }

    /**
     * Same bit layout as setBitArray.
     */
    protected static boolean getBit(byte[] array, int n) {
        return (array[n >> 3] & 1 << (n & 7)) != 0;
    }

    /**
     * Linear steps that stop one step short of `to`. For example, black to 0xFF0000 in 4 steps
     * gives red values 0, 63, 127, 191. steps 0 gives an empty array.
     */
    protected static int[] makeGradient(int from, int to, int steps) {
        int r1 = from >> 16 & 0xff;
        int g1 = from >> 8 & 0xff;
        int b1 = from & 0xff;
        int r2 = to >> 16 & 0xff;
        int g2 = to >> 8 & 0xff;
        int b2 = to & 0xff;
        int[] colors = new int[steps];
        for (int i = 0; i < steps; i++) {
            colors[i] = r1 - (r1 - r2) * i / steps << 16 & 0xff0000 | g1 - (g1 - g2) * i / steps << 8 & 0xff00
                    | b1 - (b1 - b2) * i / steps & 0xff;
        }
        return colors;
    }

    /**
     * Same pattern as writeSaveFile for option.dat.
     */
    private boolean writeOptionFile() {
        if (optionData == null) {
            return false;
        }
        OutputStream stream = null;
        try {
            stream = getContext().openFileOutput("option.dat", Context.MODE_PRIVATE);
            stream.write(optionData.getBuffer());
            stream.flush();
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
        }
        return true;
    }

    private static int currentSeconds() {
        // Epoch seconds cast to int; play-time arithmetic only uses differences between these
        // values.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Each component is masked to 8 bits, so r = 256 contributes 0.
     */
    protected static int rgb(int r, int g, int b) {
        return r << 16 & 0xff0000 | g << 8 & 0xff00 | b & 0xff;
    }

    /**
     * A null image counts as width 0, so layout code can use it without a check.
     */
    protected static int getImageWidth(ImageHandle image) {
        return image != null ? image.width : 0;
    }

    /**
     * Newton iteration from a guess of 1, stopping when an estimate repeats; sqrt(10) runs 5, 3, 3
     * and returns 3. Values whose estimates alternate, such as 3 (2, 1, 2, …), end at the
     * 30-iteration cap with whichever estimate is current. Zero and negative input return 0.
     */
    protected static long sqrt(long value) {
        long result = 0L;
        long guess = 1L;
        int iterations = 0;
        if (value > 0L) {
            while (true) {
                result = (value / guess + guess) / 2L;
                if (result == guess) {
                    return result;
                }
                if (iterations >= 30) {
                    return result;
                }
                iterations++;
                guess = result;
            }
        }
        return result;
    }

    protected static void setColor(Graphics g, int n) {
        g.setRgb(n);
    }

    protected static boolean hasAnyBit(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * newData[0] is the entry count, followed by count×3 RGB bytes and then the four CRC bytes for
     * the new chunk. The checksum is copied as given, not recomputed. Example: count 2 copies
     * newData[1..6] into the palette and newData[7..10] after the chunk.
     */
    protected static byte[] replacePalette(byte[] data, byte[] newData) {
        for (int j = 0; j < data.length - 4; j++) {
            // PNG "PLTE" chunk
            if (data[j + 0] != 80 || data[j + 1] != 76 || data[j + 2] != 84 || data[j + 3] != 69) {
                continue;
            }
            // The chunk length is the big-endian int in the four bytes before the type; the mask
            // on the top byte keeps only its high 8 bits.
            int high = data[j - 4] << 24 & ~0xffffff | data[j - 3] << 16 & 0xff0000 | data[j - 2] << 8 & 0xff00;
            int chunkLength = data[j - 1] & 0xff | high;
            int y = (newData[0] & 0xff) * 3;
            // The copy stops at the chunk length, so the palette never grows even if newData lists
            // more entries.
            for (int a = 0; a < chunkLength && a < y; a++) {
                data[j + 4 + a] = newData[a + 1];
            }
            for (int length = 0; length < 4; length++) {
                data[j + 4 + chunkLength + length] = newData[y + 1 + length];
            }
            break;
        }
        return data;
    }

    /**
     * keyCode 0 returns the direction. For directions 1 to 3 the result equals keyCode XOR
     * direction, e.g. (2, 3) gives 1; rows 4 to 7 are given case by case. Each row sends one code
     * to 0 and permutes the rest; a direction outside 1..7 returns keyCode unchanged.
     */
    protected static int rotateDirection(int direction, int keyCode) {
        if (keyCode == 0) {
            keyCode = direction;
        } else {
            switch (direction) {
                case 1:
                    switch (keyCode) {
                        case 1: keyCode = 0; break;
                        case 2: keyCode = 3; break;
                        case 3: keyCode = 2; break;
                        case 4: keyCode = 5; break;
                        case 5: keyCode = 4; break;
                        case 6: keyCode = 7; break;
                        case 7: keyCode = 6; break;
                        default: break;
                    }
                    break;
                case 2:
                    switch (keyCode) {
                        case 1: keyCode = 3; break;
                        case 2: keyCode = 0; break;
                        case 3: keyCode = 1; break;
                        case 4: keyCode = 6; break;
                        case 5: keyCode = 7; break;
                        case 6: keyCode = 4; break;
                        case 7: keyCode = 5; break;
                        default: break;
                    }
                    break;
                case 3:
                    switch (keyCode) {
                        case 1: keyCode = 2; break;
                        case 2: keyCode = 1; break;
                        case 3: keyCode = 0; break;
                        case 4: keyCode = 7; break;
                        case 5: keyCode = 6; break;
                        case 6: keyCode = 5; break;
                        case 7: keyCode = 4; break;
                        default: break;
                    }
                    break;
                case 4:
                    switch (keyCode) {
                        case 1: keyCode = 6; break;
                        case 2: keyCode = 5; break;
                        case 3: keyCode = 7; break;
                        case 4: keyCode = 0; break;
                        case 5: keyCode = 2; break;
                        case 6: keyCode = 1; break;
                        case 7: keyCode = 3; break;
                        default: break;
                    }
                    break;
                case 5:
                    switch (keyCode) {
                        case 1: keyCode = 7; break;
                        case 2: keyCode = 4; break;
                        case 3: keyCode = 6; break;
                        case 4: keyCode = 1; break;
                        case 5: keyCode = 3; break;
                        case 6: keyCode = 0; break;
                        case 7: keyCode = 2; break;
                        default: break;
                    }
                    break;
                case 6:
                    switch (keyCode) {
                        case 1: keyCode = 4; break;
                        case 2: keyCode = 7; break;
                        case 3: keyCode = 5; break;
                        case 4: keyCode = 2; break;
                        case 5: keyCode = 0; break;
                        case 6: keyCode = 3; break;
                        case 7: keyCode = 1; break;
                        default: break;
                    }
                    break;
                case 7:
                    switch (keyCode) {
                        case 1: keyCode = 5; break;
                        case 2: keyCode = 6; break;
                        case 3: keyCode = 4; break;
                        case 4: keyCode = 3; break;
                        case 5: keyCode = 1; break;
                        case 6: keyCode = 2; break;
                        case 7: keyCode = 0; break;
                        default: break;
                    }
                    break;
                default:
                    break;
            }
        }
        return keyCode;
    }

    protected static int getImageHeight(ImageHandle image) {
        return image != null ? image.height : 0;
    }

    /**
     * Negative exponents give 0 and 0 gives 1. Above 18 the product wraps past the long range.
     */
    protected static long pow10(long exponent) {
        long result;
        if (exponent <= 0L) {
            result = exponent == 0L ? 1 : 0;
        } else {
            result = 1L;
            for (long i = 0L; i < exponent; i += 1L) {
                result *= 10L;
            }
        }
        return result;
    }

    protected static int maxInt(int a, int b) {
        return a <= b ? b : a;
    }

    protected static int minInt(int a, int b) {
        return a >= b ? b : a;
    }

    protected static int stringLength(String s) {
        return s.length();
    }

    /**
     * n is masked to 0..31, so setFlag(0, 33) sets bit 1.
     */
    protected static int setFlag(int value, int n) {
        return 1 << (n & 0x1f) | value;
    }

    /**
     * Offsets x by originX but passes y through raw, so y is the baseline and there is no vertical
     * centring.
     */
    private void drawStringShifted(Graphics gfx, String text, int offset, int y) {
        gfx.drawString(text, this.originX + offset, y);
    }

    /**
     * The shadow is drawn one pixel right and down around centerX, then the colored text is drawn
     * centered by drawCenteredString, which also uses centerX.
     */
    private void drawTextWithShadow(Graphics gfx, String text, int y, int color) {
        gfx.setRgb(4144959);
        drawStringCentered(gfx, text, centerX + 1, y + 1);
        gfx.setRgb(color);
        drawCenteredString(gfx, text, y);
    }

    /**
     * Same 0..31 masking as setFlag.
     */
    protected static boolean testFlag(int value, int n) {
        return (1 << (n & 0x1f) & value) != 0;
    }

    /**
     * Ramps from the lower of 0 and j up to the higher and back over a period of 2*|j|. For
     * example, with j = 10, i = 5 gives 5 and i = 15 gives 5 again. j = 0 always returns 0.
     */
    protected static int triangleWave(int i, int j) {
        int result = 0;
        int low = minInt(0, j);
        int high = maxInt(0, j);
        int span = high - low;
        if (span != 0) {
            // For non-negative i the phase runs 0..2·span−1; the first half rises from low and the
            // second half falls back from high.
            int phase = i % (span * 2);
            result = phase < span ? minInt(phase + low, high) : maxInt(high - (phase - span), low);
        }
        return result;
    }

    protected static int randomInt(int n) {
        // >>> 1 makes the random value non-negative, so the result lies in 0..|n|−1 for any
        // nonzero n (Java's % takes the dividend's sign), and n = 0 returns 0.
        return n != 0 ? (random.nextInt() >>> 1) % n : 0;
    }

    protected static int sin(int angle) {
        // % leaves −4095..4095; adding 4096 and masking with 0xfff wraps it into the table, e.g.
        // angle −1 reads entry 4095.
        return sineTable[angle % 4096 + 4096 & 0xfff];
    }

    protected static int cos(int angle) {
        // A quarter turn (1024) ahead of sin, so cos(0) reads entry 1024 and returns 4096.
        return sineTable[(angle + 1024) % 4096 + 4096 & 0xfff];
    }

    protected static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart in int and comes back unchanged.
        return value < 0 ? -value : value;
    }

    protected static int bytesForBits(int n) {
        // Rounds up to whole bytes: 9 bits give 2, 16 give 2.
        return ((n & 7) == 0 ? 0 : 1) + (n >> 3);
    }

    private static int keyCodeToMask(int keyCode) {
        // The start value 65536 is the fire bit; the DPAD_CENTER, F, SPACE, ENTER and BUTTON_A
        // cases keep it by breaking without assignment, and unlisted keys get 0.
        int mask = 65536;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                mask = 4194304;
                break;
            case KeyEvent.KEYCODE_BACK:
                mask = 1048576;
                break;
            case KeyEvent.KEYCODE_0:
                mask = 1;
                break;
            case KeyEvent.KEYCODE_1:
                mask = 2;
                break;
            case KeyEvent.KEYCODE_2:
                mask = 4;
                break;
            case KeyEvent.KEYCODE_3:
                mask = 8;
                break;
            case KeyEvent.KEYCODE_4:
                mask = 16;
                break;
            case KeyEvent.KEYCODE_5:
                mask = 32;
                break;
            case KeyEvent.KEYCODE_6:
                mask = 64;
                break;
            case KeyEvent.KEYCODE_7:
                mask = 128;
                break;
            case KeyEvent.KEYCODE_8:
                mask = 256;
                break;
            case KeyEvent.KEYCODE_9:
                mask = 512;
                break;
            case KeyEvent.KEYCODE_STAR:
                mask = 1024;
                break;
            case KeyEvent.KEYCODE_POUND:
                mask = 2048;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mask = 4096;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mask = 32768;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mask = 8192;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mask = 16384;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_F:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                break;
            // Several keys share a bit on purpose: A, D, S and W reuse the D-pad bits; BACK, DEL
            // and BUTTON_B share one; Q and BUTTON_X share one; E and BUTTON_Y share one.
            case KeyEvent.KEYCODE_A:
                mask = 8192;
                break;
            case KeyEvent.KEYCODE_D:
                mask = 16384;
                break;
            case KeyEvent.KEYCODE_E:
                mask = 33554432;
                break;
            case KeyEvent.KEYCODE_Q:
                mask = 16777216;
                break;
            case KeyEvent.KEYCODE_S:
                mask = 32768;
                break;
            case KeyEvent.KEYCODE_W:
                mask = 4096;
                break;
            case KeyEvent.KEYCODE_DEL:
                mask = 1048576;
                break;
            case KeyEvent.KEYCODE_MENU:
                mask = 2097152;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                mask = 8388608;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                mask = 1048576;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                mask = 16777216;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                mask = 33554432;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                mask = 67108864;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                mask = 134217728;
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
                mask = 268435456;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                mask = 536870912;
                break;
            default:
                mask = 0;
                break;
        }
        return mask;
    }

    /**
     * Valid slots are 0..5. Each call reads the whole save file again, then copies slot×4096 for
     * 4096 bytes; e.g. slot 2 takes bytes 8192..12287.
     */
    private boolean loadSlot(int slot) {
        if (slot >= 0 && slot < 6 && slotData != null && loadSaveFile()) {
            System.arraycopy(saveData.getBuffer(), slot * 4096, slotData.getBuffer(), 0, 4096);
            slotData.reset();
            return true;
        }
        return false;
    }

    /**
     * Item id 1073741824 (bit 30) is the same value onUpdate ORs into keys for the left soft key.
     * Re-shows the label kept in softKeyLeftLabel; with no stored label nothing changes.
     */
    protected final void showLeftSoftKey() {
        if (softKeys != null && softKeyLeftLabel != null) {
            softKeys.setItemText(1073741824, softKeyLeftLabel);
            softKeys.setItemDrawable(1073741824, true);
            softKeys.setItemTouchable(1073741824, true);
            softKeyPressed[0] = false;
        }
    }

    /**
     * Integer.MIN_VALUE (bit 31) is the right key's id and key bit. The stored label is dropped
     * only if the key was already hidden, so hiding twice forgets it and a later showRightSoftKey
     * does nothing.
     */
    protected final void hideRightSoftKey() {
        if (softKeys != null) {
            if (!softKeys.isItemDrawable(Integer.MIN_VALUE)) {
                softKeyRightLabel = null;
            }
            softKeys.setItemText(Integer.MIN_VALUE, null);
            softKeys.setItemDrawable(Integer.MIN_VALUE, false);
            softKeys.setItemTouchable(Integer.MIN_VALUE, false);
            softKeyPressed[1] = false;
        }
    }

    protected final void showRightSoftKey() {
        if (softKeys != null && softKeyRightLabel != null) {
            softKeys.setItemText(Integer.MIN_VALUE, softKeyRightLabel);
            softKeys.setItemDrawable(Integer.MIN_VALUE, true);
            softKeys.setItemTouchable(Integer.MIN_VALUE, true);
            softKeyPressed[1] = false;
        }
    }

    /**
     * Returns true whenever a player exists. A running fade is cancelled with the volume restored
     * to its target, and musicLoops 0 keeps onCompletion from replaying.
     */
    protected final boolean stopMusic() {
        boolean stopped = false;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {}
            musicStarted = false;
            resumePending = false;
            musicLoops = 0;
            if (fadeLength > 0) {
                fadeLength = 0;
                musicVolume = saveVolume;
            }
            stopped = true;
        }
        return stopped;
    }

    /**
     * Stops and drains every stream in streamIds; it returns true whether or not the pool exists.
     */
    protected final boolean stopAllSounds() {
        if (soundPool != null && audioIds != null) {
            for (Integer id; (id = streamIds.poll()) != null;) {
                soundPool.stop(id);
            }
            return true;
        }
        return true;
    }

    /**
     * Needs both the flag set by the start callbacks and the player's own state.
     */
    protected final boolean isMusicPlaying() {
        return mediaPlayer != null && musicStarted && mediaPlayer.isPlaying();
    }

    protected final boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Reads the file once per slot until a slot's first byte, its used marker, is nonzero.
     */
    protected final boolean hasSaveData() {
        for (int slot = 0; slot < 6; slot++) {
            boolean used;
            if (loadSlot(slot)) {
                slotData.reset();
                used = slotData.readByte() != 0;
            } else {
                used = false;
            }
            if (used) {
                return true;
            }
        }
        return false;
    }

    /**
     * prepareSlot runs before each slot is read. A slot with a nonzero marker goes to onLoadSlot
     * with the play time stored after the marker. The first failed read ends the loop with false.
     */
    protected final boolean loadAllSlots() {
        for (int slot = 0; slot < 6; slot++) {
            prepareSlot(slot);
            if (!loadSlot(slot)) {
                return false;
            }
            slotData.reset();
            if (slotData.readByte() != 0) {
                onLoadSlot(slot, slotData, slotData.readInt());
            }
        }
        return true;
    }

    /**
     * Slot 5 is the last slot; the method handles only that one, in the same way as loadAllSlots.
     */
    protected final boolean loadAutoSlot() {
        prepareSlot(5);
        if (!loadSlot(5)) {
            return false;
        }
        slotData.reset();
        if (slotData.readByte() != 0) {
            onLoadSlot(5, slotData, slotData.readInt());
        }
        return true;
    }

    /**
     * The leading 1 marks the options as written; loadOptions calls onResetOptions when that byte
     * is 0, as in the zero-filled file created during startup.
     */
    protected final boolean saveOptions() {
        optionData.reset();
        optionData.writeByte(1);
        onSaveOptions(optionData);
        return writeOptionFile();
    }

    protected final boolean loadOptions() {
        if (!loadOptionFile()) {
            return false;
        }
        optionData.reset();
        if (optionData.readByte() != 0) {
            onLoadOptions(optionData);
        } else {
            onResetOptions();
        }
        return true;
    }

    /**
     * If the clock went backwards, the start is moved to now and only the stored total is
     * returned. Example: playTime 100 with playStart 50 seconds ago gives 150.
     */
    protected final int getPlayTime() {
        int now = currentSeconds();
        int total;
        if (now >= playStart) {
            total = now - playStart + playTime;
        } else {
            playStart = now;
            total = playTime;
        }
        return total;
    }

    protected final void resetPlayTime() {
        playTime = 0;
        playStart = currentSeconds();
    }

    protected final boolean isInputActive() {
        return inputActive;
    }

    protected final String getInputText() {
        return inputText;
    }

    /**
     * Returns the panel's index, or −1 before the panel exists or for a null widget.
     */
    protected final int addWidget(Widget widget) {
        int index = -1;
        if (widgetPanel != null && widget != null) {
            index = widgetPanel.addWidget(widget);
            touched = false;
        }
        return index;
    }

    protected final ImageHandle createImage(int id, byte[] data) {
        return imageBuffer.addImageAt(id, new ByteArrayBitmap(data, data.length));
    }

    protected final ImageHandle createImage(byte[] data) {
        return imageBuffer.addImage(new ByteArrayBitmap(data, data.length));
    }

    /**
     * Edits data in place. gray = (77·R + 150·G + 29·B) >> 8 with weights summing to 256, so white
     * stays 255. Each channel becomes gray·c >> 8, so c = 256 keeps the gray and c = 128 halves
     * it.
     */
    protected final ImageHandle createTintedImage(byte[] data, int r, int g, int b) {
        for (int i = 0; i < data.length - 4; i++) {
            // PNG "PLTE" chunk: turn each palette entry to gray, then tint it
            if (data[i + 0] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                int chunkLength = data[i - 4] << 24 & ~0xffffff | data[i - 3] << 16 & 0xff0000 | data[i - 2] << 8 & 0xff00
                        | data[i - 1] & 0xff;
                // Only whole three-byte entries are changed.
                int n = chunkLength / 3;
                for (int k = 0; k < n; k++) {
                    int gray = (data[i + 4 + k * 3 + 0] & 0xff) * 77 + (data[i + 4 + k * 3 + 1] & 0xff) * 150
                            + (data[i + 4 + k * 3 + 2] & 0xff) * 29 >> 8;
                    data[i + 4 + k * 3 + 0] = (byte) (gray * r >> 8);
                    data[i + 4 + k * 3 + 1] = (byte) (gray * g >> 8);
                    data[i + 4 + k * 3 + 2] = (byte) (gray * b >> 8);
                }
                // The checksum covers the four type bytes and the chunk data and is stored
                // big-endian right after the data, as PNG expects.
                int crc = crc32(data, i, chunkLength + 4);
                data[i + 4 + chunkLength + 0] = (byte) (crc >> 24 & 0xff);
                data[i + 4 + chunkLength + 1] = (byte) (crc >> 16 & 0xff);
                data[i + 4 + chunkLength + 2] = (byte) (crc >> 8 & 0xff);
                data[i + 4 + chunkLength + 3] = (byte) (crc & 0xff);
                break;
            }
        }
        return createImage(data);
    }

    /**
     * newData must follow the layout that replacePalette reads.
     */
    protected final ImageHandle createPaletteImage(byte[] data, byte[] newData) {
        return createImage(replacePalette(data, newData));
    }

    @Override
    protected final void onPrepare() {
        playStart = currentSeconds();
    }

    protected final void setFontSize(float size) {
        setFontSize(mainGraphics, size);
    }

    protected final void setDialSensitivity(float outer, float inner) {
        dialOuter = outer;
        dialInner = inner;
        if (dirKey != null) {
            dirKey.setAlphaRange(outer, inner);
        }
    }

    @Override
    protected final void onViewSized(int width, int height) {
        // Called on every size change. Widgets are created on the first call and only repositioned
        // on later ones, so the listeners and images added here are not added twice.
        imageBuffer = getImageBuffer();
        mainGraphics = getGraphics();
        if (mainGraphics != null) {
            // Sets the monospace typeface and size 25 before updateFontMetrics, because the
            // metrics come from this paint.
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            mainGraphics.getPaint().setTypeface(typeface);
            mainGraphics.setTextScale();
            mainGraphics.setTextSize(25.0F);
            updateFontMetrics();
            mainGraphics.cacheGlyphs(getInitMessage());
        }
        displayHeight = height;
        displayWidth = width;
        viewWidth = displayWidth;
        viewHeight = displayHeight;
        originX = displayWidth - viewWidth >> 1;
        originY = displayHeight - viewHeight >> 1;
        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;
        if (widgetPanel == null) {
            widgetPanel = new WidgetPanel(context);
            widgetPanel.setHoldTime(2500);
            widgetPanel.setListener(new ButtonTouchHandler(this));
        }
        touched = false;
        touchSelected = false;
        touchFire = false;
        dialOuter = 0.8F;
        dialInner = 0.2F;
        // The dial centre sits 20 px in from the bottom-left corner plus half its radius; with
        // radius 200 on a 720-pixel-high display it lands at (120, 600).
        if (dirKey == null) {
            dirKey = new RotaryDial();
            widgetPanel.addWidget(dirKey);
            dirKey.setCenterIcon(imageBuffer.addImage(new ResourceBitmap(getResources(), R.drawable.dirkey)));
            dirKey.setCenter(20.0F + dirKey.getRadius() * 0.5F, displayHeight - 20 - dirKey.getRadius() * 0.5F);
            dirKey.setSectorIcon(imageBuffer.addImage(new ResourceBitmap(getResources(), R.drawable.pointer)));
            dirKey.setVisible(false);
            dirKey.setEnabled(false);
        } else {
            dirKey.setCenter(20.0F + dirKey.getRadius() * 0.5F, displayHeight - 20 - dirKey.getRadius() * 0.5F);
        }
        if (fireKey == null) {
            if (fireKeyImages == null) {
                fireKeyImages = new ImageHandle[2];
                fireKeyImages[0] = imageBuffer.addImage(new ResourceBitmap(getResources(), R.drawable.firekey1));
                fireKeyImages[1] = imageBuffer.addImage(new ResourceBitmap(getResources(), R.drawable.firekey2));
            }
            fireKey = new CheckGroup();
            fireKey.setRenderer(new FireButtonRenderer(this));
            widgetPanel.addWidget(fireKey);
            // Item id 65536 matches the fire bit that onUpdate sets when the item is checked; the
            // button sits 30 px in from the bottom-right corner.
            fireKey.addItem(65536, displayWidth - fireKeyImages[0].width - 30,
                    displayHeight - fireKeyImages[0].height - 30, fireKeyImages[0].width, fireKeyImages[0].height, "", true);
            fireKey.setVisible(false);
            fireKey.setEnabled(false);
        } else {
            fireKey.setRootBounds(displayWidth - fireKeyImages[0].width - 30, displayHeight - fireKeyImages[0].height - 30,
                    fireKeyImages[0].width, fireKeyImages[0].height);
        }
        if (softKeys == null) {
            if (softKeyImages == null) {
                softKeyImages = new ImageHandle[2];
                softKeyImages[0] = imageBuffer.addImage(new ResourceBitmap(getResources(), R.drawable.softkey1));
                softKeyImages[1] = imageBuffer.addImage(new ResourceBitmap(getResources(), R.drawable.softkey2));
            }
            if (softKeyPressed == null) {
                softKeyPressed = new boolean[2];
                softKeyPressed[0] = false;
                softKeyPressed[1] = false;
            }
            softKeys = new CheckGroup();
            softKeys.setCheckListener(new SelectListener(this));
            // The check listener records soft-key presses and the renderer draws the labelled
            // keys; both stay attached.
            softKeys.setRenderer(new TextRenderer(this));
            widgetPanel.addWidget(softKeys);
            // The two soft keys take the top-left and top-right corners at the size of the first
            // soft-key image and start hidden and disabled until a label is set.
            softKeys.addItem(1073741824, 0, 0, softKeyImages[0].width, softKeyImages[0].height, "", false);
            softKeys.addItem(Integer.MIN_VALUE, displayWidth - softKeyImages[0].width, 0, softKeyImages[0].width,
                    softKeyImages[0].height, "", false);
            softKeys.expandItemHitArea(1073741824);
            softKeys.expandItemHitArea(Integer.MIN_VALUE);
            softKeys.setItemDrawable(1073741824, false);
            softKeys.setItemDrawable(Integer.MIN_VALUE, false);
            softKeys.setVisible(false);
            softKeys.setEnabled(false);
        }
    }

    @Override
    protected final void onDraw(Graphics graphics) {
        // Phases 0 and 1 draw only the init message on a cleared screen; widgets are drawn over
        // everything in every phase.
        switch (phase) {
            case 0:
            case 1:
                clearScreen(graphics, 0);
                graphics.setRgb(16777215);
                drawCenteredString(graphics, getInitMessage(), centerY);
                break;
            case 16:
                onDrawGame(graphics);
                break;
            default:
                break;
        }
        if (widgetPanel != null) {
            widgetPanel.draw(graphics);
        }
    }

    /**
     * A null graphics is ignored. The cached metrics are then refreshed.
     */
    protected final void setFontSize(Graphics graphics, float size) {
        if (graphics != null) {
            graphics.setTextSize(size);
            updateFontMetrics();
        }
    }

    /**
     * Fills only the view area; drawLetterbox covers the borders.
     */
    protected final void clearScreen(Graphics graphics, int color) {
        graphics.setRgb(color);
        graphics.fillRect(originX, originY, viewWidth, viewHeight);
    }

    protected final void setClip(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(originX + x, originY + y, w, h);
    }

    protected final void drawRect(Graphics graphics, int x, int y, int w, int h, int color) {
        graphics.setRgb(color);
        graphics.drawRect(originX + x, originY + y, w, h);
    }

    /**
     * Draws min(steps, h) bands with alpha rising from 0. Example: steps 4 and h 100 give four
     * 25-pixel bands at alpha 0, 63, 127 and 191. The alpha stays at the last band's value when
     * the method returns.
     */
    protected final void fillFadeRect(Graphics graphics, int steps, int x, int y, int w, int h, int color) {
        graphics.setRgb(color);
        int count = minInt(steps, h);
        for (int i = 0; i < count; i++) {
            int offset = h * i / count;
            int height = (i + 1) * h / count - offset;
            graphics.setAlpha(i * 255 / count);
            fillRect(graphics, x, y + offset, w, height);
        }
    }

    protected final void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        graphics.setRgb(color);
        graphics.fillTriangle(originX + x1, originY + y1, originX + x2, originY + y2, originX + x3, originY + y3);
    }

    protected final void drawImage(Graphics graphics, ImageHandle image, int x, int y) {
        if (image != null) {
            graphics.drawImage(image, originX + x, originY + y);
        }
    }

    protected final void drawImage(Graphics graphics, ImageHandle image, int x, int y, int transform) {
        if (image != null) {
            graphics.drawRegion(image, transform, 0, 0, image.width, image.height, originX + x, originY + y);
        }
    }

    protected final void drawRegion(Graphics graphics, ImageHandle image, int sx, int sy, int sw, int sh, int x, int y) {
        if (image != null) {
            graphics.drawRegion(image, 0, sx, sy, sw, sh, originX + x, originY + y);
        }
    }

    protected final void drawRegion(Graphics graphics, ImageHandle image, int sx, int sy, int sw, int sh, int x, int y,
            int transform) {
        if (image != null) {
            graphics.drawRegion(image, transform, sx, sy, sw, sh, originX + x, originY + y);
        }
    }

    protected final void drawRegion(Graphics graphics, ImageHandle image, int sx, int sy, int sw, int sh, int x, int y,
            int w, int h, int transform) {
        if (image != null) {
            graphics.drawScaledRegion(image, transform, sx, sy, sw, sh, originX + x, originY + y, w, h);
        }
    }

    /**
     * y is the vertical middle of the text: baseline = y − halfAscent − rect.top. For example,
     * halfAscent 12 and rect.top −18 put the baseline at y + 6. Bounds come from mainGraphics even
     * when drawing to another Graphics.
     */
    protected final void drawCenteredString(Graphics graphics, String s, int y) {
        mainGraphics.getTextBounds(s, s.length(), rect);
        graphics.drawString(s, originX + centerX - (stringWidth(s) >> 1), originY + y - halfAscent - rect.top);
    }

    /**
     * Same vertical rule as drawCenteredString, with x as the left edge.
     */
    protected final void drawString(Graphics graphics, String s, int x, int y) {
        mainGraphics.getTextBounds(s, s.length(), rect);
        graphics.drawString(s, originX + x, originY + y - halfAscent - rect.top);
    }

    /**
     * Unlike drawShadowString, y is the raw baseline here, with no centring.
     */
    protected final void drawShadowStringRaw(Graphics graphics, String s, int x, int y, int color) {
        graphics.setRgb(4144959);
        drawStringShifted(graphics, s, x + 1, y + 1);
        graphics.setRgb(color);
        drawStringShifted(graphics, s, x, y);
    }

    protected final void drawShadowString(Graphics graphics, String s, int x, int y, int color, int shadow) {
        graphics.setRgb(shadow);
        drawString(graphics, s, x + 1, y + 1);
        graphics.setRgb(color);
        drawString(graphics, s, x, y);
    }

    /**
     * Draws min(count, h) bands, each picking color index count·i/steps. Example: count 8 and h 4
     * give four 1-pixel bands using colors 0, 2, 4 and 6.
     */
    protected final void fillGradientRect(Graphics graphics, int[] colors, int count, int x, int y, int w, int h) {
        if (colors != null) {
            int steps = minInt(count, h);
            for (int i = 0; i < steps; i++) {
                int colorIndex = count * i / steps;
                int offset = h * i / steps;
                fillRect(graphics, x, y + offset, w, (i + 1) * h / steps - offset, colors[colorIndex]);
            }
        }
    }

    protected final void releaseImage(ImageHandle image) {
        if (image != null) {
            imageBuffer.removeImage(image);
        }
    }

    /**
     * The label is stored even before the soft keys exist, so showLeftSoftKey can use it later.
     */
    protected void setLeftSoftKey(String softKeyLeftLabel) {
        if (softKeys != null) {
            softKeys.setItemText(1073741824, softKeyLeftLabel);
            softKeys.setItemDrawable(1073741824, true);
            softKeys.setItemTouchable(1073741824, true);
            softKeyPressed[0] = false;
        }
        this.softKeyLeftLabel = softKeyLeftLabel;
    }

    /**
     * Starts at 25 and rescales by maxWidth / measured width until the text fits. For example, 500
     * px at size 25 with a limit of 400 gives size 20. A zero width ends the loop before any
     * division, and null text or a non-positive limit leaves the size unchanged.
     */
    protected final void fitFontSize(String s, float maxWidth) {
        float measureText;
        for (float size = 25.0F; s != null && size > 0.0F && maxWidth > 0.0F; size *= maxWidth / measureText) {
            setFontSize(mainGraphics, size);
            measureText = mainGraphics.getPaint().measureText(s);
            if (!(measureText > maxWidth) || measureText == 0.0F) {
                break;
            }
        }
    }

    /**
     * The enabled state follows visibility, so a hidden fire key takes no touches.
     */
    protected final void setFireKeyVisible(boolean visible) {
        if (fireKey != null) {
            fireKey.setVisible(visible);
            fireKey.setEnabled(visible);
            touched = false;
        }
    }

    /**
     * A fixed dial snaps back to the bottom-left position; a floating dial keeps where it was.
     */
    protected final void setDirKeyVisible(boolean visible, boolean floating) {
        if (dirKey != null) {
            if (visible) {
                dirKey.setMovable(floating);
                if (!floating) {
                    dirKey.setCenter(20.0F + dirKey.getRadius() * 0.5F, displayHeight - 20 - dirKey.getRadius() * 0.5F);
                }
            }
            dirKey.setVisible(visible);
            dirKey.setEnabled(visible);
            touched = false;
        }
    }

    /**
     * Receives slotData positioned after the used marker and play-time int.
     */
    protected abstract boolean onLoadSlot(int slot, BinaryStream data, int playTime);

    @Override
    protected final boolean handleTouch(MotionEvent event) {
        if (widgetPanel != null) {
            widgetPanel.onTouch(event.getAction(), event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Returns false in every case; SELECTED marks touchSelected only while touchFire is on.
     */
    protected boolean onWidgetTouch(TouchAction action, float x, float y) {
        if (touchFire && action == TouchAction.SELECTED) {
            touchSelected = true;
        }
        return false;
    }

    /**
     * Opens the named asset's descriptor, plays it with the given priority, then closes the
     * descriptor; an IOException yields false.
     */
    protected final boolean playSe(String name, int priority) {
        boolean played;
        try {
            AssetFileDescriptor afd = getResources().getAssets().openFd(name);
            played = playSe(afd, priority);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
            played = false;
        }
        return played;
    }

    /**
     * Null text becomes an empty string. The parameters are stored before the dialog runnable is
     * posted to the UI thread, which needs context to be an Activity. Returns true in every case.
     */
    protected final boolean showInputDialog(String s, String inputTitle, String inputOkLabel, String inputCancelLabel,
            int inputMaxWidth, boolean inputAllowEmpty) {
        inputText = s == null ? "" : s;
        this.inputTitle = inputTitle;
        this.inputOkLabel = inputOkLabel;
        this.inputCancelLabel = inputCancelLabel;
        this.inputMaxWidth = inputMaxWidth;
        this.inputAllowEmpty = inputAllowEmpty;
        inputActive = true;
        ((Activity) context).runOnUiThread(new NameDialog(this));
        return true;
    }

    protected abstract boolean onSaveGame(BinaryStream data);

    /**
     * Edits data in place, replacing each palette byte x with 255 − x (0x10 becomes 0xEF), then
     * rewrites the checksum.
     */
    protected final ImageHandle createInvertedImage(byte[] data) {
        for (int i = 0; i < data.length - 4; i++) {
            // PNG "PLTE" chunk: invert the palette
            if (data[i + 0] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                int chunkLength = data[i - 4] << 24 & ~0xffffff | data[i - 3] << 16 & 0xff0000 | data[i - 2] << 8 & 0xff00
                        | data[i - 1] & 0xff;
                for (int k = 0; k < chunkLength; k++) {
                    data[i + 4 + k] = (byte) (~data[i + 4 + k] & 0xff);
                }
                int crc = crc32(data, i, chunkLength + 4);
                data[i + 4 + chunkLength + 0] = (byte) (crc >> 24 & 0xff);
                data[i + 4 + chunkLength + 1] = (byte) (crc >> 16 & 0xff);
                data[i + 4 + chunkLength + 2] = (byte) (crc >> 8 & 0xff);
                data[i + 4 + chunkLength + 3] = (byte) (crc & 0xff);
                break;
            }
        }
        return createImage(data);
    }

    @Override
    protected final void onStop() {
        // Adds the elapsed seconds and restarts the clock, so time spent stopped is not counted;
        // if the clock went backwards, nothing changes.
        int now = currentSeconds();
        if (now >= playStart) {
            playTime += now - playStart;
            playStart = now;
        }
    }

    protected abstract void prepareSlot(int slot);

    protected abstract void onDrawGame(Graphics graphics);

    protected final void fillRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.fillRect(originX + x, originY + y, w, h);
    }

    protected final void fillRect(Graphics graphics, int x, int y, int w, int h, int color) {
        graphics.setRgb(color);
        graphics.fillRect(originX + x, originY + y, w, h);
    }

    protected final void drawCenteredShadowString(Graphics graphics, String s, int y) {
        drawTextWithShadow(graphics, s, y, 16777215);
    }

    /**
     * x is the horizontal centre of the text, with the same vertical rule as drawString.
     */
    protected final void drawStringCentered(Graphics graphics, String s, int x, int y) {
        mainGraphics.getTextBounds(s, s.length(), rect);
        graphics.drawString(s, originX + x - (stringWidth(s) >> 1), originY + y - halfAscent - rect.top);
    }

    protected final void drawStringWithShadow(Graphics graphics, String s, int x, int y, int color) {
        drawShadowStringRaw(graphics, s, x, y, color);
    }

    /**
     * Same as setLeftSoftKey for the right item.
     */
    protected void setRightSoftKey(String softKeyRightLabel) {
        if (softKeys != null) {
            softKeys.setItemText(Integer.MIN_VALUE, softKeyRightLabel);
            softKeys.setItemDrawable(Integer.MIN_VALUE, true);
            softKeys.setItemTouchable(Integer.MIN_VALUE, true);
            softKeyPressed[1] = false;
        }
        this.softKeyRightLabel = softKeyRightLabel;
    }

    /**
     * Pending soft-key presses are cleared so a tap from before hiding does not fire later.
     */
    protected final void setSoftKeysVisible(boolean visible) {
        if (softKeys != null) {
            softKeys.setVisible(visible);
            softKeys.setEnabled(visible);
            softKeyPressed[1] = false;
            softKeyPressed[0] = false;
        }
    }

    protected final boolean removeWidget(Widget widget) {
        return widgetPanel != null ? widgetPanel.removeWidget(widget) : false;
    }

    protected abstract boolean onLoadGame(BinaryStream data);

    /**
     * Edits data in place: each palette byte is halved after clearing its low bit, so 0xFF becomes
     * 0x7F; the checksum is rewritten.
     */
    protected final ImageHandle createHalfBrightImage(byte[] data) {
        for (int i = 0; i < data.length - 4; i++) {
            // PNG "PLTE" chunk: halve the palette brightness
            if (data[i + 0] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                int chunkLength = data[i - 4] << 24 & ~0xffffff | data[i - 3] << 16 & 0xff0000 | data[i - 2] << 8 & 0xff00
                        | data[i - 1] & 0xff;
                for (int k = 0; k < chunkLength; k++) {
                    data[i + 4 + k] = (byte) ((data[i + 4 + k] & 0xfe) >> 1);
                }
                int crc = crc32(data, i, chunkLength + 4);
                data[i + 4 + chunkLength + 0] = (byte) (crc >> 24 & 0xff);
                data[i + 4 + chunkLength + 1] = (byte) (crc >> 16 & 0xff);
                data[i + 4 + chunkLength + 2] = (byte) (crc >> 8 & 0xff);
                data[i + 4 + chunkLength + 3] = (byte) (crc & 0xff);
                break;
            }
        }
        return createImage(data);
    }

    /**
     * Reuses strBuilder, so the result is a new String each call; a count of 0 or less gives "".
     */
    protected final String spaces(int count) {
        strBuilder.setLength(0);
        for (int i = 0; i < count; i++) {
            strBuilder.append(' ');
        }
        return strBuilder.toString();
    }

    /**
     * Records the music position only once per suspend, guarded by `resumePending`, so that
     * onStart can seek back to it. Effects and pooled sounds are simply stopped and are not resumed.
     */
    @Override
    protected final void onRelease() {
        if (widgetPanel != null) {
            // Widget state is reset so a press held at suspend does not stay checked.
            widgetPanel.resetWidgets();
        }
        stopAllSounds();
        stopSeChannels();
        if (mediaPlayer != null) {
            if (musicStarted && !resumePending) {
                resumePending = true;
                try {
                    musicPosition = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                    musicPosition = 0;
                }
            }
            // The music player is stopped only if it is playing; musicStarted drops so
            // isMusicPlaying reports false until a callback starts it again.
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                musicStarted = false;
            }
        }
    }

    /**
     * Fills the four borders around the view. For an odd display height the bottom band is one
     * pixel taller to cover the rounding of originY; e.g. height 721 with a 720-pixel view gives
     * originY 0 and a 1-pixel bottom band.
     */
    protected final void drawLetterbox(Graphics graphics) {
        graphics.setRgb(0);
        graphics.fillRect(0, 0, displayWidth, originY);
        if ((displayHeight & 1) == 0) {
            graphics.fillRect(0, displayHeight - originY, displayWidth, originY);
        } else {
            graphics.fillRect(0, displayHeight - originY - 1, displayWidth, originY + 1);
        }
        graphics.fillRect(0, originY, originX, displayHeight - originY * 2);
        graphics.fillRect(displayWidth - originX, originY, originX, displayHeight - originY * 2);
    }

    protected final void fillShadowOval(Graphics graphics, int x, int y, int rx, int ry, int color) {
        // The alpha is halved (savedAlpha·128 >> 8, so 255 becomes 127). blendState is set and
        // checked right away, so the caller's alpha is always restored.
        savedAlpha = graphics.getAlpha();
        graphics.setBlendMode(0);
        graphics.setAlpha(savedAlpha * 128 >> 8);
        blendState = 10;
        graphics.setRgb(color);
        graphics.fillArc(originX + x - rx, originY + y - ry, rx << 1, ry << 1);
        if (blendState == 10) {
            graphics.setAlpha(savedAlpha);
        }
        graphics.setBlendMode(0);
    }

    protected final void drawOutlinedCenteredString(Graphics graphics, String s, int y) {
        // Uses a different baseline rule than drawString: y + halfAscent − rect.bottom. The text
        // is drawn four times at one-pixel offsets with color 0, then once on top with 16777215.
        int left = centerX - (stringWidth(s) >> 1);
        mainGraphics.getTextBounds(s, s.length(), rect);
        int drawX = left + originX;
        int drawY = originY + halfAscent - rect.bottom + y;
        graphics.setRgb(0);
        graphics.drawString(s, drawX - 1, drawY);
        graphics.drawString(s, drawX + 1, drawY);
        graphics.drawString(s, drawX, drawY - 1);
        graphics.drawString(s, drawX, drawY + 1);
        graphics.setRgb(16777215);
        graphics.drawString(s, drawX, drawY);
    }

    protected final void drawWhiteShadowString(Graphics graphics, String s, int x, int y) {
        drawShadowStringRaw(graphics, s, x, y, 16777215);
    }

    protected final void drawGrayShadowString(Graphics graphics, String s, int x, int y, int color) {
        drawShadowString(graphics, s, x, y, color, 4144959);
    }

    protected final void setSoftKeyFading(boolean softKeyFading) {
        this.softKeyFading = softKeyFading;
    }

    /**
     * An exact comparison with one fixed label; onUpdate uses it to let Back press the left soft
     * key, and subclasses may override it.
     */
    protected boolean isBackLabel(String s) {
        return s.compareTo("\u623b\u308b") == 0;
    }

    protected abstract boolean onSaveOptions(BinaryStream data);

    /**
     * Prefixes ten zeros and keeps the last digits characters: (42, 5) gives "00042", (12345, 3)
     * gives "345" and (−5, 4) gives "00-5".
     */
    protected final String zeroPad(int value, int digits) {
        strBuilder.setLength(0);
        strBuilder.append("0000000000");
        strBuilder.append(value);
        strBuilder.delete(0, strBuilder.length() - digits);
        return strBuilder.toString();
    }

    /**
     * Reloads and prepares the remembered music, then seeks to the saved position. Playback
     * restarts in onPrepared and continues from the position in onSeekComplete. If the reload
     * fails, music stays stopped.
     */
    @Override
    protected final void onStart() {
        stopAllSounds();
        stopSeChannels();
        if (mediaPlayer != null && resumePending) {
            resumePending = false;
            if (reloadMusic(musicSource)) {
                try {
                    // prepare is synchronous and calls onPrepared, which starts playback when the
                    // window has focus; seekTo then goes on in onSeekComplete.
                    mediaPlayer.prepare();
                    if (musicPosition != 0) {
                        mediaPlayer.seekTo(musicPosition);
                        musicPosition = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stopMusic();
            }
        }
        onResumeGame();
        // Clears the key state so keys held during the suspend do not count as new presses.
        resetKeys();
    }

    protected final void drawWhiteGrayShadowString(Graphics graphics, String s, int x, int y) {
        drawShadowString(graphics, s, x, y, 16777215, 4144959);
    }

    protected final void drawCenteredShadowStringAt(Graphics graphics, String s, int x, int y, int color) {
        graphics.setRgb(4144959);
        drawStringCentered(graphics, s, x + 1, y + 1);
        graphics.setRgb(color);
        drawStringCentered(graphics, s, x, y);
    }

    protected final void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    /**
     * Plays at once if nothing is queued and 100 ms have passed since the last sound. Otherwise
     * the sound is queued while the queue would replay within 200 ms, and onTick drains one entry
     * every 100 ms. For example, a third queued sound (2 * 100 = 200) is still accepted, but a
     * fourth is dropped. The method still returns true.
     */
    protected final boolean playSound(int id) {
        boolean played = false;
        float f = soundVolume / 100.0F;
        // Only ids from loadSound are accepted, and a volume of 0 returns false.
        if (soundPool != null && audioIds != null && audioIds.contains(id) && f > 0.0F) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastSoundTime;
            // sounds closer than 100 ms apart are queued, as long as the queue stays short
            if (soundQueue.isEmpty() && elapsed >= 100L) {
                new SoundEffect(this, id, f).play();
                lastSoundTime = now;
            } else if ((!soundQueue.isEmpty() ? soundQueue.size() * 100L : elapsed) <= 200L) {
                soundQueue.offer(new SoundEffect(this, id, f));
            }
            played = true;
        }
        return played;
    }

    protected abstract boolean onLoadOptions(BinaryStream data);

    /**
     * Sizes the buffer from available() and reads it with a single call; returns null if the asset
     * cannot be opened or read.
     */
    protected final byte[] readAsset(String name) {
        InputStream stream = null;
        try {
            stream = getResources().getAssets().open(name);
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes, 0, bytes.length);
            return bytes;
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Uses available() as the size and returns 0 if the asset cannot be opened.
     */
    protected final int getAssetSize(String name) {
        InputStream stream = null;
        try {
            stream = getResources().getAssets().open(name);
            return stream.available();
        } catch (Exception e) {
            return 0;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Same as zeroPad with spaces: (7, 3) gives "  7".
     */
    protected final String spacePad(int value, int digits) {
        strBuilder.setLength(0);
        strBuilder.append("          ");
        strBuilder.append(value);
        strBuilder.delete(0, strBuilder.length() - digits);
        return strBuilder.toString();
    }

    @Override
    protected final void onUpdate() {
        frameCounter++;
        if (widgetPanel != null) {
            // Advances widget timers by one frame interval before their state is read below.
            widgetPanel.advanceTime(getFrameInterval());
        }
        int touchKeys;
        // the on-screen pad is ignored while the slide-out controller of these models is open
        if (!Build.MODEL.startsWith("R800") && !Build.MODEL.startsWith("SO-01D") || !isNavigationExposed()) {
            // Dial directions 1, 2, 4 and 8 map to the same bits keyCodeToMask gives the D-pad up,
            // down, left and right keys.
            if (dirKey != null && dirKey.isVisible()) {
                if (dirKey.hasDirection(1)) {
                    touchKeys = 4096;
                } else {
                    touchKeys = 0;
                }
                if (dirKey.hasDirection(2)) {
                    touchKeys |= 0x8000;
                }
                if (dirKey.hasDirection(4)) {
                    touchKeys |= 0x2000;
                }
                if (dirKey.hasDirection(8)) {
                    touchKeys |= 0x4000;
                }
            } else {
                touchKeys = 0;
            }
            // The checked fire item sets 0x10000, the same bit as the hardware fire keys.
            if (fireKey != null && fireKey.isVisible() && fireKey.isItemChecked(65536)) {
                touchKeys |= 0x10000;
            }
        } else {
            touchKeys = 0;
        }
        keys = keyHeld | touchKeys;
        int softBits;
        if (softKeys != null && softKeys.isVisible()) {
            // 0x5000000 combines the bits for Q/BUTTON_X and BUTTON_L1, which press the left soft key.
            // Back only does so when the left key shows the back label.
            if (softKeys.isItemDrawable(1073741824) && (softKeyPressed[0] || hasAnyBit(keys, 83886080)
                    || hasAnyBit(keys, 1048576) && isBackLabel(softKeys.getRootText()))) {
                softBits = 1073741824;
            } else {
                softBits = 0;
            }
            // 0xA000000 combines the bits for E/BUTTON_Y and BUTTON_R1, which press the right soft
            // key.
            if (softKeys.isItemDrawable(Integer.MIN_VALUE) && (softKeyPressed[1] || hasAnyBit(keys, 167772160))) {
                softBits |= 0x80000000;
            }
            // Soft-key taps last one frame: the flags are cleared after being read.
            softKeyPressed[1] = false;
            softKeyPressed[0] = false;
        } else {
            softBits = 0;
        }
        keys |= softBits;
        // Subclasses add bits through getExtraKeys before the repeat masks are built.
        keys |= getExtraKeys();
        // A pending touch becomes a one-frame fire press only while touchFire is on.
        if (touchFire && consumeTouch()) {
            keys |= 0x10000;
        }
        // Latched bits keep a press that was released before this frame; keyLatched then returns
        // to the held set.
        keys |= keyLatched;
        if (keyLatched != keyHeld) {
            keyLatched = keyHeld;
        }
        // New bits pass through at once; bits already held are held back and repeat after 5
        // frames, then every 2. A key held from frame 0 appears on frames 0, 5, 7, 9 and so on.
        // Releasing all keys restarts the long first delay.
        keysRepeat = keys;
        if ((keysRepeat & repeatKeys) != 0) {
            keysRepeat &= ~repeatKeys;
            repeatKeys = keys;
            repeatCount++;
            if (firstRepeat) {
                if (repeatCount >= 5) {
                    keysRepeat = keys;
                    repeatCount = 0;
                    firstRepeat = false;
                }
            } else if (repeatCount >= 2) {
                keysRepeat = keys;
                repeatCount = 0;
            }
        } else {
            repeatKeys = keysRepeat;
            repeatCount = 0;
            firstRepeat = true;
        }
        // Only bits that were off last frame. resetKeys sets lastKeys to all ones, so keys held
        // through a reset do not trigger until pressed again.
        keysTriggered = keys & ~lastKeys;
        lastKeys = keys;
        // Fires on the press frame and then every fifth frame while held. After resetKeys every
        // bit counts as already held, so a held key first appears on the fifth frame.
        keysRepeatSlow = keys;
        if ((keysRepeatSlow & slowRepeatKeys) != 0) {
            keysRepeatSlow &= ~slowRepeatKeys;
            slowRepeatKeys = keys;
            slowRepeatCount++;
            if (slowRepeatCount >= 5) {
                keysRepeatSlow = keys;
                slowRepeatCount = 0;
            }
        } else {
            slowRepeatKeys = keysRepeatSlow;
            slowRepeatCount = 0;
        }
        // Any active bit restarts the widget panel's cycle.
        if (keys != 0 && widgetPanel != null) {
            widgetPanel.restartCycle();
        }
        switch (phase) {
            case 0:
                // Phase 0 only advances, so one update passes, with the init message drawn by
                // onDraw, before phase 1 runs the slow setup.
                phase = 1;
                break;
            case 1: {
                String charset = null;
                try {
                    // Caches the glyphs listed in the charset-ascii asset; if the conversion
                    // throws, caching is skipped.
                    charset = new String(readAsset("charset-ascii"), "UTF-8");
                } catch (UnsupportedEncodingException e) {}
                if (charset != null) {
                    mainGraphics.cacheGlyphs(charset);
                }
                initSound();
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrationEnabled = true;
                if (saveData == null) {
                    // 24576 bytes is six 4096-byte slots; the buffers are created only once, even
                    // if this phase runs again.
                    saveData = new BinaryStream(24576);
                }
                if (slotData == null) {
                    slotData = new BinaryStream(4096);
                }
                if (optionData == null) {
                    optionData = new BinaryStream(128);
                }
                // create or extend the save file to its full size
                File saveFile = getContext().getFileStreamPath("save.dat");
                // A missing or short save file is rebuilt at full size: existing bytes are read
                // into the start of the zero-filled buffer and the whole buffer is written back. A
                // 4096-byte file keeps slot 0, and slots 1–5 become empty because their marker
                // byte is 0.
                if (!saveFile.exists() || saveFile.length() < 24576L) {
                    if (saveFile.exists() && saveFile.length() > 0L) {
                        FileInputStream in = null;
                        try {
                            in = getContext().openFileInput("save.dat");
                            in.read(saveData.getBuffer(), 0, (int) saveFile.length());
                        } catch (IOException e) {
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {}
                            }
                            saveData.reset();
                        }
                    }
                    FileOutputStream out = null;
                    try {
                        out = getContext().openFileOutput("save.dat", Context.MODE_PRIVATE);
                        out.write(saveData.getBuffer());
                        out.flush();
                    } catch (IOException e) {
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {}
                        }
                    }
                }
                File optionFile = getContext().getFileStreamPath("option.dat");
                // Same rebuild for the option file at 128 bytes; a zero marker makes loadOptions
                // call onResetOptions.
                if (!optionFile.exists() || optionFile.length() < 128L) {
                    if (optionFile.exists() && optionFile.length() > 0L) {
                        FileInputStream in = null;
                        try {
                            in = getContext().openFileInput("option.dat");
                            in.read(optionData.getBuffer(), 0, (int) optionFile.length());
                        } catch (IOException e) {
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {}
                            }
                            optionData.reset();
                        }
                    }
                    FileOutputStream out = null;
                    try {
                        out = getContext().openFileOutput("option.dat", Context.MODE_PRIVATE);
                        out.write(optionData.getBuffer());
                        out.flush();
                    } catch (IOException e) {
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {}
                        }
                    }
                }
                // The play clock restarts before onInitialize, and the switch to phase 16 hands
                // later frames to onGameUpdate.
                resetPlayTime();
                onInitialize();
                phase = 16;
                break;
            }
            case 16:
                onGameUpdate();
                break;
            default:
                break;
        }
    }

    protected final void drawCenteredShadowString(Graphics graphics, String s, int y, int color) {
        drawTextWithShadow(graphics, s, y, color);
    }

    protected final void drawShadowStringCenteredAt(Graphics graphics, String s, int x, int y, int color) {
        drawCenteredShadowStringAt(graphics, s, x, y, color);
    }

    /**
     * frames <= 0 stops the music at once. Otherwise a running fade is cancelled first, so a
     * fade-out begun during a fade-in at 20 of 80 starts from 80.
     */
    protected final boolean fadeOutMusic(int frames) {
        boolean result;
        if (frames <= 0) {
            result = stopMusic();
        } else {
            if (fadeLength > 0) {
                fadeLength = 0;
                musicVolume = saveVolume;
            }
            fadeLength = frames;
            fadeFrame = 0;
            fadeIn = false;
            saveVolume = musicVolume;
            result = true;
        }
        return result;
    }

    /**
     * measureText's float width is truncated toward zero.
     */
    protected final int stringWidth(String s) {
        return (int) mainGraphics.getPaint().measureText(s);
    }

    @Override
    protected final void onTick() {
        if (fadeLength > 0) {
            if (++fadeFrame < fadeLength) {
                // Volume follows a straight line between 0 and the target. For example, a fade-out
                // over 60 frames from 100 is at 50 on frame 30. Once the fade ends, musicVolume
                // returns to saveVolume even after a fade-out, so the next track plays at full
                // level.
                musicVolume = minInt(maxInt((fadeIn ? fadeFrame : fadeLength - fadeFrame) * saveVolume / fadeLength, 0), 100);
                applyMusicVolume();
            } else {
                fadeLength = 0;
                // A fade-out ends by stopping the music; a fade-in ends by applying the target
                // volume.
                if (!fadeIn) {
                    stopMusic();
                }
                musicVolume = saveVolume;
                if (fadeIn) {
                    applyMusicVolume();
                }
            }
        }
        // Plays at most one queued sound per tick, and only once 100 ms have passed since the last
        // one.
        if (soundQueue != null && !soundQueue.isEmpty()) {
            long now = System.currentTimeMillis();
            if (now - lastSoundTime >= 100L) {
                soundQueue.poll().play();
                lastSoundTime = now;
            }
        }
        // The subclass hook runs after fades and queued sounds for the tick.
        onFrameUpdate();
    }

    /**
     * During a fade the value becomes the new target and the current level is recomputed for the
     * fade's position; e.g. a fade-in at frame 30 of 60 set to 80 plays at 40.
     */
    protected final void setMusicVolume(int value) {
        musicVolume = minInt(maxInt(value, 0), 100);
        if (fadeLength > 0) {
            saveVolume = musicVolume;
            musicVolume = minInt(maxInt((fadeIn ? fadeFrame : fadeLength - fadeFrame) * saveVolume / fadeLength, 0), 100);
        }
        applyMusicVolume();
    }

    protected final void drawWhiteCenteredShadowString(Graphics graphics, String s, int x, int y) {
        drawCenteredShadowStringAt(graphics, s, x, y, 16777215);
    }

    /**
     * The outline uses the given color and the text itself uses 16777215, with the same baseline
     * rule as drawOutlinedCenteredString.
     */
    protected final void drawOutlinedString(Graphics graphics, String s, int x, int y, int color) {
        mainGraphics.getTextBounds(s, s.length(), rect);
        int drawX = originX + x;
        int drawY = originY + halfAscent - rect.bottom + y;
        graphics.setRgb(color);
        graphics.drawString(s, drawX - 1, drawY);
        graphics.drawString(s, drawX + 1, drawY);
        graphics.drawString(s, drawX, drawY - 1);
        graphics.drawString(s, drawX, drawY + 1);
        graphics.setRgb(16777215);
        graphics.drawString(s, drawX, drawY);
    }

    /**
     * Needs a source set by loadMusic first. loops 0 makes the player loop by itself; n > 0 plays
     * once and onCompletion reloads it n − 1 more times, so loops 3 gives three plays. With a fade
     * the volume starts at 0 and onTick raises it to the previous level.
     */
    protected final boolean startMusic(int loops, int fadeFrames) {
        stopMusic();
        if (fadeLength > 0) {
            fadeLength = 0;
            musicVolume = saveVolume;
        }
        if (fadeFrames > 0) {
            fadeLength = fadeFrames;
            fadeFrame = 0;
            fadeIn = true;
            saveVolume = musicVolume;
            musicVolume = 0;
            applyMusicVolume();
        }
        if (loops < 0) {
            loops = 0;
        }
        if (mediaPlayer != null) {
            try {
                float f = musicVolume / 100.0F;
                mediaPlayer.setVolume(f, f);
                mediaPlayer.setLooping(loops == 0);
                // This prepare is synchronous. onPrepared then starts playback, or defers it with
                // `resumePending` while the window has no focus.
                mediaPlayer.prepare();
                musicPosition = 0;
                musicLoops = loops > 0 ? loops - 1 : -1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Height of the actual glyph bounds, so text without tall letters measures smaller than text
     * with them.
     */
    protected final int measureTextHeight(String text) {
        mainGraphics.getPaint().getTextBounds(text, 0, text.length(), this.rect);
        return this.rect.height();
    }

    /**
     * Changes the level of streams in streamIds; sounds already in soundQueue keep the volume set
     * when they were queued.
     */
    protected final void setSoundVolume(int value) {
        soundVolume = minInt(maxInt(value, 0), 100);
        if (soundPool != null && audioIds != null && !audioIds.isEmpty()) {
            float f = soundVolume / 100.0F;
            for (Integer id : streamIds) {
                soundPool.setVolume(id, f, f);
            }
        }
    }

    /**
     * No centring on either axis: y is the baseline and x the left edge, plus the origin.
     */
    protected final void drawOutlinedStringRaw(Graphics graphics, String s, int x, int y) {
        int drawX = originX + x;
        int drawY = originY + y;
        graphics.setRgb(0);
        graphics.drawString(s, drawX - 1, drawY);
        graphics.drawString(s, drawX + 1, drawY);
        graphics.drawString(s, drawX, drawY - 1);
        graphics.drawString(s, drawX, drawY + 1);
        graphics.setRgb(16777215);
        graphics.drawString(s, drawX, drawY);
    }

    /**
     * Applies to channels already created; playSe reads seVolume again for each new effect.
     */
    protected final void setSeVolume(int value) {
        seVolume = minInt(maxInt(value, 0), 100);
        if (seChannels != null) {
            float f = seVolume / 100.0F;
            for (int i = 0; i < seChannelCount; i++) {
                if (seChannels[i] != null) {
                    seChannels[i].setVolume(f, f);
                }
            }
        }
    }

    protected final void drawOutlinedStringCenteredAt(Graphics graphics, String s, int x, int y) {
        int drawX = originX - (stringWidth(s) >> 1) + x;
        mainGraphics.getTextBounds(s, s.length(), rect);
        int drawY = originY + halfAscent - rect.bottom + y;
        graphics.setRgb(0);
        graphics.drawString(s, drawX - 1, drawY);
        graphics.drawString(s, drawX + 1, drawY);
        graphics.drawString(s, drawX, drawY - 1);
        graphics.drawString(s, drawX, drawY + 1);
        graphics.setRgb(16777215);
        graphics.drawString(s, drawX, drawY);
    }

    /**
     * Does nothing before startup phase 1 has fetched the vibrator, or when vibration is switched
     * off.
     */
    protected final void vibrate(int milliseconds) {
        if (vibrator != null && vibrationEnabled) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Remembers the asset name in musicSource only after a successful load. onStart and looping
     * reopen the file from that name.
     */
    protected final boolean loadMusic(String name) {
        boolean loaded;
        try {
            AssetFileDescriptor afd = getResources().getAssets().openFd(name);
            loaded = loadMusic(afd);
            afd.close();
        } catch (IOException e) {
            loaded = false;
        }
        if (loaded) {
            musicSource.setAssetName(name);
        }
        return loaded;
    }

    /**
     * Loads with priority 1 and records the id so playSound accepts it. Returns −1 before
     * initSound has run or when the asset fails to load.
     */
    protected final int loadSound(String name) {
        if (soundPool != null) {
            int id;
            try {
                AssetFileDescriptor afd = getResources().getAssets().openFd(name);
                id = soundPool.load(afd, 1);
                afd.close();
            } catch (Exception e) {
                e.printStackTrace();
                id = -1;
            }
            if (id != -1) {
                audioIds.add(Integer.valueOf(id));
                return id;
            }
        }
        return -1;
    }

    /**
     * slotData gets marker 1, the current play time, then the game data. The whole file is read,
     * one 4096-byte slot replaced and the file written back, so the other slots survive; slot 3
     * covers bytes 12288..16383.
     */
    protected final boolean saveSlot(int slot) {
        slotData.reset();
        slotData.writeByte(1);
        slotData.writeInt(getPlayTime());
        onSaveGame(slotData);
        if (slot >= 0 && slot < 6 && slotData != null && loadSaveFile()) {
            System.arraycopy(slotData.getBuffer(), 0, saveData.getBuffer(), slot * 4096, 4096);
            return writeSaveFile();
        }
        return false;
    }

    protected final void openUrl(String url) {
        if (url != null) {
            // Hands the URL to whatever app handles ACTION_VIEW through the view's context.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * A used slot restores play time and restarts the clock before onLoadGame reads the rest; an
     * empty slot returns true without calling onLoadGame.
     */
    protected final boolean loadGame(int slot) {
        if (!loadSlot(slot)) {
            return false;
        }
        slotData.reset();
        if (slotData.readByte() != 0) {
            playTime = slotData.readInt();
            playStart = currentSeconds();
            onLoadGame(slotData);
        }
        return true;
    }

    @Override
    public final void exit() {
        super.exit();
    }

    /**
     * Tagged with the subclass's simple name; writes nothing unless the constructor found a
     * debuggable build.
     */
    protected final void debugLog(String message) {
        if (debuggable) {
            Log.d(getClass().getSimpleName(), message);
        }
    }

    protected abstract void onInitialize();

    protected abstract void onResumeGame();

    @Override
    public void onCompletion(MediaPlayer player) {
        // Music completion counts down musicLoops (−1 never runs out) and reloads and prepares the
        // track, so onPrepared plays it again. A pending resume blocks this, because onStart
        // reloads instead.
        if (mediaPlayer != null && player.equals(mediaPlayer)) {
            musicStarted = false;
            if ((musicLoops > 0 || musicLoops == -1) && !resumePending) {
                if (musicLoops > 0) {
                    musicLoops--;
                }
                if (reloadMusic(musicSource)) {
                    try {
                        mediaPlayer.prepare();
                    } catch (Exception e) {}
                }
            }
        } else {
            // Effect completion only frees the matching channel for playSe.
            for (int i = 0; i < seChannelCount; i++) {
                if (seChannels[i] != null && player.equals(seChannels[i])) {
                    seChannelBusy[i] = false;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The mask goes into both the held and the latched bits, so a tap shorter than a frame
        // still reaches onUpdate.
        int mask = keyCodeToMask(keyCode);
        keyHeld |= mask;
        keyLatched = mask | keyLatched;
        // Back and Menu are always consumed; on the model flagged in the constructor, the face and
        // shoulder buttons are too. Any other key goes on to the superclass.
        return event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU || deviceType == DeviceType.DEVICE_NVIDIA_SHIELD
                && (keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_B
                || keyCode == KeyEvent.KEYCODE_BUTTON_X || keyCode == KeyEvent.KEYCODE_BUTTON_Y
                || keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_R1))
                ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the held bit is cleared; the latched bit stays until onUpdate has read it.
        keyHeld &= ~keyCodeToMask(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Effect channels start as soon as they are prepared. Music starts only with window focus;
     * without focus the position is kept and `resumePending` is set for onStart.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        if (mediaPlayer == null || !player.equals(mediaPlayer)) {
            for (int i = 0; i < seChannelCount; i++) {
                if (seChannels[i] != null && player.equals(seChannels[i])) {
                    try {
                        if (!seChannels[i].isPlaying()) {
                            seChannels[i].start();
                        }
                    } catch (Exception e) {}
                    // The channel stays busy until onCompletion frees it, even if start throws.
                    seChannelBusy[i] = true;
                }
            }
            return;
        }
        if (hasWindowFocus()) {
            try {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {}
            musicStarted = true;
        } else if (!resumePending) {
            resumePending = true;
            try {
                musicPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                musicPosition = 0;
            }
        }
    }

    /**
     * Completes the seek issued by onStart by starting playback. Without focus it defers again
     * in the same way as onPrepared.
     */
    @Override
    public void onSeekComplete(MediaPlayer player) {
        if (mediaPlayer != null && player.equals(mediaPlayer)) {
            if (hasWindowFocus()) {
                try {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } catch (Exception e) {}
                musicStarted = true;
            } else if (!resumePending) {
                resumePending = true;
                try {
                    musicPosition = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                    musicPosition = 0;
                }
            }
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are consumed and ignored.
        return true;
    }

    /**
     * onGameUpdate runs each onUpdate in phase 16; onFrameUpdate runs at the end of each onTick.
     */
    protected abstract void onGameUpdate();

    protected abstract void onFrameUpdate();

    /**
     * Called by loadOptions when the stored marker byte is 0.
     */
    protected abstract boolean onResetOptions();

    protected final void finishActivity() {
        // Does nothing unless the view's context is an Activity.
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    protected final void resetKeys() {
        keyHeld = 0;
        keyLatched = 0;
        keys = 0;
        keysRepeat = 0;
        keysTriggered = 0;
        keysRepeatSlow = 0;
        repeatKeys = 0;
        lastKeys = 0;
        slowRepeatKeys = 0;
        repeatCount = 0;
        slowRepeatCount = 0;
        firstRepeat = true;
        // All-ones masks make every bit look already held, so keys held through the reset neither
        // trigger nor slow-repeat right away.
        lastKeys |= 0xffffffff;
        slowRepeatKeys |= 0xffffffff;
        // Throws away a pending touch or selection from before the reset.
        consumeTouch();
        consumeTouchSelect();
    }

    /**
     * Override to OR extra bits into keys each frame, before repeat handling.
     */
    protected int getExtraKeys() {
        return 0;
    }

    protected final void enableTouchFire() {
        // Nothing in the class switches it off again.
        touchFire = true;
    }

    /**
     * Clears both touch flags; true only if a touch was pending.
     */
    protected final boolean consumeTouch() {
        boolean consumed = false;
        if (touched) {
            touched = false;
            touchSelected = false;
            consumed = true;
        }
        return consumed;
    }

    /**
     * Also clears both flags, but reports only a pending selection.
     */
    protected final boolean consumeTouchSelect() {
        boolean consumed = false;
        if (touchSelected) {
            touched = false;
            touchSelected = false;
            consumed = true;
        }
        return consumed;
    }

    protected final boolean isLeftSoftKeyPressed() {
        // Reads the widget's checked state directly, unlike the one-frame key bit that onUpdate
        // builds.
        return softKeys != null && softKeys.isItemDrawable(1073741824) && softKeys.isItemChecked(1073741824);
    }

    protected final void hideLeftSoftKey() {
        if (softKeys != null) {
            // Same label rule as hideRightSoftKey: hiding twice forgets the label.
            if (!softKeys.isItemDrawable(1073741824)) {
                softKeyLeftLabel = null;
            }
            softKeys.setItemText(1073741824, null);
            softKeys.setItemDrawable(1073741824, false);
            softKeys.setItemTouchable(1073741824, false);
            softKeyPressed[0] = false;
        }
    }
}
