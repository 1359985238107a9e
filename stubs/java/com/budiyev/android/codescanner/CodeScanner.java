// Stand-in for budiyev code-scanner's com.budiyev.android.codescanner.CodeScanner (the library isn't
// served, and the camera is a device). Between startPreview and releaseResources it decodes the
// codes its view is shown (CodeScannerView.showCode) and hands each to the decode callback; as in
// the library's default single-scan mode, the preview stops after one code until startPreview is
// called again.
package com.budiyev.android.codescanner;

import android.content.Context;

public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    boolean decode(String text) {
        if (!previewActive) {
            return false;
        }
        previewActive = false;
        if (decodeCallback != null) {
            decodeCallback.onDecoded(new DecodeCallback.Result(text));
        }
        return true;
    }
}
