/*
 * Opens a web-based speed test in a WebView, passing the stored session id in the page URL. A
 * progress bar and text stay visible until the WebViewClient reports the page finished, then focus
 * moves into the WebView. OnKeyDown only hides the info text.
 */
package israel14.androidradio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.others.IsraelTvApplication;

public class SpeedTestFragment extends Fragment {
	WebView webView;
	private TextView infoText;
	ProgressBar progressBar;
	TextView ProgressTextView;
	SharedPreferences logindetails;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_speedtest, null);
		webView = view.findViewById(R.id.wv_speedtest);
		infoText = view.findViewById(R.id.textView5);
		// JavaScript is enabled, and allowed to open windows, so the page's own script can run the
		// test.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		ProgressTextView=view.findViewById(R.id.progresstextview);
		logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
		progressBar = view.findViewById(R.id.progressbar);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The host comes from the application instance and the sid from login preferences, "" if
		// none was stored.
		String speedtesturl="https://"+ IsraelTvApplication.getInstance().speedTestHost +"/he/speedtest_tv?sid="+logindetails.getString("sid","");
		webView.loadUrl(speedtesturl);

		ProgressTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		webView.setNextFocusUpId(R.id.tv_profile);

		// Progress stays visible until onPageFinished; focusing the WebView then lets
		// remote-control keys reach the page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView v, String url) {
				ProgressTextView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				webView.requestFocus();
			}
		});

		return view;
	}


	@Override
	public void onResume() {
		getView().setFocusableInTouchMode(false);
		getView().requestFocus();
		super.onResume();
	}

	/**
	 * Hides the info text; nothing else in this fragment calls it.
	 */
	public void OnKeyDown() {
		infoText.setVisibility(View.INVISIBLE);

	}
}
