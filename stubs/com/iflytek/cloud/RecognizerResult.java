/* Stand-in for iFlytek's recognition result (plain stand-in; the stand-in recognizer never makes one). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
