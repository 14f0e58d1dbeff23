/*
 * The host's part of the start (Robolectric stands in for the phone): starts the backend
 * stand-in, opens the manifest's launcher activity, builds each tab's activity from its recorded
 * tab spec as a real TabHost would, prints what each screen shows and saves a PNG of it under
 * target/. Run it with: mvn test -Dtest=StartApp
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = open(launch);
		show("start", main);
		System.out.println("service started: " + shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null)
			show("first-run", open(next));
		TabHost tabs = ((android.app.TabActivity) main).getTabHost();
		for (int i = 0; ; i++) {
			tabs.setCurrentTab(i);
			TabHost.TabSpec spec;
			try {
				spec = shadowOf(tabs).getCurrentTabSpec();
			} catch (IndexOutOfBoundsException e) {
				break;
			}
			show("tab-" + shadowOf(spec).getIndicatorLabel(), open(shadowOf(spec).getContentAsIntent()));
		}
	}

	/** Builds and starts the activity the intent names, then lets its background work finish. */
	public static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		settle();
		return a;
	}

	/** Waits for the app's background threads and runs what they posted to the main thread. */
	public static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 250 && busy(); i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Background Task") && t.isAlive())
				return true;
		return false;
	}

	/** Prints the texts the screen shows and saves it as target/screen-NAME.png. */
	public static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")" + sb);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (t != null && t.length() > 0)
				sb.append("\n  ").append(t.toString().replace("\n", " | "));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
