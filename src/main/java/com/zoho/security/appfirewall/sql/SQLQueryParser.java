/*
 * Classifies a SQL string as insert, select, update or delete by matching the whole string against
 * keyword patterns. It stores an operation code and, as a table name, the first word after the
 * keyword reduced to letters. parse tries the checks in that order and stops at the first match;
 * each check writes into the query as a side effect. Show create table counts as a select and drop
 * table as a delete, and selects are also searched for a union branch whose table is added second.
 * Anything else gives null.
 */
package com.zoho.security.appfirewall.sql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLQueryParser {

	/**
	 * These patterns are used with matches(), so the whole trimmed string must fit, and the last
	 * group holds the text after the keyword. Without DOTALL, . does not match line breaks.
	 */
	private static final Pattern INSERT_PATTERN = Pattern.compile("insert[\\s]+into[\\s](.*)",Pattern.CASE_INSENSITIVE);
	/**
	 * The lazy first group makes the split fall on the first " from ", so "select a from t where
	 * x=1" leaves "t where x=1" in group 3.
	 */
	private static final Pattern SELECT_PATTERN = Pattern.compile("select[\\s]+(.*?)([\\s]from[\\s])(.*)",Pattern.CASE_INSENSITIVE);
	private static final Pattern UPDATE_PATTERN = Pattern.compile("update[\\s]+(.*)",Pattern.CASE_INSENSITIVE);
	private static final Pattern DELETE_PATTERN = Pattern.compile("delete[\\s]+from[\\s](.*)",Pattern.CASE_INSENSITIVE);
	private static final Pattern SHOW_PATTERN = Pattern.compile("show[\\s]+create[\\s]+table[\\s](.*)",Pattern.CASE_INSENSITIVE);
	private static final Pattern DROP_PATTERN = Pattern.compile("drop[\\s]+table[\\s](.*)",Pattern.CASE_INSENSITIVE);

	/**
	 * Both patterns split at the first union, and checkForUnion tries the ALL form first.
	 */
	private static final Pattern UNION_ALL_PATTERN = Pattern.compile("(.*?)[\\s]union[\\s]+all[\\s](.*)",Pattern.CASE_INSENSITIVE);
	private static final Pattern UNION_PATTERN = Pattern.compile("(.*?)[\\s]union[\\s]+(.*)",Pattern.CASE_INSENSITIVE);

	/**
	 * Matches each run of characters that are not ASCII letters in either case; replacing the runs
	 * with "" turns "db1.users;" into "dbusers".
	 */
	private static final Pattern ALPHA_INVERSE_PATTERN = Pattern.compile("((?![a-z]).)+",Pattern.CASE_INSENSITIVE); // No I18N

	public static SQLQuery parse (String sql) {
		SQLQuery sqlQuery = new SQLQuery(sql);
		// The branches are empty because each check has already filled in the query when it
		// matched.
		if(isInsertStatement(sqlQuery)) {
		} else if (isSelectStatement(sqlQuery)) {
		} else if (isUpdateStatement(sqlQuery)) {
		} else if (isDeleteStatement(sqlQuery)) {
		} else {
			return null;
		}
		return sqlQuery;
	} 
	
	private static String getTableName(Matcher mat) {
		// After the earlier matches() call, find would resume past the end and fail, so the
		// matcher is reset first; find then rescans from the start and sets the groups.
		mat.reset();
		if(mat.find()) {
			// Takes the first whitespace-separated word of the last group, so "users (a) values
			// (1)" gives "users".
			String tableNameStr = mat.group(mat.groupCount()).split("\\s")[0]; // No I18N
			return ALPHA_INVERSE_PATTERN.matcher(tableNameStr).replaceAll("");
		}
		return null;
	}
	
	private static void updateTableName(SQLQuery sqlQuery, Matcher mat) {
		String tableName = getTableName(mat);
		if(tableName != null) {
			sqlQuery.addTableName(tableName);
		}
	}
	
	private static boolean isInsertStatement(SQLQuery sqlQuery) {
		Matcher mat = INSERT_PATTERN.matcher(sqlQuery.getSQLString());
		if(mat.matches()) {
			sqlQuery.setOperation(600);
			updateTableName(sqlQuery, mat);
			return true;
		}
		return false;
	}
	
	private static void updateTableNameFromUnion(SQLQuery sqlQuery, Matcher mat) {
		mat.reset();
		if(mat.find()) {
			// Only the text after the first union is read, and SELECT_PATTERN is applied to it
			// with find. For "select a from t1 union select b from t2", the main match adds t1 and
			// this step adds t2.
			String selectStatement = mat.group(mat.groupCount());
			String tableName = getTableName(SELECT_PATTERN.matcher(selectStatement));
			if(tableName != null) {
				sqlQuery.addTableName(tableName);
			}
		}
	}
	
	private static void checkForUnion(SQLQuery sqlQuery) {
		// UNION_PATTERN also matches "union all", so it gates the check for the ALL form.
		Matcher unionMat = UNION_PATTERN.matcher(sqlQuery.getSQLString());
		if(unionMat.matches()) {
			Matcher unionAllMat = UNION_ALL_PATTERN.matcher(sqlQuery.getSQLString());
			if(unionAllMat.matches()) {
				updateTableNameFromUnion(sqlQuery, unionAllMat);
			} else {
				updateTableNameFromUnion(sqlQuery, unionMat);
			}
		}
	}
	
	private static boolean isSelectStatement(SQLQuery sqlQuery) {
		Matcher mat = SELECT_PATTERN.matcher(sqlQuery.getSQLString());
		if(!mat.matches()) {
			mat = SHOW_PATTERN.matcher(sqlQuery.getSQLString());
			if(!mat.matches()) {
				return false;
			}
		}
		// Select and show create table share 603; the other checks use 600 for insert, 601 for
		// update and 602 for delete.
		sqlQuery.setOperation(603);
		updateTableName(sqlQuery, mat);
		checkForUnion(sqlQuery);
		return true;
	}
	
	private static boolean isUpdateStatement(SQLQuery sqlQuery) {
		Matcher mat = UPDATE_PATTERN.matcher(sqlQuery.getSQLString());
		if(mat.matches()) {
			sqlQuery.setOperation(601);
			updateTableName(sqlQuery, mat);
			return true;
		}
		return false;
	}
	
	private static boolean isDeleteStatement(SQLQuery sqlQuery) {
		Matcher mat = DELETE_PATTERN.matcher(sqlQuery.getSQLString());
		if(!mat.matches()) {
			// Drop table shares the delete code 602.
			mat = DROP_PATTERN.matcher(sqlQuery.getSQLString());
			if(!mat.matches()) {
				return false;
			}
		}
		sqlQuery.setOperation(602);
		updateTableName(sqlQuery, mat);
		return true;
	}
	
}
