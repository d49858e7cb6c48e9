/*
 * Gson-mapped order page with head, list and tail format strings that can be set only inside the
 * class or by Gson. orders has no annotation, so Gson maps it from the "orders" key by field name,
 * and unlike the three strings it stays publicly settable.
 */
package order

import com.google.gson.annotations.SerializedName

/**
 * 联合订单查询页面
 */
class UnionOrderPage {

    var orders: List<UnionOrder>? = null

    /**订单头部格式*/
    @SerializedName("head")
    var head: String? = null
        get() = field
        private set

    /**单一产品订单格式*/
    @SerializedName("list")
    var list: String? = null
        get() = field
        private set

    /**结束语*/
    @SerializedName("tail")
    var tail: String? = null
        get() = field
        private set

}
