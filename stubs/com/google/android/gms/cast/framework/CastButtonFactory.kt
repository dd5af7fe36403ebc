// Stand-in for the Google Cast framework's cast button set-up (not the real SDK): with no cast
// device there are no routes to offer, so the menu item is only looked up and returned.
package com.google.android.gms.cast.framework

import android.content.Context
import android.view.Menu
import android.view.MenuItem

object CastButtonFactory {
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, menu: Menu, menuResourceId: Int): MenuItem =
        menu.findItem(menuResourceId)
            ?: throw IllegalArgumentException("menu doesn't contain a menu item whose ID is $menuResourceId.")
}
