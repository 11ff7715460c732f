/*
 * Converts BackendResponse to and from JSON using Moshi, keeping the constructor defaults of both
 * properties. fromJson uses a bit mask to record which keys appeared. When both keys were read it
 * calls the primary constructor. Otherwise it calls a reflective constructor that takes the mask
 * and applies defaults for the absent parameters, and that constructor is looked up once and
 * cached in constructorRef.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BackendResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BackendResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "errorText")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("BackendResponse").append(')')
    }

  /**
   * Volatile so a constructor cached by one thread is seen by the others; if two threads race,
   * both simply repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<BackendResponse>? = null

  public override fun fromJson(reader: JsonReader): BackendResponse {
    // When the key is absent, the value actually used comes from the constructor default chosen by
    // the mask, not from this initial false.
    var success: Boolean? = false
    var errorText: String? = null
    // All bits set means every defaulted parameter is still missing. Bit 0 clears when success is
    // read and bit 1 clears when errorText is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and (0x1 as Int).inv()
        }
        1 -> {
          errorText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x2 as Int).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with its two low bits cleared. Example: {"success":true} leaves mask0 at
    // -3, so the else branch runs and errorText takes its default.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are provided, invoke the primary constructor.
      BackendResponse(
          success = success!!,
          errorText = errorText
      )
    } else {
      // The parameter types match Kotlin's synthetic default-argument constructor: the two
      // properties, then the int mask, then a marker argument passed as null.
      val localConstructor = constructorRef ?: BackendResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      localConstructor.newInstance(
          success,
          errorText,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: BackendResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("errorText")
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.endObject()
  }
}
