/*
 * Camera QR scanner screen. It opens the preview while the fragment is resumed and releases the
 * camera on pause. The first decoded text is stored on the hosting activity's scannedValue field,
 * and the screen then closes with a back press.
 */
package Fragments;

import Base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.obvoza.tagandtrack.R;

public class QRScannerFragment extends BaseFragment {
    private CodeScanner mCodeScanner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_qr_scanner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final CodeScannerView scannerView = view.findViewById(R.id.scanner_view);
        // The scanner is tied to this view and to the activity; onResume and onPause rely on this
        // field being set here first.
        mCodeScanner=new CodeScanner(baseActivity,scannerView);

        try {
            mCodeScanner.setDecodeCallback(result ->
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            baseActivity.scannedValue= result.getText();
                            baseActivity.onBackPressed();
                        }
                    })

            );
        } catch (Exception ignored) {



        }
        // Tapping the scanner view starts the preview again.
        scannerView.setOnClickListener(v -> mCodeScanner.startPreview());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The preview is started on every resume, since onPause releases the camera each time.
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // The camera is released before super.onPause, so it is freed every time the screen leaves
        // the foreground.
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
