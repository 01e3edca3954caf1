/*
 * Plays the app's first start through. The splash shows the area picker, OK is pressed once the
 * district wheel has loaded, and the MainActivity intent that the splash starts is built into the
 * home tab. After the hot products and the news ticker load, it prints the tab class, the chosen
 * area, the first hot product and the ticker text instead of asserting anything.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.activity.MainActivity;
import com.example.activity.SplashActivity;
import com.example.sfshop.R;
import com.example.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The app's start as its host does it: the launcher, the area picker, then the home tab. Run by the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class Launch extends ShopTestBase {
	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog picker = ShadowDialog.getLatestDialog();
		Field districts = SplashActivity.class.getDeclaredField("list_Three");
		districts.setAccessible(true);
		waitFor(() -> ((List<?>) districts.get(splash)).size() > 0);
		// No wheel is moved, so the saved area is the entry each wheel starts on.
		picker.findViewById(R.id.btn_ok).performClick();
		// One second of looper time passes before the splash's start of MainActivity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final HorizontalListView hot = (HorizontalListView) main.findViewById(R.id.hor_list);
		final TextView news = (TextView) main.findViewById(R.id.text_view);
		waitFor(() -> hot.getChildCount() > 0 && news.getText().length() > 0);
		System.out.println("Home tab opened: " + next.getComponent().getShortClassName());
		System.out.println("Delivery area: " + ((TextView) main.findViewById(R.id.choise_tv)).getText());
		// The printed product id is the first row view's own id.
		System.out.println("First hot product: id " + hot.getChildAt(0).getId() + ", "
				+ ((TextView) hot.getChildAt(0).findViewById(R.id.homename)).getText());
		System.out.println("News ticker: " + news.getText());
	}
}
