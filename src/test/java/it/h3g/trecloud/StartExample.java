/*
 * Runs the app start end to end and prints what each screen shows, so the output reads like a
 * user's view of Login and then Home. mostra walks the window's visible view tree through visita,
 * which collects each text (or hint, when the text is empty) and the item count of a grid. Login
 * is reached by registering an account on the server, typing its name and password and pressing
 * the button.
 */
package it.h3g.trecloud;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the app started as a phone would, with the replacement server and a couple
 * of photos and a contact on the device. Prints the screen it reaches with no user (Login), then
 * logs in through it and prints Home.
 */
public class StartExample extends AppTest {

	@Test
	public void avvio() throws Exception {
		foto("DCIM/Camera", "mare.jpg");
		foto("DCIM/Camera", "monti.jpg");
		contatto("Mario Rossi", "3331234567", "mario@rossi.it");

		Activity login = avvia();
		mostra(login);
		assertTrue(login instanceof LoginActivity);

		post("register.aspx", "username=mario&password=segreta&email=mario%40rossi.it");
		((EditText) login.findViewById(R.id.login_nome)).setText("mario");
		((EditText) login.findViewById(R.id.login_password)).setText("segreta");
		login.findViewById(R.id.login_accedi).performClick();
		Activity home = prossima();
		mostra(home);
		assertTrue(home instanceof HomeActivity);
	}

	private static void mostra(Activity activity) {
		List<String> testi = new ArrayList<>();
		// A one-slot array lets the recursive walk hand back the grid count; -1 means no visible
		// grid was met, so the grid line is not printed.
		int[] griglia = { -1 };
		visita(activity.getWindow().getDecorView(), testi, griglia);
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("  texts: " + testi);
		if (griglia[0] >= 0) {
			System.out.println("  items in the grid: " + griglia[0]);
		}
	}

	private static void visita(View v, List<String> testi, int[] griglia) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// GridView is tested before ViewGroup, so a grid's cells are never walked, and TextView
		// too, so EditText and Button are read as texts; only the last grid met keeps its count.
		if (v instanceof GridView) {
			griglia[0] = ((GridView) v).getAdapter().getCount();
		} else if (v instanceof TextView) {
			// An empty field gives its hint instead, so blank inputs such as the login fields
			// still show in the dump.
			CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				testi.add(t.toString());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visita(((ViewGroup) v).getChildAt(i), testi, griglia);
			}
		}
	}
}
