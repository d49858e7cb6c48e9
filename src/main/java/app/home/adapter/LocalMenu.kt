/*
 * Holds one popup menu row: a drawable resource id and its title.
 */
package app.home.adapter

data class LocalMenu(val icon: Int, val title: String)
