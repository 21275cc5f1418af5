package app.json

import com.google.gson.Gson

object JsonParser {
    private val gson = Gson()

    /** Null for null or blank text; malformed JSON throws. */
    fun <T> fromJson(json: String?, type: Class<T>): T? =
        if (json.isNullOrBlank()) null else gson.fromJson(json, type)
}
