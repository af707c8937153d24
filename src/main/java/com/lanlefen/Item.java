/*
 * Describes a purchasable item: its type, label resource, points, limit with reset period and
 * optional one-level sub-items, all set through Builder and read through getters. Builder edits a
 * private Item and build() returns a copy, so later setter calls don't alter items already built.
 * subItem() starts a SubItemBuilder seeded from the parent's current settings, and done() queues
 * it. build() then turns each queued builder into a child whose identifier is "/parentId/childId".
 * Children take their type, context and sub-items limit from the parent and never have children of
 * their own.
 */
package com.lanlefen;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Item {
    public enum ResetPeriod { None, BeginningOfTheDay, EndOfTheDay }
    public enum ItemType { Cumulative, NonConsumable, Subscription }

    private String identifier;
    private String parentIdentifier; // always a parent identifier; null if the item is a top-level item
    private ItemType type;
    /**
     * 0 means no label; getLabel then returns "" without touching the context.
     */
    private int labelResId;
    /**
     * Positive when set by setPoints; negative or zero when set by setCost, which stores the
     * negated cost.
     */
    private int points;
    private int limit;
    /**
     * Set to 1 by the nonConsumable and subscription factories; cumulative items keep 0.
     */
    private int subItemsLimit;
    private ResetPeriod resetPeriod;
    /**
     * Null when the builder had no sub-items; otherwise an unmodifiable list created by
     * Builder.build.
     */
    private List<Item> subItems;

    /**
     * Read only by getLabel, to resolve labelResId.
     */
    private Context context;

    private Item() {}

    /**
     * Copies every field; the subItems list and the context are shared references, not duplicated.
     */
    private Item(Item base) {
        this.context = base.context;
        this.identifier = base.identifier;
        this.parentIdentifier = base.parentIdentifier;
        this.type = base.type;
        this.labelResId = base.labelResId;
        this.points = base.points;
        this.limit = base.limit;
        this.resetPeriod = base.resetPeriod;
        this.subItemsLimit = base.subItemsLimit;
        this.subItems = base.subItems;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean hasParent() {
        return parentIdentifier != null;
    }

    public String getParentIdentifier() {
        return parentIdentifier;
    }

    public ItemType getType() {
        return type;
    }

    public String getLabel() {
        if (labelResId == 0) {
            return "";
        }
        return context.getString(labelResId);
    }

    public int getPoints() {
        return points;
    }

    public int getLimit() {
        return limit;
    }

    public ResetPeriod getResetPeriod() {
        return resetPeriod;
    }

    public boolean hasSubItems() {
        // Treats null and empty the same, so callers can test this instead of checking
        // getSubItems() for null.
        return subItems != null && !subItems.isEmpty();
    }

    /**
     * Returns a read-only list of children items.
     * If none, 'null' will be returned.  Otherwise it is a non-empty list.
     *
     * @return a read-only List of Item
     */
    public List<Item> getSubItems() {
        return subItems;
    }

    public boolean hasPoints() {
        // Items priced with setCost have non-positive points and so report false here.
        return getPoints() > 0;
    }

    /**
     * Collects the label, points and limit of one child; the other fields of subBuilder are
     * ignored when the child is built.
     */
    public static class SubItemBuilder {
        private Builder subBuilder;
        private Builder parent;

        SubItemBuilder(Builder parent, String identifier) {
            this.parent = parent;
            // Seeds the child with a copy of the parent's state at this moment, so a value set on
            // the parent before subItem() becomes the child's default. For example,
            // setPoints(100).subItem("a").done() gives child "a" 100 points.
            this.subBuilder = new Builder(parent.item).setIdentifier(identifier);
        }

        /**
         * Runs after the parent is built, so type, context and subItemsLimit come from the final
         * parent. Label, points, limit and reset period come from the child's settings.
         */
        private Item build(Item parent) {
            Item base = new Item(parent);

            Item item = subBuilder.item;

            String parentId = parent.getIdentifier();
            // For parent "gold" and child "x" this yields "/gold/x".
            base.identifier = "/" + parentId + "/" + item.identifier;
            base.parentIdentifier = parentId;
            base.labelResId = item.labelResId;
            base.points = item.points;
            base.limit = item.limit;
            base.resetPeriod = item.resetPeriod;
            base.subItems = null;

            return base;
        }

        public Builder done() {
            // A SubItemBuilder that never reaches done() is dropped; done() returns the parent
            // builder for further chaining.
            return parent.addSubItem(this);
        }

        public SubItemBuilder setLabelResId(int resId) {
            subBuilder.setLabelResId(resId);
            return this;
        }

        public SubItemBuilder setPoints(int points) {
            subBuilder.setPoints(points);
            return this;
        }

        public SubItemBuilder setLimit(int limit) {
            subBuilder.setLimit(limit);
            return this;
        }
    }

    public static class Builder {
        private Item item = new Item();
        private List<SubItemBuilder> subItemBuilders;

        private Builder() {}

        private Builder(Context context) {
            item.context = context;
        }

        /**
         * Used by SubItemBuilder to start from a copy of a parent's in-progress item.
         */
        private Builder(Item base) {
            item = new Item(base);
        }

        /**
         * Each factory stores the context and fixes the type, which has no public setter.
         */
        public static Builder cumulative(Context context) {
            return new Builder(context).setType(ItemType.Cumulative);
        }

        public static Builder nonConsumable(Context context) {
            return new Builder(context).setType(ItemType.NonConsumable).setSubItemsLimit(1);
        }

        public static Builder subscription(Context context) {
            return new Builder(context).setType(ItemType.Subscription).setSubItemsLimit(1);
        }

        public Item build() {
            // Copying here keeps the built item independent of any later setter calls on this
            // builder.
            Item parent = new Item(this.item);

            if (subItemBuilders != null) {
                // Sub-items keep the order of their done() calls.
                List<Item> subItems = new ArrayList<>(subItemBuilders.size());
                for (SubItemBuilder b : subItemBuilders) {
                    subItems.add(b.build(parent));
                }
                parent.subItems = Collections.unmodifiableList(subItems);
            }

            return parent;
        }

        public Builder setIdentifier(String identifier) {
            // A null identifier throws NullPointerException here. Forbidding '/' keeps plain
            // identifiers distinct from the "/parent/child" form, which always starts with '/'.
            if (identifier.contains("/")) {
                throw new IllegalArgumentException("an identifer cannot contain '/'");
            }
            this.item.identifier = identifier;
            return this;
        }

        private Builder setType(ItemType type) {
            this.item.type = type;
            return this;
        }

        public Builder setLabelResId(int labelResId) {
            this.item.labelResId = labelResId;
            return this;
        }

        public Builder setCost(int cost) {
            if (cost < 0) {
                throw new IllegalArgumentException("negative points is not allowed");
            }

            // Stored negated: setCost(30) leaves points at -30, and setCost(0) leaves them at 0.
            this.item.points = -cost;
            return this;
        }

        public Builder setPoints(int points) {
            if (points < 0) {
                throw new IllegalArgumentException("negative points is not allowed");
            }

            this.item.points = points;
            return this;
        }

        public Builder setLimit(int limit) {
            // Also resets the reset period to None, overriding any earlier two-argument call.
            return setLimit(limit, ResetPeriod.None);
        }

        public Builder setLimit(int limit, ResetPeriod resetPeriod) {
            this.item.limit = limit;
            this.item.resetPeriod = resetPeriod;
            return this;
        }

        public Builder setSubItemsLimit(int subItemsLimit) {
            this.item.subItemsLimit = subItemsLimit;
            return this;
        }

        public SubItemBuilder subItem(String identifier) {
            return new SubItemBuilder(this, identifier);
        }

        private Builder addSubItem(SubItemBuilder builder) {
            // Created lazily; build() tests it for null to decide whether the item gets sub-items.
            if (subItemBuilders == null) {
                subItemBuilders = new ArrayList<>();
            }
            subItemBuilders.add(builder);
            return this;
        }
    }
}
