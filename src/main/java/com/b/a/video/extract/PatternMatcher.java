/*
 * Runs one regular expression over one text and answers counting, group and find queries. Every
 * query first resets the underlying Matcher, so calls are independent and can be repeated in any
 * order. If either argument was null at construction no Matcher exists, and queries return 0, null
 * or false instead of throwing. Group numbers passed in count capture groups from zero: 0 means
 * capture group 1.
 */
package com.b.a.video.extract;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMatcher {
    private Matcher matcher;
    /**
     * Always true, so every returned group is copied into a new String.
     */
    private boolean copyStrings = true;

    public PatternMatcher(String regexp, String pattern) {
        if (regexp == null || pattern == null) {
            return;
        }
        this.matcher = Pattern.compile(pattern, 34).matcher(regexp);
    }

    public PatternMatcher(String regexp, Pattern pattern) {
        if (regexp == null || pattern == null) {
            return;
        }
        this.matcher = pattern.matcher(regexp);
    }

    /**
     * Uses the object's toString as the text; WebPage passes itself, so matching runs over its
     * loaded content.
     */
    public PatternMatcher(Object html, Pattern pattern) {
        this(html.toString(), pattern);
    }

    public PatternMatcher(Object html, String pattern) {
        this(html.toString(), pattern);
    }

    public int countMatches() {
        int count = 0;
        if (this.matcher == null) {
            return 0;
        }
        this.matcher.reset();
        while (this.matcher.find()) {
            count++;
        }
        return count;
    }

    public String[] groups(int number) {
        if (this.matcher == null) {
            return null;
        }
        // Shifts the zero-based index to the Matcher's numbering; groups(0) returns capture group
        // 1 of every match, with null entries where that group did not take part.
        number++;
        this.matcher.reset();
        List<String> result = new ArrayList();
        while (this.matcher.find()) {
            String match = this.matcher.group(number);
            if (match != null && this.copyStrings) {
                match = new String(match);
            }
            result.add(match);
        }
        return result.toArray(new String[result.size()]);
    }

    public String group(int number) {
        if (this.matcher != null) {
            this.matcher.reset();
            if (this.matcher.find()) {
                String string = this.matcher.group(number + 1);
                if (string == null || !this.copyStrings) {
                    return string;
                }
                return new String(string);
            }
        }
        return null;
    }

    /**
     * One row per match: with capture groups a row holds groups 1 to n, with none it holds the
     * whole match. No match gives an empty array rather than null.
     */
    public String[][] allGroups() {
        if (this.matcher == null) {
            return (String[][]) null;
        }
        this.matcher.reset();
        List<String[]> result = new ArrayList();
        while (this.matcher.find()) {
            int i;
            int len = this.matcher.groupCount();
            // Size 1 when the pattern has no groups, so the whole match (group 0) gets a slot.
            String[] groups = len == 0 ? new String[(len + 1)] : new String[len];
            for (i = len == 0 ? 0 : 1; i <= len; i++) {
                String match = this.matcher.group(i);
                if (match != null && this.copyStrings) {
                    match = new String(match);
                }
                groups[i - (len == 0 ? 0 : 1)] = match;
            }
            result.add(groups);
        }
        if (result.size() == 0) {
            return new String[0][];
        }
        return result.toArray(new String[0][]);
    }

    public boolean find() {
        if (this.matcher == null) {
            return false;
        }
        this.matcher.reset();
        return this.matcher.find();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String[][] items = allGroups();
        String[][] rows = items;
        int rowCount = rows.length;
        for (int row = 0; row < rowCount; row++) {
            String[] subitems = rows[row];
            for (int j = 0; j < subitems.length; j++) {
                sb.append("match[");
                sb.append(row);
                sb.append("][");
                sb.append(j);
                sb.append("] = ");
                sb.append(subitems[j]);
                sb.append(System.getProperty("line.separator"));
            }
        }
        // Resets after allGroups so the next query starts from the beginning of the text.
        this.matcher.reset();
        return sb.toString();
    }
}
