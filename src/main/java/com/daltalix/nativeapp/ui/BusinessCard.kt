package com.daltalix.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Entrepreneur

/**
 * One business in the featured and shop rows (written from those callers): the shared card body
 * [BusinessCardContent] with an optional badge such as "Nieuw"; a tap opens the business.
 */
@Composable
fun BusinessCard(business: Business, badgeLabel: String? = null, onClick: () -> Unit) {
    ElevatedCard(onClick = onClick, modifier = Modifier.width(280.dp)) {
        BusinessCardContent(business)(this)
        badgeLabel?.let {
            Text(
                it,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                modifier = Modifier
                    .padding(start = 18.dp, bottom = 12.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
    }
}

/** A featured entrepreneur as the business that its card opens. */
fun Entrepreneur.toBusiness(): Business = Business(
    id = id,
    businessUid = businessUid,
    name = businessName,
    type = category,
    photo = profileImage,
    isVerified = isVerified,
)
