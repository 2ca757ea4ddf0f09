package re.touchwa.rdstv.showcaseKS

import com.google.gson.annotations.SerializedName

//Si tratta di una data class, ossia di una classe creata appositamente per modellare i Posts del JSON ricevuto dal
//server. Permette quindi di matchare il contenuto del JSON con il contenuto della data class.
//Ogni elemento del JSON (a sinistra) viene mappato su una variabile (a destra).

data class ShowcaseKS( @SerializedName("id")
                       var id: Int,
                       @SerializedName("title")
                       var title: String,
                       @SerializedName("img_src")
                       var imgSrc: String,
                       @SerializedName("dam_video")
                       var damVideo: Int,
                       @SerializedName("publish_date")
                       var publishDate: String,
                       @SerializedName("content")
                       var content: String,
                       @SerializedName("start_date")
                       var startDate: String,
                       @SerializedName("enabled")
                       var enabled: Int,
                       @SerializedName("video_url")
                       var videoUrl: String,
                       @SerializedName("label")
                       var label: String?,
                       @SerializedName("distribuzione")
                       var distribuzione: String?)

/**
 * This is a sentinel response. The ViewModel starts from it and drops fetched results equal to it.
 */
val emptyShowcaseKSResponse by lazy { GetShowcaseKSRequestResponse(-1,"", listOf(), 0.0) }
