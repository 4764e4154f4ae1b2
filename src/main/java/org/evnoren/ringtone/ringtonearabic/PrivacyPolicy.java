/*
 * Shows the privacy policy as a small HTML page in a WebView, built from a heading and three
 * paragraph string resources.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView webview = findViewById(R.id.privacy_webview);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<h1>").append(getString(R.string.privacy_heading)).append("</h1>").append("\n\n")
                .append("<p>").append(getString(R.string.privacy_line1)).append("</p>").append("\n\n")
                .append("<p>").append(getString(R.string.privacy_line2)).append("</p>").append("\n\n")
                .append("<p>").append(getString(R.string.privacy_line3)).append("</p>");

        // The resource strings are inserted into the markup without escaping, so any HTML they
        // contain is rendered; with a null base URL, the page has no origin for relative links.
        webview.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "utf-8", null);
    }
}
