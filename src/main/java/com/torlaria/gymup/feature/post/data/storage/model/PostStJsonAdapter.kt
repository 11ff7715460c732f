/*
 * Maps PostSt to and from a JSON object with snake_case keys, using Moshi. Reading matches each
 * key by its index in a fixed option list and decodes it with one of four shared per-type delegate
 * adapters. An explicit null for a non-null field is rejected, and required fields are checked
 * only after the whole object has been read. Construction then takes one of two paths: a direct
 * constructor call when "mark" was present, otherwise a reflective call to the Kotlin defaults
 * constructor, whose lookup is cached in a field shared across calls. Writing emits all sixteen
 * keys in the same order as the option list.
 */
package com.torlaria.gymup.feature.post.data.storage.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only during construction, to obtain the delegate adapters.
 */
public class PostStJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostSt>() {
  /**
   * Position in this list is the index that selectName returns, so the when branches in fromJson
   * depend on this exact order; inserting a key in the middle shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "entity_type", "entity_id",
      "parent_id", "username", "username_en", "comment", "comment_en", "lang", "adddatetime",
      "is_owner", "is_pro", "up", "down", "mark", "inst_id")

  /**
   * Shared by the four Long fields: id, entity_id, parent_id and adddatetime.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "entityType")

  /**
   * Used for the five optional string fields, which accept JSON null and stay null when their key
   * is absent.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isOwner")

  /**
   * Filled on the first decode that lacks "mark" and reused afterwards; two threads racing on the
   * first lookup may each resolve it, and either result is equivalent.
   */
  @Volatile
  private var constructorRef: Constructor<PostSt>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("PostSt").append(')') }

  /**
   * Reads one JSON object; key order in the input does not matter, and a key given twice keeps its
   * last value.
   */
  override fun fromJson(reader: JsonReader): PostSt {
    reader.beginObject()
    var id: Long? = null
    var entityType: Int? = null
    var entityId: Long? = null
    var parentId: Long? = null
    var username: String? = null
    var usernameEn: String? = null
    var comment: String? = null
    var commentEn: String? = null
    var lang: String? = null
    var addDateTime: Long? = null
    var isOwner: Boolean? = null
    var isPro: Boolean? = null
    var upAmount: Int? = null
    var downAmount: Int? = null
    // Starts at 0 rather than null because the defaults constructor needs a primitive int; when
    // "mark" is absent this placeholder is passed but ignored, since its mask bit stays set.
    var mark: Int = 0
    var instId: String? = null
    // Each set bit tells the defaults constructor to fill that parameter from its Kotlin default;
    // -1 starts with every bit set, and only bit 14, for mark, is ever cleared.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are dropped together with their values, so extra fields in the input do
          // not fail the parse.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null for a non-null field throws at once, whereas an absent key is only
          // reported after endObject.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          entityType = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("entityType", "entity_type", reader)
        }
        2 -> {
          entityId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entityId",
              "entity_id", reader)
        }
        3 -> {
          parentId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentId", "parent_id",
              reader)
        }
        4 -> {
          username = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          usernameEn = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          comment = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          commentEn = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          lang = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          addDateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("addDateTime",
              "adddatetime", reader)
        }
        10 -> {
          isOwner = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOwner", "is_owner",
              reader)
        }
        11 -> {
          isPro = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPro", "is_pro",
              reader)
        }
        12 -> {
          upAmount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("upAmount", "up", reader)
        }
        13 -> {
          downAmount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downAmount", "down",
              reader)
        }
        14 -> {
          mark = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mark", "mark", reader)
          // Clears bit 14, the position of mark among the parameters: -1 and 0xffffbfff gives
          // 0xffffbfff, so a repeated "mark" key leaves the mask unchanged.
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          instId = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // Example: an object containing "mark":3 ends with mask0 equal to 0xffffbfff and takes the
    // direct call; without "mark", mask0 is still -1 and the reflective path lets PostSt supply
    // its own default for mark.
    if (mask0 == 0xffffbfff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PostSt(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          entityType = entityType ?: throw Util.missingProperty("entityType", "entity_type", reader),
          entityId = entityId ?: throw Util.missingProperty("entityId", "entity_id", reader),
          parentId = parentId ?: throw Util.missingProperty("parentId", "parent_id", reader),
          username = username,
          usernameEn = usernameEn,
          comment = comment,
          commentEn = commentEn,
          lang = lang,
          addDateTime = addDateTime ?: throw Util.missingProperty("addDateTime", "adddatetime", reader),
          isOwner = isOwner ?: throw Util.missingProperty("isOwner", "is_owner", reader),
          isPro = isPro ?: throw Util.missingProperty("isPro", "is_pro", reader),
          upAmount = upAmount ?: throw Util.missingProperty("upAmount", "up", reader),
          downAmount = downAmount ?: throw Util.missingProperty("downAmount", "down", reader),
          mark = mark,
          instId = instId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PostSt::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
              it }
      // Arguments mirror the parameter types looked up above: the sixteen fields, then the mask,
      // then null for the marker parameter. Required fields are still checked here, so a missing
      // "id" throws missingProperty on this path too.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          entityType ?: throw Util.missingProperty("entityType", "entity_type", reader),
          entityId ?: throw Util.missingProperty("entityId", "entity_id", reader),
          parentId ?: throw Util.missingProperty("parentId", "parent_id", reader),
          username,
          usernameEn,
          comment,
          commentEn,
          lang,
          addDateTime ?: throw Util.missingProperty("addDateTime", "adddatetime", reader),
          isOwner ?: throw Util.missingProperty("isOwner", "is_owner", reader),
          isPro ?: throw Util.missingProperty("isPro", "is_pro", reader),
          upAmount ?: throw Util.missingProperty("upAmount", "up", reader),
          downAmount ?: throw Util.missingProperty("downAmount", "down", reader),
          mark,
          instId,
          mask0,
          null
      )
    }
  }

  /**
   * Rejects a null PostSt with an exception; callers that need null written as JSON null must wrap
   * this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: PostSt?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("entity_type")
    intAdapter.toJson(writer, value.entityType)
    writer.name("entity_id")
    longAdapter.toJson(writer, value.entityId)
    writer.name("parent_id")
    longAdapter.toJson(writer, value.parentId)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value.username)
    writer.name("username_en")
    nullableStringAdapter.toJson(writer, value.usernameEn)
    writer.name("comment")
    nullableStringAdapter.toJson(writer, value.comment)
    writer.name("comment_en")
    nullableStringAdapter.toJson(writer, value.commentEn)
    writer.name("lang")
    nullableStringAdapter.toJson(writer, value.lang)
    writer.name("adddatetime")
    longAdapter.toJson(writer, value.addDateTime)
    writer.name("is_owner")
    booleanAdapter.toJson(writer, value.isOwner)
    writer.name("is_pro")
    booleanAdapter.toJson(writer, value.isPro)
    writer.name("up")
    intAdapter.toJson(writer, value.upAmount)
    writer.name("down")
    intAdapter.toJson(writer, value.downAmount)
    writer.name("mark")
    intAdapter.toJson(writer, value.mark)
    writer.name("inst_id")
    // Null strings are handed to the writer, whose serializeNulls setting decides whether the key
    // appears with null or is left out.
    nullableStringAdapter.toJson(writer, value.instId)
    writer.endObject()
  }
}
