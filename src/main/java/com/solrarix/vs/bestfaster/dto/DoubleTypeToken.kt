/*
 * Captures the nullable Double type by subclassing, so Gson can deserialize values as Double?.
 */
package com.solrarix.vs.bestfaster.dto

import com.google.gson.reflect.TypeToken

class DoubleTypeToken : TypeToken<Double?>()
