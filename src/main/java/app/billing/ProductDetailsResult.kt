package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

/**
 * Result of a product details query
 *
 * contains the [BillingResult] and the list of product details, if any
 */
data class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: MutableList<ProductDetails>?
)
