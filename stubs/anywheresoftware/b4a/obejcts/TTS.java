// Stand-in for the app toolchain's runtime (not the real library): text to speech, on a TextToSpeech.
package anywheresoftware.b4a.obejcts;

import android.speech.tts.TextToSpeech;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class TTS extends AbsObjectWrapper<TextToSpeech> {
    /** An event name E raises E_ready(success) once the engine is ready. */
    public void Initialize(final BA ba, String eventName) {
        final String ready = eventName.toLowerCase(BA.cul) + "_ready";
        setObject(new TextToSpeech(ba.context, status -> ba.raiseEvent(this, ready, status == TextToSpeech.SUCCESS)));
    }

    public boolean IsInitialized() {
        return getObject() != null;
    }

    public void Speak(String text, boolean clearQueue) {
        getObject().speak(text, clearQueue ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, text);
    }

    public void Release() {
        getObject().shutdown();
        setObject(null);
    }
}
