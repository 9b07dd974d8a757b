/*
 * Holds a menu entry's code, name and image id, copied from the constructor arguments.
 */
package com.lorvavo.bartoappfree.fragment

class MainMenuItem(kod: String, name: String, image: Int) {
    var kod: String? = null
    var name: String? = null
    var image: Int? = null

    init {
        this.kod = kod
        this.name = name
        this.image = image
    }
}
