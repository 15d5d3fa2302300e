/*
 * Stores each user's last position in a course in a SQLite table through JDBC, behind a lazily
 * created single instance. The constructor opens the database once and prepares one statement per
 * operation. Each public method fills that statement's parameters, runs it, and maps a failure or
 * a missing row to null or false. If opening fails, the statements stay null and every method
 * returns null or false at once.
 */
package valroto.db;

import renletec.Main;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBAccessImplementation implements DBAccess {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DBAccessImplementation instance = null; 
	private Connection conn = null;
	
	private String getLastScoIdSql = "SELECT scoid FROM user_position WHERE ((courseid = ?) and (userid = ?));";
	private String getScoPathSql = "SELECT scopath FROM user_position WHERE scoid = ?;";
	private String getScoPointSql = "SELECT scopoint FROM user_position WHERE ((scoid = ?) and (userid = ?));";
	private String storeLastScoSql = "INSERT INTO user_position VALUES (?, ?, ?, ?, ?);";
	private String deleteLastScoSql = "DELETE FROM user_position WHERE ((courseid = ?) and (userid = ?));";
	/**
	 * The column order here is the order in which storeLastSco fills its five parameters.
	 */
	private String createTableSql = "CREATE TABLE IF NOT EXISTS user_position (courseid TEXT, userid TEXT, scoid TEXT, scopath TEXT, scopoint TEXT);";
	
	private PreparedStatement getLastScoIdStmt;
	private PreparedStatement getScoPathStmt;
	private PreparedStatement getScoPointStmt;
	private PreparedStatement storeLastScoStmt;
	private PreparedStatement deleteLastScoStmt;
	
	private DBAccessImplementation() {
		init();
	}
	
	public static DBAccessImplementation getInstance() {
		// if instance null, the instance is created
		if (instance == null) {
			instance = new DBAccessImplementation();
		}
		return instance;
	}
	
	private void init() {
		try {
			System.out.println("a");
			// Loads the SQLite driver class so that DriverManager can resolve the jdbc:sqlite URL.
			Class.forName("org.sqlite.JDBC");
			// Main.WORKING_DIRECTORY must be set before the first getInstance call, as
			// MainWindow.main and DBTest do.
			String sFichero = Main.WORKING_DIRECTORY + "/edutainment.sqlite";

	        // The existence check only logs; opening the connection creates the file when it is
	        // absent.
	        File fichero = new File(sFichero);
	        if (fichero.exists()) {
	            System.out.println("El fichero " + sFichero + " existe");
	        }
	        else {
	            System.out.println("Pues va a ser que no: " + sFichero);
	        }
			
			conn = DriverManager.getConnection("jdbc:sqlite:" + Main.WORKING_DIRECTORY + "/" + "edutainment.sqlite");
			Statement createTableStmt = conn.createStatement();
			// Because the table is created only when absent, an existing file keeps its rows.
			createTableStmt.executeUpdate(createTableSql);
			createTableStmt.close();
			
			// Statements are prepared once and reused, so each method sets every parameter again
			// before running.
			getLastScoIdStmt = conn.prepareStatement(getLastScoIdSql);
			getScoPathStmt = conn.prepareStatement(getScoPathSql);
			getScoPointStmt = conn.prepareStatement(getScoPointSql);
			storeLastScoStmt = conn.prepareStatement(storeLastScoSql);
			deleteLastScoStmt = conn.prepareStatement(deleteLastScoSql);
			
			
		} catch (SQLException ex) {
			System.out.println("error");
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		
	}

	public String getLastScoId(String courseId, String userId) {
		if (getLastScoIdStmt == null) return null; // the database could not be opened
		try {
			getLastScoIdStmt.setString(1, courseId);
			getLastScoIdStmt.setString(2, userId);
			ResultSet rs = getLastScoIdStmt.executeQuery();
			// When several rows match, only the first one returned is used.
			if (!rs.next()) {
				return null;
			}
			
			String scoId = rs.getString("scoid");
			rs.close();
			return scoId;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String getScoPath(String scoId) {
		if (getScoPathStmt == null) return null;
		try {
			// Looks up by SCO id alone, whichever user stored the row.
			getScoPathStmt.setString(1, scoId);
			
			ResultSet rs = getScoPathStmt.executeQuery();
			
			if (!rs.next()) {
				return null;
			}
			
			String scoPath = rs.getString("scopath");
			rs.close();
			return scoPath;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String getScoPoint(String scoId, String userId) {
		if (getScoPointStmt == null) return null;
		try {
			getScoPointStmt.setString(1, scoId);
			getScoPointStmt.setString(2, userId);
			
			ResultSet rs = getScoPointStmt.executeQuery();
			
			if (!rs.next()) {
				return null;
			}
			
			String scoPoint = rs.getString("scopoint");
			rs.close();
			return scoPoint;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Inserts a new row on each call without removing earlier rows for the same course and user;
	 * deleteLastSco is what removes them.
	 */
	public boolean storeLastSco(String courseId, String userId, String scoId, String scoPath, String scoPoint) {
		if (storeLastScoStmt == null) return false;
		try {
			storeLastScoStmt.setString(1, courseId);
			storeLastScoStmt.setString(2, userId);
			storeLastScoStmt.setString(3, scoId);
			storeLastScoStmt.setString(4, scoPath);
			storeLastScoStmt.setString(5, scoPoint);
			
			storeLastScoStmt.executeUpdate();
			
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean deleteLastSco(String courseId, String userId) {
		if (deleteLastScoStmt == null) return false;
		try {
			deleteLastScoStmt.setString(1, courseId);
			deleteLastScoStmt.setString(2, userId);
			
			// Returns true even when no row matched, because the affected-row count is not
			// checked.
			deleteLastScoStmt.executeUpdate();
			
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
