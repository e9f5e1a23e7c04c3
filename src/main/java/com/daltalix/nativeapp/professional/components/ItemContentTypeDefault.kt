package com.daltalix.nativeapp.professional.components

// Default content type for list items: every item has none.
class ItemContentTypeDefault : Function1<Any?, Nothing?> {
	/**
	 * Returns null for every item, so all items share one content type.
	 */
	public override operator fun invoke(it: Any?): Nothing? = null

	companion object {
		@JvmField
		val INSTANCE = ItemContentTypeDefault()
	}
}
