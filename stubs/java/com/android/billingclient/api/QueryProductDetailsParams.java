// Stand-in for Google Play Billing's com.android.billingclient.api.QueryProductDetailsParams: the product ids asked for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<String> productIds;

    private QueryProductDetailsParams(List<String> productIds) { this.productIds = productIds; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final List<String> productIds = new ArrayList<>();

        public Builder setProductList(List<Product> products) {
            productIds.clear();
            for (Product p : products) productIds.add(p.productId);
            return this;
        }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(productIds); }
    }

    public static final class Product {
        final String productId;

        private Product(String productId) { this.productId = productId; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String productId;

            public Builder setProductId(String productId) { this.productId = productId; return this; }

            /**
             * The product type is ignored here, so every product is asked for alike; the library
             * keeps the type with each product.
             */
            public Builder setProductType(String productType) { return this; }

            public Product build() { return new Product(productId); }
        }
    }
}
