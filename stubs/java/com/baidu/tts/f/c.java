// Stand-in for the Baidu TTS SDK's obfuscated class com.baidu.tts.f.c (per-encoding option lists used by b_2).
// The SDK's lists are unknown here, so each is empty.
package com.baidu.tts.f;

public final class c {
    public static c[] c() { return new c[0]; }
    public static c[] d() { return new c[0]; }
    public static c[] e() { return new c[0]; }
    public static c[] f() { return new c[0]; }
    public static c[] g() { return new c[0]; }
}
