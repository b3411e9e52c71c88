package com.garvirio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.LoginRequest;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.shakeactivity.SplashActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.stub.AccountApi;
import com.garvirio.stub.CartApi;
import com.garvirio.stub.Shop;
import com.garvirio.stub.ShopServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: the stand-in shop server runs once per JVM with a fresh state per test;
 * the app runs under Robolectric, and Volley's answers are delivered by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String EMAIL = "ann@mail.example";
	protected static final String PASSWORD = "secret12";

	protected ShopServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = ShopServer.start();
		mServer.reset();
	}

	protected Shop shop() {
		return mServer.shop();
	}

	/**
	 * Registers EMAIL with PASSWORD on the server and signs the app in as LoginActivity does: the
	 * app's own LoginRequest, then the stored email and password.
	 */
	protected static void signIn(Shop shop) throws Exception {
		final String password = AppUtil.encryptDES(PASSWORD);
		AccountApi.newUser(shop, EMAIL, password);
		final boolean[] done = new boolean[1];
		new LoginRequest(new RequestResultListener() {
			public void onSuccess(RequestType type, Object result) {
				FileUtil.saveString("pref_passwd", password);
				FileUtil.saveString("pref_email", EMAIL);
				done[0] = true;
			}

			public void onFailure(RequestType type, Object result) {
				throw new AssertionError(result);
			}
		}).get(EMAIL, password);
		waitFor(() -> done[0]);
		assertTrue(AppUtil.isLogin(AppUtil.getAppContext()));
	}

	/** Puts qty of an item (SKU choices such as {"1":"11","2":"22"}) into a cart: "user:" + EMAIL, or "sid:" + sid. */
	protected static void putInCart(Shop shop, String owner, String itemId, String skus, int qty) throws Exception {
		CartApi.put(shop, shop.cart(owner), itemId, new JSONObject(skus), qty);
	}

	/** Lets the main looper run (time moves on 100 ms a turn) until the condition holds; 20 s at most. */
	protected static void waitFor(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				boolean done;
				// the stand-in changes its state under this lock, and a condition may read it
				synchronized (ShopServer.start().shop()) {
					done = condition.call();
				}
				if (done) {
					return;
				}
				if (System.currentTimeMillis() > deadline) {
					fail("timed out waiting");
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity that this one starts, waited for. */
	protected static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts and shows the activity that an intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().visible().get();
	}

	/** Starts the app as Android does (the launcher, or a VIEW intent with data) up to RootActivity. */
	protected static RootActivity startApp(Uri data) throws Exception {
		Intent launch = data == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, data);
		launch.setClassName("com.garvirio.android", SplashActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		RootActivity root = open(nextStarted(splash));
		assertNotNull(FileUtil.loadString(root, "pref_sid"));
		return root;
	}

	/**
	 * Taps a drawer row as the user does: the action bar's left button opens the drawer, the row
	 * is tapped and the drawer closes, which switches the screen. Returns the content screen.
	 */
	protected static Fragment drawerRow(RootActivity root, int position) {
		DrawerLayout drawer = (DrawerLayout) root.findViewById(R.id.drawer_layout);
		root.findViewById(R.id.actionbar_left).performClick();
		settle(drawer, true);
		shadowOf((ListView) root.findViewById(R.id.slide_menu_list)).performItemClick(position);
		settle(drawer, false);
		shadowOf(Looper.getMainLooper()).idle();
		return root.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Robolectric draws no frames: the drawer's slide is stepped as drawing would, until it is open or shut. */
	protected static void settle(DrawerLayout drawer, boolean open) {
		waitFor(() -> {
			drawer.computeScroll();
			return open ? drawer.isDrawerOpen(Gravity.START) : !drawer.isDrawerVisible(Gravity.START);
		});
	}

	/** Clicks the first shown view under root whose text is this; false when there is none. */
	protected static boolean tap(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (tap(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The visible text view under root showing exactly this text, or null. */
	protected static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a text once it shows, as a finger would: the nearest clickable view, or the list row holding it. */
	protected static void press(View root, String text) {
		waitFor(() -> find(root, text) != null);
		View view = find(root, text);
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			list.performItemClick(view, list.getPositionForView(view), 0);
		}
	}

	/** A web page as the WebView would fetch it at this URL with these cookies (the stand-in serves the sites). */
	protected static String page(String url, String cookies) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setRequestProperty("Cookie", cookies);
		try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** The text of the message window (TopPopMsgWindow) shown last. */
	protected static String popupText() {
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.getText().toString();
	}

	/** The view's text and that of every visible view under it, one per line. */
	protected static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
