package com.daltalix.nativeapp.professional.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

@Suppress("unused")
class AppointmentItemContent2(
    private val items: List<Any?>,
    private val selectedAppointment: MutableState<CalendarAppointmentUiModel?>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark whether the scope and index changed; skip the row when neither did
        val changed = if (changed and 0x6 == 0) changed or if (composer.changed(itemScope)) 0x4 else 0x2 else changed
        // Index change flags sit in bits 0x30 and are computed only when the caller left them
        // unset.
        val changed2 = if (changed and 0x30 == 0) changed or if (composer.changed(index)) 0x20 else 0x10 else changed
        if (changed2 and 0x93 == 0x92 && composer.skipping) composer.skipToGroupEnd()
        else {
            if (isTraceInProgress()) traceEventStart(-0x25b7f321, changed2, -0x1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            // Every item must be a CalendarAppointmentUiModel; anything else throws
            // ClassCastException.
            val appointment = items[index] as CalendarAppointmentUiModel
            composer.startReplaceGroup(0x59437df7)
            sourceInformation(composer, "C*133@6273L37,133@6217L94:CalendarDayScreen.kt#ekvpv8")
            sourceInformationMarkerStart(composer, -0x15e505ad, "CC(remember):CalendarDayScreen.kt#9igjgp")
            // A changed appointment forces a new callback, so a tap never selects an earlier item.
            val invalid = composer.changed(appointment)
            val rememberedValue = composer.rememberedValue()
            var rememberedValue2 = rememberedValue
            // Composer.Empty means nothing is stored yet, as on the first composition.
            if (invalid || rememberedValue == Composer.Empty) {
                rememberedValue2 = SelectAppointmentLineAction(appointment, selectedAppointment)
                composer.updateRememberedValue(rememberedValue2)
            }
            // The slot holds Any?, so the stored line action is cast back to a callback.
            val selectAppointment = rememberedValue2 as () -> Unit
            sourceInformationMarkerEnd(composer)
            AppointmentLineRow(appointment, selectAppointment, composer, 0)
            // Closes the group opened above; every start needs this matching end.
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
