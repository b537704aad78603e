import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.jallador.m2active.client.android.M2ActiveClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the client as the launcher does: mvn -q test -Dtest=Start [-Durl=...] [-Dpush=...].
 * A url comes in as a deep link, a push payload as the extra of a tapped push notification.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		// Both values come from -Durl and -Dpush; either may be absent.
		String url = System.getProperty("url"), push = System.getProperty("push");
		// A url becomes an ACTION_VIEW deep link; otherwise the intent is the one the launcher
		// sends.
		Intent intent = url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				: new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (push != null)
			intent.putExtra("pushMessagePayload", push);
		// An explicit component, so the intent starts M2ActiveClient.
		intent.setClass(RuntimeEnvironment.getApplication(), M2ActiveClient.class);
		System.out.println("Launching " + intent.toUri(0));
		M2ActiveClient client = Robolectric.buildActivity(M2ActiveClient.class, intent).setup().get();
		System.out.println("Started " + client.getTitle() + ", showing:");
		print(client.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints the view tree depth first, indenting two more spaces per level and marking views that
	 * are not shown.
	 */
	static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.isShown() ? "" : " (hidden)"));
		// The instanceof check runs on every pass, so a leaf prints only its own line.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
