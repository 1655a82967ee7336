// Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams: the product to buy.
package com.android.billingclient.api;

import java.util.List;

/**
 * Only the first product's id is kept, and the rest of the list is dropped, whereas the library
 * keeps every entry.
 */
public final class BillingFlowParams {
    final String productId;

    private BillingFlowParams(String productId) { this.productId = productId; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String productId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            productId = list.isEmpty() ? null : list.get(0).details.getProductId();
            return this;
        }

        public BillingFlowParams build() { return new BillingFlowParams(productId); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) { this.details = details; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) { this.details = details; return this; }

            public ProductDetailsParams build() { return new ProductDetailsParams(details); }
        }
    }
}
