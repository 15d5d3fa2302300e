/*
 * Stores one sample position for a test user, reads back its SCO id, path and point, and prints
 * the path as a tree.
 */
package valroto.db;

/**
 * Test class for the database access.
 */

public class DBTest {

	public static void main(String args[])
	{
		// Set first, because the database file path is built from this value.
		renletec.Main.WORKING_DIRECTORY = System.getProperty("user.dir");
		DBAccess dba = DBAccessImplementation.getInstance();
		
		dba.storeLastSco("MANIFEST-D2FC8B8B-D75F-EAB4-055E-F83698ED57EB", "testuser", "ITEM-C6BEB01B-255A-A280-2E0B-BA82F5A3C5EA", "ORG-EE97748F-5B07-81CA-02DD-F8C53D4FB419 ITEM-CDB52BA7-6169-5DE4-E468-87BA1214AECD ITEM-36B590F2-E780-3E11-CA59-2123602D12AB", "25.3547");
		
		String scoId= dba.getLastScoId("MANIFEST-D2FC8B8B-D75F-EAB4-055E-F83698ED57EB", "testuser"); // Use the courseID
		
		String path = dba.getScoPath(scoId); // Use the retrieved scoID
		String scoPoint = dba.getScoPoint(scoId, "testuser"); // Use the retrieved scoID
		
		String splittedPath[] = path.split(" ");
		
		System.out.println("El último SCO es:");
		
		// Each space-separated path element prints one level deeper: a path "A B" prints "-A",
		// then "  -B", then the SCO id indented by four spaces.
		String indent = "";
		for (String branch : splittedPath) {
			System.out.println(indent + "-" + branch);
			indent = indent + "  ";
		}
		
		System.out.println(indent + "-" + scoId);
		
		System.out.println("y el punto de reproducción es: " + scoPoint);
	}
	
}
