// Stand-in for the tip-round backend that BuliApi calls: an HTTP server on loopback with
// in-memory state from seed.json, for tests and the start example.
package de.jalrabex.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlin.random.Random

/** App update metadata that the stats call offers while set (see [ApiStandIn.offeredUpdate]). */
data class AppUpdate(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("download_url") val downloadUrl: String,
    val sha256: String,
    @SerializedName("signing_cert_sha256") val signingCertSha256: String? = null,
    val channel: String? = null,
)

private class HttpError(val status: Int, message: String) : Exception(message)

private fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

private class Reply(val status: Int, val body: Any?)

private class Call(val ex: HttpExchange, val ids: List<Long>, val body: JsonObject, val query: Map<String, String>) {
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)?.trim()?.takeIf { it.isNotEmpty() }
    fun str(key: String): String? = body.get(key)?.takeIf { it.isJsonPrimitive }?.asString
    fun long(key: String): Long? = body.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong
    fun int(key: String): Int? = long(key)?.toInt()
    fun bool(key: String): Boolean? = body.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
}

private class Expiring(val id: Long, val until: Instant, val roundId: Long = 0)

class ApiStandIn(port: Int = 8787, seed: String = defaultSeed(), clock: () -> Instant = Instant::now) {
    private val requestedPort = port
    private var server: HttpServer? = null
    private val gson = Gson()
    private val routes = mutableListOf<Triple<String, Regex, (Call) -> Any?>>()

    private val state = ApiState(seed, clock)
    private val db = state.seed
    private val devices = mutableSetOf<String>()
    private val sessions = mutableMapOf<String, Expiring>()
    private val adminTokens = mutableMapOf<String, Expiring>()
    private val refreshTokens = mutableMapOf<String, Long>()
    private val handoffs = mutableMapOf<String, Expiring>()
    private val webHandoffs = mutableMapOf<String, Expiring>()

    /** Offered in the stats' app_update while not null. */
    @Volatile var offeredUpdate: AppUpdate? = null

