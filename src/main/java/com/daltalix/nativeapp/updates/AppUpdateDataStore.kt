/*
 * Adds a Context property giving one shared preferences DataStore for update records.
 */
package com.daltalix.nativeapp.updates

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.appUpdateDataStore by preferencesDataStore(name = "wroko_app_updates")
