package re.touchwa.rdstv.chromecast

/**
 * Listener for Chromecast connection changes.
 */
interface CastConnectionListener {
    /**
     * Called when the user connects his device to a Chromecast device.
     */
    fun onCastConnected()

    /**
     * Called when the user disconnects his device from a Chromecast device.
     */
    fun onCastDisconnected()
}
