/* Stand-in for the GreenDroid library's GDApplication (the library is not served by any registry). */
package greendroid.app;

import android.app.Application;
import android.content.Intent;

public abstract class GDApplication extends Application {
	/** The activity the action bar's home button opens. */
	public abstract Class<?> getHomeActivityClass();

	public abstract Intent getMainApplicationIntent();
}
