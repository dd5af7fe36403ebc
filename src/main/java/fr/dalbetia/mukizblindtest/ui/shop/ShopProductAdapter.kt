/*
 * Renders shop products as rows from the item_shop layout, each with a title and one action button
 * whose label and icon depend on the product's action. The adapter hands its onButtonClick
 * callback to each view holder as it creates it, so set the callback before rows are built.
 */
package fr.dalbetia.mukizblindtest.ui.shop

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.ShopProduct
import fr.dalbetia.mukizblindtest.domain.model.ShopProductAction

class ShopProductAdapter : GenericAdapter<ShopProduct>() {
    /**
     * Starts as a no-op. It is read once per holder in getViewHolder, so reassigning it later only
     * reaches holders created afterwards.
     */
    var onButtonClick: (ShopProduct) -> Unit = {}

    override fun updateItemsWithDiff(items: List<ShopProduct>) {
        TODO("not implemented")
    }

    @LayoutRes
    override fun getLayoutId(position: Int, obj: ShopProduct): Int {
        return R.layout.item_shop
    }


    override fun getViewHolder(view: View): Binder<ShopProduct> {
        return ViewHolder(view, onButtonClick)
    }


    class ViewHolder(itemView: View, private val onButtonClick: (ShopProduct) -> Unit) : Binder<ShopProduct>(itemView) {

        override fun bind(data: ShopProduct, position: Int) {
            itemView.findViewById<TextView>(R.id.tv_item_shop_title).text = data.title


            when (data.action) {
                ShopProductAction.BUY -> {

                    // Shows the store's formatted price string. If skuDetails is null, the button
                    // text is set to null and shows as empty.
                    itemView.findViewById<Button>(R.id.bt_item_shop_action).text = data.skuDetails?.price
                    itemView.findViewById<Button>(R.id.bt_item_shop_action).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_shopping_cart, 0, 0, 0)
                }
                ShopProductAction.REWARDED_VIDEO -> {
                    itemView.findViewById<Button>(R.id.bt_item_shop_action).text = itemView.context.getText(R.string.shop_rewarded_video)
                    itemView.findViewById<Button>(R.id.bt_item_shop_action).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video, 0, 0, 0)

                }
                else -> {
                }
            }

            // The listener is replaced on every bind, so a recycled row reports the product it
            // shows now, not an earlier one.
            itemView.findViewById<Button>(R.id.bt_item_shop_action).setOnClickListener {
                onButtonClick(data)
            }
            // A disabled button ignores clicks, so onButtonClick fires only for products with
            // enable set.
            itemView.findViewById<Button>(R.id.bt_item_shop_action).isEnabled = data.enable

        }
    }
}
