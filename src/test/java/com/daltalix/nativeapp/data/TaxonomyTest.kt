package com.daltalix.nativeapp.data

import org.junit.Assert.assertEquals
import org.junit.Test

class TaxonomyTest {
    @Test
    fun aListedNameDecidesBeforeTheWordsInIt() {
        // A service whose name holds "product", a product whose name holds "dienst".
        assertEquals(listOf(true, false), listOf("Podcast/video productie", "Transportdiensten en verhuur").map(Taxonomy::isService))
        assertEquals(listOf(false, true), listOf("Podcast/video productie", "Transportdiensten en verhuur").map(Taxonomy::isProduct))
    }
}
