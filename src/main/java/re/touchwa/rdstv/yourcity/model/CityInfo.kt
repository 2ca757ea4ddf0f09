/*
 * Data class holding the two flags hasNews and hasMeteo; equality and copy cover both.
 */
package re.touchwa.rdstv.yourcity.model

data class CityInfo(
    val hasNews: Boolean,
    val hasMeteo: Boolean
)
