// Stand-in for what the phone's framework does and Robolectric doesn't: a tab shell that runs its tabs, and a
// media store for the camera's output. Registered for every run in src/test/resources/robolectric.properties.
package com.melbeno.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.TabHost;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public final class PhoneShadows {

	private PhoneShadows() {
	}

	/**
	 * Robolectric's own TabActivity, TabHost and TabSpec shadows give a bare TabHost that runs no tab, and the
	 * framework's LocalActivityManager can't launch activities under Robolectric. These stand in for the
	 * phone's: the empty shadows let the layout's TabHost work as on a phone, and TabChildren runs each tab's
	 * activity with a Robolectric controller, as a child of the shell (getParent), the shown one resumed with
	 * the shell.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabChildren {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private ActivityController<? extends Activity> current;
		private boolean resumed;
		private boolean stopped;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = children.get(id);
			if (c == null) {
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent);
				shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
				c.create().start().postCreate(null);
				children.put(id, c);
			}
			if (c != current) {
				if (current != null && resumed) {
					current.pause();
				}
				current = c;
				if (resumed) {
					c.resume();
				}
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.containsKey(id) ? children.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			stopped = false;
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			if (!stopped) {
				stopped = true;
				children.values().forEach(ActivityController::stop);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			children.values().forEach(ActivityController::destroy);
			children.clear();
			current = null;
		}
	}

	/**
	 * With a target SDK under 30 the framework turns the file output of an image-capture intent into the media
	 * store's address for that file, and Robolectric has no media provider. This media store indexes nothing
	 * and gives the file's own address, so the intent keeps its own file output.
	 */
	@Implements(MediaStore.class)
	public static class MediaStoreIndexesNothing extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}
}
