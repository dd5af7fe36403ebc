package fr.dalbetia.mukizblindtest.domain.model

// Kind of action a shop product triggers
enum class ShopProductAction {
    /**
     * Only two actions exist, so any branch on this enum covers both.
     */
    BUY,
    REWARDED_VIDEO
}
