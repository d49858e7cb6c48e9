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
    private var statusMsg = ""

    /**
     * JSON "sku_brand" fills orderName, so getOrderName and getSkuBrand return the same value.
     */
    @SerializedName("sku_brand")
    private var orderName = ""

    /**
     * getOrderNumber and getOrderNo are the same; getStatus and getStatusCode are the same.
     */
    fun getOrderNumber(): String {
        return orderNo
    }

    fun getStatus(): Int {
        return statusCode
    }

    fun getOrderName(): String {
        return orderName
    }

    fun getSkuBrand(): String {
        return orderName
    }

    fun getOrderNo(): String {
        return orderNo
    }

    fun getStatusCode(): Int {
        return statusCode
    }

    fun getStatusMsg(): String {
        return statusMsg
    }

    /**
     * All four fields take part, matching hashCode, so equal orders hash equally.
     */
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
