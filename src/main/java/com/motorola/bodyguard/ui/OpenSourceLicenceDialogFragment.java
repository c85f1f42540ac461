/*
 * Builds a titled alert dialog whose only content is a WebView showing a bundled HTML notice from
 * the app's raw resources. The dialog has no buttons, so it is closed by cancelling it.
 */
package com.motorola.bodyguard.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.motorola.bodyguard.R;

public class OpenSourceLicenceDialogFragment extends DialogFragment {
    /**
     * The android_res scheme lets the WebView load raw/notice.html straight from the packaged
     * resources, with no copy to storage.
     */
    private static final String FILE_PATH = "file:///android_res/raw/notice.html";

    public static OpenSourceLicenceDialogFragment newInstance() {
        return new OpenSourceLicenceDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.opensourcelicense_layout, null, false);
        WebView webView = (WebView) view.findViewById(R.id.license_view);
        webView.loadUrl(FILE_PATH);

        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.open_source_license_title)
                .setView(view)
                .create();
    }
}
