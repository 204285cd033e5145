/*
 * Stand-in for the Android device and its launcher: starts the app under Robolectric (see the class comment).
 */
package stubs.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.terminal.TerminalStandIn;

/**
 * Stands in for the Android host (the device's launcher): with the stand-ins running (the servers, see AppTestCase,
 * and the ship's terminal, so the app is on the fleet network) and the app's addresses on 127.0.0.1, it creates
 * activity.LogoActivity under Robolectric, lets the looper run, follows the activities the app starts itself and
 * prints each screen (activity and the texts shown) until none comes for 10 s.
 * Start: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		TerminalStandIn.start();
		try {
			Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
			while (screen != null) {
				System.out.println("== " + screen.getClass().getName());
				print(screen.getWindow().getDecorView());
				screen = waitForNext();
			}
		} finally {
			TerminalStandIn.stop();
		}
	}

	private void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println("   [" + edit.getHint() + "] " + edit.getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
