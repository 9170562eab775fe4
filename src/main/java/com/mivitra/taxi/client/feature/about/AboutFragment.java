/*
 * Fills the about screen with the app version, the support e-mail and hotline contacts, a
 * justified rule text, and a line whose terms and privacy parts can be tapped. The ButterKnife
 * fields must be set by AboutFragment_ViewBinding before onViewCreated uses them. onViewCreated
 * reads the string resources, fills the views and builds the clickable spans. A tap on either
 * e-mail view opens a chooser for an ACTION_SEND message. A tap on the hotline places a call once
 * CALL_PHONE is granted; if it is not yet granted, the permission is requested and the call is
 * retried from onRequestPermissionsResult. The terms and privacy spans start TermOfUseActivity
 * with a fromAction extra that picks which page it loads.
 */
package com.mivitra.taxi.client.feature.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.util.JustifiedTextView;

public class AboutFragment extends PsgFragment {

    @BindView(R.id.txtTermsOfUser) public TextView mTermsOfUser;
    @BindView(R.id.app_version) public TextView mAppVersion;
    @BindView(R.id.tvIfYou) public TextView tvIfYou;
    @BindView(R.id.txtEmailSupport2) public TextView txtEmailSupport2;
    @BindView(R.id.txtHotlineAbout) public TextView txtHotlineAbout;
    @BindView(R.id.txtWebsite) public TextView txtWebsite;
    @BindView(R.id.tvTextIF) public TextView tvTextIF;

    /**
     * Looked up from the hosting activity in onViewCreated rather than bound by ButterKnife.
     */
    public JustifiedTextView justifiedTextView;
    /**
     * Set once in onViewCreated and read by onEmailSupportClick; an empty value also hides
     * tvTextIF.
     */
    public String supportEmail;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both uses
     * must keep the same value.
     */
    public final int callPermissionRequestCode = 102;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.menu_about);
        // Extract the address from the formatted support string
        String temp = getResources().getString(R.string.app_email_support);
        // Keeps the characters from index 21 up to 15 before the end of the raw resource, whose
        // format placeholder is still unfilled. For example, a 50-character string yields the 14
        // characters at indexes 21 to 34. The string must be at least 36 characters long or
        // substring throws, and exactly 36 gives an empty address.
        supportEmail = temp.substring(21, temp.length() - 15);
        // The version number is a fixed literal appended after the label; it is not read from the
        // installed package.
        String appVersion = getResources().getString(R.string.app_version) + " 4.6.1406 (R92517)";
        mAppVersion.setText(appVersion);
        // Link color for the support e-mail text
        int link_Color_automatic_Code = getColor(R.color.link_color);
        // The link colour int is passed as a decimal string into the format resource, and the
        // filled result is parsed as HTML.
        tvIfYou.setText(Html.fromHtml(getString(R.string.app_email_support, String.valueOf(link_Color_automatic_Code))));
        // Justified rule text
        justifiedTextView = (JustifiedTextView) getActivity().findViewById(R.id.justiText);
        justifiedTextView.setText(getString(R.string.app_text_rule));

        txtEmailSupport2.setVisibility(View.VISIBLE);
        txtHotlineAbout.setVisibility(View.VISIBLE);
        // append keeps the layout's existing text and adds the number after a single space.
        txtHotlineAbout.append(" " + getString(R.string.hotlineNumber));
        txtEmailSupport2.setText(Html.fromHtml(getResources().getString(R.string.app_email_support2, String.valueOf(link_Color_automatic_Code))));

        // tvTextIF is hidden only when the address extracted above is empty.
        if (TextUtils.isEmpty(supportEmail)) tvTextIF.setVisibility(View.GONE);
        // Make the website link clickable
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        // Tap on "Terms of Use" opens the terms, tap on "Privacy" opens the privacy page
        applyTermsLinks(mTermsOfUser);
        hideAds();
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_activity;
    }

    // Builds the terms of use / privacy text with clickable parts
    private void applyTermsLinks(TextView termsOfUser) {
        // The parts are appended in the order please_read, title_termsOfUse, and_text, privacy,
        // get_more. Each span range is computed from sb.length() right after its part is appended,
        // so reordering the appends shifts the ranges.
        final SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.please_read));
        sb.append(getString(R.string.title_termsOfUse));
        // Span to set text color to white
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onTermsOfUserClick();
            }
        }, sb.length() - getString(R.string.title_termsOfUse).length(), sb.length(), 0);

        sb.append(getString(R.string.and_text));
        // Colours white the range from the end of the terms part to the current end, which covers
        // only the and_text part. For example, part lengths of 12, 12 and 5 give the span 24 to
        // 29.
        sb.setSpan(fcs, getString(R.string.title_termsOfUse).length() + getString(R.string.please_read).length(), sb.length(), 0);


        sb.append(getString(R.string.privacy));

        // Covers only the privacy part, because get_more is appended after this span is set.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPage();
            }
        }, sb.length() - getString(R.string.privacy).length(), sb.length(), 0);

        sb.append(getString(R.string.get_more));

        // Make the spans clickable
        termsOfUser.setMovementMethod(LinkMovementMethod.getInstance());
        // Without the LinkMovementMethod set just above, the ClickableSpans would receive no taps.
        termsOfUser.setText(sb, TextView.BufferType.SPANNABLE);
    }

    @OnClick(R.id.tvIfYou)
    public void onEmailSupportClick() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{supportEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // message/rfc822 is the MIME type for mail messages, so the chooser lists apps that accept
        // that type.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :")); // Choose email client
    }

    @OnClick(R.id.txtEmailSupport2)
    public void onEmailSupport2Click() {
        // The second address is extracted on each click with the same 21/15 trimming, so the same
        // 36-character minimum holds for this resource.
        String text = getResources().getString(R.string.app_email_support2);
        // Extract the address from the formatted support string
        String tempText = text.substring(21, text.length() - 15);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{tempText});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :")); // Choose email client
    }

    @OnClick(R.id.txtHotlineAbout)
    public void onHotlineClick() {
        String phoneNumber = "tel: " + getString(R.string.hotlineNumber);
        // ACTION_CALL dials directly, which is why it needs CALL_PHONE rather than just opening
        // the dialer.
        final Intent callIntent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(phoneNumber));
        // check permission for api >= 23 (android 6.0)
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
        } else {
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. Any other request code, or a denial, goes to the
        // base class and no call is placed. On a grant, onHotlineClick runs again, re-checks the
        // permission and starts the call.
        if (requestCode == callPermissionRequestCode && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted, continue with action
            onHotlineClick();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Load Term of User page
    public void onTermsOfUserClick() {
        // Nothing happens when link_term is empty; fromAction 1 makes TermOfUseActivity load
        // link_term.
        if (!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            // fromAction 1 loads the terms of use
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }

    }

    // Privacy page
    public void openPrivacyPage() {
        // Nothing happens when link_privacy is empty; any fromAction other than 1 makes
        // TermOfUseActivity load link_privacy.
        if (!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            // fromAction 2 loads the privacy page
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }
}
