package org.brasalor.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a parsed HTML tree: an element with a lower-case name, attributes and children, or a
 * text node (name "#text") holding its text.
 */
public class Node {
    public static final String TEXT = "#text";

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<Node> children = new ArrayList<Node>();
    private Node parent;
    private String text;

    public Node(String name) {
        // Names are lower-cased so that tag matching ignores case.
        this.name = name.toLowerCase();
    }

    public static Node text(String text) {
        Node node = new Node(TEXT);
        node.text = text;
        return node;
    }

    public String getName() {
        return name;
    }

    public boolean isText() {
        return TEXT.equals(name);
    }

    public Node getParent() {
        return parent;
    }

    /**
     * The live list. Adding to it directly bypasses appendChild and leaves parent unset.
     */
    public List<Node> getChildren() {
        return children;
    }

    public void appendChild(Node child) {
        // Sets the back link that descendant matching walks. A previous parent's list is left
        // unchanged.
        child.parent = this;
        children.add(child);
    }

    public void setAttr(String key, String value) {
        // Keys are lower-cased on write and on read, so lookups ignore case. Insertion order is
        // kept.
        attributes.put(key.toLowerCase(), value);
    }

    public boolean hasAttr(String key) {
        return attributes.containsKey(key.toLowerCase());
    }

    /**
     * Null when the attribute is absent.
     */
    public String attr(String key) {
        return attributes.get(key.toLowerCase());
    }

    /**
     * The text of this node and all its descendants, joined.
     */
    public String getText() {
        if (isText()) {
            return text;
        }
        // Children's texts are joined depth-first with no separator: <p>a<b>b</b></p> gives "ab".
        StringBuilder sb = new StringBuilder();
        for (Node child : children) {
            sb.append(child.getText());
        }
        return sb.toString();
    }
}
