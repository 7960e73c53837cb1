/*
 * Runs a JDK HttpServer on a loopback port that the OS picks. For every request it records the
 * path, query, lower-cased headers and body in requests, then replies 200 with the JSON produced
 * by answer. url is known only once the server has started, and retrofit() returns the app's own
 * Retrofit configuration with its base URL swapped for url, so repository calls reach this server.
 */
package com.syneto.helpermodule.network

import com.sun.net.httpserver.HttpServer
import com.syneto.helpermodule.network.common.NetworkModule
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.Retrofit

/** A server on this machine (free loopback port) for the repositories' calls: keeps each request, answers it. */
class LocalServer(private val answer: (Request) -> String) : AutoCloseable {
    data class Request(val path: String, val query: String?, val headers: Map<String, String>, val body: String)

    /**
     * Handler threads append to this list while the test thread reads it, hence a copy-on-write
     * list.
     */
    val requests = CopyOnWriteArrayList<Request>()
    /**
     * Port 0 asks the OS for a free port; a backlog of 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val request = Request(exchange.requestURI.path, exchange.requestURI.query,
                exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
                exchange.requestBody.readBytes().decodeToString())
            // The request is recorded before answer runs, so it shows up in requests even if
            // answer throws.
            requests += request
            val bytes = answer(request).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/"

    /** The app's Retrofit (NetworkModule's client and converters), pointed at this server. */
    fun retrofit(): Retrofit =
        NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient()).newBuilder().baseUrl(url).build()

    /**
     * A delay of 0 stops the server without waiting for exchanges still in progress.
     */
    override fun close() = server.stop(0)
}
