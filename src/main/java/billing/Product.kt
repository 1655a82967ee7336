package billing

/** The shop's in-app products; each name is its store product id. */
enum class Product {
    /**
     * The names must match the store's product ids. A new product also needs a case in
     * ServiceManager.unlock.
     */
    full_version,
    no_ads,
    unlock_all_boards,
    unlock_hit_and_undo,
    unlock_all_xo_sets
}
