package com.daltalix.nativeapp.data

/**
 * File-private, so only code in this file can use this path.
 */
private const val ORDER_STATUS_ENDPOINT_PATH = "/shop/order.php"
