/*
 * Stand-in for iFlytek speech recognition (plain stand-in): no speech service exists here. The
 * recognizer accepts parameters and audio, and after stopListening answers onError on the main
 * looper with a SpeechError saying so. cancel/destroy drop the pending answer.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public void setParameter(String key, String value) {
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public void writeAudio(byte[] data, int offset, int length) {
    }

    public void stopListening() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    RecognizerListener l = listener;
                    listener = null;
                    l.onError(new SpeechError("此处没有语音识别服务 (no speech service here)"));
                }
            }
        });
    }

    public void cancel() {
        listener = null;
    }

    public void destroy() {
        listener = null;
    }
}
