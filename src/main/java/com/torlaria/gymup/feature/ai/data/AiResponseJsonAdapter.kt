/*
 * Reads and writes AiResponse as a JSON object. fromJson walks the object's keys, decodes each
 * known key with a per-type delegate adapter, and records in a bitmask which keys were present. If
 * every key was seen, the class constructor is called directly. Otherwise a reflected constructor
 * applies the data class defaults for the missing properties; it is looked up once and cached in
 * constructorRef. toJson writes all four keys in a fixed order.
 */
package com.torlaria.gymup.feature.ai.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "FunctionName")
class AiResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AiResponse>() {
  /**
   * The option indices 0 to 3 are the branch numbers in fromJson and the bit positions in _mask0,
   * so this order must stay in step with both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "errorCode",
      "errorText", "answer")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorText")

  /**
   * Volatile makes a constructor cached by one thread visible to readers on other threads.
   */
  @Volatile
  private var constructorRef: Constructor<AiResponse>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AiResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): AiResponse {
    // These starting values are placeholders; for missing keys the defaults come from the
    // constructor via the mask.
    var success: Boolean? = false
    var errorCode: Int? = null
    var errorText: String? = null
    var answer: String? = null
    // -1 has every bit set; reading key n clears bit n.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for success throws, because the property is a non-null Boolean; the other
          // three properties accept null.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          _mask0 = _mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          errorCode = nullableIntAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          errorText = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          answer = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed with their values, so extra fields in the reply do not fail
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equals 0xfffffff0 only when bits 0 to 3 are all cleared. With only success and answer
    // present the mask is 0xfffffff6, so the defaults path runs.
    if (_mask0 == 0xfffffff0.toInt()) {
      return AiResponse(
          success = success!!,
          errorCode = errorCode,
          errorText = errorText,
          answer = answer
      )
    }
    // Parameter list: the four properties, an Int mask telling which of them take defaults, and
    // the marker type.
    val localConstructor: Constructor<AiResponse> = this.constructorRef ?:
        AiResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Int::class.javaObjectType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Set mask bits select the default for that parameter; the trailing null fills the marker
    // slot.
    return localConstructor.newInstance(
        success,
        errorCode,
        errorText,
        answer,
        _mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: AiResponse?) {
    if (value_ == null) {
      // A null value is rejected; callers wrap the adapter with nullSafe() to write JSON null
      // instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("errorCode")
    nullableIntAdapter.toJson(writer, value_.errorCode)
    writer.name("errorText")
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.name("answer")
    nullableStringAdapter.toJson(writer, value_.answer)
    writer.endObject()
  }
}
