/*
 * Read-only display data for one server row: country, flag drawable, id, ping text.
 */
package app.asset.node

interface NetNode {
    val country: String
    val flagResource: Int
    val id: String
    val pingSpeed: String
}
