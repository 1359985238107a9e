/*
 * Shows the terms and conditions, an HTML string resource, in a WebView with accept and decline
 * buttons, as the step before PrivacyPolicyScreens, and shares privacy_terms_layout with that
 * screen. A stored "fromLegal" flag makes it read-only by hiding both buttons and giving the close
 * button a back chevron. Accepting starts PrivacyPolicyScreens and then calls the inherited
 * exitFromApp. Declining opens a dialog whose button dismisses it and calls exitFromApp. initUI
 * depends on setContentView having run first in onCreate.
 */
package com.obvoza.tagandtrack;

import Base.BaseActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import util.CustomButton;
import util.PrefStore;

public class TermsScreen extends BaseActivity {

    ImageView closeBtn;
    TextView tittleText;
    PrefStore prefStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_terms_layout);
        changeLanguage(store.getLang());
        initUI();
    }

    @Override
    protected void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        tittleText = toolbar.findViewById(R.id.title_text);
        tittleText.setText(getString(R.string.terms_conditions));
        closeBtn = toolbar.findViewById(R.id.closeBtn); closeBtn.setOnClickListener(this);

        WebView webView = findViewById(R.id.webview);
        String stringData = getResources().getString(R.string.terms_and_conditions_html);
        // The markup is loaded inline, and both the MIME type and the encoding name UTF-8, so
        // non-ASCII text in the resource is read as UTF-8.
        webView.loadData(stringData, "text/html; charset=utf-8", "UTF-8");

        CustomButton iacceptBtn = findViewById(R.id.iacceptBtn);
        CustomButton ideclineBtn = findViewById(R.id.ideclineBtn);

        prefStore = new PrefStore(this);
        // The flag is read with an explicit false default, so a key that was never written leaves
        // both buttons visible.
        boolean isFromLegal = prefStore.getBoolean("fromLegal", false);
        if (isFromLegal) {
            iacceptBtn.setVisibility(View.GONE);
            ideclineBtn.setVisibility(View.GONE);
            closeBtn.setImageResource(R.drawable.ic_chevron_left_white_24dp);
        }

        // Listeners are attached even to hidden buttons, but GONE views take no taps.
        findViewById(R.id.ideclineBtn).setOnClickListener(this);
        findViewById(R.id.iacceptBtn).setOnClickListener(this);

        // Replaces the close button's params with wrap-content size and pixel margins of 20 left
        // and 5 right.
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fparams.setMargins(20, 0, 5, 0);
        closeBtn.setLayoutParams(fparams);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.closeBtn:
                exitFromApp();
                break;
            case R.id.iacceptBtn:
                // PrivacyPolicyScreens is started before exitFromApp, so accepting leads on to the
                // second policy step.
                startActivity(new Intent(getApplicationContext(), PrivacyPolicyScreens.class));
                exitFromApp();
                break;
            case R.id.ideclineBtn:
                showDialog(getResources().getString(R.string.terms_dialog));
                break;
            default:
                break;
        }
    }

    /* ---- Show Dialog
     * */

    private void showDialog(String message) {
        // The dialog borrows the no_history_dialog layout, and its title and description views are
        // refilled with terms text.
        final Dialog dialog = new Dialog(TermsScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_history_dialog);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        final DisplayMetrics metrics = new DisplayMetrics();
        TermsScreen.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog width is 90% of the screen, truncated by the int cast; for example, 720 px
        // gives 648.
        int screenWidth = (int) (metrics.widthPixels * 0.90);
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Button button = dialog.findViewById(R.id.cancelHistoryBtn);
        TextView messageTV = dialog.findViewById(R.id.viewHistoryDesc);
        TextView titleTV = dialog.findViewById(R.id.viewHistoryTitle);
        titleTV.setText(getString(R.string.terms_conditions));
        messageTV.setText(message);
        // The only dialog button both closes the dialog and calls exitFromApp, so declining the
        // terms leaves no way to stay on this screen.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            exitFromApp();
        });
    }
}
