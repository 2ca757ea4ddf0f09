package re.touchwa.rdstv.showcaseKS

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

//La classe GetShowcaseKSResponseDeserializer implementa JsonDeserializer e consente di personalizzare il processo di deserializzazione
// del JSON ricevuto dal server.
class GetShowcaseKSResponseDeserializer: JsonDeserializer<GetShowcaseKSRequestResponse> {

    //Esegue l'override di deserialize() di JsonDeserializer
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): GetShowcaseKSRequestResponse {
        //Responsabile della conversione del JSON ricevuto dal server in Java/Kotlin consumabili da parte dell'applicazione
        val jsonObject = requireNotNull(json).asJsonObject
        //ottiene l'array con nome "posts" e lo mette in una JsonArray
        val jsonArray = jsonObject.getAsJsonArray("posts")
        //Dichiara una variabile di tipo ArrayList contenente oggetti di tipo ShowcaseKS e la inizializza
        val videos = ArrayList<ShowcaseKS>()

        // Grazie a queste istruzioni i dati JSON vengono inviati all'applicazione all'interno di un una struttura dati del tipo
        // List<ShowcaseKS> utilizzabile da parte dell'applicazione.
        var i = 0
        //Trasferisce il numero di elementi all'interno di jsonArray nella variabile size (grazie alla funzione size()).
        val size = jsonArray.size()
        // The size check is needed because do-while runs its body once before testing; with an
        // empty "posts" array, get(0) would throw instead of leaving an empty list.
        if (size > 0) {
            do {
                val post = jsonArray.get(i)
                // Each element is decoded by a fresh Gson, so adapters registered on the outer
                // Gson are not applied to ShowcaseKS; with 3 posts, 3 Gson instances are made.
                val showcaseKS: ShowcaseKS = Gson().fromJson<ShowcaseKS>(
                    post,
                    object : TypeToken<ShowcaseKS>() {

                    }.type
                )
                // Posts keep the order they have in the JSON array.
                videos.add(showcaseKS)
                //Incrementa di 1 il contenuto di i (simile a i++)
                i++

                //Quando l'i corrente (NUOVO visto che abbiamo fatto i++ poco sopra) è uguale a size non è necessario che la
                //do-while continui a girare. Ciò significa che la lettura di tutti gli elementi di "posts" è completa.
            } while (i < size)
        }

        //Dall'oggetto JSON si ottiene "status"
        val status = jsonObject.get("status")
        //Dall'oggetto JSON si ottiene "message"
        val message = jsonObject.get("message")
        // A missing "status", "message" or "extime" makes get() return null, and the as* calls in
        // the return statement then throw. "posts" must also be present, or size() fails.
        val extime = jsonObject.get("extime")

        //Queste istruzioni ritornano l'oggetto GetShowcaseKSRequestResponse che conterrà i dati dell'intero JSON (status,
        //message, List<ShowcaseKS>, extime)
        return GetShowcaseKSRequestResponse(
            status = status.asInt,
            message = message.asString,
            showcaseKS = videos,
            extime = extime.asDouble
        )
    }
}
