/*
 * Shows a fixed web page in a WebView, using the shared CihiDialog as a loading indicator, and
 * closes with a slide animation when the button is pressed.
 */
package com.cynorio.ui.activity.found;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;

public class ProtocolActivity extends BaseActivity {
	private Button cancel;
	private WebView webView;
	private CihiDialog cihiDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		webView = (WebView) this.findViewById(R.id.protocolwebview);
		cancel = (Button) this.findViewById(R.id.protocolbutton);
		cihiDialog = CihiDialog.getInstance(this);
		// The dialog is shown at each page start and dismissed at each page finish, so every
		// navigation inside the view opens and closes it again.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				cihiDialog.dismissCihiDialog(ProtocolActivity.this);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				cihiDialog.showCihiDialog(ProtocolActivity.this);
				setProgressBarVisibility(true);
				super.onPageStarted(view, url, favicon);
			}
		});
		try {
			// Any exception from loading is printed and swallowed, and the screen stays open.
			webView.loadUrl("https://docs.example/help/reg.html");
		} catch (Exception e) {
			e.printStackTrace();
		}

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProtocolActivity.this.finish();
				ProtocolActivity.this.overridePendingTransition(R.anim.left_on_hold,
						R.anim.hold_to_right);
			}
		});

	}

}
