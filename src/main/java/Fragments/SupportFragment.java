/*
 * Support screen with localized contact texts, two phone numbers shown in bold, and a button that
 * opens the dialer. The Lokalise locale is switched to the stored country while the support
 * strings are read, then set back to the stored language. This lets the phone numbers and texts
 * follow the country while the rest of the app keeps the user's language.
 */
package Fragments;

import Base.BaseFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lokalise.sdk.Lokalise;
import com.obvoza.tagandtrack.R;

public class SupportFragment extends BaseFragment  {
    /**
     * Set in onViewCreated and dialed in onClick, so the number is read under the country locale.
     */
    private String ctaPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button callB = view.findViewById(R.id.callB);
        TextView contactTV = view.findViewById(R.id.textView1);
        TextView advisorsTV = view.findViewById(R.id.textView2);
        TextView freeCallTV = view.findViewById(R.id.textView3);
        TextView abroadCallTV = view.findViewById(R.id.textView4);

        // Every string lookup from here down to the reset below resolves with the country as the
        // locale.
        setLocale(baseActivity.store.getCountry());
        callB.setText(getText(R.string.call_support));
        contactTV.setText(getText(R.string.contact_support));
        advisorsTV.setText(getText(R.string.our_advisors_are_here_to_help));
        ctaPhone = getString(R.string.support_page_call_to_action_phone);
        // Each number is wrapped in b tags so Html.fromHtml shows it in bold inside the sentence.
        String abroadPhone = "<b>" + getString(R.string.support_page_abroad_phone) + "</b>";

        // The localized template gets the bold number through String.format, and the HTML is then
        // rendered into styled text. The text is made selectable so the number can be copied.
        freeCallTV.setText(Html.fromHtml(String.format(String.valueOf(getText(R.string.contact_x_free_from_vodafone_phone)), "<b>" + ctaPhone + "</b>")));
        freeCallTV.setTextIsSelectable(true);
        abroadCallTV.setText(Html.fromHtml(String.format(String.valueOf(getText(R.string.if_calling_from_abroad_please_call_x)), abroadPhone)));
        abroadCallTV.setTextIsSelectable(true);
        // Restores the user's language after the country-specific strings have been read; moving
        // this line earlier would read them in the wrong locale.
        setLocale(baseActivity.store.getLang());
        callB.setOnClickListener(this);
    }

    private void setLocale(String lang) {
        Lokalise.setLocale(lang);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.callB:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. Any exception from starting it, such as no app being able to handle it, is
                // caught and printed.
                Uri number = Uri.parse("tel:"+ctaPhone);
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                try {
                    startActivity(dial);
                } catch (Exception e ){
                    e.printStackTrace();
                }
                break;
        }
    }


}
