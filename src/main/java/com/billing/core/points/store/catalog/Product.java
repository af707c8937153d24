/*
 * Describes a catalog item whose fields are set only through ProductBuilder: a type, a title
 * resource, a signed point value, a purchase limit and reset period, a duration and optional
 * sub-items. Setters edit a private template, and build returns a copy of it. Sub-items are
 * declared with subItem(id) and attached by the sub-builder's build. They become real products
 * only when the parent is built, as copies of the built parent that take the child's id, title,
 * points, limit and reset period, with ids of the form /parentId/childId.
 */
package com.billing.core.points.store.catalog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Product {

    public enum ProductType {
        Cumulative, NonConsumable, Subscription
    }

    public enum ResetPeriod {
        None, BeginningOfTheDay, EndOfTheDay
    }

    // class properties
    private Context context;
    private String id;
    private String parentId;

    private ProductType type;
    private int titleResId;

    /**
     * Positive values come from setPoints and negative ones from setCost. setCost(30) stores -30,
     * and whichever setter runs last wins.
     */
    private int points;
    /**
     * Stays 0, with resetPeriod null, unless setLimit or setLimitWithReset is called.
     */
    private int limit;
    private ResetPeriod resetPeriod;
    /**
     * Defaults to 1 for nonConsumable and subscription and to 0 for cumulative; sub-items always
     * inherit the parent's value.
     */
    private int durationUnits;

    private List<Product> subItems;

    private Product() {

    }

    /**
     * Shares the subItems list rather than copying it.
     */
    private Product(Product source) {
        context = source.context;
        id = source.id;
        parentId = source.parentId;
        type = source.type;
        titleResId = source.titleResId;
        points = source.points;
        limit = source.limit;
        resetPeriod = source.resetPeriod;
        durationUnits = source.durationUnits;
        subItems = source.subItems;
    }

    public String getId() {
        return id;
    }

    public boolean isSubItem() {
        return parentId != null;
    }

    public String getParentId() {
        return parentId;
    }

    public ProductType getType() {
        return type;
    }

    public String getTitle() {
        // A zero resource id yields an empty title without touching context.
        return titleResId == 0 ? "" : context.getString(titleResId);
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
        return subItems != null && !subItems.isEmpty();
    }

    public List<Product> getSubItems() {
        return subItems;
    }

    public static class ProductBuilder {
        private Product product = new Product();
        private List<SubItemBuilder> subItems;

        private ProductBuilder() {

        }

        private ProductBuilder(Context context) {
            product.context = context;
        }

        private ProductBuilder(Product product) {
            this.product = new Product(product);
        }

        public static ProductBuilder cumulative(Context context) {
            return new ProductBuilder(context).setType(ProductType.Cumulative);
        }

        public static ProductBuilder nonConsumable(Context context) {
            return new ProductBuilder(context).setType(ProductType.NonConsumable).setDuration(1);
        }

        public static ProductBuilder subscription(Context context) {
            return new ProductBuilder(context).setType(ProductType.Subscription).setDuration(1);
        }


        /**
         * Sub-items are created from the freshly built product, so they take its type, context and
         * duration as of this call. Their own points, however, come from a copy of the parent
         * taken at subItem(): after setPoints(10), subItem("a"), setPoints(20), the child has 10.
         */
        public Product build() {
            Product product = new Product(this.product);

            if (subItems != null) {
                List<Product> items = new ArrayList<Product>(subItems.size());
                for (SubItemBuilder subItem : subItems) {
                    items.add(subItem.createSubItem(product));
                }

                product.subItems = Collections.unmodifiableList(items);
            }

            return product;
        }


        //// SETTER

        public ProductBuilder setId(String id) {
            // A null id throws NullPointerException here; '/' is the separator in generated
            // sub-item ids.
            if (id.contains("/")) {
                throw new IllegalArgumentException("an identifer cannot contain '/'");
            }
            product.id = id;
            return this;
        }

        private ProductBuilder setType(ProductType type) {
            product.type = type;
            return this;
        }

        public ProductBuilder setTitleResId(int titleResId) {
            product.titleResId = titleResId;
            return this;
        }

        public ProductBuilder setCost(int cost) {
            if (cost < 0) {
                throw new IllegalArgumentException("negative points is not allowed");
            }

            product.points = -(cost);
            return this;
        }

        public ProductBuilder setPoints(int points) {
            if (points < 0) {
                throw new IllegalArgumentException("negative points is not allowed");
            }

            product.points = points;
            return this;
        }

        public ProductBuilder setLimit(int limit) {
            // Also resets the period to None, overriding an earlier setLimitWithReset.
            return setLimitWithReset(limit, ResetPeriod.None);
        }

        public ProductBuilder setLimitWithReset(int limit, ResetPeriod resetPeriod) {
            product.limit = limit;
            product.resetPeriod = resetPeriod;
            return this;
        }

        public ProductBuilder setDuration(int durationUnits) {
            product.durationUnits = durationUnits;
            return this;
        }

        /**
         * The child is attached only when its build() is called; a SubItemBuilder that is never
         * built is dropped.
         */
        public SubItemBuilder subItem(String id) {
            return new SubItemBuilder(this, id);
        }

        private ProductBuilder addSubItem(SubItemBuilder subItem) {
            if (subItems == null) {
                subItems = new ArrayList<SubItemBuilder>();
            }
            subItems.add(subItem);
            return this;
        }
    }

    public static class SubItemBuilder {
        private ProductBuilder parentBuilder;
        private ProductBuilder itemBuilder;

        SubItemBuilder(ProductBuilder parentBuilder, String id) {
            this.parentBuilder = parentBuilder;
            // The child id is validated here, so a '/' in it throws when subItem() is called.
            itemBuilder = new ProductBuilder(parentBuilder.product).setId(id);
        }

        private Product createSubItem(Product parent) {
            // Starting from a copy of the parent gives the child its type, context and duration;
            // subItems is cleared so sub-items never nest.
            Product target = new Product(parent);
            Product source = itemBuilder.product;
            String parentId = parent.getId();
            // For parent gold and child x this gives /gold/x, with parentId gold.
            target.id = "/" + parentId + "/" + source.id;
            target.parentId = parentId;
            target.titleResId = source.titleResId;
            target.points = source.points;
            target.limit = source.limit;
            target.resetPeriod = source.resetPeriod;
            target.subItems = null;
            return target;
        }

        /**
         * Each call appends this builder again, so building it twice yields two sub-items with the
         * same id, which InMemoryProductCatalog.register rejects.
         */
        public ProductBuilder build() {
            return parentBuilder.addSubItem(this);
        }

        public SubItemBuilder setTitleResId(int titleResId) {
            itemBuilder.setTitleResId(titleResId);
            return this;
        }

        public SubItemBuilder setPoints(int points) {
            itemBuilder.setPoints(points);
            return this;
        }

        public SubItemBuilder setLimit(int limit) {
            itemBuilder.setLimit(limit);
            return this;
        }
    }
}
