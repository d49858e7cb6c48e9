/*
 * Mutable holder for one table cell, with fields defaulting to 0 or null.
 */
package app.rights

class RightsItem {
    companion object {
    }

    var type = 0
    var text: String? = null
    var imageRes = 0
    var textColor = 0
    var bgColor = 0

}
