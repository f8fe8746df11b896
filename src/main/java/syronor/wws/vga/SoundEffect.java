/*
 * Plays one loaded sound through base.soundPool at a fixed volume on both channels, priority 0, no
 * repeat and rate 1.0. It records each started stream ID in base.streamIds, capped at
 * AppBase.SOUND_STREAMS.
 */
package syronor.wws.vga;

final class SoundEffect
{
    final AppBase base;

    private int soundId;
    private float volume;


    ///< 以下のエントリは初期化時に設定される


    private int loopCount;
    private float rate;


    /**
     * サウンドを再生.
     */
    public final boolean play()
    {
        boolean ret = false;

        // Returns false when the pool is null; SoundPool.play returns 0 when it could not start a
        // stream, which also gives false.
        if( base.soundPool != null )
        {
            int streamId = base.soundPool.play( soundId, volume, volume, loopCount, 0, rate );
            if( streamId != 0 )
            {
                base.streamIds.offer( streamId );
                // Only the newest streams can still play, so older ids are not kept.
                if( base.streamIds.size() > AppBase.SOUND_STREAMS )
                {
                    // The ID offered first leaves the queue first; for example, with a cap of 4,
                    // the fifth ID pushes out the first.
                    base.streamIds.poll();
                }
                ret = true;
            }
        }


        return ret;
    }



    public SoundEffect( AppBase _parent, int id, float volume_ )
    {
        base = _parent;

        soundId = id;
        volume = volume_;

        // A loop count of 0 plays the sound once.
        loopCount = 0;
        rate = 1.0f;
    }
}
