package com.app.ui;

import android.net.Uri;
import android.text.Html;

import org.brasalor.QueryBuilder;
import org.brasalor.Result;
import org.brasalor.model.Node;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A page's HTML parsed into a node tree, queried with selectors, with links resolved against the
 * page uri (or its base element).
 */
public class PageParser {
    /**
     * Matches comments and doctypes (group 2 null) or tags. Group 1 is "/" for a closing tag,
     * group 2 is the name, and group 3 is the attribute text, whose quoted values may contain '>'.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "<!--.*?-->|<![^>]*>|<(/?)([a-zA-Z][a-zA-Z0-9:-]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>",
            Pattern.DOTALL);
    /**
     * A name, then an optional value in double quotes, single quotes or none (groups 2, 3, 4). A
     * bare name gets "".
     */
    private static final Pattern ATTR = Pattern.compile(
            "([^\\s=/>\"']+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>\"']+)))?");
    /**
     * Elements that never take children, so they are never pushed on the stack.
     */
    private static final Set<String> VOID = new HashSet<String>(Arrays.asList("area", "base", "br",
            "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));

    private final Node root = new Node("#root");
    private final Uri pageUri;
    /**
     * Computed on the first resolve call and reused afterwards.
     */
    private URI base;

    public PageParser(String html, Uri pageUri) {
        this.pageUri = pageUri;
        parse(html);
    }

    private void parse(String html) {
        List<Node> stack = new ArrayList<Node>();
        stack.add(root);
        Matcher m = TOKEN.matcher(html);
        int last = 0;
        while (m.find()) {
            Node top = stack.get(stack.size() - 1);
            // Text between tokens goes to the innermost open element.
            if (m.start() > last) {
                top.appendChild(Node.text(decode(html.substring(last, m.start()))));
            }
            last = m.end();
            String name = m.group(2);
            if (name == null) {
                continue; // comment or doctype
            }
            name = name.toLowerCase();
            if (m.group(1).length() > 0) {
                // a closing tag closes the nearest open element of that name, if any
                for (int i = stack.size() - 1; i > 0; i--) {
                    if (stack.get(i).getName().equals(name)) {
                        while (stack.size() > i) {
                            stack.remove(stack.size() - 1);
                        }
                        break;
                    }
                }
                continue;
            }
            Node element = new Node(name);
            String attrs = m.group(3);
            Matcher a = ATTR.matcher(attrs);
            while (a.find()) {
                String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
                element.setAttr(a.group(1), value == null ? "" : decode(value));
            }
            top.appendChild(element);
            if ("script".equals(name) || "style".equals(name)) {
                // raw text up to the closing tag
                Matcher close = Pattern.compile("</" + name, Pattern.CASE_INSENSITIVE).matcher(html);
                int end = close.find(last) ? close.start() : html.length();
                element.appendChild(Node.text(html.substring(last, end)));
                // Moves the tag matcher past the raw text. The closing tag is matched next and
                // closes nothing, since script and style are never pushed.
                m.region(end, html.length());
                last = end;
            } else if (!VOID.contains(name) && !attrs.trim().endsWith("/")) {
                stack.add(element);
            }
        }
        // Text after the last tag.
        if (last < html.length()) {
            stack.get(stack.size() - 1).appendChild(Node.text(decode(html.substring(last))));
        }
    }

    private static String decode(String s) {
        // Only text containing '&' goes through Html.fromHtml to decode entities.
        return s.indexOf('&') < 0 ? s : Html.fromHtml(s).toString();
    }

    public Uri getPageUri() {
        return pageUri;
    }

    public Result select(String query) {
        return QueryBuilder.create(query, root);
    }

    public String getTitle() {
        Result titles = select("title");
        return titles.isEmpty() ? null : titles.get(0).getText().trim();
    }

    /**
     * The absolute uri of a link on the page; null for empty, fragment-only, script and
     * malformed links.
     */
    public Uri resolve(String ref) {
        if (ref == null) {
            return null;
        }
        ref = ref.trim();
        if (ref.length() == 0 || ref.startsWith("#") || ref.toLowerCase().startsWith("javascript:")) {
            return null;
        }
        try {
            if (base == null) {
                // The page uri, then a base element's href resolved against it.
                base = new URI(pageUri.toString());
                Result bases = select("base[href]");
                if (!bases.isEmpty()) {
                    base = base.resolve(bases.get(0).attr("href").trim());
                }
            }
            // Spaces are encoded so java.net.URI accepts them. Any other illegal character throws,
            // and the method returns null.
            return Uri.parse(base.resolve(ref.replace(" ", "%20")).toString());
        } catch (Exception e) {
            return null;
        }
    }
}
