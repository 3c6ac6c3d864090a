// Stand-in for the Baidu TTS SDK's com.baidu.tts.client.SpeechSynthesizer (vendor jar + .so, not on Maven).
// It speaks nothing: speak() reports start and finish to the listener, returns 0 and keeps the text in SPOKEN;
// stop() counts in STOPS.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model", PARAM_TTS_SPEECH_MODEL_FILE = "speech_model",
            PARAM_SPEAKER = "spk", PARAM_VOLUME = "vol", PARAM_MIX_MODE = "mix_mode", MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    /** Every text speak() was given, in order. */
    public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());
    /** How often speech was stopped. */
    public static final java.util.concurrent.atomic.AtomicInteger STOPS = new java.util.concurrent.atomic.AtomicInteger();
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
    public final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private int utterance;

    public static SpeechSynthesizer getInstance() { return INSTANCE; }
    public void setContext(Context context) {}
    public void setSpeechSynthesizerListener(SpeechSynthesizerListener l) { listener = l; }
    public void setParam(String key, String value) { params.put(key, value); }
    public void setAppId(String appId) { params.put("appId", appId); }
    public void setApiKey(String apiKey, String secretKey) { params.put("apiKey", apiKey); }
    public AuthInfo auth(TtsMode mode) { return new AuthInfo(); }
    public void initTts(TtsMode mode) {}
    public void loadEnglishModel(String textModel, String speechModel) {}
    public void pause() {}
    public void resume() {}
    public void stop() { STOPS.incrementAndGet(); }
    public void release() {}

    public int speak(String text) {
        String id = String.valueOf(utterance++);
        if (listener != null) listener.onSpeechStart(id);
        SPOKEN.add(text);
        if (listener != null) listener.onSpeechFinish(id);
        return 0;
    }
}
