/*
 * Supplies the Cast framework's options: sessions target the default media receiver application,
 * and no additional session providers are registered.
 */
package re.touchwa.rdstv.chromecast

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .build()
    }

    /**
     * An empty list adds no session providers beyond the framework's own Cast sessions.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        return ArrayList()
    }
}
