/*
 * Shared default page sizes for cursor-based and numbered-page loading.
 */
package com.daltalix.nativeapp.data.paging

const val DEFAULT_CURSOR_PAGE_SIZE = 24
const val DEFAULT_NUMBERED_PAGE_SIZE = 25
