package com.example.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.constants.Constants;

/**
 * One page of GoodsInfo: the product's HTML (introduction or parameters) in a WebView; relative
 * image paths resolve against the shop host. Null content shows an empty page.
 */
@SuppressLint("ValidFragment")
public class PhotoInfoFragment extends Fragment {
	private String content;

	public PhotoInfoFragment() {
	}

	/** content is also kept in the arguments for the fragment the system recreates. */
	public PhotoInfoFragment(String content) {
		this.content = content;
		Bundle args = new Bundle();
		args.putString("content", content);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content = getArguments().getString("content");
		WebView webView = new WebView(getActivity());
		webView.loadDataWithBaseURL(Constants.IMAGE, content == null ? "" : content, "text/html", "utf-8", null);
		return webView;
	}
}
