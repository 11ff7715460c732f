/*
 * Converts BackendInfoResponse to and from JSON one field at a time. Each nested adapter is
 * fetched from Moshi once, at construction, and reused. Reading walks the object's keys and sends
 * each known key to its adapter by position in options. It skips unknown keys and leaves absent
 * fields null. Writing emits the five keys in a fixed order. The order of options must stay in
 * step with the branches in fromJson.
 */
package com.torlaria.gymup.feature.profile.data.entity

import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteSt
import com.torlaria.gymup.feature.purchase.data.model.PurchaseInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BackendInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BackendInfoResponse>() {
  /**
   * selectName returns an index into this list, so "ext" at index 2 lands in the purchaseInfo
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("latestVersion", "quote", "ext",
      "suggestion", "immediateMsg")

  private val nullableLatestVersionAdapter: JsonAdapter<LatestVersion?> =
      moshi.adapter(LatestVersion::class.java, emptySet(), "latestVersion")

  private val nullableQuoteStAdapter: JsonAdapter<QuoteSt?> =
      moshi.adapter(QuoteSt::class.java, emptySet(), "quote")

  private val nullablePurchaseInfoAdapter: JsonAdapter<PurchaseInfo?> =
      moshi.adapter(PurchaseInfo::class.java, emptySet(), "purchaseInfo")

  private val nullableSuggestionAdapter: JsonAdapter<Suggestion?> =
      moshi.adapter(Suggestion::class.java, emptySet(), "suggestion")

  private val nullableImmediateMsgAdapter: JsonAdapter<ImmediateMsg?> =
      moshi.adapter(ImmediateMsg::class.java, emptySet(), "immediateMsg")

  public override fun toString(): String = "GeneratedJsonAdapter(BackendInfoResponse)"

  public override fun fromJson(reader: JsonReader): BackendInfoResponse {
    // Every local starts null, so {} yields a response with all five fields null. If a key appears
    // twice, the later value wins.
    var latestVersion: LatestVersion? = null
    var quote: QuoteSt? = null
    var purchaseInfo: PurchaseInfo? = null
    var suggestion: Suggestion? = null
    var immediateMsg: ImmediateMsg? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A name not in options gives -1.
      when (reader.selectName(options)) {
        0 -> latestVersion = nullableLatestVersionAdapter.fromJson(reader)
        1 -> quote = nullableQuoteStAdapter.fromJson(reader)
        2 -> purchaseInfo = nullablePurchaseInfoAdapter.fromJson(reader)
        3 -> suggestion = nullableSuggestionAdapter.fromJson(reader)
        4 -> immediateMsg = nullableImmediateMsgAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName alone would leave the value in place, and the next hasNext or selectName
          // would then meet a value instead of a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // There is no missing-field check here, because every property accepts null.
    return BackendInfoResponse(
        latestVersion = latestVersion,
        quote = quote,
        purchaseInfo = purchaseInfo,
        suggestion = suggestion,
        immediateMsg = immediateMsg
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BackendInfoResponse?): Unit {
    if (value_ == null) {
      // A null top-level value is rejected here, and wrapping the adapter with nullSafe handles
      // that case instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latestVersion")
    nullableLatestVersionAdapter.toJson(writer, value_.latestVersion)
    writer.name("quote")
    nullableQuoteStAdapter.toJson(writer, value_.quote)
    // This writes the same "ext" key that fromJson expects, so the output reads back into the same
    // response.
    writer.name("ext")
    nullablePurchaseInfoAdapter.toJson(writer, value_.purchaseInfo)
    writer.name("suggestion")
    nullableSuggestionAdapter.toJson(writer, value_.suggestion)
    writer.name("immediateMsg")
    nullableImmediateMsgAdapter.toJson(writer, value_.immediateMsg)
    writer.endObject()
  }
}
