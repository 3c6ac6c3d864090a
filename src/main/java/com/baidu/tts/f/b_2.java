/*
 * Five constants (BV, AMR, OPUS, MP3, PCM), each holding a one-character string code from "0" to
 * "4" and overriding b() to return the array from a different static method of c. a() returns the
 * stored code, and a(String) maps a code back to its constant.
 */
package com.baidu.tts.f;

public enum b_2 {
    BV("0") {
        @Override
        public final c[] b() {
            return c.c();
        }
    },
    AMR("1") {
        @Override
        public final c[] b() {
            return c.d();
        }
    },
    OPUS("2") {
        @Override
        public final c[] b() {
            return c.e();
        }
    },
    MP3("3") {
        @Override
        public final c[] b() {
            return c.f();
        }
    },
    PCM("4") {
        @Override
        public final c[] b() {
            return c.g();
        }
    };


    private final String f;

    private b_2(String f) {
        this.f = f;
    }

    public String a() {
        return f;
    }

    // 未找到对应编码时返回null
    public static b_2 a(String code) {

        // Linear scan over values(); every stored code is non-null, so a null argument matches
        // nothing and the method returns null instead of throwing.
        for (b_2 audioEncoding : b_2.values()) {
            if (audioEncoding.a().equals(code)) {
                return audioEncoding;
            }
        }
        return null;
    }

    public abstract c[] b();
}
