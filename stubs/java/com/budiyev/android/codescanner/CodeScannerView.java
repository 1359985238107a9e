// Stand-in for budiyev code-scanner's com.budiyev.android.codescanner.CodeScannerView (the library
// isn't served, and the camera is a device): the view where the preview would show, a plain dark
// area. A run (a test) standing in for the camera calls showCode(text) with the text a camera
// would read from the code held in front of it.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    CodeScanner scanner;

    public CodeScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The camera sees a code with this text. It is decoded only while the scanner's preview runs;
     * returns whether it was.
     */
    public boolean showCode(String text) {
        return scanner != null && scanner.decode(text);
    }
}
