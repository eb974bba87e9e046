/*
 * Stand-in of the Android device's user interface, driving Robolectric: launches the manifest's
 * launcher activity (on a device with external storage and an ANDROID_ID) against the platform
 * server stand-in, keeps the activity stack and the running services, runs the main looper until
 * the app's worker threads have answered, finds views by resource id name (showing dialog, then
 * other windows such as the floating icon, then the top activity), acts on them like a user, and
 * prints what the screen shows. Used by DeviceConsole and tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * Drives the app as a user would, all through static state: launch() clears the activity stack,
 * the resumed set, the service map and the printed counters, then pushes the launcher activity.
 * Each user action finds its target on screen and then calls settle(). settle() runs the main
 * looper, waits for new Thread-N workers and lets startStarted() turn the starts, stops and
 * finish() calls that Robolectric recorded into lifecycle moves on that state. screen() prints
 * only the toasts and started lines not yet printed.
 */
public class Device {

	static final long SIMULATED_CAP_MS = 400 * 1000L;	// lets the 5-minute order-status step end
	static final long WORKER_WAIT_MS = 30 * 1000L;	// real time a settle waits for worker threads

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private static final Set<Activity> resumed = new HashSet<Activity>();
	private static final List<Activity> everLaunched = new ArrayList<Activity>();
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private static final List<String> started = new ArrayList<String>();
	private static final Set<Thread> oldThreads = new HashSet<Thread>();
	private static int toastsPrinted, startedPrinted, startId;

