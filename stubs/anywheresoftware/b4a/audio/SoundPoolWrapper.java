// Stand-in for the app toolchain's runtime (not the real library): an android.media.SoundPool.
package anywheresoftware.b4a.audio;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.IOException;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.streams.File;

public class SoundPoolWrapper extends AbsObjectWrapper<SoundPool> {
    public void Initialize(int maxStreams) {
        setObject(new SoundPool.Builder().setMaxStreams(maxStreams).build());
    }

    public int Load(String dir, String fileName) throws IOException {
        if (!dir.equals(File.getDirAssets()))
            return getObject().load(new java.io.File(dir, fileName).getPath(), 1);
        try (AssetFileDescriptor fd = File.openAssetFd(fileName)) {
            return getObject().load(fd, 1);
        }
    }

    public int Play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        return getObject().play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }

    public void Release() {
        getObject().release();
    }
}
