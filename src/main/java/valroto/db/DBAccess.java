/*
 * Persistence contract for a user's last-viewed SCO in a course: its id, tree path and playback
 * point, plus store and delete.
 */
package valroto.db;

public interface DBAccess {

	public String getLastScoId(String courseID, String userID);
	
	public String getScoPath(String scoId);
	
	public String getScoPoint(String scoId, String userID);
	
	public boolean storeLastSco(String courseID, String userID, String scoId, String scoPath, String scoPoint);
	
	public boolean deleteLastSco(String courseID, String userID);

}
