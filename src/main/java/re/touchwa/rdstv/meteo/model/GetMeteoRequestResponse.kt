package re.touchwa.rdstv.meteo.model

/**
 * Classe contenente i dati meteorologici ricevuti
 */
data class GetMeteoRequestResponse(
    val status: Int,
    val message: String,
    val data: List<Meteo>,
    val extime: Double,
    val meteoLocation: String
)
