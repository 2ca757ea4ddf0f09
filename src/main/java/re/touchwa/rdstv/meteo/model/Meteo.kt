package re.touchwa.rdstv.meteo.model

import com.google.gson.annotations.SerializedName

/**
 * Classe di dati contenente i dati relativi ad un singolo giorno
 */
data class Meteo(
        @SerializedName("giorno")
        var giorno: String,
        @SerializedName("data_temperatura_max")
        var dataTemperaturaMax: String,
        @SerializedName("temperatura_max")
        var temperaturaMax: Double,
        @SerializedName("data_temperatura_min")
        var dataTemperaturaMin: String,
        @SerializedName("temperatura_min")
        var temperaturaMin: Double,
        @SerializedName("icona")
        var icona: String,
        @SerializedName("descrizione")
        var descrizione: String
)
