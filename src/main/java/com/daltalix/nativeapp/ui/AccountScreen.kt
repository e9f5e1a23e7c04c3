package com.daltalix.nativeapp.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltalix.nativeapp.checkout.canShowPaidLabel
import com.daltalix.nativeapp.checkout.isOpenInvoiceStatus
import com.daltalix.nativeapp.checkout.isReceiptStatus
import com.daltalix.nativeapp.dashboard.revenue.formatRevenueCurrency
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.home.components.RetryingAsyncImage
import com.daltalix.nativeapp.ui.theme.DaltalixColorTheme
import com.daltalix.nativeapp.ui.theme.DaltalixThemes
import com.daltalix.nativeapp.updates.AppVersionDetailsState
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The Account tab. Signed out: sign-in and register buttons. Signed in: sign out, refresh, the
 * [AccountSection]s (profile, security, invoices, receipts; one open at a time), the order detail
 * dialog and the liked items. For everyone: theme, support and the app version.
 */
@Composable
fun AccountScreen(
    state: MainUiState,
    actions: MainViewModel.Actions,
    appVersionDetails: AppVersionDetailsState,
    onCheckForUpdates: () -> Unit,
    onRequestInAppUpdate: () -> Unit,
) {
    val user = state.user
    var openSection by rememberSaveable { mutableStateOf<AccountSection?>(null) }
    val selectedOrder = remember { mutableStateOf<Order?>(null) }
    // "Open invoices" after checkout, or an order notification, lands here with a fresh target,
    // acted on once: returning to Account later shows the overview.
    val handledTargets = viewModel<HandledNavigationTargets>()
    LaunchedEffect(state.accountNavigationTarget) {
        val target = state.accountNavigationTarget
        if (target != handledTargets.account && target?.startsWith("invoices") == true) openSection = AccountSection.Invoices
        handledTargets.account = target
    }
    val invoices = state.orders.filter { isOpenInvoiceStatus(it.status) }
    val receipts = state.orders.filter { isReceiptStatus(it.status) }
    val otherOrders = state.orders.filter { !isOpenInvoiceStatus(it.status) && !isReceiptStatus(it.status) }
    val orderKey: (Int, Order) -> Any = { _, order -> "order_" + order.managementKey() }
    val likedRows = state.likedItems.chunked(2)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { AccountHeader(state, actions) }
        if (user != null) {
            AccountSection.entries.forEach { section ->
                item(key = section.name) {
                    SectionCard(section) { openSection = if (openSection == section) null else section }
                }
                if (openSection != section) return@forEach
                when (section) {
                    AccountSection.Profile -> item { ProfileSection(user, state.isUploadingProfilePhoto, actions) }
                    AccountSection.Security -> item { SecuritySection(user, state, actions) }
                    AccountSection.Invoices -> {
                        if (invoices.isEmpty()) item { HintText("Geen open bestellingen.") }
                        items(invoices.size, AccountScreenInvoiceKey(orderKey, invoices), AccountScreenInvoiceContentType(invoices)) {
                            AccountScreenInvoiceItem(invoices, state, selectedOrder)(this, it)
                        }
                        if (otherOrders.isNotEmpty()) {
                            item { Text("Overige bestellingen", fontWeight = FontWeight.Bold) }
                            items(otherOrders.size, OrdersItemsIndexedKey(orderKey, otherOrders), OrdersNullContentType(otherOrders)) {
                                OrdersItemsIndexedContent(otherOrders, state, selectedOrder)(this, it)
                            }
                        }
                    }
                    AccountSection.Receipts -> {
                        if (receipts.isEmpty()) item { HintText("Nog geen bonnen.") }
                        items(receipts.size, AccountScreenReceiptKey(orderKey, receipts), AccountScreenReceiptContentType(receipts)) {
                            AccountScreenReceiptItem(receipts, state, selectedOrder)(this, it)
                        }
                    }
                }
            }
            item { SectionTitle("Vind ik leuk") }
            if (likedRows.isEmpty()) item { HintText("Items die je leuk vindt, verschijnen hier.") }
            items(
                likedRows.size,
                LikedItemKeyAt({ row -> "liked_" + row.first().managementKey() }, likedRows),
                LikedItemContentTypeAt(LikedItemsDefaultContentType, likedRows),
            ) {
                LikedItemRowContent(likedRows, actions.onSelectItem, actions.onToggleDiscoverLike)(this, it)
            }
        }
        item { SectionTitle("Thema") }
        DaltalixThemes.all.forEach { theme ->
            item(key = "theme_" + theme.slug) {
                ThemeRow(theme, selected = theme.slug == state.themeSlug) { actions.onThemeSelected(theme.slug) }
            }
        }
        item { SupportSection(state.isSubmittingSupportMessage, actions) }
        item { AppVersionSection(appVersionDetails, onCheckForUpdates, onRequestInAppUpdate) }
    }

    selectedOrder.value?.let { order ->
        OrderDetailDialog(order, order.displayLines(state.orderLookupItems(), state.businesses), actions) {
            selectedOrder.value = null
        }
    }
}

