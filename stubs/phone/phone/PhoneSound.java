/*
 * Part of the phone stand-in (see Phone): the speaker. Each sound a SoundPool plays is told by
 * the name of the raw resource it was loaded from.
 */
package phone;

import android.content.Context;
import android.media.SoundPool;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class PhoneSound extends ShadowSoundPool {
    private final Map<Integer, String> names = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        int id = super.load(context, resId, priority);
        names.put(id, context.getResources().getResourceEntryName(resId));
        return id;
    }

    @Implementation
    @Override
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
        Phone.say("sound " + names.get(soundId));
        return super._play(soundId, left, right, priority, loop, rate);
    }
}
