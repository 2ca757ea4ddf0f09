/*
 * Keeps the app's persistent state in two DataStores: a preferences file holding the session UUID
 * and the upcoming now-playing JSON, and a protobuf file holding the chosen city. One process-wide
 * PreferencesModule, obtained through getInstance, exposes each value as a Flow and offers suspend
 * setters. DataStore allows only one active instance per file, which the top-level delegates and
 * the singleton provide together.
 */
package re.touchwa.rdstv.modules

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import re.touchwa.rdstv.CitySelected

/**
 * The delegate hands out one DataStore for this file per process, whichever Context it is read
 * from.
 */
private val Context.settings: DataStore<Preferences> by preferencesDataStore(name = "settings")

private val Context.citySelectedStore: DataStore<CitySelected> by dataStore(
    fileName = "city_selected.pb",
    serializer = CitySelectedSerializer
)

/**
 * An absent file yields defaultValue, so readFrom only ever sees bytes that writeTo stored.
 */
private object CitySelectedSerializer : Serializer<CitySelected> {
    override val defaultValue: CitySelected = CitySelected.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): CitySelected = CitySelected.parseFrom(input)

    override suspend fun writeTo(t: CitySelected, output: OutputStream) = t.writeTo(output)
}

/**
 * The app's stored state: the session UUID, the upcoming now-playing payload and the chosen city.
 */
class PreferencesModule private constructor(context: Context) {

    private val settings = context.settings
    private val citySelectedStore = context.citySelectedStore

    /**
     * A random UUID, made the first time it is read and kept after.
     */
    val sessionUUID: Flow<String> = flow {
        // The check and the write sit in one edit transaction, so two collectors starting at once
        // still end up with the same UUID.
        settings.edit { if (it[SESSION_UUID] == null) it[SESSION_UUID] = UUID.randomUUID().toString() }
        // The !! holds because the edit above ran first; distinctUntilChanged drops the
        // re-emissions that writes to other keys, such as the upcoming media, would cause.
        emitAll(settings.data.map { it[SESSION_UUID]!! }.distinctUntilChanged())
    }

    /**
     * An empty string is emitted while nothing is stored, and distinctUntilChanged hides UUID
     * writes that leave this value unchanged.
     */
    val upcomingMedia: Flow<String> = settings.data.map { it[UPCOMING_MEDIA] ?: "" }.distinctUntilChanged()

    suspend fun setUpcomingMedia(json: String) {
        settings.edit { it[UPCOMING_MEDIA] = json }
    }

    /**
     * The default instance (blank name) until a city is chosen.
     */
    val citySelected: Flow<CitySelected> = citySelectedStore.data

    /**
     * The message is replaced whole rather than merged, so every call sets all three fields.
     */
    suspend fun selectCity(name: String, hasNews: Boolean, hasMeteo: Boolean) {
        citySelectedStore.updateData {
            CitySelected.newBuilder().setName(name).setHasNews(hasNews).setHasMeteo(hasMeteo).build()
        }
    }

    companion object {
        private val SESSION_UUID = stringPreferencesKey("session_uuid")
        private val UPCOMING_MEDIA = stringPreferencesKey("upcoming_media")

        @Volatile
        private var instance: PreferencesModule? = null

        fun getInstance(context: Context): PreferencesModule =
            instance ?: synchronized(this) {
                instance ?: PreferencesModule(context.applicationContext).also { instance = it }
            }
    }
}