@Composable
private fun AccountHeader(state: MainUiState, actions: MainViewModel.Actions) {
    val user = state.user
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (user == null) {
            SectionTitle("Welkom bij DaltaLix")
            HintText("Log in om je bestellingen, favorieten en profiel te beheren.")
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = actions.onShowLogin) { Text("Inloggen") }
                OutlinedButton(onClick = actions.onShowRegister) { Text("Registreren") }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                user.profilePhoto?.takeIf { it.isNotBlank() }?.let {
                    RetryingAsyncImage(it, "Profielfoto", Modifier.size(56.dp).clip(CircleShape), ContentScale.Crop, showStatus = false)
                }
                Column {
                    SectionTitle(user.fullName?.takeIf { it.isNotBlank() } ?: user.email)
                    HintText(user.email)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = actions.onRefreshOrders, enabled = !state.isLoadingOrders) { Text("Vernieuwen") }
                OutlinedButton(onClick = actions.onLogout) { Text("Uitloggen") }
            }
            if (state.isLoadingOrders) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun SectionCard(section: AccountSection, onClick: () -> Unit) {
    ElevatedCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(section.label, fontWeight = FontWeight.Bold)
            HintText(section.supporting)
        }
    }
}

@Composable
private fun ProfileSection(user: AuthUser, isUploadingPhoto: Boolean, actions: MainViewModel.Actions) {
    val context = LocalContext.current
    var name by rememberSaveable(user.id) { mutableStateOf(user.fullName.orEmpty()) }
    var phone by rememberSaveable(user.id) { mutableStateOf(user.phone.orEmpty()) }
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { profilePhotoPart(context, it) }?.let(actions.onUpdateProfilePhoto)
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Naam") }, singleLine = true)
        OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Telefoonnummer") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = { actions.onUpdateProfile(name, phone) }) { Text("Opslaan") }
            OutlinedButton(onClick = { photoPicker.launch("image/*") }, enabled = !isUploadingPhoto) {
                Text(if (isUploadingPhoto) "Foto uploaden…" else "Profielfoto kiezen")
            }
        }
    }
}

/** The picked image as the upload's file part; null when it can't be read. */
private fun profilePhotoPart(context: Context, uri: Uri): MultipartBody.Part? {
    val resolver = context.contentResolver
    val type = resolver.getType(uri) ?: "image/jpeg"
    val bytes = runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull() ?: return null
    return MultipartBody.Part.createFormData(
        "profile_photo",
        "profielfoto." + type.substringAfter('/'),
        bytes.toRequestBody(type.toMediaTypeOrNull()),
    )
}

@Composable
private fun SecuritySection(user: AuthUser, state: MainUiState, actions: MainViewModel.Actions) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        HintText("Je logt in met")
        Text(user.email, fontWeight = FontWeight.SemiBold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Optionele analyse")
                HintText("Help ons de app te verbeteren met anonieme gebruiksgegevens.")
            }
            Switch(
                checked = state.consentPreferences.optionalAnalyticsConsent,
                onCheckedChange = actions.onOptionalAnalyticsConsentChange,
            )
        }
    }
}

