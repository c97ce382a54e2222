// Stand-in for the tip-round backend's data: the seed model (read from seed.json), the
// in-memory state that the API stand-in changes, match status from the clock, and scoring.
package de.jalrabex.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The seed text: classpath resource /seed.json, else the file stubs/seed.json. */
fun defaultSeed(): String =
    ApiStandIn::class.java.getResourceAsStream("/seed.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
        ?: File("stubs/seed.json").readText()

// Seed classes: field names are the seed.json keys. Every parameter has a default, so Gson uses
// the no-arg constructor and absent keys keep these defaults.
class Tenant(val id: Long = 1, val name: String = "", val slug: String = "")
class Tablet(val id: Long = 1, val name: String = "", val pairingCode: String = "")
class Season(val id: Long = 1, val year: Int = 0, val name: String = "", val rulesetVersion: Int = 1)
class Competition(
    val id: Long = 1, val kind: String = "", val name: String = "",
    val specialKinds: List<String> = emptyList(), val specialLockMin: Long = 0,
)
class Rules(
    val version: Int = 1, val exact: Int = 4, val diff: Int = 3, val tendency: Int = 2,
    val jokerMultiplier: Int = 2, val advanceBonus: Int = 2,
)
class Team(val id: Long = 0, val name: String = "", val short: String = "", val flag: String = "", val placeholder: Boolean = false)
class Stage(val id: Long = 0, val kind: String = "", val name: String = "")
class Group(val id: Long = 0, val name: String = "", val sortOrder: Int = 0)

/** A knockout match has a [code]; [homeFrom]/[awayFrom] name the matches whose winners play here. */
class Match(
    val id: Long = 0, val matchday: Int = 0, val kickoffMin: Long = 0, val home: Long = 0, val away: Long = 0,
    val stage: Long = 0, val group: Long? = null, val code: String? = null,
    val score: List<Int> = listOf(0, 0), val score90: List<Int>? = null, val decidedBy: String? = null,
    val advances: String? = null, val homeFrom: Long? = null, val awayFrom: Long? = null,
)

/** PIN failures and the lock they lead to. */
open class Lockable {
    @Transient var attempts = 0
    @Transient var lockedUntil: Instant? = null
}

class Admin(
    val id: Long = 0, val email: String = "", var password: String = "", var displayName: String = "",
    val role: String = "ADMIN", var tabletPin: String? = null,
) : Lockable()

class Player(
    val id: Long = 0, var firstName: String = "", var lastName: String = "", var pin: String = "",
    val archived: Boolean = false, val createdMin: Long = -43200,
) : Lockable() {
    @Transient var createdAt: Instant = Instant.EPOCH
    @Transient var archivedAt: Instant? = null
}

class Round(
    val id: Long = 0, val name: String = "", var status: String = "DRAFT", val entryFeeCents: Int = 0,
    val preset: String = "CLASSIC", val jokerEnabled: Boolean = true, val honorEnabled: Boolean = true,
    val shameEnabled: Boolean = true, val noBetPenaltyEnabled: Boolean = false,
    val createdMin: Long = 0, val endedMin: Long? = null, val players: List<Long> = emptyList(),
    val honorVotes: Map<String, Int> = emptyMap(), val shameVotes: Map<String, Int> = emptyMap(),
) {
    @Transient var createdAt: Instant = Instant.EPOCH
    @Transient var endedAt: Instant? = null
    /** Player id to the time the player joined. */
    @Transient var roster = LinkedHashMap<Long, Instant>()
}

data class Bet(
    var id: Long = 0, val round: Long = 0, val player: Long = 0, val match: Long = 0, var tip: List<Int> = listOf(0, 0),
    var joker: Boolean = false, var trashTalk: String = "", var advance: Long? = null,
)

class SpecialBet(var id: Long = 0, val round: Long = 0, val player: Long = 0, val kind: String = "", var payload: JsonElement? = null)

class Seed(
    val tenant: Tenant = Tenant(), val tablet: Tablet = Tablet(), val season: Season = Season(),
    val competition: Competition = Competition(), val rules: Rules = Rules(),
    val admins: List<Admin> = emptyList(), val players: MutableList<Player> = mutableListOf(),
    val teams: List<Team> = emptyList(), val stages: List<Stage> = emptyList(), val groups: List<Group> = emptyList(),
    val matches: List<Match> = emptyList(), val rounds: List<Round> = emptyList(),
    val bets: MutableList<Bet> = mutableListOf(), val specialBets: MutableList<SpecialBet> = mutableListOf(),
    val attract: JsonObject? = null,
)

/** The state: seed data placed relative to [origin], plus views and scoring computed from [clock]. */
class ApiState(seedJson: String, val clock: () -> Instant) {
    val origin: Instant = clock().truncatedTo(ChronoUnit.SECONDS)
    val seed: Seed = Gson().fromJson(seedJson, Seed::class.java)
    private var lastId = 1000L

    init {
        seed.players.forEach { it.createdAt = at(it.createdMin); if (it.archived) it.archivedAt = at(-1440) }
        seed.rounds.forEach { r ->
            r.createdAt = at(r.createdMin)
            r.endedAt = r.endedMin?.let(::at)
            r.players.forEach { r.roster[it] = r.createdAt }
        }
        seed.bets.forEach { it.id = nextId() }
        seed.specialBets.forEach { it.id = nextId() }
    }

    fun nextId() = ++lastId
    fun now(): Instant = clock()
    fun at(minutes: Long): Instant = origin.plus(Duration.ofMinutes(minutes))

    fun team(id: Long) = seed.teams.first { it.id == id }
    fun match(id: Long) = seed.matches.find { it.id == id }
    fun player(id: Long) = seed.players.find { it.id == id }
    fun round(id: Long) = seed.rounds.find { it.id == id }
    fun kickoff(m: Match) = at(m.kickoffMin)

    /** Scheduled before kick-off, live for two hours after it, finished after that. */
    fun status(m: Match): String {
        val now = now()
        return when {
            now < kickoff(m) -> "SCHEDULED"
            now < kickoff(m).plus(Duration.ofHours(2)) -> "LIVE"
            else -> "FINISHED"
        }
    }

    fun finished(m: Match) = status(m) == "FINISHED"

    /** The team id on one side; a side fed by another match shows its placeholder until that one is decided. */
    fun side(m: Match, home: Boolean): Long {
        val from = if (home) m.homeFrom else m.awayFrom
        return from?.let { match(it) }?.let(::advancing) ?: if (home) m.home else m.away
    }

    /** The team going through, for a finished knockout match. */
    fun advancing(m: Match): Long? = when {
        m.code == null || !finished(m) -> null
        m.advances == "HOME" -> side(m, true)
        m.advances == "AWAY" -> side(m, false)
        else -> side(m, m.score[0] >= m.score[1])
    }

    /**
     * Points of a bet, null until its match is finished. The tip is compared with the 90-minute
     * score: exact, else the goal difference (not for draws), else the tendency. A joker multiplies
     * that; in a knockout match the advance bonus is added when the picked team goes through (the
     * advance pick on a drawn tip, else the tip's winner).
     */
    fun points(b: Bet, r: Round): Int? {
        val m = match(b.match)?.takeIf(::finished) ?: return null
        val (h, a) = m.score90 ?: m.score
        val (th, ta) = b.tip
        var p = when {
            th == h && ta == a -> seed.rules.exact
            h != a && th - ta == h - a -> seed.rules.diff
            Integer.signum(th - ta) == Integer.signum(h - a) -> seed.rules.tendency
            else -> 0
        }
        if (b.joker && r.jokerEnabled) p *= seed.rules.jokerMultiplier
        val through = advancing(m)
        if (through != null) {
            val pick = if (th == ta) b.advance else side(m, th > ta)
            if (pick == through) p += seed.rules.advanceBonus
        }
        return p
    }

    /** Roster players by points, then name; equal points share a rank. */
    fun leaderboard(r: Round): List<Map<String, Any?>> {
        val rows = r.roster.keys.mapNotNull(::player).map { p ->
            val bets = seed.bets.filter { it.round == r.id && it.player == p.id }
            val pts = bets.mapNotNull { points(it, r) }
            Triple(p, bets.size, pts)
        }.sortedWith(
            compareByDescending<Triple<Player, Int, List<Int>>> { it.third.sum() }
                .thenBy { it.first.lastName }.thenBy { it.first.firstName }.thenBy { it.first.id },
        )
        var rank = 0
        return rows.mapIndexed { i, (p, count, pts) ->
            if (i == 0 || rows[i - 1].third.sum() != pts.sum()) rank = i + 1
            playerJson(p) + mapOf(
                "player_id" to p.id, "rank" to rank, "points" to pts.sum(), "bets_count" to count,
                "scored_count" to pts.count { it > 0 },
                "honor_count" to (r.honorVotes[p.id.toString()] ?: 0), "shame_count" to (r.shameVotes[p.id.toString()] ?: 0),
            )
        }
    }

    /** The first matchday with an unfinished match, else the last one. */
    fun currentMatchday(): Int {
        val days = seed.matches.map { it.matchday }.distinct().sorted()
        return days.firstOrNull { d -> seed.matches.any { it.matchday == d && !finished(it) } } ?: days.lastOrNull() ?: 1
    }

    /** Not yet kicked off, by kick-off. */
    fun upcoming(limit: Int) = seed.matches.filter { status(it) == "SCHEDULED" }.sortedBy { it.kickoffMin }.take(limit).map(::matchJson)

    fun specialLockAt() = at(seed.competition.specialLockMin)

    // JSON views, keyed as the app's DTOs declare them.
    fun playerJson(p: Player) = mapOf(
        "id" to p.id, "first_name" to p.firstName, "last_name" to p.lastName,
        "avatar_initials" to "${p.firstName.take(1)}${p.lastName.take(1)}".uppercase(),
        "avatar_color" to COLORS[(p.id % COLORS.size).toInt()],
    )

    fun adminPlayerJson(p: Player) = playerJson(p) + mapOf(
        "tenant_id" to seed.tenant.id, "pin_attempts" to p.attempts,
        "pin_locked_until" to p.lockedUntil?.takeIf { it > now() }?.toString(),
        "created_at" to p.createdAt.toString(), "archived_at" to p.archivedAt?.toString(),
    )

    fun teamJson(t: Team) = mapOf(
        "id" to t.id, "openliga_id" to 1000 + t.id, "name" to t.name, "short_name" to t.short,
        "flag_emoji" to t.flag, "initials" to t.short, "is_placeholder" to t.placeholder,
    )

    fun matchJson(m: Match): Map<String, Any?> {
        val st = status(m)
        val score = m.score.takeIf { st != "SCHEDULED" }
        val final90 = m.score90?.takeIf { st == "FINISHED" }
        return mapOf(
            "id" to m.id, "openliga_id" to 70000 + m.id, "season_id" to seed.season.id, "matchday" to m.matchday,
            "kickoff_utc" to kickoff(m).toString(), "home_team" to teamJson(team(side(m, true))),
            "away_team" to teamJson(team(side(m, false))), "home_goals" to score?.get(0), "away_goals" to score?.get(1),
            "status" to st, "competition_id" to seed.competition.id, "stage_id" to m.stage, "group_id" to m.group,
            "knockout_code" to m.code, "decided_by" to m.decidedBy?.takeIf { st == "FINISHED" },
            "home_goals_90" to final90?.get(0), "away_goals_90" to final90?.get(1), "advancing_team_id" to advancing(m),
        )
    }

    fun roundJson(r: Round) = mapOf(
        "id" to r.id, "tenant_id" to seed.tenant.id, "name" to r.name, "season_year" to seed.season.year,
        "status" to r.status, "ruleset_version" to seed.rules.version, "entry_fee_cents" to r.entryFeeCents,
        "ruleset_preset" to r.preset, "joker_enabled" to r.jokerEnabled, "honor_enabled" to r.honorEnabled,
        "shame_enabled" to r.shameEnabled, "no_bet_penalty_enabled" to r.noBetPenaltyEnabled,
        "created_at" to r.createdAt.toString(), "ended_at" to r.endedAt?.toString(), "competition_id" to seed.competition.id,
    )

    fun rulesJson() = with(seed.rules) {
        mapOf(
            "Version" to version, "PointsExact" to exact, "PointsDiff" to diff, "PointsTendency" to tendency,
            "JokerMultiplier" to jokerMultiplier, "AdvanceBonus" to advanceBonus,
        )
    }

    fun betJson(b: Bet) = mapOf(
        "id" to b.id, "match_id" to b.match, "home_tip" to b.tip[0], "away_tip" to b.tip[1], "joker" to b.joker,
        "trash_talk" to b.trashTalk, "advance_team_id" to b.advance,
    )

    fun specialJson(s: SpecialBet) = mapOf(
        "id" to s.id, "round_id" to s.round, "player_id" to s.player, "kind" to s.kind,
        "payload_json" to s.payload.toString(), "locked_at" to specialLockAt().takeIf { it <= now() }?.toString(),
    )

    companion object {
        val COLORS = listOf("#E4572E", "#29335C", "#F3A712", "#669BBC", "#A8C686", "#8E44AD")
    }
}
