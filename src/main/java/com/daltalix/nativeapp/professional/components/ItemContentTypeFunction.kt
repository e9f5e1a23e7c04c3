package com.daltalix.nativeapp.professional.components

// Maps a list index to the content type of the item at that position.
class ItemContentTypeFunction(
	private val contentType: Function1<String, Any?>,
	private val items: List<String>,
) : Function1<Int, Any?> {
	/**
	 * Throws IndexOutOfBoundsException when the index lies outside items.
	 */
	public override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
