/*
 * Checks one SQL query against each SQL injection policy, both before execution and after a
 * database error. Before execution it flags DELETE statements on read-only requests. It then
 * tokenizes the query and, for each occurrence of each user-supplied value, inspects the tokens
 * that value spans for where-clause tautologies, trailing comments and non-literal tokens. Last
 * come the policy's regex query rules. On an SQLException it maps the vendor error number to a
 * known suspicious MySQL error and confirms it against the message. Every finding becomes an
 * attack that records the query with its literals removed.
 */
package com.zoho.security.rasp.sqlinjection;

import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.resource.protection.sqli.util.SQLQueryUtil;
import com.zoho.security.agent.resource.protection.sqli.util.SQLQueryUtil.SQLTokenType;
import com.zoho.security.agent.resource.protection.sqli.util.SQLToken;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.event.WAFOrgEvent;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.rasp.RASPUtil;
import com.zoho.security.rasp.RASPValidator;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import com.zoho.security.util.HttpMethod;
import com.zoho.security.util.StringUtil;
import com.zoho.security.util.WAFCommonUtil;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SQLInjectionPolicyValidator extends RASPValidator<SQLInjectionPolicy> {

    private static final Logger LOGGER = Logger.getLogger(SQLInjectionPolicyValidator.class.getName());

    private static final String SQL_KEYWORD_DELETE = "DELETE";

    /**
     * Operators whose two operands, when equal text of equal type (as in 'a' = 'a'), make
     * isOperandEquals report a tautology.
     */
    private static final Set<String> COMPARATOR_OPERATORS = Set.of("=", "<=>", "GLOB", "LIKE", "REGEXP", "RLIKE");

    /**
     * Connectors that count as a tautology when they are the middle of a three-token injected
     * value, as in 1 OR 1, with no check of the operands.
     */
    private static final Set<String> SQL_TAUTOLOGY_OPERATORS = Set.of(
            "AND", "OR", "XOR", "||"
    );

    /**
     * Token types an injected value may hold without containsHarmfulTokens flagging it; any other
     * type marks a value of four or more tokens as harmful.
     */
    private static final Set<SQLTokenType> SAFE_SQL_TOKEN_TYPES = Set.of(
            SQLTokenType.COMMA,
            SQLTokenType.DOT,
            SQLTokenType.NUMBER,
            SQLTokenType.STRING
    );

    /**
     * Keywords still allowed in a value that directly follows ORDER BY, so a value spanning id
     * DESC, name ASC is not reported.
     */
    private static final Set<String> SAFE_ORDER_BY_KEYWORDS = Set.of("ASC", "DESC", "LIMIT", "OFFSET");

    /**
     * Built once from every enum constant and keyed by error number; Collectors.toMap throws at
     * class initialization if two constants share a code.
     */
    public static final Map<Integer, SUSPICIOUS_SQL_ERROR_PATTERN> ERROR_NO_TO_SUSPICIOUS_ERROR_MAP;
    static {
        ERROR_NO_TO_SUSPICIOUS_ERROR_MAP = Arrays.asList(SUSPICIOUS_SQL_ERROR_PATTERN.values()).stream()
                .collect(Collectors.toMap(SUSPICIOUS_SQL_ERROR_PATTERN::getErrorCode, Function.identity()));
    }

    /**
     * Database errors that can follow injected input. Each pairs an error number with message
     * patterns, and a report needs both the number and one pattern to match.
     */
    private enum SUSPICIOUS_SQL_ERROR_PATTERN {

        SYNTAX_ERROR("Syntax Error", 1064, ".* near '.*' at line \\d*"),
        UNKNOWN_COLUMN_ERROR("Unknown Column Error", 1054, "Unknown column '.*' in 'order clause'",
                "Unknown column '.*' in 'group statement'"),
        COLUMN_COUNT_MISMATCH("Column Count MisMatch Error", 1222, "The used SELECT statements have a different number of columns"),
        OPERATION_COLUMN_COUNT_MISMATCH("Operation Column Count MisMatch Error", 1241, "Operand should contain \\d* column\\(s\\)");

        private final String name;
        private final Integer errorCode;
        private final Set<Pattern> errorMessagePatterns;

        SUSPICIOUS_SQL_ERROR_PATTERN(String name, int errorCode, String... patterns) {
            this.name = name;
            this.errorCode = errorCode;
            // Patterns are compiled once per constant here instead of on every error.
            this.errorMessagePatterns = Arrays.asList(patterns).stream().map(Pattern::compile).collect(Collectors.toSet());
        }

        public String getName() {
            return name;
        }

        public Integer getErrorCode() {
            return errorCode;
        }

        public Set<Pattern> getErrorMessagePatterns() {
            return errorMessagePatterns;
        }
    }
    
    private String query;

    /**
     * The query is fixed for this validator instance, and every check reads it through getQuery().
     */
    public SQLInjectionPolicyValidator(WAFContext wafContext, Collection<SQLInjectionPolicy> sqlInjectionPolicies,
            String query, RASPConfiguration raspConfig) {
        super(wafContext, sqlInjectionPolicies, raspConfig);
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    protected RASPProtectionErrorCode getBlockErrorCode() {
        return RASPProtectionErrorCode.SQL_INJECTION_ATTACK_BLOCKED;
    }

    /**
     * Each check that fires calls doActionOnAttackBeforeExecution, which can throw RASPException;
     * later checks run only if it returns.
     */
    @Override
    protected void evaluatePolicyBeforeExecution(SQLInjectionPolicy sqliPolicy) throws RASPException {

        // Skips all checks when the query fails WAFCommonUtil.isValid, because the indexOf and
        // tokenizer calls below need query text.
        if (!WAFCommonUtil.isValid(getQuery())) {
            LOGGER.log(Level.INFO, "SQL Policy validation is not done, because query is null");
            return;
        }

        // Runs before built-in detections and fires independently of them when the policy flag is
        // set.
        if (sqliPolicy.isDeleteOnReadProtectionEnabled() && isDeleteQueryOnGetRequest()) {
            Attack attack = newSQLInjectionAttack("Delete Query On Read Request",
                    WAFOrgEvent.SEVERITY_TYPE.HIGH);
            doActionOnAttackBeforeExecution(sqliPolicy, attack);
        }

        if (sqliPolicy.isUseBuiltInDetectionsEnabled()) {
            // Values returned by RASPUtil for this query; when none come back, the query is never
            // tokenized.
            List<String> userProvidedValues = RASPUtil.getUserProvidedValues(getQuery());

            if (WAFCommonUtil.isValid(userProvidedValues)) {
                // Tokenized once and shared by every value and occurrence below; later lookups
                // find param tokens in this list with indexOf.
                List<SQLToken> sqlTokens = SQLQueryUtil.tokenizeMysqlQuery(getQuery());

                for (String userProvidedValue : userProvidedValues) {
                    // Every occurrence of the value is scanned, not only the first, because the
                    // same text can appear in more than one place in the query.
                    int paramValueStartIndex = getQuery().indexOf(userProvidedValue);

                    while (paramValueStartIndex != -1) {
                        // One past the value's last character: for SELECT * FROM t WHERE id=1 OR 1
                        // and the value 1 OR 1, start is 25 and end is 31.
                        int paramValueEndIndex = paramValueStartIndex + userProvidedValue.length();
                        List<SQLToken> paramTokens = SQLQueryUtil.extractParamTokensFromMysqlQuery(sqlTokens, paramValueStartIndex,
                                paramValueEndIndex);

                        // The first finding for an occurrence breaks out of the while loop, so
                        // later occurrences of this value are skipped, but the for loop still
                        // moves on to the next value.
                        if (isWhereTautologyFoundInQuery(paramTokens, sqlTokens, userProvidedValue)) {
                            Attack attack = newSQLInjectionAttack("Where Tautology In SQL Query",
                                    WAFOrgEvent.SEVERITY_TYPE.HIGH);
                            doActionOnAttackBeforeExecution(sqliPolicy, attack);
                            break;
                        }

                        if (isQueryCommented(paramTokens,paramValueEndIndex)) {
                            Attack attack = newSQLInjectionAttack("Commented SQL Query", WAFOrgEvent.SEVERITY_TYPE.HIGH);
                            doActionOnAttackBeforeExecution(sqliPolicy, attack);
                            break;
                        }

                        if (containsHarmfulTokens(paramTokens, sqlTokens)) {
                            Attack attack = newSQLInjectionAttack("Harmful param Values injected in SQL Query",
                                    WAFOrgEvent.SEVERITY_TYPE.HIGH);
                            doActionOnAttackBeforeExecution(sqliPolicy, attack);
                            break;
                        }
                        
                        // The next search begins after the current occurrence, so overlapping
                        // occurrences are not examined.
                        paramValueStartIndex = getQuery().indexOf(userProvidedValue, paramValueEndIndex);
                    }
                }
            }
        }
        // Configured regex rules run whether or not built-in detections are enabled, and each
        // matching rule raises its own attack.
        if (WAFCommonUtil.isValid(sqliPolicy.getQueryRules())) {
            for (RASPRule rule : sqliPolicy.getQueryRules()) {
                boolean isMatched = evaluateRule(rule, getQuery());
                if (isMatched) {
                    Attack attack = newSQLInjectionAttack("SQLInjection Attack Rule Match RuleName: " + rule.name,
                            WAFOrgEvent.SEVERITY_TYPE.HIGH);
                    doActionOnAttackBeforeExecution(sqliPolicy, attack);
                }
            }
        }
    }

    private boolean containsHarmfulTokens(List<SQLToken> paramTokens, List<SQLToken> sqlTokens) {

        // Values spanning fewer than four tokens are never reported by this check.
        if (paramTokens.size() < 4) {
            return false;
        }

        boolean isHarmfulTokenFound = paramTokens.stream().anyMatch(token -> !SAFE_SQL_TOKEN_TYPES.contains(token.getType()));

        if (isHarmfulTokenFound) {
            // Locates the value's first token in the full list so the two tokens before it can be
            // tested for ORDER BY.
            int paramTokensBegin = sqlTokens.indexOf(paramTokens.get(0));

            if (paramTokensBegin >= 2) {

                String order = sqlTokens.get(paramTokensBegin - 2).getValue();
                String by = sqlTokens.get(paramTokensBegin - 1).getValue();

                // After ORDER BY, identifiers and punctuation are tolerated, and only keywords
                // outside SAFE_ORDER_BY_KEYWORDS make the value harmful.
                if ("ORDER".equalsIgnoreCase(order) && "BY".equalsIgnoreCase(by)) {
                    for (SQLToken paramToken : paramTokens) {
                        if (paramToken.getType() == SQLTokenType.KEYWORD
                                && !SAFE_ORDER_BY_KEYWORDS.contains(paramToken.getValue().toUpperCase())) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        // Outside ORDER BY, a single non-literal token in a value of four or more tokens is
        // enough.
        return isHarmfulTokenFound;

    }

    private Attack newSQLInjectionAttack(String attackName, WAFOrgEvent.SEVERITY_TYPE severity) {
        // The recorded query has its literals removed by SQLQueryUtil.removeLiterals.
        return super.newAttack(attackName, AttackMeta.SQL_INJECTION, severity, SQLQueryUtil.removeLiterals(getQuery()));
    }

    /**
     * Runs only when built-in detections are enabled. An SQLException is reported at LOW severity
     * only when its error code is in the map and its message matches one of that entry's patterns,
     * for example code 1054 with Unknown column 'x' in 'order clause'.
     */
    @Override
    protected void evaluatePolicyOnError(SQLInjectionPolicy sqlPolicy, Throwable error) {
        if (sqlPolicy.isUseBuiltInDetectionsEnabled()) {
            if (error instanceof SQLException) {
                SQLException sqlException = (SQLException) error;
                SUSPICIOUS_SQL_ERROR_PATTERN suspiciousSQLError = ERROR_NO_TO_SUSPICIOUS_ERROR_MAP
                        .get(sqlException.getErrorCode());

                if (suspiciousSQLError != null) {
                    // Uses find(), so a pattern may match any part of the message.
                    if (matchSuspiciousSQLMessage(suspiciousSQLError, sqlException.getMessage())) {
                        Attack attack = newSQLInjectionAttack("SQL Exception: " + suspiciousSQLError.getName(),
                                WAFOrgEvent.SEVERITY_TYPE.LOW);
                        doActionOnAttackOnExecutionError(sqlPolicy, error, attack);
                    }
                }
            }
        }
    }

    private boolean isDeleteQueryOnGetRequest() {

        // Case-insensitive prefix test on the query text; only after it passes is the current HTTP
        // request looked up.
        if (StringUtil.startsWithIgnoreCase(getQuery(), SQL_KEYWORD_DELETE)) {
            WAFAPITransaction apiTransaction = WAFContext.getAPITransaction();

            if (apiTransaction != null) {
                HttpAPIDefinition currentRequest = apiTransaction.getCurrentRequest();
                // True only when a current request exists and HttpMethod.isReadOnlyMethod accepts
                // its method.
                if (currentRequest != null && HttpMethod.isReadOnlyMethod(currentRequest.getMethod())) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isWhereTautologyFoundInQuery(List<SQLToken> paramTokens, List<SQLToken> sqlTokens,
            String userProvidedValue) {

        // Only the first WHERE keyword in the query serves as the reference point.
        SQLToken whereClauseToken = null;
        for (SQLToken token : sqlTokens) {
            if (token.getType() == SQLTokenType.KEYWORD && token.getValue().equalsIgnoreCase("WHERE")) {
                whereClauseToken = token;
                break;
            }
        }

        // A query without WHERE is never reported here, even for the single-token case below.
        if (whereClauseToken == null) {
            return false;
        }

        // Three-token values must begin after that WHERE. They match on a connector such as OR, or
        // on a binary operator between two tokens of the same type, such as two numbers.
        if (paramTokens.size() == 3 && whereClauseToken.getStartIndex() < paramTokens.get(0).getStartIndex()) {
            SQLToken middleToken = paramTokens.get(1);

            if (SQL_TAUTOLOGY_OPERATORS.contains(middleToken.getValue().toUpperCase())) {
                return true;
            }

            if (middleToken.getType() == SQLTokenType.BINARY_OPERATOR
                    && paramTokens.get(0).getType() == paramTokens.get(2).getType()) {
                return true;
            }

        }

        // Single-token values are not tied to the WHERE position. For 'x' = 'x' with the value as
        // the right-hand 'x', tokens i-2 and i-1 are the left operand and the operator.
        if (paramTokens.size() == 1) {
            int i = sqlTokens.indexOf(paramTokens.get(0));
            SQLToken paramOperandToken = sqlTokens.get(i);

            if (i - 2 >= 0 && isOperandEquals(paramOperandToken, sqlTokens.get(i - 2), sqlTokens.get(i - 1))) {
                return true;
            }

            // Checked only when the left-hand test fails, and its result is returned directly.
            if (i + 2 < sqlTokens.size()) {
                return isOperandEquals(paramOperandToken, sqlTokens.get(i + 2), sqlTokens.get(i + 1));
            }
        }

        return false;
    }

    private boolean isOperandEquals(SQLToken leftToken, SQLToken rightToken, SQLToken operatorToken) {

        // Operator and operand text are compared ignoring case, and operands must also share a
        // token type, so a number and a string with the same text do not match.
        if (COMPARATOR_OPERATORS.contains(operatorToken.getValue().toUpperCase())
                && rightToken.getValue().equalsIgnoreCase(leftToken.getValue())
                && rightToken.getType() == leftToken.getType()) {

            return true;
        }

        return false;
    }

    private boolean isQueryCommented(List<SQLToken> paramTokens, int paramEndIndex) {
        // Single-token values are never reported, and the loop starts at index 1, so the comment
        // must follow at least one other token of the value.
        if (paramTokens.size() == 1) {
            return false;
        }

        for (int i = 1; i < paramTokens.size(); i++) {
            SQLToken token = paramTokens.get(i);
            if (token.getType() == SQLTokenType.SINGLE_LINE_COMMENT) {
                // For a -- comment, the part of the query from the comment's start to the value's
                // end must itself begin with --. For the value 1 - before a further - in the
                // query, that part is only -, so the method returns false outright.
                if (token.getValue().startsWith("--")) {
                    String injection = getQuery().substring(token.getStartIndex(), paramEndIndex);
                    if (!injection.startsWith("--")) {
                        return false;
                    }
                }

                // Reached for any other single-line comment style, or for a -- lying wholly inside
                // the value.
                return true;
            }
        }

        return false;
    }

    private boolean matchSuspiciousSQLMessage(SUSPICIOUS_SQL_ERROR_PATTERN suspiciousSQLError, String sqlMessage) {
        for (Pattern pattern : suspiciousSQLError.getErrorMessagePatterns()) {
            if (pattern.matcher(sqlMessage).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * No checks run after a successful execution.
     */
    @Override
    protected void evaluatePolicyAfterExecution(SQLInjectionPolicy policy) {
    }
}
