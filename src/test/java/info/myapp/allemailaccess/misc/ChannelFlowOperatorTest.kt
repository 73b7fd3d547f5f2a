/*
 * Checks that the kotlinx.coroutines internal ChannelFlowOperator is loaded from a classes
 * directory on the file system rather than from a jar, then runs flowOn on a Room flow and on a
 * plain flow to show that this class still keeps contexts apart.
 */
package info.myapp.allemailaccess.misc

import androidx.room.Room
import info.myapp.allemailaccess.templates.data.Template
import info.myapp.allemailaccess.templates.data.TemplateDatabase
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ChannelFlowOperatorTest {
    @Test
    fun flowOnCollectsRoomAndPlainFlowsThroughTheAppsOperator() = runBlocking {
        val operator = Class.forName("kotlinx.coroutines.flow.internal.ChannelFlowOperator")
        val source = operator.classLoader.getResource(operator.name.replace('.', '/') + ".class").toString()
        // source is passed as the message, so a failure shows where the class was loaded from.
        assertTrue(source, source.startsWith("file:") && source.contains("/classes/kotlinx/"))

        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TemplateDatabase::class.java).build()
        db.templateDao().insert(Template(title = "Sick", content = "I am ill"))
        // first() cancels collection after one emission, so the Room flow does not need to
        // complete.
        assertEquals(listOf("Sick"), db.templateDao().getAll().flowOn(Dispatchers.IO).first().map { it.title })
        db.close()
        // Same dispatcher, other context: upstream runs in its own context, downstream in the caller's.
        val names = withContext(CoroutineName("down")) {
            flow { emit(currentCoroutineContext()[CoroutineName]?.name) }.flowOn(CoroutineName("up"))
                .map { it to currentCoroutineContext()[CoroutineName]?.name }.first()
        }
        assertEquals("up" to "down", names)
    }
}
