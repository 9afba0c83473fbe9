// Stand-in for the Tenor API v1, which can't be reached here: a small HTTP server on a free loopback
// port that serves `categories`, `search` (q, pos, limit) and the GIF files of one folder. Every answer
// is computed from that folder: a file's name carries its tags ("happy-dance-cat.gif").
package stubs.tenor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class TenorStub(private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}/"

    /** The base URL the app is pointed at. */
    val url get() = base + "v1/"

    /** While set, the API answers 503, as a server that is down. */
    @Volatile var down = false

    /** Every path and query asked for, in order. */
    val requests = CopyOnWriteArrayList<String>()

    private class Gif(val file: File) {
        val name = file.name.removeSuffix(".gif")
        val tags = name.split("-")
        val id = (name.hashCode().toLong() and 0xffffffffL).toString()
    }

    init {
        server.createContext("/") { exchange ->
            // Read before the request is logged: a test that sees the request may change it at once.
            val refused = down
            requests.add(exchange.requestURI.toString())
            val path = exchange.requestURI.path
            val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            when {
                refused && path.startsWith("/v1/") -> send(exchange, 503, "text/plain", "down".toByteArray())
                path == "/v1/categories" -> send(exchange, 200, "application/json", categories().toByteArray())
                path == "/v1/search" -> send(exchange, 200, "application/json",
                        search(query["q"] ?: "", query["pos"]?.toInt() ?: 0, query["limit"]?.toInt() ?: 20).toByteArray())
                path.startsWith("/media/") && File(folder, path.removePrefix("/media/")).isFile ->
                    send(exchange, 200, "image/gif", File(folder, path.removePrefix("/media/")).readBytes())
                else -> send(exchange, 404, "text/plain", "not found".toByteArray())
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun gifs() = (folder.listFiles { f -> f.name.endsWith(".gif") } ?: emptyArray()).sortedBy { it.name }.map { Gif(it) }

    private fun media(gif: Gif, rendition: String) = "\"$rendition\":{\"url\":\"${base}media/${gif.file.name}?r=$rendition\"}"

    private fun json(gif: Gif) = "{\"id\":\"${gif.id}\",\"itemurl\":\"https://tenor.com/view/${gif.name}-gif-${gif.id}\"," +
            "\"media\":[{${media(gif, "gif")},${media(gif, "tinygif")},${media(gif, "nanogif")}}]}"

    /** One category a tag, the most used first; its image is the first GIF that carries it. */
    private fun categories(): String {
        val gifs = gifs()
        val tags = gifs.flatMap { it.tags }.groupingBy { it }.eachCount().entries
                .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key }).map { it.key }
        return tags.joinToString(",", "{\"tags\":[", "]}") { tag ->
            val image = gifs.first { tag in it.tags }
            "{\"searchterm\":\"$tag\",\"path\":\"/v1/search?q=$tag\",\"name\":\"#$tag\"," +
                    "\"image\":\"${base}media/${image.file.name}\"}"
        }
    }

    /** The GIFs that carry any word of q, those that carry more of them first; a page from pos. */
    private fun search(q: String, pos: Int, limit: Int): String {
        val words = q.lowercase().split(" ", "+").filter { it.isNotEmpty() }
        val found = gifs().map { gif -> gif to words.count { it in gif.tags } }.filter { it.second > 0 }
                .sortedByDescending { it.second }.map { it.first }
        val page = found.drop(pos).take(limit)
        return page.joinToString(",", "{\"results\":[", "],\"next\":\"${pos + page.size}\"}") { json(it) }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
