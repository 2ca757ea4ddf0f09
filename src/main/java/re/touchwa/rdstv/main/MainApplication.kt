/*
 * Application subclass whose onCreate only calls the base class and adds no setup.
 */
package re.touchwa.rdstv.main

import android.app.Application

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
