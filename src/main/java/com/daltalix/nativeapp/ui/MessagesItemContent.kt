package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.daltalix.nativeapp.data.model.Conversation

/**
 * Renders one row of the conversation list. The list and the callbacks are fixed for each
 * instance, so a new list needs a new instance.
 */
class MessagesItemContent(
    private val items: List<Conversation>,
    private val state: MainUiState,
    private val onSelectConversation: (Conversation) -> Unit,
    private val onDeleteConversation: (Conversation) -> Unit,
    private val onBlockConversation: (Conversation) -> Unit,
    private val onMuteConversation: (Conversation) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changedFlags: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var localDirty = changedFlags
        // Bits 6 record whether scope changed. When the caller left them 0, they are compared
        // here: 4 means changed, 2 means unchanged.
        if ((changedFlags and 6) == 0) {
            localDirty = changedFlags or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 48 record whether index changed in the same way: 32 means changed, 16 means
        // unchanged.
        if ((changedFlags and 48) == 0) {
            localDirty = localDirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when the masked flags equal 146 (2 + 16 + 128, with bit 1 clear)
        // and the composer allows skipping. For example, 146 skips but 148 (scope changed) does
        // not.
        if ((localDirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, localDirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Throws IndexOutOfBoundsException when index is outside items.
        val item = items[index]
        // This must be closed by endReplaceGroup below; a return between the two would leave the
        // group open.
        composer.startReplaceGroup(457124795)
        sourceInformation(composer, "C*2611@104906L38,2612@104977L38,2613@105047L37,2614@105115L36,2608@104722L448:Screens.kt#kzb93h")
        // The mute flag is read from state on every run and is not remembered.
        val conversationMuted = isConversationMuted(state, item.conversationUid)
        // The four remembered handlers hold slots by position. Keep their order fixed, or a stored
        // lambda is read back as the wrong handler.
        sourceInformationMarkerStart(composer, -1093627218, "CC(remember):Screens.kt#9igjgp")
        val localChanged = composer.changed(onSelectConversation) or composer.changed(item)
        var localRememberedValue = composer.rememberedValue()
        // The handler is rebuilt when the callback or the item differs, or when the slot is still
        // empty on first composition.
        if (localChanged || localRememberedValue == Composer.Companion.Empty) {
            localRememberedValue = {
                onSelectConversation(item)
            } as Function0<Unit>
            composer.updateRememberedValue(localRememberedValue)
        }
        val localOnSelect = localRememberedValue as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(composer, -1093624946, "CC(remember):Screens.kt#9igjgp")
        val localDeleteChanged = composer.changed(onDeleteConversation) or composer.changed(item)
        var localDeleteRemembered = composer.rememberedValue()
        if (localDeleteChanged || localDeleteRemembered == Composer.Companion.Empty) {
            localDeleteRemembered = {
                onDeleteConversation(item)
            } as Function0<Unit>
            composer.updateRememberedValue(localDeleteRemembered)
        }
        val localOnDelete = localDeleteRemembered as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(composer, -1093622707, "CC(remember):Screens.kt#9igjgp")
        val localBlockChanged = composer.changed(onBlockConversation) or composer.changed(item)
        var localBlockRemembered = composer.rememberedValue()
        if (localBlockChanged || localBlockRemembered == Composer.Companion.Empty) {
            localBlockRemembered = {
                onBlockConversation(item)
            } as Function0<Unit>
            composer.updateRememberedValue(localBlockRemembered)
        }
        val localOnBlock = localBlockRemembered as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(composer, -1093620532, "CC(remember):Screens.kt#9igjgp")
        val localMuteChanged = composer.changed(onMuteConversation) or composer.changed(item)
        var localMuteRemembered = composer.rememberedValue()
        if (localMuteChanged || localMuteRemembered == Composer.Companion.Empty) {
            localMuteRemembered = {
                onMuteConversation(item)
            } as Function0<Unit>
            composer.updateRememberedValue(localMuteRemembered)
        }
        val localOnMute = localMuteRemembered as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        // Passing zero flags leaves the card to compare every argument itself.
        ConversationCard(item, conversationMuted, localOnSelect, localOnDelete, localOnBlock, localOnMute,
            composer, 0, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
