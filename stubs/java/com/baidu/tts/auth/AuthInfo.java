// Stand-in for the Baidu TTS SDK's com.baidu.tts.auth.AuthInfo: there is no licence service, so auth always refuses.
package com.baidu.tts.auth;

public class AuthInfo {
    public boolean isSuccess() { return false; }
    public TtsError getTtsError() { return new TtsError(); }

    public static class TtsError {
        public String getDetailMessage() { return "no Baidu licence service (stand-in)"; }
    }
}
