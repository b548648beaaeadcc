/*
 * Exercises MediaInfoDao, whose fields database, insertAdapter, updateAdapter, secondUpdateAdapter
 * and extra take values of different types depending on the method. They hold a session or client
 * holder for setFavorite, frame parts for buildFrame, a user agent for buildRequest, and providers
 * for createBundle. Each test sets only the fields that its method reads.
 */
package tasks

import android.net.Uri
import android.os.Build
import bundle.MediaInfoBundle
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.SessionManager
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.services.FavoriteService
import cover.CoverArt
import favorite.FavoriteRequest
import http.Response
import java.util.UUID
import lyrics.Lyrics
import lyrics.Tags
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import providers.Provider
import report.StackFrame
import request.Request
import request.RequestWrapper
import track.TrackInfo

@RunWith(RobolectricTestRunner::class)
class MediaInfoDaoTest {
    /**
     * The defaults are changed one at a time by the tests, and every call gets a new random UUID.
     */
    private fun request(headers: Map<String?, String?> = mapOf("a" to "1"), priorities: List<Int> = listOf(1, 2), body: ByteArray? = null) =
            Request(Uri.parse("https://x.test/p"), "GET", headers, UUID.randomUUID(), false, true, priorities, body)

    private fun wrap(request: Request?) = RequestWrapper(RequestWrapper.Envelope(request))

    @Test
    fun setFavoriteNeedsSessionThenCreatesOrDestroys() {
        val results = mutableListOf<Any?>()
        val callback = object : Callback() {
            override fun success(result: Any?) { results += result }
            override fun failure(error: RuntimeException) { results += error.message }
        }
        val clients = TwitterCore()
        val session = TwitterSession(7)
        // The repository inside the request carries the client holder in database, while the dao
        // carries the session manager in updateAdapter.
        val repository = MediaInfoDao().apply { database = clients }
        // With no session, setFavorite reports the authorization message to the callback instead
        // of touching the service.
        MediaInfoDao().apply { updateAdapter = SessionManager(null) }.setFavorite(FavoriteRequest(0, callback, 5, repository))
        val dao = MediaInfoDao().apply { updateAdapter = SessionManager(session) }
        // Action 0 with id 5 adds 5 to the favorites of the session's client, and action 1 removes
        // it. Both report 5 to success.
        dao.setFavorite(FavoriteRequest(0, callback, 5, repository))
        val favorites = clients.getApiClient(session).getService(FavoriteService::class.java).favorites
        assertEquals(setOf(5L), favorites)
        dao.setFavorite(FavoriteRequest(1, callback, 5, repository))
        assertTrue(favorites.isEmpty())
        assertEquals(listOf("User authorization required", 5L, 5L), results)
    }

    @Test
    fun buildFrameNamesEveryMissingField() {
        val dao = MediaInfoDao()
        // The message lists every missing property, space separated, in the order pc, symbol,
        // offset, importance.
        assertEquals("Missing required properties: pc symbol offset importance",
                assertThrows(IllegalStateException::class.java) { dao.buildFrame() }.message)
        // database, insertAdapter, secondUpdateAdapter and extra fill pc, symbol, offset and
        // importance.
        dao.database = 16L
        dao.insertAdapter = "main"
        dao.secondUpdateAdapter = 4L
        assertEquals("Missing required properties: importance",
                assertThrows(IllegalStateException::class.java) { dao.buildFrame() }.message)
        dao.extra = 2
        // The third StackFrame argument is not required and is expected null.
        assertEquals(StackFrame(16, "main", null, 4, 2), dao.buildFrame())
    }

    @Test
    fun buildRequestCopiesAndChecks() {
        val dao = MediaInfoDao().apply { extra = "agent/1" }
        val body = byteArrayOf(1, 2)
        val built = dao.buildRequest(request(body = body))
        assertEquals(mapOf("a" to "1"), built.requestBuilder.headers)
        assertEquals("agent/1", built.requestBuilder.userAgent.value)
        // The priority list 1,2 comes out as an int array, while 1,3 is rejected.
        assertArrayEquals(intArrayOf(1, 2), built.priorities)
        assertArrayEquals(body, built.body)
        // The body is copied, not shared.
        assertNotSame(body, built.body)
        assertThrows(NullPointerException::class.java) { dao.buildRequest(request(headers = mapOf(null to "v"))) }
        assertThrows(NullPointerException::class.java) { dao.buildRequest(request(headers = mapOf("k" to null))) }
        assertThrows(IllegalArgumentException::class.java) { dao.buildRequest(request(priorities = listOf(1, 3))) }
    }

    @Test
    fun resolveConfigCachesBuiltRequest() {
        val dao = MediaInfoDao(3)
        val same = request()
        val first = dao.resolveConfig(wrap(same))
        // The same Request wrapped twice gives the same built result, while another Request builds
        // anew and a null one gives Response.EMPTY.
        assertSame(first, dao.resolveConfig(wrap(same)))
        assertNotSame(first, dao.resolveConfig(wrap(request())))
        assertSame(Response.EMPTY, dao.resolveConfig(wrap(null)))
        val sdk = Build.VERSION.SDK_INT
        // At SDK_INT 17 even the request seen before gives Response.EMPTY. The finally restores
        // the level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 17)
        try {
            assertSame(Response.EMPTY, dao.resolveConfig(wrap(same)))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun createBundleFromProviders() {
        val track = TrackInfo()
        val album = TrackInfo()
        val cover = CoverArt()
        val lyrics = Lyrics()
        val tags = Tags()
        val dao = MediaInfoDao().apply {
            // Each Provider's value fills one bundle slot, in field order: track, album, cover,
            // lyrics, tags.
            database = Provider { track }
            insertAdapter = Provider { album }
            updateAdapter = Provider { cover }
            secondUpdateAdapter = Provider { lyrics }
            extra = Provider { tags }
        }
        assertEquals(MediaInfoBundle(track, album, cover, lyrics, tags), dao.createBundle())
    }
}