	/** Starts the server, mounts external storage, launches the launcher activity and settles. */
	public static Activity launch() throws Exception {
		PlatformServer.start().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d468");
		stack.clear();
		resumed.clear();
		everLaunched.clear();
		services.clear();
		started.clear();
		toastsPrinted = startedPrinted = 0;
		oldThreads.clear();
		oldThreads.addAll(Thread.getAllStackTraces().keySet());
		ShadowApplication app = shadowOf(app());
		while (app.getNextStartedActivity() != null)
			;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		main.setClassName(app(), name);
		push(activityClass(name), main);
		settle();
		return top();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// ---- running the looper ----

	/** Runs the main looper until the worker threads' replies have arrived and nothing more is due. */
	public static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long simulated = 0;
		while (true) {
			looper.idle();
			long until = System.currentTimeMillis() + WORKER_WAIT_MS;
			while (workersAlive()) {
				if (System.currentTimeMillis() > until) {
					System.out.println("[device] worker threads still running after " + WORKER_WAIT_MS / 1000 + " s");
					break;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				looper.idle();
			}
			if (startStarted())
				continue;
			// Unlike a device, whose clock keeps running, the looper clock here moves only one
			// simulated second at a time while work is scheduled, and for at most SIMULATED_CAP_MS
			// (400 s) per settle. A task posted further ahead stays unrun until a later action
			// settles again.
			if (!looper.getNextScheduledTaskTime().isZero() && simulated < SIMULATED_CAP_MS) {
				looper.idleFor(Duration.ofSeconds(1));
				simulated += 1000;
				continue;
			}
			break;
		}
	}

	/** The app's worker threads keep their default names Thread-N. */
	static boolean workersAlive() {
		// Only threads named Thread-N that did not exist at launch count, so a worker with another
		// name or from an executor is not waited for, and the looper may go on before it has
		// answered.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().matches("Thread-\\d+") && !oldThreads.contains(t))
				return true;
		return false;
	}

	// ---- activities and services ----

	/** Starts the activities and services that were started, stops stopped ones, pops finished activities. */
	static boolean startStarted() {
		boolean any = false;
		ShadowApplication app = shadowOf(app());
		Intent i;
		while ((i = app.getNextStartedActivity()) != null) {
			any = true;
			startActivity(i);
		}
		while ((i = app.getNextStartedService()) != null) {
			any = true;
			startService(i);
		}
		while ((i = app.getNextStoppedService()) != null)
			any |= stopService(serviceName(i));
		for (String name : new ArrayList<String>(services.keySet()))
			if (shadowOf(services.get(name).get()).isStoppedBySelf())
				any |= stopService(name);
		for (int k = stack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = stack.get(k);
			if (c.get().isFinishing()) {
				any = true;
				stack.remove(k);
				if (resumed.remove(c.get()))
					c.pause();
				c.stop().destroy();
			}
		}
		Activity top = top();
		if (top != null && !resumed.contains(top)) {
			any = true;
			stack.get(stack.size() - 1).resume();
			resumed.add(top);
		}
		return any;
	}

	static void startActivity(Intent i) {
		String name = null;
		if (i.getComponent() != null) {
			name = i.getComponent().getClassName();
		} else if (!Intent.ACTION_VIEW.equals(i.getAction()) && !Intent.ACTION_SEND.equals(i.getAction())) {
			ResolveInfo r = app().getPackageManager().resolveActivity(i, 0);
			if (r != null && r.activityInfo != null && app().getPackageName().equals(r.activityInfo.packageName))
				name = r.activityInfo.name;
		}
		Class<? extends Activity> cls = name == null ? null : activityClass(name);
		if (cls == null) {
			Intent shown = Intent.ACTION_CHOOSER.equals(i.getAction()) && i.getParcelableExtra(Intent.EXTRA_INTENT) != null
					? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
			String s = "started: " + shown.getAction() + " " + shown.getType() + " " + shown.getData();
			if (shown.getStringExtra(Intent.EXTRA_TEXT) != null)
				s += " text=" + shown.getStringExtra(Intent.EXTRA_TEXT);
			if (shown.getParcelableExtra(Intent.EXTRA_STREAM) != null)
				s += " stream=" + shown.getParcelableExtra(Intent.EXTRA_STREAM);
			started.add(s);
			return;
		}
		// The matching activity is kept as it is and gets no intent. Android, for a standard
		// launch mode without FLAG_ACTIVITY_SINGLE_TOP, finishes and recreates it, and otherwise
		// delivers the intent to onNewIntent.
		if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().getClass() == cls) {
					for (int j = k + 1; j < stack.size(); j++)
						stack.get(j).get().finish();
					return;
				}
			}
		}
		push(cls, i);
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(String name) {
		try {
			Class<?> c = Class.forName(name, false, Device.class.getClassLoader());
			return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	static void push(Class<? extends Activity> cls, Intent intent) {
		Activity below = top();
		// The covered activity is only paused, never stopped, whereas Android also stops an
		// activity once a new full-screen one covers it; here onStop runs only when the activity
		// finishes.
		if (below != null && resumed.remove(below))
			stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		everLaunched.add(c.get());
		c.setup();
		resumed.add(c.get());
	}

	static String serviceName(Intent i) {
		if (i.getComponent() != null)
			return i.getComponent().getClassName();
		PackageManager pm = app().getPackageManager();
		ResolveInfo r = pm.resolveService(i, 0);
		if (r == null) {
			List<ResolveInfo> all = pm.queryIntentServices(i, 0);
			r = all.isEmpty() ? null : all.get(0);
		}
		return r == null || r.serviceInfo == null ? null : r.serviceInfo.name;
	}

	@SuppressWarnings("unchecked")
	static void startService(Intent i) {
		String name = serviceName(i);
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			Class<? extends Service> cls;
			try {
				cls = (Class<? extends Service>) Class.forName(name, false, Device.class.getClassLoader());
			} catch (Exception e) {
				started.add("started: service not found: " + i);
				return;
			}
			if (i.getComponent() == null)
				i = new Intent(i).setComponent(new ComponentName(app(), name));
			c = Robolectric.buildService(cls, i).create();
			services.put(name, c);
			started.add("started: service " + name);
		} else {
			c.withIntent(i);
		}
		c.startCommand(0, ++startId);
	}

	static boolean stopService(String name) {
		ServiceController<? extends Service> c = services.remove(name);
		if (c == null)
			return false;
		c.destroy();
		started.add("stopped: service " + name);
		return true;
	}

	// ---- what is on screen ----

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	static Activity activityOf(Context c) {
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity)
				return (Activity) c;
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	/** The last shown dialog that is still showing over the top activity (or over no activity). */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int k = shown.size() - 1; k >= 0; k--) {
			Dialog d = shown.get(k);
			Activity a = activityOf(d.getContext());
			if (d.isShowing() && (a == null || a == top()))
				return d;
		}
		return null;
	}

	/** Root views added to the WindowManager that are not activity or dialog windows (the floating icon). */
	static List<View> windows() {
		List<View> out = new ArrayList<View>();
		try {
			Class<?> g = Class.forName("android.view.WindowManagerGlobal");
			Object global = g.getMethod("getInstance").invoke(null);
			Field f = g.getDeclaredField("mViews");
			f.setAccessible(true);
			Set<View> skip = new HashSet<View>();
			for (Activity a : everLaunched)
				skip.add(a.getWindow().peekDecorView());
			for (Dialog d : ShadowDialog.getShownDialogs())
				skip.add(d.getWindow().peekDecorView());
			for (View v : new ArrayList<View>((List<View>) f.get(global)))
				if (!skip.contains(v) && v.getVisibility() == View.VISIBLE)
					out.add(v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	static List<View> roots() {
		List<View> roots = new ArrayList<View>();
		Dialog d = dialog();
		if (d != null)
			roots.add(d.getWindow().getDecorView());
		roots.addAll(windows());
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		return roots;
	}

	static int id(String name) {
		Application a = app();
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		if (id == 0)
			id = a.getResources().getIdentifier(name, "id", "android");
		if (id == 0)
			throw new IllegalArgumentException("no id named " + name);
		return id;
	}

	/** The visible view with this id: in the showing dialog, then other windows, then the top activity. */
	public static View find(String idName) {
		int id = id(idName);
		boolean hidden = false;
		for (View root : roots()) {
			List<View> all = new ArrayList<View>();
			all(root, all);
			for (View v : all) {
				if (v.getId() == id && v.isShown())
					return v;
				hidden |= v.getId() == id;
			}
		}
		throw new IllegalArgumentException((hidden ? "view " + idName + " is not visible" : "no view " + idName + " on screen")
				+ " (top " + (top() == null ? "none" : top().getClass().getSimpleName()) + ")");
	}

	// ---- acting like a user ----

	public static void tap(String id) {
		View v = find(id);
		if (!v.hasOnClickListeners() && shadowOf(v).getOnTouchListener() != null) {
			long t = SystemClock.uptimeMillis();
			float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		} else {
			// performClick runs the click listener even for a disabled view, which a real touch
			// would not reach; find checks only isShown.
			v.performClick();
		}
		settle();
	}

	public static void type(String id, String text) {
		View v = find(id);
		if (!(v instanceof EditText))
			throw new IllegalArgumentException(id + " is not a text field");
		// key by key, as a keyboard types, so text watchers see each step
		EditText e = (EditText) v;
		e.setText("");
		for (int k = 0; k < text.length(); k++)
			e.append(text.substring(k, k + 1));
		settle();
	}

	public static void pick(String id, int n) {
		View v = find(id);
		if (!(v instanceof AdapterView))
			throw new IllegalArgumentException(id + " is not a list");
		AdapterView<?> list = (AdapterView<?>) v;
		Adapter adapter = list.getAdapter();
		if (adapter == null || n < 0 || n >= adapter.getCount())
			throw new IllegalArgumentException(id + " has no item " + n);
		// The listener gets a row freshly built by the adapter, not the row shown in the list as
		// on a device.
		list.performItemClick(adapter.getView(n, null, list), n, adapter.getItemId(n));
		settle();
	}

	public static void back() {
		Window.Callback target = dialog() != null ? dialog() : top();
		if (target == null)
			throw new IllegalStateException("no activity on screen");
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Calls a JavaScript interface of the WebView on screen as its page would: js("download.downLoadApk", url). */
	public static Object js(String nameDotMethod, String arg) throws Exception {
		int dot = nameDotMethod.indexOf('.');
		if (dot < 0)
			throw new IllegalArgumentException("use NAME.METHOD");
		String name = nameDotMethod.substring(0, dot), method = nameDotMethod.substring(dot + 1);
		Object target = null;
		for (WebView w : webViews())
			if ((target = shadowOf(w).getJavascriptInterface(name)) != null)
				break;
		if (target == null)
			throw new IllegalArgumentException("no WebView on screen has the interface " + name);
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == String.class) {
				Object r = m.invoke(target, arg);
				settle();
				return r;
			}
		}
		throw new IllegalArgumentException(name + " has no method " + method + "(String)");
	}

	static List<WebView> webViews() {
		List<View> all = new ArrayList<View>();
		for (View root : roots())
			all(root, all);
		List<WebView> out = new ArrayList<WebView>();
		for (View v : all)
			if (v instanceof WebView && v.isShown())
				out.add((WebView) v);
		return out;
	}

	static void all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				all(((ViewGroup) v).getChildAt(k), out);
	}

	// ---- printing the screen ----

	/** All toast texts shown since launch. */
	public static List<String> toasts() {
		List<String> out = new ArrayList<String>();
		for (Toast t : shadowOf(app()).getShownToasts())
			out.add(textOf(t));
		return out;
	}

	static String textOf(Toast t) {
		try {
			Object shadow = Shadow.extract(t);
			Field f = shadow.getClass().getDeclaredField("text");
			f.setAccessible(true);
			if (f.get(shadow) != null)
				return (String) f.get(shadow);
		} catch (Exception e) {
			// a custom toast: its view below
		}
		return t.getView() == null ? "" : texts(t.getView()).trim();
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				sb.append(texts(((ViewGroup) v).getChildAt(k)));
		return sb.toString();
	}

	/** The text of the screen: top activity, views with ids, other windows, the dialog, new toasts, started intents and services. */
	public static String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("activity: ").append(top == null ? "(none)" : top.getClass().getName()).append('\n');
		if (top != null)
			describe(top.getWindow().getDecorView(), sb);
		for (View w : windows()) {
			sb.append("window:\n");
			describe(w, sb);
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog: ").append(d.getClass().getName()).append('\n');
			describe(d.getWindow().getDecorView(), sb);
		}
		if (ShadowProcess.wasKilled(android.os.Process.myPid()))
			sb.append("process: killed by the app (Process.killProcess)\n");
		List<String> toasts = toasts();
		for (; toastsPrinted < toasts.size(); toastsPrinted++)
			sb.append("toast: ").append(toasts.get(toastsPrinted)).append('\n');
		for (; startedPrinted < started.size(); startedPrinted++)
			sb.append(started.get(startedPrinted)).append('\n');
		return sb.toString().trim();
	}

	static String oneLine(CharSequence s) {
		String t = String.valueOf(s).replace('\n', ' ').trim();
		return t.length() > 100 ? t.substring(0, 100) + "..." : t;
	}

	static void describe(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String line = describeOne(v);
		if (line != null)
			sb.append("  ").append(line).append('\n');
		if (v instanceof ViewGroup && !(v instanceof AdapterView) && !(v instanceof WebView))
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				describe(((ViewGroup) v).getChildAt(k), sb);
	}

	static String describeOne(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0)
			return null;
		String name, pkg;
		try {
			name = v.getResources().getResourceEntryName(v.getId());
			pkg = v.getResources().getResourcePackageName(v.getId());
		} catch (Exception e) {
			return null;
		}
		String tap = v.isClickable() ? " *" : "";
		String type = v.getClass().getSimpleName();
		if ("android".equals(pkg) && !(v instanceof TextView && ((TextView) v).getText().length() > 0))
			return null;
		if (v instanceof WebView)
			return name + " " + type + ": " + shadowOf((WebView) v).getLastLoadedUrl();
		if (v instanceof CompoundButton)
			return name + " " + type + " [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + oneLine(((TextView) v).getText()) + tap;
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			return name + " " + type + ": \"" + oneLine(e.getText()) + "\"" + (e.length() == 0 && e.getHint() != null ? " (" + oneLine(e.getHint()) + ")" : "");
		}
		if (v instanceof TextView)
			return name + " " + type + ": " + oneLine(((TextView) v).getText()) + tap;
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			StringBuilder sb = new StringBuilder(name + " " + type + ": " + (a == null ? 0 : a.getCount()) + " items");
			for (int k = 0; a != null && k < a.getCount() && k < 30; k++)
				sb.append("\n    [").append(k).append("] ").append(oneLine(texts(a.getView(k, null, (ViewGroup) v))));
			return sb.toString();
		}
		if (v instanceof ImageView || v.isClickable())
			return name + " " + type + tap;
		return null;
	}
}
