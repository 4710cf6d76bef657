/*
 * Runs two servers per test: a LocalServer acting as the backend and made the app's domain, and a
 * loopback HttpServer that serves the page the backend fetches. The test signs in over raw HTTP
 * for a token and builds RecipesApi over the app's header interceptor and HTTP client. It then
 * asks the backend to scrape and save the page, and reads the user's recipe list. A page with
 * JSON-LD Recipe markup yields one saved recipe; a page without it is refused and the list stays
 * empty.
 */
package com.cyrazo.data.repository.recipes

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrazo.network.api.RecipesApi
import com.cyrazo.network.model.recipes.ScraperRequestDto
import com.cyrazo.network.okhttp.HeadersInterceptor
import com.cyrazo.network.okhttp.HttpClientModule
import com.cyrazo.network.okhttp.domain.DomainPreferences
import com.cyrazo.network.okhttp.domain.DomainResolver
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A recipe imported from a web page (also through the meal planner's URL tab) lands in the family recipe box.
 * Goes through RecipesApi as RecipesRemoteDataSourceImpl calls it (scrape with save, then the
 * user recipe list); RecipesRepositoryImpl waits for the data layer to join the build.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecipeImportTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = LocalServer.start().also { it.pointApp(context) }
    private val site = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)

    @After
    fun stop() {
        // Both servers stop after every test. stop(0) closes the page server without waiting for
        // open exchanges.
        server.stop()
        site.stop(0)
    }

    /**
     * Declared after server, so the domain pointApp wrote is already in the preferences when the
     * base URL is read here. getDomain must not return null.
     */
    private val recipesApi: RecipesApi = DomainPreferences(context).let { domainPreferences ->
        Retrofit.Builder()
            .baseUrl(domainPreferences.getDomain()!!)
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientModule(HeadersInterceptor(context, DomainResolver(domainPreferences))).getHttpClient())
            .build()
            .create(RecipesApi::class.java)
    }

    /**
     * Returns only the access token, since the account id comes from createAccount.
     */
    private fun signIn(email: String, password: String): String {
        val body = JSONObject().put("username", email).put("password", password).toString()
        val request = Request.Builder().url(server.baseUrl() + "api/ext/1707/auth/")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getString("accessToken") }
    }

    /** Serves one page on loopback and returns its address. */
    private fun page(html: String): String {
        // Registers the one /recipe handler and starts the server. Registering the path twice or
        // starting twice throws, so each test may call page only once.
        site.createContext("/recipe") { exchange ->
            val bytes = html.toByteArray()
            // The length is the byte count, not the character count, so the Content-Length stays
            // right for non-ASCII pages.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        site.start()
        return "http://127.0.0.1:${site.address.port}/recipe"
    }

    @Test
    fun recipeFromAPageLandsInTheRecipeBox() = runBlocking {
        val accountId = server.createAccount("ann@example.com", "secret1", "The Smiths")
        val token = signIn("ann@example.com", "secret1")
        // The JSON-LD graph lists a WebPage before the Recipe, so the scraper has to pick the
        // Recipe node out of the list.
        val url = page(
            """<html><head><script type="application/ld+json">{"@context":"https://schema.org","@graph":[
            {"@type":"WebPage","name":"Blog"},
            {"@type":"Recipe","name":"Lentil Soup","recipeYield":"4 servings",
             "recipeIngredient":["1 cup lentils","2 carrots"],
             "recipeInstructions":[{"@type":"HowToStep","text":"Rinse the lentils."},{"@type":"HowToStep","text":"Simmer 30 minutes."}]}
            ]}</script></head><body>Soup</body></html>"""
        )

        // The true flag asks the server to save as well as scrape, which is why the box read below
        // already holds the recipe.
        val scraped = recipesApi.scrapeNewRecipe(accountId, token, ScraperRequestDto(url, true)).body()!!
        assertEquals("Lentil Soup", scraped.name)

        val box = recipesApi.getUserRecipes(accountId, token).body()!!
        // The box holds exactly the scraped recipe, matched by recipeBoxId.
        assertEquals(listOf(scraped.recipeBoxId), box.map { it.recipeBoxId })
        assertEquals(listOf("1 cup lentils", "2 carrots"), box[0].ingredients!!.map { it.name })
        // The instruction steps come back joined by a newline, and the yield text "4 servings"
        // becomes the number 4.
        assertEquals("Rinse the lentils.\nSimmer 30 minutes.", box[0].instructions)
        assertEquals(4, box[0].servings)
    }

    @Test
    fun pageWithoutRecipeMarkupIsAnErrorAndAddsNothing() = runBlocking {
        val accountId = server.createAccount("ann@example.com", "secret1", "The Smiths")
        val token = signIn("ann@example.com", "secret1")
        val url = page("<html><body>No recipe here</body></html>")

        val reply = recipesApi.scrapeNewRecipe(accountId, token, ScraperRequestDto(url, true))
        // isSuccessful is false for any status outside 200 to 299, which is how the refusal of a
        // page without Recipe markup shows.
        assertTrue(!reply.isSuccessful)
        // An empty list, not null, shows the failed scrape added nothing to the box.
        assertEquals(emptyList<Any>(), recipesApi.getUserRecipes(accountId, token).body())
    }
}
