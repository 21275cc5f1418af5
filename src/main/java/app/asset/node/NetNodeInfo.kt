/*
 * Wraps a ServerConfig with an id and mutable ping text, exposes it as a NetNode, and makes it
 * Parcelable. Country and flag are derived from the config's country code on each read.
 * writeToParcel and the creator must keep the same field order.
 */
package app.asset.node

import android.os.Parcel
import android.os.Parcelable
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.dto.ServerConfig

data class NetNodeInfo(
    val config: ServerConfig,
    override val id: String,
    override var pingSpeed: String,
) : Parcelable, NetNode {

    override val country: String
        get() = config.country
    override val flagResource: Int
        get() {
            // Matching is exact and case-sensitive, so any other code, for example "JP" or "ca",
            // falls back to ic_node_usa.
            return when (config.country) {
                "CA" -> R.drawable.ic_node_ca
                "DE" -> R.drawable.ic_node_ge
                "SG" -> R.drawable.ic_node_sp
                else -> R.drawable.ic_node_usa
            }
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, i: Int) {
        // The order config, id, pingSpeed must match the reads in createFromParcel, or the fields
        // will be misread.
        out.writeSerializable(config)
        out.writeString(id)
        out.writeString(pingSpeed)
    }

    class NetNodeInfoCreator : Parcelable.Creator<NetNodeInfo> {
        override fun createFromParcel(parcel: Parcel): NetNodeInfo {
            return NetNodeInfo(
                parcel.readSerializable() as ServerConfig,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<NetNodeInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NetNodeInfo> = NetNodeInfoCreator()
    }
}
