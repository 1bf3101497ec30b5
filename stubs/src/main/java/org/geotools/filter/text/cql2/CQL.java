package org.geotools.filter.text.cql2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;

/**
 * Stand-in for GeoTools' CQL parser. It reads INCLUDE and EXCLUDE; comparisons (=, &lt;&gt;, !=,
 * &lt;, &gt;, &lt;=, &gt;=) of attributes, numbers and 'texts'; [NOT] LIKE and ILIKE with % and _
 * wildcards; [NOT] BETWEEN a AND b; [NOT] IN (a, b, ...); IS [NOT] NULL; the spatial predicates
 * INTERSECTS, CONTAINS, WITHIN, DISJOINT (attribute, WKT geometry) and BBOX(attribute, minx,
 * miny, maxx, maxy); all joined by AND, OR, NOT and parentheses. Values compare as numbers when
 * both are numbers, else as texts.
 */
public final class CQL {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:(?<num>-?\\d+(?:\\.\\d*)?(?:[eE][-+]?\\d+)?|-?\\.\\d+)|(?<str>'(?:[^']|'')*')"
                    + "|(?<qid>\"[^\"]+\")|(?<id>[A-Za-z_][A-Za-z0-9_.:]*)|(?<op><>|!=|<=|>=|[=<>(),]))");
    private static final FilterFactory2 FILTERS = new FilterFactoryImpl();

    private final String text;
    private final List<String> tokens = new ArrayList<String>();
    private final List<Integer> ends = new ArrayList<Integer>();
    private int next;

    private CQL(String text) throws CQLException {
        this.text = text;
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length() && !text.substring(at).trim().isEmpty()) {
            if (!m.find(at) || m.start() != at) {
                throw new CQLException("Cannot read the query at column " + (at + 1) + ": " + text.substring(at).trim());
            }
            tokens.add(m.group().trim());
            ends.add(m.end());
            at = m.end();
        }
    }

    /** The filter the text describes. */
    public static Filter toFilter(String cqlPredicate) throws CQLException {
        if (cqlPredicate == null) {
            throw new CQLException("No query");
        }
        CQL parser = new CQL(cqlPredicate);
        Filter filter = parser.or();
        if (parser.next < parser.tokens.size()) {
            throw new CQLException("Unexpected '" + parser.tokens.get(parser.next) + "' in the query");
        }
        return filter;
    }

    private String peek() {
        return next < tokens.size() ? tokens.get(next) : "";
    }

    private boolean accept(String word) {
        if (peek().equalsIgnoreCase(word)) {
            next++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws CQLException {
        if (!accept(word)) {
            throw new CQLException("Expected '" + word + "' but found '" + peek() + "'");
        }
    }

    private Filter or() throws CQLException {
        Filter filter = and();
        while (accept("OR")) {
            Filter left = filter, right = and();
            filter = o -> left.evaluate(o) || right.evaluate(o);
        }
        return filter;
    }

    private Filter and() throws CQLException {
        Filter filter = not();
        while (accept("AND")) {
            Filter left = filter, right = not();
            filter = o -> left.evaluate(o) && right.evaluate(o);
        }
        return filter;
    }

    private Filter not() throws CQLException {
        if (accept("NOT")) {
            Filter negated = not();
            return o -> !negated.evaluate(o);
        }
        if (accept("(")) {
            Filter inner = or();
            expect(")");
            return inner;
        }
        return predicate();
    }

    private Filter predicate() throws CQLException {
        String word = peek().toUpperCase(Locale.ROOT);
        if (accept("INCLUDE")) {
            return o -> true;
        }
        if (accept("EXCLUDE")) {
            return o -> false;
        }
        // Only these five spatial predicates are known here. GeoTools' CQL also reads EQUALS,
        // TOUCHES, CROSSES, OVERLAPS, DWITHIN and BEYOND, and temporal ones such as BEFORE, AFTER
        // and DURING. Here such a word is read as an attribute, and the following '(' then fails
        // as a comparison.
        if (word.matches("INTERSECTS|CONTAINS|WITHIN|DISJOINT|BBOX") && next + 1 < tokens.size()
                && tokens.get(next + 1).equals("(")) {
            return spatial(word);
        }
        Expression left = expression();
        boolean negated = accept("NOT");
        if (accept("LIKE") || accept("ILIKE")) {
            boolean caseless = tokens.get(next - 1).equalsIgnoreCase("ILIKE");
            Object pattern = expression().evaluate(null);
            Pattern regex = Pattern.compile(likeToRegex(String.valueOf(pattern)),
                    caseless ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
            return o -> {
                Object value = left.evaluate(o);
                return value != null && regex.matcher(value.toString()).matches() != negated;
            };
        }
        if (accept("BETWEEN")) {
            Expression low = expression();
            expect("AND");
            Expression high = expression();
            return o -> {
                Object value = left.evaluate(o);
                return value != null && (compare(value, low.evaluate(o)) >= 0 && compare(value, high.evaluate(o)) <= 0) != negated;
            };
        }
        if (accept("IN")) {
            expect("(");
            List<Expression> values = new ArrayList<Expression>();
            do {
                values.add(expression());
            } while (accept(","));
            expect(")");
            return o -> {
                Object value = left.evaluate(o);
                boolean found = false;
                for (Expression e : values) {
                    found |= value != null && compare(value, e.evaluate(o)) == 0;
                }
                return value != null && found != negated;
            };
        }
        if (negated) {
            throw new CQLException("Expected LIKE, BETWEEN or IN after NOT, found '" + peek() + "'");
        }
        if (accept("IS")) {
            boolean notNull = accept("NOT");
            expect("NULL");
            return o -> (left.evaluate(o) == null) != notNull;
        }
        String op = peek();
        if (!op.matches("=|<>|!=|<|>|<=|>=")) {
            throw new CQLException("Expected a comparison after '" + left + "' but found '" + op + "'");
        }
        next++;
        Expression right = expression();
        return o -> {
            Object a = left.evaluate(o), b = right.evaluate(o);
            if (a == null || b == null) {
                return false;
            }
            int c = compare(a, b);
            switch (op) {
                case "=": return c == 0;
                case "<": return c < 0;
                case ">": return c > 0;
                case "<=": return c <= 0;
                case ">=": return c >= 0;
                default: return c != 0;
            }
        };
    }

    /** An attribute, a number or a text. */
    private Expression expression() throws CQLException {
        // Each expression is a single token here, whereas GeoTools' CQL also accepts arithmetic
        // and function calls.
        String token = peek();
        if (token.isEmpty()) {
            throw new CQLException("The query ends too early");
        }
        next++;
        if (token.startsWith("'")) {
            return FILTERS.literal(token.substring(1, token.length() - 1).replace("''", "'"));
        }
        if (token.startsWith("\"")) {
            return FILTERS.property(token.substring(1, token.length() - 1));
        }
        if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '-' || token.charAt(0) == '.') {
            return FILTERS.literal(Double.valueOf(token));
        }
        if (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_') {
            return FILTERS.property(token);
        }
        throw new CQLException("Expected an attribute or a value but found '" + token + "'");
    }

    private Filter spatial(String name) throws CQLException {
        next++;
        expect("(");
        Expression geometry = expression();
        expect(",");
        if (name.equals("BBOX")) {
            double[] box = new double[4];
            for (int i = 0; i < 4; i++) {
                if (i > 0) {
                    expect(",");
                }
                Object value = expression().evaluate(null);
                if (!(value instanceof Double)) {
                    throw new CQLException("BBOX needs four numbers");
                }
                box[i] = (Double) value;
            }
            // An optional fifth BBOX argument, such as a reference system name, is read and
            // dropped, so the filter always gets a null srs, whereas GeoTools passes it on to the
            // BBOX filter.
            if (accept(",")) {
                expression();
            }
            expect(")");
            return FILTERS.bbox(geometry, box[0], box[1], box[2], box[3], null);
        }
        int start = ends.get(next - 1), depth = 0, end = start;
        for (; end < text.length() && (depth > 0 || text.charAt(end) != ')'); end++) {
            depth += text.charAt(end) == '(' ? 1 : text.charAt(end) == ')' ? -1 : 0;
        }
        Geometry shape;
        try {
            shape = new WKTReader().read(text.substring(start, end));
        } catch (ParseException e) {
            throw new CQLException("Not a WKT geometry: " + text.substring(start, end).trim());
        }
        while (next < tokens.size() && ends.get(next) <= end) {
            next++;
        }
        expect(")");
        Expression other = FILTERS.literal(shape);
        switch (name) {
            case "INTERSECTS": return FILTERS.intersects(geometry, other);
            case "CONTAINS": return FILTERS.contains(geometry, other);
            case "WITHIN": return FILTERS.contains(other, geometry);
            default: Filter meets = FILTERS.intersects(geometry, other);
                return o -> geometry.evaluate(o) != null && !meets.evaluate(o);
        }
    }

    /** A regular expression matching what a LIKE pattern does: % any text, _ one character. */
    private static String likeToRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    /** Compares as numbers when both are numbers or number texts, else as texts. */
    static int compare(Object a, Object b) {
        Double x = number(a), y = number(b);
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        return a.toString().trim().compareTo(b.toString().trim());
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? null : Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