@Composable
private fun OrderDetailDialog(order: Order, lines: List<OrderDisplayLine>, actions: MainViewModel.Actions, onDismiss: () -> Unit) {
    val businessId = order.businessId ?: lines.firstNotNullOfOrNull { it.businessId }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (order.isBooking()) "Boeking" else "Bestelling") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Referentie: ${order.orderUid ?: order.id ?: "-"}")
                Text("Status: ${order.displayStatus()}")
                if (canShowPaidLabel(order.status)) Text("Betaald", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                order.createdAt?.let { Text("Datum: ${it.take(10)}") }
                lines.forEach { line ->
                    val price = line.lineTotal?.let { " · " + formatRevenueCurrency(it, line.currency) }.orEmpty()
                    Text("${line.quantity} × ${line.title}$price")
                    if (line.businessName.isNotBlank()) HintText(line.businessName)
                }
                order.displayTotal(lines)?.let { Text("Totaal: $it", fontWeight = FontWeight.Bold) }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Sluiten") } },
        dismissButton = businessId?.let { id ->
            {
                TextButton(onClick = {
                    // Bookings carry their reference third, orders fourth, as the chat expects.
                    val reference = order.orderUid ?: order.id
                    if (order.isBooking()) {
                        actions.onStartConversation(id, "booking", reference, null)
                    } else {
                        actions.onStartConversation(id, "order", null, reference)
                    }
                    onDismiss()
                }) { Text("Bericht aan onderneming") }
            }
        },
    )
}

/** One liked item in the Account tab's two-column gallery: tap opens it, the heart unlikes it. */
@Composable
fun LikedGalleryItem(item: ShopItem, modifier: Modifier, onClick: () -> Unit, onLikeClick: () -> Unit) {
    ElevatedCard(onClick = onClick, modifier = modifier) {
        item.imageUrl?.takeIf { it.isNotBlank() }?.let {
            RetryingAsyncImage(it, item.title, Modifier.fillMaxWidth().aspectRatio(1f), ContentScale.Crop)
        }
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold)
                HintText(formatRevenueCurrency(item.price, item.currency))
            }
            IconButton(onClick = onLikeClick) {
                Icon(Icons.Filled.Favorite, contentDescription = "Niet meer leuk vinden", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}

@Composable
private fun ThemeRow(theme: DaltalixColorTheme, selected: Boolean, onClick: () -> Unit) {
    ElevatedCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = selected, onClick = onClick)
            Column(modifier = Modifier.weight(1f)) {
                Text(theme.name, fontWeight = FontWeight.Bold)
                HintText(theme.description)
            }
            listOf(theme.primary, theme.accent, theme.background).forEach { color ->
                Box(modifier = Modifier.padding(2.dp).size(18.dp).clip(CircleShape).background(color))
            }
        }
    }
}

@Composable
private fun SupportSection(isSubmitting: Boolean, actions: MainViewModel.Actions) {
    var type by rememberSaveable { mutableStateOf(SupportMessageType.Contact) }
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var message by rememberSaveable { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle("Hulp en contact")
        HintText("Laat je gegevens leeg om die van je account te gebruiken.")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SupportMessageType.entries.forEach { entry ->
                FilterChip(
                    selected = type == entry,
                    onClick = { type = entry },
                    label = { Text(if (entry == SupportMessageType.Contact) "Contact" else "Probleem melden") },
                )
            }
        }
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Je naam") }, singleLine = true)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Je e-mailadres") }, singleLine = true)
        OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Je telefoonnummer") }, singleLine = true)
        OutlinedTextField(message, { message = it }, Modifier.fillMaxWidth(), label = { Text("Je bericht") }, minLines = 3)
        Button(onClick = { actions.onSubmitSupportMessage(type, name, email, phone, message) }, enabled = !isSubmitting) {
            Text(if (isSubmitting) "Versturen…" else "Versturen")
        }
    }
}

@Composable
private fun AppVersionSection(details: AppVersionDetailsState, onCheckForUpdates: () -> Unit, onRequestInAppUpdate: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle("App-versie")
        if (details.isLoading) HintText("Versiegegevens laden…")
        details.info?.let { info ->
            Text("Nieuwste versie: ${info.latestVersionName} (${info.latestVersionCode})")
            if (info.message.isNotBlank()) HintText(info.message)
            info.releaseNotes.forEach { HintText("• $it") }
        }
        details.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onCheckForUpdates, enabled = !details.isLoading) { Text("Controleren op updates") }
            if (details.info?.updateAvailable == true) Button(onClick = onRequestInAppUpdate) { Text("Bijwerken") }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
private fun HintText(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
