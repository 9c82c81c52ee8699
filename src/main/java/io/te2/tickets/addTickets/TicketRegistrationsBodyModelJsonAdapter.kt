package io.te2.tickets.addTickets

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * GENERATED - DO NOT EDIT!
 */
public class TicketRegistrationsBodyModelJsonAdapter constructor(
  moshi: Moshi
) : JsonAdapter<TicketRegistrationsBodyModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("orderId",
      "email", "orderEmail", "barcode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "orderId")

  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("TicketRegistrationsBodyModel").append(')') }

  public override fun fromJson(reader: JsonReader): TicketRegistrationsBodyModel {
    var orderId: String? = null
    var email: String? = null
    var orderEmail: String? = null
    var barcode: String? = null
    // Each cleared bit marks a field that was read
    var mask: Int = -1

    reader.beginObject()
     while (reader.hasNext()) {
      when(reader.selectName(options)) {
        0 -> {
          // orderId
          orderId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }

        1 -> {
          // email
          email = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }

        2 -> {
          // orderEmail
          orderEmail = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }

        3 -> {
          // barcode
          barcode = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x8.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask == 0xfffffff0.toInt()) {
      return TicketRegistrationsBodyModel(
          orderId = orderId,
          email = email,
          orderEmail = orderEmail,
          barcode = barcode
      )
    }

    val constructor: Constructor<TicketRegistrationsBodyModel> = this.constructorRef ?:
        TicketRegistrationsBodyModel::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return constructor.newInstance(orderId,
        email,
        orderEmail,
        barcode,
        mask,
        null)
  }

  public override fun toJson(writer: JsonWriter, `value_`: TicketRegistrationsBodyModel?): Unit {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
     writer.name("orderId")
    nullableStringAdapter.toJson(writer, `value_`.orderId)
     writer.name("email")
    nullableStringAdapter.toJson(writer, `value_`.email)
     writer.name("orderEmail")
    nullableStringAdapter.toJson(writer, `value_`.orderEmail)
     writer.name("barcode")
    nullableStringAdapter.toJson(writer, `value_`.barcode)
     writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<TicketRegistrationsBodyModel>? = null
}
