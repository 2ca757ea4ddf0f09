/*
 * Concrete fragment that takes all its forecast and video behaviour from MeteoFragmentBase.
 */
package re.touchwa.rdstv.meteo

class MeteoFragment: MeteoFragmentBase()
