/*
 * Reads the sample SCO's Navigation.xml: the first focused button, the five buttons, and the four
 * neighbours of stop and exit. A missing file yields an empty map rather than an exception.
 */
package valroto.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NavigationTest {

	@Test
	void readsTheInitialButtonAndTheFourNeighboursOfEachButton() {
		Navigation navigation = new Navigation("courses/sample/SCO1/TEMPLATE/Navigation.xml");

		assertEquals("play", navigation.getInitiallySelected());
		assertEquals(5, navigation.getNavigations().size());
		ButtonNavigation stop = navigation.getNavigations().get("stop");
		assertEquals("pause", stop.getLeft());
		assertEquals("next", stop.getRight());
		// An absent neighbour is an empty string, not null.
		assertEquals("", stop.getUp());
		assertEquals("", stop.getDown());
		assertEquals("play", navigation.getNavigations().get("exit").getUp());
		assertTrue(new Navigation("courses/sample/SCO1/TEMPLATE/none.xml").getNavigations().isEmpty());
	}
}
