/*
 * Loads featured entrepreneurs from the remote API and picks up to six of them for display. DTOs
 * are turned into UI models, and caller-supplied businesses are merged in when there are too few
 * entries or too few non-new ones. The selection then pins new entries first and rotates the rest
 * by a hash of the rotation slot, so every client in the same slot sees the same order. If
 * anything throws, the result is built from the fallback businesses alone. If that also comes out
 * empty, the original error is kept as the failure.
 */
package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Entrepreneur
import com.daltalix.nativeapp.data.model.EntrepreneurDto
import com.daltalix.nativeapp.data.model.FeaturedEntrepreneursResult
import com.daltalix.nativeapp.data.remote.FeaturedEntrepreneursApi
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlin.math.abs

class FeaturedEntrepreneursRepository(
    private val api: FeaturedEntrepreneursApi
) {
    suspend fun getFeaturedEntrepreneurs(
        fallbackBusinesses: suspend () -> List<Business> = { emptyList() }
    ): Result<FeaturedEntrepreneursResult> {
        return runCatching {
            val response = api.getFeaturedEntrepreneurs()
            if (!response.success) {
                // error throws IllegalStateException, which sends control to recoverCatching and
                // the fallback-only result.
                error(response.message ?: "Kon uitgelichte ondernemers niet laden")
            }
            // Entries rejected by toUiModel are dropped, and for duplicate keys distinctBy keeps
            // the first occurrence.
            val entrepreneurs = response.data.orEmpty().mapNotNull { it.toUiModel() }
                .distinctBy { it.featureKey() }
            // A slot sent by the server wins, and the locally computed two-hour slot is used only
            // when it is absent.
            val rotationSlot = response.rotationSlot ?: fallbackRotationSlot()
            // The fallback lambda, which may be costly, runs only when the backend list is short
            // of entries or of old ones.
            val selected = if (entrepreneurs.needsFallbackFill()) {
                mergeFeaturedEntrepreneurs(
                    primary = entrepreneurs,
                    fallback = fallbackBusinesses().toEntrepreneurs()
                )
            } else {
                entrepreneurs
            }
            FeaturedEntrepreneursResult(
                entrepreneurs = selectFeaturedEntrepreneurs(selected, rotationSlot),
                rotationSlot = rotationSlot,
                refreshAfterSeconds = response.refreshAfterSeconds ?: DEFAULT_REFRESH_SECONDS,
                isBackendFallback = false
            )
        }.recoverCatching { error ->
            buildFallback(fallbackBusinesses()).takeIf { it.entrepreneurs.isNotEmpty() } ?: throw error
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * Returns null for a blank or placeholder photo, a non-visible status, a blank name, or when
     * neither id nor businessUid is usable. The id falls back to businessUid.
     */
    private fun EntrepreneurDto.toUiModel(): Entrepreneur? {
        val image = profileImage.takeIf { it.isRealPhotoUrl() } ?: return null
        val profileStatus = status?.trim()?.lowercase(Locale.US)
        val verificationStatus = verificationStatus?.trim()?.lowercase(Locale.US)
        // Missing or blank statuses count as visible
        val isVisible = (profileStatus.isNullOrBlank() || profileStatus in setOf("active", "approved")) &&
            (verificationStatus.isNullOrBlank() ||
                verificationStatus in setOf("active", "approved", "verified") ||
                isVerified)
        if (!isVisible) return null

        val stableBusinessUid = businessUid?.takeIf { it.isNotBlank() }
        val stableId = id?.takeIf { it.isNotBlank() } ?: stableBusinessUid ?: return null
        val name = businessName?.takeIf { it.isNotBlank() } ?: return null
        return Entrepreneur(
            id = stableId,
            businessUid = stableBusinessUid,
            businessName = name,
            category = category?.takeIf { it.isNotBlank() },
            profileImage = image,
            isVerified = isVerified,
            isNewFeatured = isNewFeatured,
            createdAt = createdAt?.takeIf { it.isNotBlank() }
        )
    }

    /**
     * Prefixes the slot with "android-fallback-" so the result shows that the rotation key was
     * derived locally rather than by the backend.
     */
    private fun buildFallback(businesses: List<Business>): FeaturedEntrepreneursResult {
        val rotationSlot = fallbackRotationSlot()
        return FeaturedEntrepreneursResult(
            entrepreneurs = selectFeaturedEntrepreneurs(businesses.toEntrepreneurs(), rotationSlot),
            rotationSlot = "android-fallback-$rotationSlot",
            refreshAfterSeconds = DEFAULT_REFRESH_SECONDS,
            isBackendFallback = true
        )
    }

    /**
     * For example, 6 entries with 4 new and 2 old gives oldCount 2 < 3, so it returns true. Six or
     * more entries with no new ones never need filling.
     */
    private fun List<Entrepreneur>.needsFallbackFill(): Boolean {
        if (size < FEATURED_DISPLAY_COUNT) return true
        val newCount = count { it.isNewFeatured }
        if (newCount == 0) return false
        val oldCount = count { !it.isNewFeatured }
        return oldCount < FEATURED_OLD_ROTATION_COUNT
    }

    private fun mergeFeaturedEntrepreneurs(
        primary: List<Entrepreneur>,
        fallback: List<Entrepreneur>
    ): List<Entrepreneur> {
        // Primary order is kept, and only fallback entries whose key is not already present are
        // appended.
        val existingKeys = primary.map { it.featureKey() }.toSet()
        return primary + fallback.filterNot { it.featureKey() in existingKeys }
    }

    private fun List<Business>.toEntrepreneurs(): List<Entrepreneur> {
        return asSequence()
            .filter { it.photo.isRealPhotoUrl() }
            .filter { it.hasVisibleStatus() }
            .distinctBy { it.featureKey() }
            // Non-numeric ids sort after numeric ones
            .sortedBy { it.id.toLongOrNull() ?: Int.MAX_VALUE.toLong() }
            .map { business ->
                Entrepreneur(
                    id = business.id,
                    businessUid = business.businessUid,
                    businessName = business.name,
                    category = business.type,
                    profileImage = business.photo.orEmpty(),
                    isVerified = business.isVerified,
                    isNewFeatured = false,
                    createdAt = business.createdAt
                )
            }
            .toList()
    }

    /**
     * Worked case with 4 new and 1 old entry: fixedNew takes 3 new and oldRotation adds 1, giving
     * 4. The remaining new entry is rotated in, for 5 in total.
     */
    private fun selectFeaturedEntrepreneurs(candidates: List<Entrepreneur>, rotationSlot: String): List<Entrepreneur> {
        val distinct = candidates.distinctBy { it.featureKey() }
        val newFeatured = distinct.filter { it.isNewFeatured }
        if (newFeatured.isEmpty()) {
            return distinct.rotatedBy(rotationSlot).take(FEATURED_DISPLAY_COUNT)
        }

        val fixedNew = newFeatured.take(FEATURED_NEW_COUNT)
        val oldRotation = distinct.filterNot { it.isNewFeatured }
            .rotatedBy(rotationSlot)
            .take(FEATURED_DISPLAY_COUNT - fixedNew.size)
        val selected = fixedNew + oldRotation
        // When there are enough old entries to fill the remaining places, the extra new ones
        // beyond three are never shown.
        if (selected.size >= FEATURED_DISPLAY_COUNT) return selected.take(FEATURED_DISPLAY_COUNT)

        val selectedKeys = selected.map { it.featureKey() }.toSet()
        val extraNewRotation = newFeatured.drop(FEATURED_NEW_COUNT)
            .filterNot { it.featureKey() in selectedKeys }
            .rotatedBy(rotationSlot)
        return (selected + extraNewRotation).take(FEATURED_DISPLAY_COUNT)
    }

    private fun List<Entrepreneur>.rotatedBy(rotationSlot: String): List<Entrepreneur> {
        if (size <= 1) return this
        // Worked case: size 5 and hashCode 12 give offset 2, so the order becomes elements 2, 3,
        // 4, 0, 1. The same slot string always yields the same offset.
        val offset = abs(rotationSlot.hashCode()) % size
        return drop(offset) + take(offset)
    }

    /**
     * businessUid is preferred, so two records sharing a businessUid but with different ids count
     * as one entry.
     */
    private fun Entrepreneur.featureKey(): String = businessUid ?: id

    private fun Business.featureKey(): String = businessUid ?: id

    private fun Business.hasVisibleStatus(): Boolean {
        val canonicalStatus = status?.trim()?.lowercase(Locale.US)
        val subscriptionStatus = subscriptionStatus?.trim()?.lowercase(Locale.US)
        val verificationStatus = verificationStatus?.trim()?.lowercase(Locale.US)
        // Missing or blank statuses count as visible
        return (canonicalStatus.isNullOrBlank() || canonicalStatus in setOf("active", "approved")) &&
            (subscriptionStatus.isNullOrBlank() || subscriptionStatus == "active") &&
            (verificationStatus.isNullOrBlank() ||
                verificationStatus in setOf("active", "approved", "verified") ||
                isVerified)
    }

    private fun String?.isRealPhotoUrl(): Boolean {
        val trimmed = this?.trim().orEmpty()
        // Only the literal placeholder marker is rejected, in any letter case. Any other non-blank
        // string counts as a photo.
        return trimmed.isNotBlank() && !trimmed.contains("profile_pic_placeholder", ignoreCase = true)
    }

    private fun fallbackRotationSlot(): String {
        val paramariboNow = LocalDateTime.now(ZoneId.of("America/Paramaribo"))
        // Rounds down to an even hour, so hour 15 becomes 14. Every moment within that two-hour
        // window in Paramaribo time therefore formats to the same key.
        val slotHour = paramariboNow.hour - paramariboNow.hour % 2
        return paramariboNow
            .withHour(slotHour)
            .withMinute(0)
            .withSecond(0)
            .withNano(0)
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH"))
    }

    private companion object {
        /**
         * 7200 seconds, which matches the two-hour width of the local rotation slot.
         */
        const val DEFAULT_REFRESH_SECONDS = 120L * 60L
        /**
         * The total number of entries shown. Up to FEATURED_NEW_COUNT of these places are reserved
         * for new entries, and the rest go to the rotation.
         */
        const val FEATURED_DISPLAY_COUNT = 6
        const val FEATURED_NEW_COUNT = 3
        const val FEATURED_OLD_ROTATION_COUNT = 3
    }
}
