/*
 * Holds a shared countdown length of 5000 milliseconds, five seconds.
 */
package re.touchwa.rdstv.utils

object Constants {
    const val COUNTDOWN_MILLIS = 5000L
}
