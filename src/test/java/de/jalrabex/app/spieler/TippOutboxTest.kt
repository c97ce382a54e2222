/*
 * Runs TippOutbox over its Room store in an in-memory database. record keeps one queued row per
 * player, round and match. reconcile and flush then apply the server outcomes SENT, RETRY, KEEP
 * and DROP. A limit of two attempts caps how often a tip is sent, and a clock lambda over a
 * mutable field gives the row timestamps.
 */
package de.jalrabex.app.spieler

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.jalrabex.app.data.SaveBetResult
import de.jalrabex.app.data.local.BuliDatabase
import de.jalrabex.app.data.local.PendingBetEntity
import de.jalrabex.app.data.local.RoomPendingBetStore
import de.jalrabex.app.data.local.toDomain
import de.jalrabex.app.data.outbox.FlushSummary
import de.jalrabex.app.data.outbox.OutboxSendResult.DROP
import de.jalrabex.app.data.outbox.OutboxSendResult.KEEP
import de.jalrabex.app.data.outbox.OutboxSendResult.RETRY
import de.jalrabex.app.data.outbox.OutboxSendResult.SENT
import de.jalrabex.app.data.outbox.PendingBetStatus
import de.jalrabex.app.data.outbox.TippOutbox
import de.jalrabex.app.data.outbox.outboxOutcome
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** TippOutbox on its Room store (in memory): what stays queued, what is sent, what is given up. */
@RunWith(AndroidJUnit4::class)
class TippOutboxTest {
    /**
     * Main-thread queries are allowed because the tests call the store through runBlocking on the
     * test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), BuliDatabase::class.java)
        .allowMainThreadQueries().build()
    private val store = RoomPendingBetStore(db.pendingBetDao())
    private var clock = 1_000L
    /**
     * The clock is read through the lambda at every call, so changing `clock` later changes the
     * stamps written after that.
     */
    private val outbox = TippOutbox(store, maxAttempts = 2) { clock }

    /**
     * Closes the in-memory database after each test, which discards the queue.
     */
    @After
    fun close() = db.close()

    /**
     * Every recorded tip has away 0 and advance team 9. The joker is set only on match 2, so the
     * flush test can check that the joker is carried through.
     */
    private fun record(matchId: Long, home: Int, player: Long = 1, round: Long = 1) =
        runBlocking { outbox.record(player, round, matchId, null, home, 0, joker = matchId == 2L, advanceTeamId = 9) }

    /**
     * Only player 1 in round 1 is read, keyed by match id.
     */
    private fun queued() = runBlocking { outbox.pending(1, 1) }.associateBy { it.matchId }

    @Test
    fun recordKeepsOneEntryPerMatchAndItsAttemptsOnlyWhileTheValuesStay() {
        record(5, 1, round = 2)
        record(3, 0, player = 2)
        // Tips for another round or another player are stored apart and do not appear in this
        // queue.
        assertEquals(emptyMap<Long, Any>(), queued())
        record(1, 1)
        // A RETRY for match 1 raises its attempt count to 1.
        runBlocking { outbox.reconcile(1, 1, RETRY) }
        clock = 2_000L
        // Recording the same values again keeps the attempt count at 1 but moves updatedAt to the
        // new clock, 2000.
        record(1, 1)
        with(queued().getValue(1)) { assertEquals(listOf(1L, 2_000L, 9L), listOf(attempts.toLong(), updatedAt, advanceTeamId)) }
        // A changed score makes it a new tip, so the attempt count returns to 0.
        record(1, 2)
        assertEquals(0, queued().getValue(1).attempts)
        runBlocking { outbox.reconcile(1, 1, SENT) }
        runBlocking { outbox.reconcile(1, 1, RETRY) } // a late failure does not bring the sent tip back
        assertNull(queued()[1])
    }

    @Test
    fun flushSendsKeepsRetriesAndGivesUpAsTheServerAnswers() {
        val answers = mapOf(1L to SENT, 2L to DROP, 3L to RETRY, 4L to KEEP)
        (1L..4L).forEach { record(it, it.toInt()) }
        val sent = mutableListOf<Pair<Long, Boolean>>()
        // The callback gets each queued tip and returns the server's outcome. Here it logs the
        // match id and the joker flag of each send.
        val first = runBlocking { outbox.flush(1, 1) { sent += it.matchId to it.joker; answers.getValue(it.matchId) } }
        assertEquals(FlushSummary(sent = 1, failed = 1, dropped = 1, skipped = 1), first)
        // The sends are sorted before comparing because their order is not checked. Only match 2
        // goes out with a joker.
        assertEquals(listOf(1L to false, 2L to true, 3L to false, 4L to false), sent.sortedBy { it.first })
        // SENT and DROP remove their rows. RETRY and KEEP leave theirs queued.
        assertEquals(setOf(3L, 4L), queued().keys)
        // RETRY marks the row ERROR and counts an attempt. KEEP leaves it PENDING and counts none.
        assertEquals(listOf(PendingBetStatus.ERROR, PendingBetStatus.PENDING), listOf(3L, 4L).map { queued().getValue(it).status })
        assertEquals(listOf(1, 0), listOf(3L, 4L).map { queued().getValue(it).attempts })
        // Both failing again puts match 3 at two attempts and match 4 at one.
        runBlocking { outbox.flush(1, 1) { RETRY } }
        // Two failed sends reach maxAttempts: the tip stays queued but is not sent again.
        assertEquals(FlushSummary(sent = 1, skipped = 1), runBlocking { outbox.flush(1, 1) { SENT } })
        assertEquals(2, queued().getValue(3).attempts)
    }

    @Test
    fun serverAnswersMapToOutboxOutcomes() {
        // Only an unreachable server is retried. An expired session keeps the tip, and locked,
        // invalid or joker-conflict answers drop it.
        assertEquals(
            listOf(RETRY, KEEP, DROP, DROP, DROP),
            listOf(SaveBetResult.Unreachable, SaveBetResult.SessionExpired, SaveBetResult.Locked, SaveBetResult.Invalid, SaveBetResult.JokerConflict)
                .map(::outboxOutcome),
        )
        // A row stored with status "SENDING" reads back as PENDING.
        val row = PendingBetEntity(1, 2, 3, null, 1, 0, false, null, "SENDING", 1, 0)
        assertEquals(PendingBetStatus.PENDING, row.toDomain().status)
    }
}
