/*
 * Inflates the subclass's layout and runs initData before the view is returned. Lookups therefore
 * go through contentView, not through the activity. Progress requests are posted to the main
 * looper and only take effect while the fragment is attached to a BaseActivity.
 */
package com.example.abase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getContentViewLayoutId() into contentView, then calls initData(). The progress calls
 * may come from any thread; they show or hide the host BaseActivity's spinner.
 */
public abstract class BaseFragment extends Fragment {
	protected View contentView;

	public abstract int getContentViewLayoutId();

	public abstract void initData();

	public abstract void reloadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contentView = inflater.inflate(getContentViewLayoutId(), container, false);
		initData();
		return contentView;
	}

	/**
	 * This works only after onCreateView has set contentView; before that it throws a
	 * NullPointerException.
	 */
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	public void showProgressBar() {
		progress(true);
	}

	public void dismissProgressBar() {
		progress(false);
	}

	public void dismissAllProgressBar() {
		progress(false);
	}

	private void progress(final boolean show) {
		// Posting to the main looper lets background callbacks change views safely; the change
		// happens on a later main-thread turn, not at once.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A detached fragment gets null from getActivity, which fails instanceof, so the
				// post does nothing.
				if (getActivity() instanceof BaseActivity) {
					if (show) {
						((BaseActivity) getActivity()).showProgressBar();
					} else {
						((BaseActivity) getActivity()).dismissProgressBar();
					}
				}
			}
		});
	}
}
