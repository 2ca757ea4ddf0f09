/*
 * Response holding a status code, a message, and a map from string keys to CityInfo.
 */
package re.touchwa.rdstv.yourcity.model

import java.util.HashMap

data class GetCitiesRequestResponse(val status:Int, val message:String, val data:HashMap<String, CityInfo> )
