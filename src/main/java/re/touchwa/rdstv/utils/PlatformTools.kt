/*
 * Tells TV devices from others by checking whether the UI mode manager reports a television mode
 * type. It logs the result and returns one of two platform codes.
 */
package re.touchwa.rdstv.utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import timber.log.Timber

object PlatformTools {
	const val PLATFORM_TYPE_ANDROID_TV = 0
	const val PLATFORM_TYPE_MOBILE = 1
	
	fun checkPlatformType(activity: Activity): Int {
		val uiModeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
		
		return if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
			Timber.d("Running on a TV Device")
			PLATFORM_TYPE_ANDROID_TV
		} else {
			// Any mode other than television counts as mobile.
			Timber.d("Running on a non-TV Device")
			PLATFORM_TYPE_MOBILE
		}
	}
}