    /** The instant the seed's minute offsets count from (kick-offs, lock times). */
    val startedAt: Instant get() = state.origin

    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): ApiStandIn = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0).apply {
            createContext("/") { ex -> ex.use { handle(it) } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Copies of the stored bets of a player in a round. */
    fun bets(playerId: Long, roundId: Long): List<Bet> = synchronized(state) {
        db.bets.filter { it.player == playerId && it.round == roundId }.map { it.copy() }
    }

    /** Makes the server refuse this device token (null: every paired device) from now on, with 401. */
    fun revokeDevice(token: String? = null): Boolean = synchronized(state) {
        if (token == null) devices.isNotEmpty().also { devices.clear() } else devices.remove(token)
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var body: Any? = null
        try {
            synchronized(state) {
                val path = ex.requestURI.path.trimEnd('/')
                val matches = routes.mapNotNull { r -> r.second.matchEntire(path)?.let { r to it } }
                if (matches.isEmpty()) fail(404, "no such resource")
                val (route, match) = matches.find { it.first.first == ex.requestMethod } ?: fail(405, "method not allowed")
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val json = if (text.isBlank()) JsonObject() else runCatching { JsonParser.parseString(text).asJsonObject }
                    .getOrElse { fail(400, "body is not a JSON object") }
                val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
                }
                val result = route.third(Call(ex, match.groupValues.drop(1).mapNotNull { it.toLongOrNull() }, json, query))
                if (result is Reply) { status = result.status; body = result.body } else body = result
                if (body == null && status == 200) status = 204
            }
        } catch (e: HttpError) {
            status = e.status
            body = mapOf("error" to e.message)
        } catch (e: Exception) {
            status = 500
            body = mapOf("error" to e.toString())
        }
        if (body == null) {
            ex.sendResponseHeaders(status, -1)
        } else {
            val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }

    private fun on(method: String, path: String, handler: (Call) -> Any?) {
        routes += Triple(method, Regex("/" + path.replace("{id}", "(\\d+)")), handler)
    }

    // --- auth -----------------------------------------------------------------------------------

    private fun now() = state.now()
    private fun token() = UUID.randomUUID().toString().replace("-", "")
    private fun newPin(digits: Int, old: String? = null): String {
        while (true) {
            val pin = (1..digits).joinToString("") { Random.nextInt(10).toString() }
            if (pin != old) return pin
        }
    }

    private fun Call.device() {
        val token = header("X-Device-Token") ?: fail(401, "device token missing")
        if (token !in devices) fail(401, "unknown device token")
    }

    private fun Call.player(): Player {
        val token = header("X-Session-Token") ?: fail(401, "session token missing")
        val session = sessions[token]?.takeIf { it.until > now() } ?: fail(401, "session unknown or expired")
        return state.player(session.id)?.takeIf { it.archivedAt == null } ?: fail(401, "player archived")
    }

    /** An admin from "Bearer <access token>"; [rights] asks for an OWNER or ADMIN (403 otherwise). */
    private fun Call.admin(rights: Boolean = false): Admin {
        val value = header("Authorization") ?: fail(401, "authorization missing")
        if (!value.startsWith("Bearer ")) fail(401, "bearer token expected")
        val grant = adminTokens[value.removePrefix("Bearer ").trim()]?.takeIf { it.until > now() }
            ?: fail(401, "access token unknown or expired")
        val admin = db.admins.first { it.id == grant.id }
        if (rights && admin.role !in setOf("OWNER", "ADMIN")) fail(403, "role ${admin.role} may not do this")
        return admin
    }

    /** Three wrong PINs in a row lock for five minutes (429); the lock ends by itself. */
    private fun checkPin(who: Lockable, given: String?, expected: String?) {
        val now = now()
        who.lockedUntil?.let {
            if (now < it) fail(429, "too many wrong PINs, locked until $it")
            who.lockedUntil = null
            who.attempts = 0
        }
        if (expected == null || given != expected) {
            who.attempts++
            if (who.attempts >= MAX_PIN_ATTEMPTS) {
                who.lockedUntil = now.plus(PIN_LOCK)
                fail(429, "too many wrong PINs, locked for ${PIN_LOCK.toMinutes()} minutes")
            }
            fail(401, "wrong PIN")
        }
        who.attempts = 0
    }

    private fun adminTokenJson(a: Admin): Map<String, Any?> {
        val access = token()
        val refresh = token()
        adminTokens[access] = Expiring(a.id, now().plus(ADMIN_TTL))
        refreshTokens[refresh] = a.id
        return mapOf(
            "access_token" to access, "refresh_token" to refresh, "token_type" to "Bearer",
            "expires_in" to ADMIN_TTL.seconds, "role" to a.role, "tenant_id" to db.tenant.id,
            "tenant_name" to db.tenant.name, "admin_id" to a.id, "email" to a.email, "display_name" to a.displayName,
        )
    }

    // --- helpers --------------------------------------------------------------------------------

    private fun Call.names(): Pair<String, String> {
        val first = str("first_name")?.trim().orEmpty()
        val last = str("last_name")?.trim().orEmpty()
        if (first.isEmpty() || first.length > 40 || last.length > 40) fail(400, "first_name is required")
        return first to last
    }

    private fun nameTaken(first: String, last: String, except: Long = 0) = db.players.any {
        it.id != except && it.firstName.equals(first, true) && it.lastName.equals(last, true)
    }

    private fun Call.memberRound(p: Player): Round {
        val r = state.round(ids[0]) ?: fail(404, "unknown round")
        if (p.id !in r.roster) fail(403, "player is not in this round")
        return r
    }

    private fun adminPlayer(id: Long) = state.player(id) ?: fail(404, "unknown player")
    private fun adminRound(id: Long) = state.round(id) ?: fail(404, "unknown round")

    private fun saveBet(c: Call, betId: Long?): Any {
        val p = c.player()
        val r = c.memberRound(p)
        val existing = betId?.let { id ->
            db.bets.find { it.id == id && it.round == r.id && it.player == p.id } ?: fail(404, "unknown bet")
        }
        val m = state.match(existing?.match ?: c.long("match_id") ?: fail(400, "match_id required")) ?: fail(404, "unknown match")
        if (r.status != "ACTIVE") fail(409, "round is not active")
        if (now() >= state.kickoff(m)) fail(409, "match has kicked off, bets are locked")
        val home = c.int("home_tip")
        val away = c.int("away_tip")
        if (home == null || away == null || home !in 0..99 || away !in 0..99) fail(400, "home_tip and away_tip must be 0..99")
        val teams = listOf(state.side(m, true), state.side(m, false))
        if (teams.any { state.team(it).placeholder }) fail(400, "teams of this match are not known yet")
        val joker = c.bool("joker") ?: false
        if (joker && !r.jokerEnabled) fail(400, "joker is not enabled in this round")
        val other = db.bets.find { it.round == r.id && it.player == p.id && it.joker && it.match != m.id }
        if (joker && other != null) fail(400, "joker already used in this round (match ${other.match})")
        val advance = c.long("advance_team_id")
        if (advance != null && (m.code == null || advance !in teams)) fail(400, "advance_team_id must be a team of this knockout match")
        val talk = c.str("trash_talk").orEmpty()
        if (talk.length > 140) fail(400, "trash_talk is longer than 140 characters")
        // A second create for the same match updates the bet (a resent outbox entry).
        val bet = existing ?: db.bets.find { it.round == r.id && it.player == p.id && it.match == m.id }
            ?: Bet(state.nextId(), r.id, p.id, m.id).also { db.bets += it }
        bet.tip = listOf(home, away)
        bet.joker = joker
        bet.trashTalk = talk
        bet.advance = advance
        return state.betJson(bet) + ("locked" to false)
    }

    private fun specialPayloadValid(kind: String, payload: JsonObject?): Boolean {
        val teams = db.teams.filter { !it.placeholder }.map { it.id }
        return runCatching {
            when (kind) {
                "CHAMPION" -> payload!!.get("team_id").asLong in teams
                "FINALISTS" -> payload!!.getAsJsonArray("team_ids").map { it.asLong }
                    .let { it.size == 2 && it.distinct().size == 2 && teams.containsAll(it) }
                else -> false
            }
        }.getOrDefault(false)
    }

    private fun roundCard(r: Round) = mapOf(
        "id" to r.id, "name" to r.name, "season_year" to db.season.year, "status" to r.status,
        "honor_enabled" to r.honorEnabled, "shame_enabled" to r.shameEnabled, "leaderboard" to state.leaderboard(r),
        "upcoming_matches" to if (r.status == "ACTIVE") state.upcoming(UPCOMING_PER_ROUND) else emptyList(),
    )

    init {
        // --- public and player (X-Session-Token) ---
        on("GET", "api/v1/seasons/current") {
            with(db.season) { mapOf("id" to id, "year" to year, "name" to name, "ruleset_version" to rulesetVersion, "active" to true) }
        }
        on("GET", "api/v1/matches/upcoming") { c ->
            mapOf("matches" to state.upcoming((c.query["limit"]?.toIntOrNull() ?: 20).coerceIn(1, 100)))
        }
        on("GET", "api/v1/me") { c ->
            val p = c.player()
            mapOf(
                "player" to state.playerJson(p),
                "tenant" to mapOf("id" to db.tenant.id, "name" to db.tenant.name, "slug" to db.tenant.slug),
                "active_rounds" to db.rounds.filter { it.status == "ACTIVE" && p.id in it.roster }.map(state::roundJson),
            )
        }
        on("PATCH", "api/v1/me/profile") { c ->
            val p = c.player()
            val (first, last) = c.names()
            if (nameTaken(first, last, p.id)) fail(400, "a player named $first $last already exists")
            p.firstName = first
            p.lastName = last
            state.playerJson(p)
        }
        on("POST", "api/v1/me/pin") { c ->
            val p = c.player()
            if (c.str("current_pin") != p.pin) fail(403, "current PIN is wrong")
            val pin = c.str("new_pin").orEmpty()
            if (!pin.matches(Regex("\\d{4}"))) fail(400, "new_pin must be 4 digits")
            p.pin = pin
            mapOf("ok" to true)
        }
        on("GET", "api/v1/rounds/{id}/table") { c ->
            val r = c.memberRound(c.player())
            mapOf(
                "round_id" to r.id, "name" to r.name, "season_year" to db.season.year, "status" to r.status,
                "ruleset" to state.rulesJson(), "honor_enabled" to r.honorEnabled, "shame_enabled" to r.shameEnabled,
                "leaderboard" to state.leaderboard(r),
            )
        }
        on("GET", "api/v1/rounds/{id}/matches") { c ->
            val p = c.player()
            val r = c.memberRound(p)
            val day = c.query["matchday"]?.let { it.toIntOrNull() ?: fail(400, "matchday must be a number") } ?: state.currentMatchday()
            val ms = db.matches.filter { it.matchday == day }.sortedBy { it.kickoffMin }
            mapOf(
                "round_id" to r.id, "season_id" to db.season.id, "matchday" to day,
                "matches" to ms.map { m ->
                    val bet = db.bets.find { it.round == r.id && it.player == p.id && it.match == m.id }
                    val locked = r.status != "ACTIVE" || now() >= state.kickoff(m)
                    mapOf("match" to state.matchJson(m), "bet" to bet?.let(state::betJson), "locked" to locked)
                },
                "competition" to with(db.competition) { mapOf("id" to id, "kind" to kind, "name" to name, "season_year" to db.season.year) },
                "stage" to ms.firstOrNull()?.let { m -> db.stages.first { it.id == m.stage } }
                    ?.let { mapOf("id" to it.id, "kind" to it.kind, "name" to it.name) },
                "groups" to db.groups.filter { g -> ms.any { it.group == g.id } }
                    .map { mapOf("id" to it.id, "name" to it.name, "sort_order" to it.sortOrder) },
            )
        }
        on("POST", "api/v1/rounds/{id}/bets") { c -> saveBet(c, null) }
        on("PUT", "api/v1/rounds/{id}/bets/{id}") { c -> saveBet(c, c.ids[1]) }
        on("GET", "api/v1/rounds/{id}/special-bets") { c ->
            val p = c.player()
            val r = c.memberRound(p)
            mapOf(
                "round_id" to r.id, "competition_id" to db.competition.id, "enabled_kinds" to db.competition.specialKinds,
                "lock_at" to state.specialLockAt().toString(), "locked" to (now() >= state.specialLockAt()),
                "teams" to db.teams.filter { !it.placeholder }.map(state::teamJson),
                "bets" to db.specialBets.filter { it.round == r.id && it.player == p.id }.map(state::specialJson),
            )
        }
        on("POST", "api/v1/rounds/{id}/special-bets") { c ->
            val p = c.player()
            val r = c.memberRound(p)
            val kind = c.str("kind").orEmpty()
            if (kind !in db.competition.specialKinds) fail(400, "special bet kind '$kind' is not enabled")
            if (r.status != "ACTIVE" || now() >= state.specialLockAt()) fail(409, "special bets are locked")
            val payload = c.body.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject
            if (!specialPayloadValid(kind, payload)) fail(400, "invalid payload for $kind")
            val bet = db.specialBets.find { it.round == r.id && it.player == p.id && it.kind == kind }
                ?: SpecialBet(state.nextId(), r.id, p.id, kind).also { db.specialBets += it }
            bet.payload = payload
            state.specialJson(bet)
        }

        // --- tablet (X-Device-Token) ---
        on("POST", "api/v1/tablet/pair") { c ->
            val code = c.str("code")?.trim().orEmpty()
            if (!code.matches(Regex("\\d{6}"))) fail(400, "code must be 6 digits")
            if (code != db.tablet.pairingCode) fail(404, "unknown pairing code")
            val token = token().also { devices += it }
            mapOf(
                "device_token" to token, "tablet_id" to db.tablet.id, "tenant_id" to db.tenant.id,
                "tenant_name" to db.tenant.name, "tablet_name" to db.tablet.name,
            )
        }
        on("GET", "api/v1/tablet/players") { c ->
            c.device()
            mapOf("tenant_id" to db.tenant.id, "players" to db.players.filter { it.archivedAt == null }.map(state::playerJson))
        }
        on("POST", "api/v1/tablet/login") { c ->
            c.device()
            val p = state.player(c.long("player_id") ?: fail(400, "player_id required"))?.takeIf { it.archivedAt == null }
                ?: fail(404, "unknown player")
            checkPin(p, c.str("pin"), p.pin)
            val token = token()
            sessions[token] = Expiring(p.id, now().plus(SESSION_TTL))
            mapOf("session_token" to token, "expires_in" to SESSION_TTL.seconds, "player_id" to p.id, "tenant_id" to db.tenant.id)
        }
        on("POST", "api/v1/tablet/logout") { c ->
            sessions.remove(c.header("X-Session-Token") ?: fail(401, "session token missing")) ?: fail(401, "unknown session")
            null
        }
        on("GET", "api/v1/tablet/admins") { c ->
            c.device()
            mapOf(
                "tenant_id" to db.tenant.id,
                "admins" to db.admins.filter { it.tabletPin != null }
                    .map { mapOf("id" to it.id, "email" to it.email, "display_name" to it.displayName, "tenant_role" to it.role) },
            )
        }
        on("POST", "api/v1/tablet/admin-login") { c ->
            c.device()
            val a = db.admins.find { it.id == c.long("admin_id") } ?: fail(404, "unknown admin")
            checkPin(a, c.str("pin"), a.tabletPin)
            adminTokenJson(a)
        }
        on("POST", "api/v1/tablet/player-handoff") { c ->
            c.device()
            val p = c.player()
            val r = db.rounds.find { it.status == "ACTIVE" && p.id in it.roster } ?: fail(404, "player has no active round")
            val code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
            val until = now().plus(HANDOFF_TTL)
            handoffs[code] = Expiring(p.id, until, r.id)
            mapOf(
                "code" to code, "pair_url" to "${baseUrl}handy/$code", "round_id" to r.id,
                "expires_at" to until.toString(), "expires_in" to HANDOFF_TTL.seconds,
            )
        }
        on("POST", "api/v1/tablet/web-handoff") { c ->
            c.device()
            val a = c.admin(rights = true)
            val token = token()
            val until = now().plus(HANDOFF_TTL)
            webHandoffs[token] = Expiring(a.id, until)
            mapOf("token" to token, "url" to "${baseUrl}web/$token", "expires_at" to until.epochSecond)
        }
        on("GET", "api/v1/tablet/stats") { c ->
            c.device()
            mapOf(
                "tenant_id" to db.tenant.id, "tenant_name" to db.tenant.name,
                "rounds" to db.rounds.filter { it.status != "DRAFT" }.sortedBy { it.status != "ACTIVE" }.map(::roundCard),
                "upcoming_matches" to state.upcoming(UPCOMING_TOTAL), "attract_config" to db.attract, "app_update" to offeredUpdate,
            )
        }
        // Where the handoff URLs lead: 200 while the code is valid, else 404.
        on("GET", "handy/([A-Z0-9]+)") { c ->
            val h = handoffs[c.ex.requestURI.path.substringAfterLast('/')]?.takeIf { it.until > now() } ?: fail(404, "pairing link expired")
            mapOf("player_id" to h.id, "round_id" to h.roundId, "expires_at" to h.until.toString())
        }
        on("GET", "web/([0-9a-f]+)") { c ->
            val h = webHandoffs[c.ex.requestURI.path.substringAfterLast('/')]?.takeIf { it.until > now() } ?: fail(404, "link expired")
            mapOf("admin_id" to h.id, "expires_at" to h.until.toString())
        }

        // --- admin (Authorization: Bearer) ---
        on("POST", "admin/auth/login") { c ->
            val a = db.admins.find { it.email.equals(c.str("email")?.trim(), true) && it.password == c.str("password") }
                ?: fail(401, "wrong e-mail or password")
            adminTokenJson(a)
        }
        on("POST", "admin/auth/refresh") { c ->
            val id = refreshTokens.remove(c.str("refresh_token").orEmpty()) ?: fail(401, "unknown refresh token")
            adminTokenJson(db.admins.first { it.id == id })
        }
        on("GET", "admin/me") { c ->
            val a = c.admin()
            mapOf(
                "admin_id" to a.id, "role" to a.role, "tenant_id" to db.tenant.id, "tenant_name" to db.tenant.name,
                "email" to a.email, "display_name" to a.displayName,
            )
        }
        on("PATCH", "admin/me/profile") { c ->
            val a = c.admin()
            val name = c.str("display_name")?.trim().orEmpty()
            if (name.isEmpty() || name.length > 60) fail(400, "display_name is required")
            a.displayName = name
            mapOf("id" to a.id, "email" to a.email, "display_name" to a.displayName)
        }
        on("POST", "admin/me/tablet-pin") { c ->
            val a = c.admin()
            if (c.str("current_password") != a.password) fail(403, "current password is wrong")
            val pin = c.str("pin").orEmpty()
            if (!pin.matches(Regex("\\d{8}"))) fail(400, "pin must be 8 digits")
            a.tabletPin = pin
            a.attempts = 0
            a.lockedUntil = null
            mapOf("ok" to true)
        }
        on("GET", "admin/players") { c ->
            c.admin(rights = true)
            val all = c.query["include_archived"] == "true"
            mapOf("tenant_id" to db.tenant.id, "players" to db.players.filter { all || it.archivedAt == null }.map(state::adminPlayerJson))
        }
        on("POST", "admin/players") { c ->
            c.admin(rights = true)
            val (first, last) = c.names()
            if (nameTaken(first, last)) fail(409, "a player named $first $last already exists")
            val p = Player(state.nextId(), first, last, newPin(4)).apply { createdAt = now() }
            db.players += p
            Reply(201, state.playerJson(p) + mapOf("player_id" to p.id, "tenant_id" to db.tenant.id, "pin" to p.pin))
        }
        on("PATCH", "admin/players/{id}") { c ->
            c.admin(rights = true)
            val p = adminPlayer(c.ids[0])
            val (first, last) = c.names()
            if (nameTaken(first, last, p.id)) fail(409, "a player named $first $last already exists")
            p.firstName = first
            p.lastName = last
            state.adminPlayerJson(p)
        }
        on("POST", "admin/players/{id}/archive") { c ->
            c.admin(rights = true)
            val p = adminPlayer(c.ids[0])
            if (p.archivedAt == null) p.archivedAt = now()
            sessions.values.removeIf { it.id == p.id }
            handoffs.values.removeIf { it.id == p.id }
            null
        }
        on("POST", "admin/players/{id}/restore") { c ->
            c.admin(rights = true)
            state.adminPlayerJson(adminPlayer(c.ids[0]).apply { archivedAt = null })
        }
        on("POST", "admin/players/{id}/reset-pin") { c ->
            c.admin(rights = true)
            val p = adminPlayer(c.ids[0])
            p.pin = newPin(4, p.pin)
            p.attempts = 0
            p.lockedUntil = null
            mapOf("player_id" to p.id, "pin" to p.pin)
        }
        on("POST", "admin/players/{id}/revoke-handies") { c ->
            c.admin(rights = true)
            val p = adminPlayer(c.ids[0])
            handoffs.values.removeIf { it.id == p.id }
            null
        }
        on("GET", "admin/rounds") { c ->
            c.admin(rights = true)
            mapOf("tenant_id" to db.tenant.id, "rounds" to db.rounds.map(state::roundJson))
        }
        on("GET", "admin/rounds/{id}") { c ->
            c.admin(rights = true)
            val r = adminRound(c.ids[0])
            val players = r.roster.map { (id, joined) -> mapOf("round_id" to r.id, "player_id" to id, "joined_at" to joined.toString()) }
            mapOf("round" to state.roundJson(r), "players" to players)
        }
        on("PATCH", "admin/rounds/{id}") { c ->
            c.admin(rights = true)
            val r = adminRound(c.ids[0])
            val to = c.str("status")?.uppercase().orEmpty()
            when {
                to == r.status -> Unit
                r.status == "DRAFT" && to == "ACTIVE" ->
                    if (r.roster.isEmpty()) fail(409, "a round needs at least one player to be activated")
                r.status == "ACTIVE" && to == "FINISHED" -> r.endedAt = now()
                else -> fail(400, "cannot change status from ${r.status} to '$to'")
            }
            r.status = to
            state.roundJson(r)
        }
        on("POST", "admin/rounds/{id}/players") { c ->
            c.admin(rights = true)
            val r = adminRound(c.ids[0])
            val p = state.player(c.long("player_id") ?: fail(400, "player_id required"))?.takeIf { it.archivedAt == null }
                ?: fail(400, "unknown or archived player")
            if (r.status == "FINISHED") fail(400, "round is finished")
            r.roster.putIfAbsent(p.id, now())
            null
        }
        on("DELETE", "admin/rounds/{id}/players/{id}") { c ->
            c.admin(rights = true)
            val r = adminRound(c.ids[0])
            if (c.ids[1] !in r.roster) fail(404, "player is not in this round")
            r.roster.remove(c.ids[1])
            null
        }
    }

    companion object {
        const val MAX_PIN_ATTEMPTS = 3
        val PIN_LOCK: Duration = Duration.ofMinutes(5)
        val SESSION_TTL: Duration = Duration.ofMinutes(30)
        val ADMIN_TTL: Duration = Duration.ofHours(1)
        val HANDOFF_TTL: Duration = Duration.ofMinutes(10)
        const val UPCOMING_PER_ROUND = 8
        const val UPCOMING_TOTAL = 10
    }
}
