/*
 * Configuration parsed from JSON by Gson and passed between Android components as a Parcelable,
 * wrapping one Version of timing and usage limits. VersionConfig parcels by delegating to Version,
 * which writes its five longs in field order and reads them back in the same order through its
 * CREATOR.
 */
package com.solrarix.vs.bestfaster.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VersionConfig(
         @SerializedName("version")
         var version: Version = Version()
) : Parcelable {

    /**
     * Defaults: installtime and maxUsedTime are 24*60*60*1000 = 86,400,000 ms (one day), and
     * intervalOneTime is 5*60*1000 = 300,000 ms.
     */
    data class Version(
            @SerializedName("installtime")
            var installtime: Long = 24 * 60 * 60 * 1000L,
            @SerializedName("interval_one_time")
            var intervalOneTime: Long = 5 * 60 * 1000L,
            @SerializedName("max_used_flow")
            var maxUsedFlow: Long = 1000L,
            @SerializedName("max_used_time")
            var maxUsedTime: Long = 24 * 60 * 60 * 1000L,
            @SerializedName("white_versioncode")
            var whiteVersioncode: Long = 100003L
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Field order here must match the positional reads in createFromParcel; all five are Long,
         * so a mismatch swaps values silently.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(installtime)
            parcel.writeLong(intervalOneTime)
            parcel.writeLong(maxUsedFlow)
            parcel.writeLong(maxUsedTime)
            parcel.writeLong(whiteVersioncode)
        }

        class Creator : Parcelable.Creator<Version> {
            override fun createFromParcel(parcel: Parcel): Version {
                return Version(parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(),
                        parcel.readLong())
            }

            override fun newArray(size: Int): Array<Version?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField makes CREATOR a static field, which Android looks up when unparceling.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Version> = Creator()
        }


    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Adds nothing of its own, so the parcel holds exactly Version's five longs.
        version.writeToParcel(parcel, flags)
    }

    class Creator : Parcelable.Creator<VersionConfig> {
        override fun createFromParcel(parcel: Parcel): VersionConfig {
            return VersionConfig(Version.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<VersionConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionConfig> = Creator()
    }
}
