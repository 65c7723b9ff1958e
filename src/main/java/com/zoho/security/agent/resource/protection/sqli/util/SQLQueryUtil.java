/*
 * Masks literals in MySQL query text and splits that text into typed tokens. removeLiterals is a
 * regex-only pass that replaces quoted strings and delimited numbers with "?". tokenizeMysqlQuery
 * scans one character at a time and, based on that character and a little lookahead from peek,
 * hands off to a private reader. Each reader returns a SQLToken with start and end indexes, and
 * the loop resumes at that end index. extractParamTokensFromMysqlQuery relies on those indexes to
 * pick the tokens that overlap a character range, so it expects the list in the order the
 * tokenizer produced it.
 */
package com.zoho.security.agent.resource.protection.sqli.util;

import com.zoho.security.util.WAFCommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLQueryUtil {

	/**
	 * Lookarounds require a listed delimiter just before the digits and a delimiter or end of
	 * input just after. Digits inside names such as t1a are therefore kept, and a number at index
	 * 0 is not masked because nothing precedes it.
	 */
	private static final Pattern NUMBER_PARAM_PATTERN = Pattern.compile("(?<=[-+*/,_<=>)(\\.\\s;])\\d+(?=[-+*/,_<=>)(\\.\\s;]|$)");
	/**
	 * Applied in this order: strings are masked first, so digits inside them are already gone
	 * before the number pass. The (?!') and (?!") lookaheads stop a match from closing on a
	 * doubled quote.
	 */
	private static final Pattern[] PATTERNS = new Pattern[] {
		Pattern.compile("'(.*?[^\\'])??'(?!')"),
		Pattern.compile("\"(.*?[^\\\"])??\"(?!\")"),
		NUMBER_PARAM_PATTERN
	};
	private static final String REPLACER = "?";

	private static final Set<String> BINARY_OPERATORS = new HashSet<>(Arrays.asList(
		"=", ">", "<", "!", "+", "-", "/", "%", ">=", "<=", "<>", "!=", "<=>", "&&", "||", ":="
	));

	private static final Set<String> BITWISE_OPERATORS = new HashSet<>(Arrays.asList(
		"&", "|", "^", "~", "<<", ">>"
	));

	/**
	 * Gate checked before readOperator. The ':' entry only leads to a token as part of ":=",
	 * because a lone ':' makes readOperator return null.
	 */
	private static final Set<Character> OPERATOR_CHARS = new HashSet<>(Arrays.asList(
		'=', '>', '<', '!', '+', '-', '/', '%', '&', '|', '^', '~', ':'
	));

	private static final Set<String> SQL_KEYWORDS = new HashSet<>(Arrays.asList(
		"AGAINST", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUTO_INCREMENT",
		"BETWEEN", "BINARY", "BY", "CASCADE", "CASE", "CHECK", "COMMIT", "CREATE",
		"CROSS", "DATABASE", "DEFAULT", "DELETE", "DESC", "DESCRIBE", "DISTINCT",
		"DROP", "ELSE", "END", "EXISTS", "EXPLAIN", "FALSE", "FOREIGN", "FROM",
		"FULL", "FUNCTION", "GLOB", "GRANT", "GROUP", "HAVING", "IF", "IFNULL", "IN",
		"INDEX", "INNER", "INSERT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE",
		"LIMIT", "LOCK", "MATCH", "NOT", "NULL", "OFFSET", "ON", "OR", "ORDER",
		"OUTER", "PARTITION", "PRIMARY", "PROCEDURE", "RECURSIVE", "REFERENCES",
		"REGEXP", "REPLACE", "RESTRICT", "REVOKE", "RIGHT", "RLIKE", "ROLLBACK",
		"SAVEPOINT", "SELECT", "SET", "SHOW", "SOUNDS", "TABLE", "THEN", "TRIGGER",
		"TRUE", "TRUNCATE", "UNION", "UNIQUE", "UNLOCK", "UPDATE", "USE", "VALUES",
		"VIEW", "WHERE", "WITH"
	));

	/**
	 * Covers hex, binary and octal with underscores allowed between digits, or a signed decimal
	 * with optional fraction and exponent. For example, "-1_000.5e3" matches whole.
	 */
	private static final Pattern NUMBER_PATTERN = Pattern.compile("(?<number>0[xX][0-9a-fA-F]+(?:_[0-9a-fA-F]+)*|0[bB][01](?:[01]|_[01])*|0[oO][0-7](?:[0-7]|_[0-7])*|(?:(?:(\\+|-)?[0-9](?:[0-9]|_[0-9])*)(?:\\.[0-9](?:[0-9]|_[0-9])*)?(?:[eE][+-]?[0-9](?:[0-9]|_[0-9])*)?))");
	
	/**
	 * Null and empty input are returned unchanged. For example, "a = 'x' AND b = 5" becomes "a = ?
	 * AND b = ?".
	 */
	public static String removeLiterals(String sql) {
		if(sql == null || sql.length() == 0) {
			return sql;
		}
		for(Pattern p : PATTERNS) {
			sql = p.matcher(sql).replaceAll(REPLACER);
		}
		return sql;
	}
	
	/**
	 * Returns an empty list both for empty input and for any character no branch accepts, so
	 * callers never see a partial token list.
	 */
	public static List<SQLToken> tokenizeMysqlQuery(String mysqlQuery) {
		if(mysqlQuery == null || mysqlQuery.length() == 0) {
			return Collections.emptyList();
		}

		int position = 0;
		char currentChar;
		SQLToken operatorToken;
		List<SQLToken> tokens = new ArrayList<>();

		while(position < mysqlQuery.length()) {
			currentChar = mysqlQuery.charAt(position);

			// Skip whitespace
			if(Character.isWhitespace(currentChar)) {
				position++;
				continue;
			}

			// Start reading when we reach an SQL keyword, number or a literal
			if((currentChar == 'b' || currentChar == 'x' || currentChar == 'B' || currentChar == 'X') // Reading a BIT or HEXADECIMAL literal
				&& peek(mysqlQuery, position, 1) == '\''
			) {
				// The reader starts at the quote, so the token's text and start index exclude the
				// b or x prefix.
				SQLToken token = readBitOrHexLiteral(mysqlQuery, position + 1, Character.toLowerCase(currentChar));
				tokens.add(token);
				position = token.getEndIndex();
			} else if(Character.isLetter(currentChar) || currentChar == '_' || currentChar == '@' || currentChar == '$') { // Reading a keyword or identifier
				SQLToken token = readIdentifierOrKeyword(mysqlQuery, position);
				tokens.add(token);
				position = token.getEndIndex();
			} else if(currentChar == '\'' || currentChar == '"') { // Reading a string or number literal
				SQLToken token = readStringOrNumberLiteral(mysqlQuery, position, currentChar);
				tokens.add(token);
				position = token.getEndIndex();
			} else if(Character.isDigit(currentChar) || 
				((currentChar == '-' || currentChar == '+') && Character.isDigit(peek(mysqlQuery, position, 1))) // Reading a number
			) {
				SQLToken token = readNumber(mysqlQuery, position);
				if(token != null) {
					tokens.add(token);
					position = token.getEndIndex();
				}
			} else if(currentChar == '`') { // Reading a backticked identifier
				SQLToken token = readBacktickedIdentifier(mysqlQuery, position + 1);
				tokens.add(token);
				position = token.getEndIndex();
			} else if((currentChar == '-' && peek(mysqlQuery, position, 1) == '-'
					&& Character.isWhitespace(peek(mysqlQuery, position, 2))) || currentChar == '#' // Reading a single line comment
			) { 
				SQLToken token = readSingleLineComment(mysqlQuery, position);
				tokens.add(token);
				position = token.getEndIndex();
			} else if(currentChar == '/' && peek(mysqlQuery, position, 1) == '*' // Handling the slash and asterisk special characters
				&& peek(mysqlQuery, position, 2) == '!'
			) { // Skipping /*! = 3 chars
				position += 3;
			} else if(currentChar == '*') {

				// Handling the comment-ending pattern (*/)
				if(peek(mysqlQuery, position, 1) == '/') {
					position += 2;
				} else {
					SQLToken token = new SQLToken(SQLTokenType.ASTERISK, "*", position, position + 1);
					tokens.add(token);
					position++;
				}
			} else if(currentChar == '/' && peek(mysqlQuery, position, 1) == '*' // Reading a multi line comment
					&& peek(mysqlQuery, position, 2) != '!'
			) {
				SQLToken token = readMultiLineComment(mysqlQuery, position);
				tokens.add(token);
				position = token.getEndIndex();
			} else if(OPERATOR_CHARS.contains(currentChar)
					&& (operatorToken = readOperator(mysqlQuery, position)) != null) { // Reading operators: <, <=, >, >=, =, !, +, -, /, %, <>, !=
				tokens.add(operatorToken);
				position = operatorToken.getEndIndex();
			} else if(currentChar == '.') { // Reading a dot
				SQLToken token = new SQLToken(SQLTokenType.DOT, ".", position, position + 1);
				tokens.add(token);
				position++;
			} else if(currentChar == ',') { // Reading a comma
				SQLToken token = new SQLToken(SQLTokenType.COMMA, ",", position, position + 1);
				tokens.add(token);
				position++;
			} else if(currentChar == ';' || currentChar == '(' || currentChar == ')') {
				position++;
			} else { // Invalid char found in query
				return new ArrayList<>();
			}
		}

		return tokens;
	}

	/**
	 * A token overlaps the half-open range when its end is past paramValueStartIndex and its start
	 * is before paramValueEndIndex. The loop breaks at the first token starting at or after the
	 * range end, which assumes the tokens are in position order. For example, with tokens id(0,2),
	 * =(3,4), 5(5,6) and range 5..6, only index 2 qualifies, and a one-token copy is returned.
	 */
	public static List<SQLToken> extractParamTokensFromMysqlQuery(List<SQLToken> sqlQueryTokens, int paramValueStartIndex, int paramValueEndIndex) {
		int indexBegin = Integer.MAX_VALUE;
		int indexEnd = 0;
		boolean found = false;

		for(int i = 0; i < sqlQueryTokens.size(); i++) {
			SQLToken token = sqlQueryTokens.get(i);

			if(token.getEndIndex() > paramValueStartIndex) {
				if(token.getStartIndex() >= paramValueEndIndex) {
					break;
				}
				if(i < indexBegin) {
					indexBegin = i;
				}
				if(i > indexEnd || i == sqlQueryTokens.size() - 1) {
					indexEnd = i;
				}
				found = true;
			}
		}

		if(!found || indexBegin > indexEnd) {
			return Collections.emptyList();
		} else {
			return new ArrayList<>(sqlQueryTokens.subList(indexBegin, indexEnd + 1));
		}
	}

	/**
	 * position is the index of the opening quote. isValidLiteral reflects the last character
	 * checked, so an empty body such as b'' stays false and is read as a STRING. A valid x'1F'
	 * found at index 1 gives the NUMBER "'1F'" spanning 1..5.
	 */
	private static SQLToken readBitOrHexLiteral(String mysqlQuery, int position, char prefix) {
		boolean isValidLiteral = false;
		int start = position;
		position++;

		while(position < mysqlQuery.length()) {
			char ch = mysqlQuery.charAt(position);

			if (ch == '\'') {
				position++;
				break;
			}

			if(prefix == 'b' &&
					(ch == '0' || ch == '1' || ch == '_')
			) {
				isValidLiteral = true;
			} else if (prefix == 'x' &&
					((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F') || ch == '_')
			) {
				isValidLiteral = true;
			} else {
				isValidLiteral = false;
				break;
			}

			position++;
		}

		if(isValidLiteral) {
			return new SQLToken(SQLTokenType.NUMBER, mysqlQuery.substring(start, position), start, position);
		} else {
			// indexOf returns -1 when no quote remains, which makes position 0 and selects the
			// else branch.
			position = mysqlQuery.indexOf('\'', position) + 1;
			if(position > 0) {
				return new SQLToken(SQLTokenType.STRING, mysqlQuery.substring(start, position), start, position);
			} else {
				return new SQLToken(SQLTokenType.STRING, mysqlQuery.substring(start, mysqlQuery.length() - 1), start, mysqlQuery.length() - 1);
			}
		}
	}

	/**
	 * Both escape forms skip two characters. Because peek has already confirmed the second
	 * character exists, position never passes the end of the query.
	 */
	private static SQLToken readStringOrNumberLiteral(String mysqlQuery, int position, char quote) {
		int start = position;
		position++;

		while(position < mysqlQuery.length()) {
			char ch = mysqlQuery.charAt(position);

			if(ch == '\\' && (peek(mysqlQuery, position, 1) == quote || peek(mysqlQuery, position, 1) == '\\')) { // Escape single or double quote or backslash appearing in the string (\' or \" or \\)
				position += 2;
			} else if(ch == quote) {
				if(peek(mysqlQuery, position, 1) == quote) { // Escape single or double quote symbol by another single or double quote appearing consecutively
					position += 2;
				} else {
					position++;
					break;
				}
			} else {
				position++;
			}
		}

		String value = mysqlQuery.substring(start, position);

		// The quotes are stripped before matching. A fully numeric body such as '42' becomes a
		// NUMBER with text "42" but a span that still includes the quotes.
		if(value.length() >= 2) {
			Matcher m = NUMBER_PATTERN.matcher(value.substring(1, value.length() - 1));
			if(m.matches()) {
				String number = m.group();
				if(WAFCommonUtil.isValid(number)) {
					return new SQLToken(SQLTokenType.NUMBER, number, start, position);
				}
			}
		}

		return new SQLToken(SQLTokenType.STRING, value, start, position);
	}

	/**
	 * find() is effectively anchored at the first character, because the caller only calls this on
	 * a digit or on a sign followed by a digit. A null result means WAFCommonUtil.isValid rejected
	 * the match.
	 */
	private static SQLToken readNumber(String mysqlQuery, int position) {
		int start = position;

		// For example, "0b102" yields "0b10" here, and the trailing 2 becomes the next NUMBER
		// token.
		Matcher m = NUMBER_PATTERN.matcher(mysqlQuery.substring(position));
		if(m.find()) {
			String number = m.group();
			if(WAFCommonUtil.isValid(number)) {
				position += number.length();
				return new SQLToken(SQLTokenType.NUMBER, number, start, position);
			}
		}

		return null;
	}

	private static SQLToken readIdentifierOrKeyword(String mysqlQuery, int position) {
		int start = position;

		while(position < mysqlQuery.length()) {
			char ch = mysqlQuery.charAt(position);

			if(Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '@') {
				position++;
			} else {
				break;
			}
		}

		String value = mysqlQuery.substring(start, position);
		// Keyword lookup ignores case, so "select" is a KEYWORD, while "@var" and "t_1" are
		// IDENTIFIERs.
		SQLTokenType tokenType = SQL_KEYWORDS.contains(value.toUpperCase()) ? SQLTokenType.KEYWORD : SQLTokenType.IDENTIFIER;

		return new SQLToken(tokenType, value, start, position);
	}

	/**
	 * position is the index just after the opening backtick. A doubled backtick is kept as two
	 * characters in the value. The value drops the closing backtick via position - 1, and Math.max
	 * keeps the substring from inverting when the query ends right after the opening backtick.
	 */
	private static SQLToken readBacktickedIdentifier(String mysqlQuery, int position) {
		int start = position;

		while(position < mysqlQuery.length()) {
			char ch = mysqlQuery.charAt(position);

			if(ch == '`') {
				if(peek(mysqlQuery, position, 1) == '`') { // Escape backtick symbol by another backtick appearing consecutively
					position += 2;
				} else {
					position++;
					break;
				}
			} else {
				position++;
			}
		}

		return new SQLToken(SQLTokenType.IDENTIFIER, mysqlQuery.substring(start, Math.max(start, position - 1)), start, position);
	}

	/**
	 * Tries the longest match first, three, then two, then one character. "<=>" therefore wins
	 * over "<=", and "<<" becomes a BITWISE_OPERATOR instead of two "<" tokens.
	 */
	private static SQLToken readOperator(String mysqlQuery, int position) {
		if(position + 2 < mysqlQuery.length()) {
			String threeChar = mysqlQuery.substring(position, position + 3);
			if(BINARY_OPERATORS.contains(threeChar)) {
				return new SQLToken(SQLTokenType.BINARY_OPERATOR, threeChar, position, position + 3);
			}
		}

		if(position + 1 < mysqlQuery.length()) {
			String twoChar = mysqlQuery.substring(position, position + 2);

			if(BINARY_OPERATORS.contains(twoChar)) {
				return new SQLToken(SQLTokenType.BINARY_OPERATOR, twoChar, position, position + 2);
			}

			if(BITWISE_OPERATORS.contains(twoChar)) {
				return new SQLToken(SQLTokenType.BITWISE_OPERATOR, twoChar, position, position + 2);
			}
		}

		String singleChar = String.valueOf(mysqlQuery.charAt(position));

		if(BINARY_OPERATORS.contains(singleChar)) {
			return new SQLToken(SQLTokenType.BINARY_OPERATOR, singleChar, position, position + 1);
		}

		if(BITWISE_OPERATORS.contains(singleChar)) {
			return new SQLToken(SQLTokenType.BITWISE_OPERATOR, singleChar, position, position + 1);
		}

		return null;
	}

	private static SQLToken readMultiLineComment(String mysqlQuery, int position) {
		int start = position;

		position += 2; // reading 2 chars -> (/*)
		while(position + 1 < mysqlQuery.length() &&
				(mysqlQuery.charAt(position) != '*' || mysqlQuery.charAt(position + 1) != '/')
		) {
			position++;
		}

		if(position + 1 < mysqlQuery.length()) {
			position += 2; // reading 2 chars -> (*/)
		} else {
			position = mysqlQuery.length(); // an unterminated comment runs to the end of the query
		}

		return new SQLToken(SQLTokenType.MULTI_LINE_COMMENT, mysqlQuery.substring(start, position), start, position);
	}

	private static SQLToken readSingleLineComment(String mysqlQuery, int position) {
		int start = position;

		// The newline itself is left for the main loop, which skips it as whitespace.
		while(position < mysqlQuery.length() && mysqlQuery.charAt(position) != '\n') {
			position++;
		}

		return new SQLToken(SQLTokenType.SINGLE_LINE_COMMENT, mysqlQuery.substring(start, position), start, position);
	}

	/**
	 * Returning '\0' past the end lets callers compare without bounds checks. '\0' is neither a
	 * digit nor whitespace, so "--" at the very end is read as operators, not as a comment.
	 */
	private static char peek(String input, int position, int offset) {
		int index = position + offset;
		if(index < input.length()) {
			return input.charAt(index);
		} else {
			return '\0';
		}
	}

	/**
	 * NUMBER covers plain numbers, fully numeric quoted values, and valid bit or hex literals.
	 */
	public enum SQLTokenType {
		KEYWORD, IDENTIFIER, NUMBER, STRING, 
		BINARY_OPERATOR, BITWISE_OPERATOR, ASTERISK,
		DOT, COMMA, SINGLE_LINE_COMMENT,
		MULTI_LINE_COMMENT, QUERY_END, WHITESPACE
	}
}
