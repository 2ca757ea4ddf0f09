/*
 * Converts the response JSON into a GetMeteoRequestResponse by turning the "data" object's entries
 * "1" to "7" into Meteo objects, then reading status, message and extime from the top level and
 * meteo_location from "data".
 */
package re.touchwa.rdstv.meteo.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Deserializza il json contenente i dati previsionali meteorologici e restituisce un'istanza di GetMeteoRequestResponse
 */
class GetMeteoByCityResponseDeserializer : JsonDeserializer<GetMeteoRequestResponse> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): GetMeteoRequestResponse {
        // A null json fails here with IllegalArgumentException.
        val jsonPrincipale = requireNotNull(json).asJsonObject
        var day = 1
        val dataObject =jsonPrincipale.getAsJsonObject("data")
        var lastDay = 7
        var meteo : Meteo
        //Seleziono ciascun giorno e lo converto in oggetto Meteo,aggiungendolo alla lista
        val meteoGiorni = mutableListOf<Meteo>()
        // With day starting at 1 and lastDay 7, this runs seven times, so list index 0 holds day
        // "1".
        do{
            // If a day key is missing, get returns null and the next line throws.
            val jsonObjectGiorni = dataObject.get(day.toString())
            meteo = Gson().fromJson(jsonObjectGiorni.asJsonObject,Meteo::class.java)
            meteoGiorni.add(meteo)
            day++
        }while (day<= lastDay)
        val status = jsonPrincipale.get("status").asInt
        val message = jsonPrincipale.get("message").asString
        val extime = jsonPrincipale.get("extime").asDouble
        val meteoLocation = dataObject.get("meteo_location").asString
        return GetMeteoRequestResponse(status,message,meteoGiorni,extime,meteoLocation)
    }
}
