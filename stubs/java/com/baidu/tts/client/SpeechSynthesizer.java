// Stand-in for the Baidu TTS SDK's com.baidu.tts.client.SpeechSynthesizer (vendor jar + .so, not on Maven).
// Its auth always refuses, so it speaks nothing: speak() keeps the text it is handed in SPOKEN (so a test sees
// which text the app asked for), reports neither start nor finish and returns a negative error code; stop()
// counts in STOPS.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model", PARAM_TTS_SPEECH_MODEL_FILE = "speech_model",
            PARAM_SPEAKER = "spk", PARAM_VOLUME = "vol", PARAM_MIX_MODE = "mix_mode", MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    /** Every text speak() was given, in order. */
    public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());
    /** How often speech was stopped. */
    public static final java.util.concurrent.atomic.AtomicInteger STOPS = new java.util.concurrent.atomic.AtomicInteger();
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    public static SpeechSynthesizer getInstance() { return INSTANCE; }
    public void setContext(Context context) {}
    public void setSpeechSynthesizerListener(SpeechSynthesizerListener l) {}
    /**
     * Parameters and models passed here are dropped, whereas the SDK applies them to later
     * synthesis.
     */
    public void setParam(String key, String value) {}
    public void setAppId(String appId) {}
    public void setApiKey(String apiKey, String secretKey) {}
    public AuthInfo auth(TtsMode mode) { return new AuthInfo(); }
    public void initTts(TtsMode mode) {}
    public void loadEnglishModel(String textModel, String speechModel) {}
    public void pause() {}
    public void resume() {}
    public void stop() { STOPS.incrementAndGet(); }
    public void release() {}

    /** Refused, as auth was: nothing is spoken. */
    public int speak(String text) {
        SPOKEN.add(text);
        return -1;
    }
}
