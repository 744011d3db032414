/*
 * Shows one discovery article in a WebView, built from the articleId argument, and collects what
 * the share sheet needs. After each page finishes, three evaluateJavascript calls read the article
 * image, title and summary into fields that the share handlers pass on with the current URL. The
 * back button pops this fragment and resumes the home fragment, while the hardware back key walks
 * the WebView history first. When the device is offline at start, or after a load error, the
 * WebView is hidden behind a no-network image, and tapping that image retries the load.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.util.ShareUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.view.ActionSheetDialog;
import com.valdenia.family.view.ActionSheetDialog.OnSheetItemClickListener;
import com.valdenia.family.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class FindFragment extends Fragment implements OnClickListener{

	public static final String TAG = "FindFragment";
	/**
	 * Held as FragmentActivity but cast to HomePageActivity by the back button, so the fragment
	 * must be hosted there.
	 */
	public FragmentActivity homePageActivity;
	public WebView mWebView;
	public ImageView bt_back,iv_main_share;
	public TextView title;
	public FrameLayout fl_find;
	public String pageUrl;
	public ImageView nonetwork;
	public LoadingDialog loadingDialog;
	/**
	 * The three share fields are set asynchronously by the script callbacks after a page finishes,
	 * and they stay null until then.
	 */
	public String imgsrcValue;
	public String titleNameValue;
	public String summeryValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_webview, container, false);
		nonetwork = (ImageView) view.findViewById(R.id.image_nonetword);
		mWebView = (WebView) view.findViewById(R.id.find_webview);
		fl_find = (FrameLayout) view.findViewById(R.id.fl_find);
		bt_back = (ImageView) view.findViewById(R.id.bt_back);
		iv_main_share = (ImageView) view.findViewById(R.id.iv_main_share);
		title = (TextView) view.findViewById(R.id.main_title_name);
		bt_back.setOnClickListener(this);
		iv_main_share.setOnClickListener(this);
		homePageActivity = getActivity();
		
		WebSettings websettings = mWebView.getSettings();    
		// JavaScript is needed for the evaluateJavascript calls that read the share fields.
		websettings.setJavaScriptEnabled(true);     
		websettings.setBuiltInZoomControls(true);
		websettings.setUseWideViewPort(true);
		nonetwork.setOnClickListener(this);
		loadingDialog = new LoadingDialog(homePageActivity);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mWebView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a back key-down with history to go back to is consumed; returning false
				// otherwise lets the activity handle the key.
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& mWebView.canGoBack()) {
					mWebView.goBack();
					handled = true;
				}

				return handled;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, url);
				loadingDialog.dismiss();
				// A URL containing list anywhere past its first character counts as a list page,
				// where back and share are hidden; other pages show both.
				boolean isshow = url.indexOf("list")>0?true:false;
				if (isshow) {
					bt_back.setVisibility(View.INVISIBLE);
					iv_main_share.setVisibility(View.INVISIBLE);
				} else {
					bt_back.setVisibility(View.VISIBLE);
					iv_main_share.setVisibility(View.VISIBLE);
				}
				// read the article's image, title and summary for sharing
				view.evaluateJavascript(
						"document.getElementsByClassName('article_img')[0].children[0].src",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								imgsrcValue = jsResult(value);
							}
						});
				view.evaluateJavascript(
						"document.getElementsByTagName('title')[0].innerHTML",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								titleNameValue = jsResult(value);
							}
						});
				view.evaluateJavascript(
						"document.getElementById('summary').innerHTML",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								summeryValue = jsResult(value);
							}
						});
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true tells the WebView
				// the load has been handled.
				view.loadUrl(url);
				Log.i(TAG, url);
				return true;

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error swaps to the no-network image and hides back and share.
				if (mWebView.getVisibility() != View.GONE) {
					mWebView.setVisibility(View.GONE);
				}
				if (nonetwork.getVisibility() != View.VISIBLE) {
					nonetwork.setVisibility(View.VISIBLE);
				}
				if (bt_back.getVisibility() != View.INVISIBLE) {
					bt_back.setVisibility(View.INVISIBLE);
				}
				if (iv_main_share.getVisibility() != View.INVISIBLE) {
					iv_main_share.setVisibility(View.INVISIBLE);
				}
			}
		});

		String articleId = getArguments().getString("articleId");
		// A missing articleId makes the concatenation end in the text null.
		pageUrl = "http://www.articles.example/discovery/article/" + articleId;
		// When offline at start, no load is attempted; a tap on the no-network image retries.
		if (!Util.isNetworkAvailable(homePageActivity)) {
			if (mWebView.getVisibility() != View.GONE) {
				mWebView.setVisibility(View.GONE);
			}
			if (nonetwork.getVisibility() != View.VISIBLE) {
				nonetwork.setVisibility(View.VISIBLE);
			}
		} else {
			mWebView.loadUrl(pageUrl);
		}
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// clearCache(true) also removes the disk cache files; the WebView is then detached from
		// its frame.
		mWebView.clearCache(true);
		mWebView.clearFormData();
		fl_find.removeView(mWebView);
	}
	
	@Override
	public void onClick(View v) {
		   switch (v.getId()) {
		case R.id.iv_main_share:
			// The URL is taken from the current page when the sheet opens, so it matches the
			// shared title, summary and image.
			final String shareUrl = mWebView.getUrl() != null ? mWebView.getUrl() : pageUrl;
			new ActionSheetDialog(getActivity())
			.builder().setOnSheetItemClickListener(new OnSheetItemClickListener() {
				
				@Override
				public void weChatOnClick() {
					new ShareUtil(getActivity()).weChatPaPer(titleNameValue, summeryValue, imgsrcValue, shareUrl,1);
				}
				
				@Override
				public void weChatFriendsOnClick() {
					new ShareUtil(getActivity()).weChatMomentsPaPer(titleNameValue, summeryValue, imgsrcValue, shareUrl,1);
				}
				
				@Override
				public void qqOnClick() {
					new ShareUtil(getActivity()).qqPaPer(titleNameValue, summeryValue, imgsrcValue, shareUrl);
				}
			}).show();
			break;
		case R.id.bt_back:
			// Pops this fragment, then tells the home fragment to resume through continueRuning.
			homePageActivity.getSupportFragmentManager().popBackStack();
			((HomePageActivity) homePageActivity).homeFragment.continueRuning();
			break;
		case R.id.image_nonetword:
			// The views are switched first, then checkNetWork switches them back if the device is
			// still offline; the load is attempted either way.
			if (mWebView.getVisibility() != View.VISIBLE) {
				mWebView.setVisibility(View.VISIBLE);
			}
			if (nonetwork.getVisibility() != View.GONE) {
				nonetwork.setVisibility(View.GONE);
			}
			checkNetWork();
			mWebView.loadUrl(pageUrl);
			break;
		}
	}
	
	 /**
	  * evaluateJavascript hands back its result JSON-encoded, so wrapping it in brackets and
	  * parsing it as an array decodes it. Example: the raw reply "a\"b", quotes included, becomes
	  * a"b; the raw reply null gives null; and text that is not JSON also gives null.
	  */
	 private static String jsResult(String value) {
		 if (value == null) {
			 return null;
		 }
		 try {
			 JSONArray array = new JSONArray("[" + value + "]");
			 return array.isNull(0) ? null : array.getString(0);
		 } catch (JSONException e) {
			 return null;
		 }
	 }

	 public void checkNetWork(){
		   // Only switches to the offline view; it never restores the WebView.
		   if (!Util.isNetworkAvailable(homePageActivity)) {
			   if (mWebView.getVisibility() != View.GONE) {
				   mWebView.setVisibility(View.GONE);
			   }
			   if (nonetwork.getVisibility() != View.VISIBLE) {
				   nonetwork.setVisibility(View.VISIBLE);
			   }
		   }
	   }
	 
	 final class InJavaScriptLocalObj {  
	        @JavascriptInterface  
	        public void imgSource(String imgsrc) {  
	        	imgsrcValue = imgsrc;
	        }  

		@JavascriptInterface
	        public void getTileName(String titleName) {
				titleNameValue = titleName;
	        }  

		@JavascriptInterface
	        public void getSummery(String summery) {
				 summeryValue= summery;
	        }
	    }  

}
