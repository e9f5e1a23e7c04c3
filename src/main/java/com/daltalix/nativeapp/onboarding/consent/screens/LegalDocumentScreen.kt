package com.daltalix.nativeapp.onboarding.consent.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.onboarding.consent.ConsentDocumentType

/**
 * Full text of one legal document, read from its asset file; when the app ships no such file the
 * document's own short fallbackText is shown. Back, on screen or from the system, returns to the
 * step that opened it.
 */
@Composable
fun LegalDocumentScreen(
    documentType: ConsentDocumentType,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val sections = remember(documentType) {
        val text = runCatching {
            context.assets.open(documentType.assetPath).bufferedReader().use { it.readText() }
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: documentType.fallbackText
        parseLegalDocument(text)
    }
    BackHandler(onBack = onBack)

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { LegalDocumentBackIcon() }
                Text(documentType.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                sections.forEach { section -> LegalDocumentSectionView(section) }
            }
        }
    }
}

@Composable
private fun LegalDocumentSectionView(section: LegalDocumentSection) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        section.title?.let { Text(it, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
        section.blocks.forEach { block ->
            when (block) {
                is LegalDocumentBlock.Paragraph -> Text(block.text, style = MaterialTheme.typography.bodyMedium)
                is LegalDocumentBlock.ListItem -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(block.marker, style = MaterialTheme.typography.bodyMedium)
                    Text(block.text, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

private val LIST_MARKER = Regex("""^([-•*]|\d+[.)])\s+(.*)$""")

/**
 * Plain-text layout of the documents: a line starting with "#" opens a titled section, a line
 * starting with "-", "•", "*" or "1." is a list item, and other lines up to a blank line form one
 * paragraph.
 */
private fun parseLegalDocument(text: String): List<LegalDocumentSection> {
    val sections = mutableListOf<LegalDocumentSection>()
    var title: String? = null
    var blocks = mutableListOf<LegalDocumentBlock>()
    val paragraph = mutableListOf<String>()
    fun endParagraph() {
        if (paragraph.isNotEmpty()) blocks += LegalDocumentBlock.Paragraph(paragraph.joinToString(" "))
        paragraph.clear()
    }
    fun endSection() {
        endParagraph()
        if (title != null || blocks.isNotEmpty()) sections += LegalDocumentSection(title, blocks)
        blocks = mutableListOf()
    }
    text.lines().map { it.trim() }.forEach { line ->
        val item = LIST_MARKER.find(line)
        when {
            line.startsWith("#") -> { endSection(); title = line.trimStart('#').trim() }
            line.isEmpty() -> endParagraph()
            item != null -> { endParagraph(); blocks += LegalDocumentBlock.ListItem(item.groupValues[1], item.groupValues[2]) }
            else -> paragraph += line
        }
    }
    endSection()
    return sections
}
