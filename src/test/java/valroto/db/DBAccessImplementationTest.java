/*
 * Stores a last-SCO row, reads back its id, path and point, then deletes it. The test first
 * deletes any leftover row for the same course and user so the store starts clean.
 */
package valroto.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import renletec.Main;

class DBAccessImplementationTest {

	@Test
	void storesReadsBackAndDeletesTheLastSco() {
		if (Main.WORKING_DIRECTORY == null) {
			Main.WORKING_DIRECTORY = System.getProperty("user.dir");
		}
		DBAccess db = DBAccessImplementation.getInstance();
		db.deleteLastSco("CURSO-DB", "ana");

		assertTrue(db.storeLastSco("CURSO-DB", "ana", "SCO-DB", "ORG ITEM-A ITEM-B", "12.5"));

		assertEquals("SCO-DB", db.getLastScoId("CURSO-DB", "ana"));
		assertEquals("ORG ITEM-A ITEM-B", db.getScoPath("SCO-DB"));
		assertEquals("12.5", db.getScoPoint("SCO-DB", "ana"));
		// Another user gets nothing for the same course.
		assertNull(db.getLastScoId("CURSO-DB", "otro"));
		// ids are compared as they are, not as patterns
		assertNull(db.getLastScoId("CURSO-DB", "an_"));
		// "%" removes nothing here yet the call still returns true, so the return value does not
		// report whether a row was deleted.
		assertTrue(db.deleteLastSco("CURSO-DB", "%"));
		assertEquals("SCO-DB", db.getLastScoId("CURSO-DB", "ana"));
		assertTrue(db.deleteLastSco("CURSO-DB", "ana"));
		assertNull(db.getLastScoId("CURSO-DB", "ana"));
	}
}
