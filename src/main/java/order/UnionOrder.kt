/*
 * Gson-mapped order record with an order number, a numeric status, a status message and a name
 * read from the "sku_brand" key. Reads go through paired accessors that return the same field:
 * orderNumber and getOrderNo, status and getStatusCode, skuBrand and getOrderName. equals and
 * hashCode cover all four fields, so two orders that differ only in their status message are
 * unequal.
 */
package order

import com.google.gson.annotations.SerializedName

/**
 * 联合订单
 */
class UnionOrder {

    @SerializedName("order_no")
    private var orderNo = ""

    @SerializedName("status_code")
    private var statusCode = 0

    @SerializedName("status_msg")
    var statusMsg = ""
        private set

    /**
     * The JSON key "sku_brand" lands in orderName, so getOrderName and skuBrand always return the
     * same value.
     */
    @SerializedName("sku_brand")
    private var orderName = ""

    val orderNumber: String
        get() = orderNo

    val status: Int
        get() = statusCode

    fun getOrderName(): String {
        return orderName
    }

    val skuBrand: String
        get() = orderName

    fun getOrderNo(): String {
        return orderNo
    }

    fun getStatusCode(): Int {
        return statusCode
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnionOrder) return false

        if (orderNo != other.orderNo) return false
        if (orderName != other.orderName) return false
        if (statusCode != other.statusCode) return false
        if (statusMsg != other.statusMsg) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields equals compares, multiplying by 31 at each step in the order number,
        // name, status, message.
        var result = orderNo.hashCode()
        result = 31 * result + orderName.hashCode()
        result = 31 * result + statusCode
        result = 31 * result + statusMsg.hashCode()
        return result
    }

    override fun toString(): String {
        return "UnionOrderBean(orderNo='$orderNo', orderName='$orderName', status_code=$statusCode, status_msg='$statusMsg')"
    }

}
