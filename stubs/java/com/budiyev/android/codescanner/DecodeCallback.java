// Stand-in for budiyev code-scanner's com.budiyev.android.codescanner.DecodeCallback (the library
// isn't served, and the camera is a device).
package com.budiyev.android.codescanner;

public interface DecodeCallback {
    void onDecoded(Result result);

    /** A decoded code; in the library this is ZXing's Result. */
    final class Result {
        private final String text;

        Result(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
