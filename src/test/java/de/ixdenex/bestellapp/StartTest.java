package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.ixdenex.bestellapp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartShowsTheFirstUsageNotice() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FirstUsageDialogFragment"));
		assertEquals("Bestell-App", activity.getTitle().toString());
	}
}
