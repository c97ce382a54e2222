/*
 * Turns each call to the BuliApi client into a result object and keeps the device's pairing data,
 * an optional bet outbox and an optional local admin cache in step with those calls. Each method
 * makes one network call, or two in adminRoundDetail. HttpException is mapped by the status code,
 * often through a classify function, and IOException becomes the Unreachable case; other
 * exceptions reach the caller. Tablet-level calls read the device token from DeviceStateStore, so
 * pairTablet must have stored one first. Player calls take a session token from login, and admin
 * calls send their access token as a "Bearer " header. unpair wipes the stored device and admin
 * data.
 */
package de.jalrabex.app.data

import com.google.gson.JsonElement

import de.jalrabex.app.data.api.BuliApi
import de.jalrabex.app.data.device.DeviceStateStore
import de.jalrabex.app.data.device.LocalAdminAccessStore
import de.jalrabex.app.data.model.AddRoundPlayerRequest
import de.jalrabex.app.data.model.AdminLoginRequest
import de.jalrabex.app.data.model.BetMutationResponse
import de.jalrabex.app.data.model.CreatePlayerRequest
import de.jalrabex.app.data.model.CreateRoundBetRequest
import de.jalrabex.app.data.model.CreateSpecialBetRequest
import de.jalrabex.app.data.model.MatchDto
import de.jalrabex.app.data.model.RoundBetDto
import de.jalrabex.app.data.model.SeasonDto
import de.jalrabex.app.data.model.SetAdminTabletPinRequest
import de.jalrabex.app.data.model.TabletAdminDto
import de.jalrabex.app.data.model.TabletAdminLoginRequest
import de.jalrabex.app.data.model.TabletLoginRequest
import de.jalrabex.app.data.model.TabletPairRequest
import de.jalrabex.app.data.model.TabletPlayerDto
import de.jalrabex.app.data.model.TabletPlayerHandoffRequest
import de.jalrabex.app.data.model.UpdateAdminProfileRequest
import de.jalrabex.app.data.model.UpdatePlayerPinRequest
import de.jalrabex.app.data.model.UpdatePlayerProfileRequest
import de.jalrabex.app.data.model.UpdatePlayerRequest
import de.jalrabex.app.data.model.UpdateRoundBetRequest
import de.jalrabex.app.data.model.UpdateRoundStatusRequest
import de.jalrabex.app.data.outbox.PendingBet
import de.jalrabex.app.data.outbox.TippOutbox
import de.jalrabex.app.data.outbox.outboxOutcome

import java.io.IOException
import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException
import retrofit2.Response

/**
 * Keeps no mutable state itself; everything that persists goes through the stores passed in. With
 * a null outbox, saveBet only sends, pendingBets gives an empty list and flushOutbox gives 0; with
 * a null localAdminAccess, cachedTabletAdmins is empty, localAdminMaintenanceUnlock reports
 * NotConfigured and admin data is not cached.
 */
class AppRepository(
    private val api: BuliApi,
    private val deviceStore: DeviceStateStore,
    private val outbox: TippOutbox? = null,
    private val localAdminAccess: LocalAdminAccessStore? = null,
) {

    fun isPaired(): Boolean = deviceStore.isPaired()

    fun pairedTabletName(): String? = deviceStore.tabletName()

    fun pairedTenantName(): String? = deviceStore.tenantName()

    /**
     * Reads whatever the local admin store holds, with no network call; tabletAdmins and
     * adminPinLogin are the methods here that write to that store.
     */
    fun cachedTabletAdmins(): List<TabletAdminDto> = localAdminAccess?.cachedAdmins() ?: emptyList()

    /**
     * The PIN check is done by the local store, not through api, and runs on Dispatchers.Default,
     * so the caller's dispatcher is not used for it.
     */
    suspend fun localAdminMaintenanceUnlock(adminId: Long, pin: String): LocalAdminUnlockResult =
        withContext(Dispatchers.Default) {
            localAdminAccess?.unlock(adminId, pin) ?: LocalAdminUnlockResult.NotConfigured
        }

    suspend fun currentSeason(): SeasonDto = api.currentSeason()

    /**
     * Only the matches list of the response is returned; the default asks for up to 20.
     */
    suspend fun upcomingMatches(limit: Int = 20): List<MatchDto> = api.upcomingMatches(limit).matches

    /**
     * Pairing data is written to the device store only after the server accepts the code, so a
     * failed attempt leaves any earlier pairing untouched. Every HTTP status goes to
     * classifyPairFailure, and a network error gives Unreachable.
     */
    suspend fun pairTablet(code: String): PairOutcome {
        return try {
            val response = api.pairTablet(TabletPairRequest(code))
            // If this save throws, the exception reaches the caller, because only HttpException
            // and IOException are caught below.
            deviceStore.save(
                token = response.deviceToken,
                tenantId = response.tenantId,
                tabletName = response.tabletName,
                tenantName = response.tenantName,
            )
            PairOutcome.Paired
        } catch (e: HttpException) {
            classifyPairFailure(e.code())
        } catch (_: IOException) {
            PairOutcome.Unreachable
        }
    }

    suspend fun players(): PlayersResult {
        // With no token, hasPairingRecord picks the case: a pairing record without a token gives
        // Unreachable, while no record at all gives DeviceRejected. players, login, stats,
        // tabletShellConfig and tabletAdmins use this same rule.
        val token = deviceStore.deviceToken() ?: return if (deviceStore.hasPairingRecord()) {
            PlayersResult.Unreachable
        } else {
            PlayersResult.DeviceRejected
        }

        return try {
            PlayersResult.Loaded(api.tabletPlayers(token).players)
        } catch (e: HttpException) {
            // Only 401 means the server rejected the device; any other status, for example 500 or
            // 404, is reported as Unreachable.
            if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) PlayersResult.DeviceRejected else PlayersResult.Unreachable
        } catch (_: IOException) {
            PlayersResult.Unreachable
        }
    }

    suspend fun login(playerId: Long, pin: String): LoginResult {
        // Same no-token rule as players: a pairing record without a token gives Unreachable, and
        // no record gives DeviceRejected.
        val token = deviceStore.deviceToken() ?: return if (deviceStore.hasPairingRecord()) {
            LoginResult.Unreachable
        } else {
            LoginResult.DeviceRejected
        }

        return try {
            // The device token and the player's PIN go together; the returned session token and
            // expiresIn are passed through unchanged for the caller to keep.
            val response = api.tabletLogin(token, TabletLoginRequest(playerId = playerId, pin = pin))
            LoginResult.Success(response.sessionToken, response.expiresIn)
        } catch (e: HttpException) {
            classifyLoginFailure(e.code())
        } catch (_: IOException) {
            LoginResult.Unreachable
        }
    }

    suspend fun handyHandoff(sessionToken: String): HandyHandoffResult {
        // Unlike players and login, a missing device token always gives Unreachable here, whether
        // or not a pairing record exists.
        val deviceToken = deviceStore.deviceToken() ?: return HandyHandoffResult.Unreachable

        return try {
            // Sends an empty default request authorized by both the device token and the player
            // session, and toHandyHandoffResult turns the response into the result.
            api.tabletPlayerHandoff(deviceToken, sessionToken, TabletPlayerHandoffRequest()).toHandyHandoffResult()
        } catch (e: HttpException) {
            classifyHandyHandoffFailure(e.code())
        } catch (_: IOException) {
            HandyHandoffResult.Unreachable
        }
    }

    /**
     * Best-effort: returns normally after HTTP and network errors, so the caller can drop the
     * session either way. Other exception types still propagate.
     */
    suspend fun logout(sessionToken: String) {
        try {
            api.tabletLogout(sessionToken)
        } catch (_: HttpException) {
            // Server errors are ignored.
        } catch (_: IOException) {
            // Network errors are ignored.
        }
    }

    suspend fun me(sessionToken: String): MeResult {
        return try {
            val response = api.me(sessionToken)
            // Only the active rounds and the tenant name are taken from the response.
            MeResult.Loaded(response.activeRounds, response.tenant.name)
        } catch (e: HttpException) {
            classifyMeFailure(e.code())
        } catch (_: IOException) {
            MeResult.Unreachable
        }
    }

    suspend fun updatePlayerProfile(
        sessionToken: String,
        firstName: String,
        lastName: String,
    ): SettingsResult {
        return try {
            val response = api.updatePlayerProfile(
                sessionToken = sessionToken,
                request = UpdatePlayerProfileRequest(firstName, lastName),
            )
            // Builds a fresh TabletPlayerDto from the server's reply, not from the arguments, so
            // the caller sees the stored names and the recomputed avatar fields.
            SettingsResult.PlayerProfileSaved(
                TabletPlayerDto(
                    id = response.id,
                    firstName = response.firstName,
                    lastName = response.lastName,
                    avatarInitials = response.avatarInitials,
                    avatarColor = response.avatarColor,
                ),
            )
        } catch (e: HttpException) {
            classifySettingsFailure(e.code())
        } catch (_: IOException) {
            SettingsResult.Unreachable
        }
    }

    suspend fun updatePlayerPin(
        sessionToken: String,
        currentPin: String,
        newPin: String,
    ): SettingsResult {
        return try {
            // The response value is not used; finishing without an exception is what yields Saved.
            api.updatePlayerPin(
                sessionToken = sessionToken,
                request = UpdatePlayerPinRequest(currentPin, newPin),
            )
            SettingsResult.Saved
        } catch (e: HttpException) {
            classifySettingsFailure(e.code())
        } catch (_: IOException) {
            SettingsResult.Unreachable
        }
    }

    suspend fun matchday(
        sessionToken: String,
        roundId: Long,
        matchday: Int? = null,
    ): MatchdayResult {
        return try {
            // A null matchday is passed to the api unchanged.
            MatchdayResult.Loaded(api.roundMatches(sessionToken, roundId, matchday))
        } catch (e: HttpException) {
            classifyMatchdayFailure(e.code())
        } catch (_: IOException) {
            MatchdayResult.Unreachable
        }
    }

    /**
     * The entry point for bets, as opposed to sendBet, which only does the network part and is
     * also used by flushOutbox.
     */
    suspend fun saveBet(
        sessionToken: String,
        playerId: Long,
        roundId: Long,
        betId: Long?,
        matchId: Long,
        homeTip: Int,
        awayTip: Int,
        joker: Boolean,
        advanceTeamId: Long? = null,
    ): SaveBetResult {
        val box = outbox
        // Record the bet in the outbox, send it, then reconcile the outbox entry with the result.
        // Outbox failures are ignored.
        if (box != null) {
            // The bet is recorded before the network call, so the outbox holds it while the
            // request is in flight. runCatching stops a failing outbox from blocking or changing
            // the send.
            runCatching { box.record(playerId, roundId, matchId, betId, homeTip, awayTip, joker, advanceTeamId) }
        }
        val result = sendBet(sessionToken, roundId, betId, matchId, homeTip, awayTip, joker, advanceTeamId)
        // Without an outbox the network result is returned directly, with no reconcile step.
        if (box == null) return result
        // Reconcile is keyed by player and match, not by round or bet id, and gets the outbox form
        // of the same result the caller receives; a failure here is dropped.
        runCatching { box.reconcile(playerId, matchId, outboxOutcome(result)) }
        return result
    }

    /**
     * Chooses create or update by betId, and maps the result to Saved along with the response's
     * locked flag. On HTTP errors the raw error body is passed to the classifier.
     */
    private suspend fun sendBet(
        sessionToken: String,
        roundId: Long,
        betId: Long?,
        matchId: Long,
        homeTip: Int,
        awayTip: Int,
        joker: Boolean,
        advanceTeamId: Long?,
    ): SaveBetResult {
        return try {
            // Example: betId = null and matchId = 7 creates a bet for match 7, while betId = 42
            // updates bet 42. On update matchId is not sent, because the bet id already names the
            // bet.
            val response = if (betId == null) {
                api.createRoundBet(
                    sessionToken = sessionToken,
                    roundId = roundId,
                    request = CreateRoundBetRequest(
                        matchId = matchId,
                        homeTip = homeTip,
                        awayTip = awayTip,
                        joker = joker,
                        advanceTeamId = advanceTeamId,
                    ),
                )
            } else {
                api.updateRoundBet(
                    sessionToken = sessionToken,
                    roundId = roundId,
                    betId = betId,
                    request = UpdateRoundBetRequest(
                        homeTip = homeTip,
                        awayTip = awayTip,
                        joker = joker,
                        advanceTeamId = advanceTeamId,
                    ),
                )
            }
            SaveBetResult.Saved(response.toBet(), locked = response.locked)
        } catch (e: HttpException) {
            classifySaveBetFailure(
                httpStatus = e.code(),
                errorBody = e.response()?.errorBody()?.string(),
            )
        } catch (_: IOException) {
            SaveBetResult.Unreachable
        }
    }

    /** Mutations still waiting to be re-sent for the given player and round. */
    suspend fun pendingBets(playerId: Long, roundId: Long): List<PendingBet> =
        runCatching { outbox?.pending(playerId, roundId) }.getOrNull() ?: emptyList()

    /** Re-sends the queued bets of a player's round. Returns how many were sent, or 0 when there
     *  is no outbox or the flush failed. */
    suspend fun flushOutbox(sessionToken: String, playerId: Long, roundId: Long): Int {
        // Without an outbox nothing is sent and 0 is returned.
        val box = outbox ?: return 0
        return runCatching {
            // The flush lambda runs sendBet for each queued bet, using the bet's stored roundId,
            // betId and tips and this call's sessionToken. sendBet already turns HTTP and network
            // errors into results, so one failing bet gives a failure outcome to the outbox rather
            // than throwing. Only an exception from the outbox itself leads to the default of 0.
            box.flush(playerId, roundId) { bet ->
                outboxOutcome(
                    sendBet(
                        sessionToken = sessionToken,
                        roundId = bet.roundId,
                        betId = bet.betId,
                        matchId = bet.matchId,
                        homeTip = bet.homeTip,
                        awayTip = bet.awayTip,
                        joker = bet.joker,
                        advanceTeamId = bet.advanceTeamId,
                    ),
                )
            }.sent
        }.getOrDefault(0)
    }

    /**
     * kind and the JSON payload are forwarded unchanged; checking them is left to the server,
     * whose response is wrapped in Saved.
     */
    suspend fun saveSpecialBet(
        sessionToken: String,
        roundId: Long,
        kind: String,
        payload: JsonElement,
    ): SpecialBetResult {
        return try {
            SpecialBetResult.Saved(
                api.createSpecialBet(
                    sessionToken = sessionToken,
                    roundId = roundId,
                    request = CreateSpecialBetRequest(kind = kind, payload = payload),
                ),
            )
        } catch (e: HttpException) {
            classifySpecialBetFailure(e.code())
        } catch (_: IOException) {
            SpecialBetResult.Unreachable
        }
    }

    suspend fun specialBets(sessionToken: String, roundId: Long): SpecialBetsResult {
        return try {
            // Wraps the server response unchanged; each status goes to classifySpecialBetsFailure.
            SpecialBetsResult.Loaded(api.specialBets(sessionToken, roundId))
        } catch (e: HttpException) {
            classifySpecialBetsFailure(e.code())
        } catch (_: IOException) {
            SpecialBetsResult.Unreachable
        }
    }

    suspend fun roundTable(sessionToken: String, roundId: Long): TableResult {
        return try {
            // Wraps the server response unchanged; each status goes to classifyTableFailure.
            TableResult.Loaded(api.roundTable(sessionToken, roundId))
        } catch (e: HttpException) {
            classifyTableFailure(e.code())
        } catch (_: IOException) {
            TableResult.Unreachable
        }
    }

    suspend fun stats(): StatsResult {
        val token = deviceStore.deviceToken() ?: return if (deviceStore.hasPairingRecord()) {
            StatsResult.Unreachable
        } else {
            StatsResult.DeviceRejected
        }

        return try {
            val response = api.tabletStats(token)
            // A successful stats call also refreshes the stored tenant name, so pairedTenantName
            // matches the latest server value.
            deviceStore.saveTenantName(response.tenantName)
            StatsResult.Loaded(response)
        } catch (e: HttpException) {
            classifyStatsFailure(e.code())
        } catch (_: IOException) {
            StatsResult.Unreachable
        }
    }

    /**
     * Calls the same tabletStats endpoint as stats, but keeps only tenantName, attractConfig and
     * appUpdate. It also writes the tenant name to the store.
     */
    internal suspend fun tabletShellConfig(): TabletShellConfigResult {
        val token = deviceStore.deviceToken() ?: return if (deviceStore.hasPairingRecord()) {
            TabletShellConfigResult.Unreachable
        } else {
            TabletShellConfigResult.DeviceRejected
        }

        return try {
            val stats = api.tabletStats(token)
            deviceStore.saveTenantName(stats.tenantName)
            TabletShellConfigResult.Loaded(
                TabletShellConfig(
                    tenantName = stats.tenantName,
                    attractConfig = stats.attractConfig,
                    appUpdate = stats.appUpdate,
                ),
            )
        } catch (e: HttpException) {
            // Maps the status inline rather than through a classifier: 401 gives DeviceRejected,
            // and any other status gives Unreachable.
            if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                TabletShellConfigResult.DeviceRejected
            } else {
                TabletShellConfigResult.Unreachable
            }
        } catch (_: IOException) {
            TabletShellConfigResult.Unreachable
        }
    }

    suspend fun tabletAdmins(): TabletAdminsResult {
        val token = deviceStore.deviceToken() ?: return if (deviceStore.hasPairingRecord()) {
            TabletAdminsResult.Unreachable
        } else {
            TabletAdminsResult.DeviceRejected
        }

        return try {
            val admins = api.tabletAdmins(token).admins
            // Each successful fetch overwrites the local admin cache, which feeds
            // cachedTabletAdmins and the role lookup in adminPinLogin.
            localAdminAccess?.saveAdmins(admins)
            TabletAdminsResult.Loaded(admins)
        } catch (e: HttpException) {
            // 401 gives DeviceRejected; any other status, such as 403 or 500, gives Unreachable.
            if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                TabletAdminsResult.DeviceRejected
            } else {
                TabletAdminsResult.Unreachable
            }
        } catch (_: IOException) {
            TabletAdminsResult.Unreachable
        }
    }

    suspend fun adminPinLogin(adminId: Long, pin: String): AdminAuthResult {
        // With no token, no pairing record gives InvalidCredentials rather than a device error,
        // and a pairing record gives Unreachable.
        val token = deviceStore.deviceToken() ?: return if (deviceStore.hasPairingRecord()) {
            AdminAuthResult.Unreachable
        } else {
            AdminAuthResult.InvalidCredentials
        }

        return try {
            // Needs both the paired device token and the admin's PIN; the response carries the
            // admin tokens and identity.
            val response = api.tabletAdminLogin(token, TabletAdminLoginRequest(adminId, pin))
            deviceStore.saveTenantName(response.tenantName)
            // The role is not in the login response, so it is looked up in the cached admin list
            // by the returned adminId. Example: if tabletAdmins has never cached admin 5, the role
            // saved for admin 5 is null.
            val role = localAdminAccess?.cachedAdmins()
                ?.find { it.id == response.adminId }
                ?.tenantRole
            // Stores the identity from the response along with the PIN the user typed, but only
            // after the server accepted it; nothing is written when login fails.
            localAdminAccess?.saveSuccessfulLogin(
                adminId = response.adminId,
                email = response.email,
                displayName = response.displayName,
                tenantRole = role,
                pin = pin,
            )
            // The tokens and identity come straight from the response into AdminSession, which the
            // admin calls below use as their Bearer token.
            AdminAuthResult.Success(
                AdminSession(
                    accessToken = response.accessToken,
                    refreshToken = response.refreshToken,
                    email = response.email,
                    displayName = response.displayName,
                    tenantName = response.tenantName,
                ),
            )
        } catch (e: HttpException) {
            classifyAdminLoginFailure(e.code())
        } catch (_: IOException) {
            AdminAuthResult.Unreachable
        }
    }

    /**
     * Email and password login needs no device token, so it works on an unpaired tablet. It uses
     * the same failure classifier as adminPinLogin and does not touch the local admin cache.
     */
    suspend fun adminLogin(email: String, password: String): AdminAuthResult {
        return try {
            val response = api.adminLogin(AdminLoginRequest(email, password))
            deviceStore.saveTenantName(response.tenantName)
            AdminAuthResult.Success(
                AdminSession(
                    accessToken = response.accessToken,
                    refreshToken = response.refreshToken,
                    email = response.email,
                    displayName = response.displayName,
                    tenantName = response.tenantName,
                ),
            )
        } catch (e: HttpException) {
            classifyAdminLoginFailure(e.code())
        } catch (_: IOException) {
            AdminAuthResult.Unreachable
        }
    }

    suspend fun tabletWebHandoff(accessToken: String): WebHandoffResult {
        // With no device token, a pairing record gives Unreachable, and no record gives
        // Unauthorized.
        val deviceToken = deviceStore.deviceToken() ?: return if (deviceStore.hasPairingRecord()) {
            WebHandoffResult.Unreachable
        } else {
            WebHandoffResult.Unauthorized
        }

        return try {
            // Needs both the device token and the admin's Bearer token. A blank URL is treated
            // like a failed call, so Loaded always carries a non-blank URL.
            val url = api.tabletWebHandoff(deviceToken, "Bearer $accessToken").url
            if (url.isBlank()) WebHandoffResult.Unreachable else WebHandoffResult.Loaded(url)
        } catch (e: HttpException) {
            // Both 401 and 403 count as Unauthorized; any other status gives Unreachable.
            if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED ||
                e.code() == HttpURLConnection.HTTP_FORBIDDEN
            ) {
                WebHandoffResult.Unauthorized
            } else {
                WebHandoffResult.Unreachable
            }
        } catch (_: IOException) {
            WebHandoffResult.Unreachable
        }
    }

    /**
     * Returns the tenant name only when it is non-blank, and stores only such a name. Example: a
     * name of "  " saves nothing and returns null, and HTTP or network errors also give null.
     */
    suspend fun adminMeTenantName(accessToken: String): String? = try {
        val name = api.adminMe("Bearer $accessToken").tenantName
        if (!name.isNullOrBlank()) deviceStore.saveTenantName(name)
        name?.takeIf { it.isNotBlank() }
    } catch (_: HttpException) {
        null
    } catch (_: IOException) {
        null
    }

    suspend fun updateAdminProfile(accessToken: String, displayName: String): SettingsResult {
        return try {
            val updated = api.updateAdminProfile(
                authorization = "Bearer $accessToken",
                request = UpdateAdminProfileRequest(displayName),
            )
            // A null displayName in the reply becomes an empty string.
            SettingsResult.AdminProfileSaved(updated.displayName.orEmpty())
        } catch (e: HttpException) {
            classifySettingsFailure(e.code())
        } catch (_: IOException) {
            SettingsResult.Unreachable
        }
    }

    suspend fun setAdminTabletPin(
        accessToken: String,
        currentPassword: String,
        pin: String,
    ): SettingsResult {
        return try {
            // The server gets the admin's current password with the new PIN; the reply is not
            // used.
            api.setAdminTabletPin(
                authorization = "Bearer $accessToken",
                request = SetAdminTabletPinRequest(
                    currentPassword = currentPassword,
                    pin = pin,
                ),
            )
            SettingsResult.Saved
        } catch (e: HttpException) {
            classifySettingsFailure(e.code())
        } catch (_: IOException) {
            SettingsResult.Unreachable
        }
    }

    suspend fun adminListPlayers(
        accessToken: String,
        includeArchived: Boolean = false,
    ): AdminPlayerListResult {
        return try {
            // Passing null rather than false leaves the query parameter out, so the
            // server default applies unless archived players are asked for.
            val response = api.adminListPlayers(
                authorization = "Bearer $accessToken",
                includeArchived = if (includeArchived) true else null,
            )
            // Only the players list of the response is kept.
            AdminPlayerListResult.Loaded(response.players)
        } catch (e: HttpException) {
            classifyAdminPlayerListFailure(e.code())
        } catch (_: IOException) {
            AdminPlayerListResult.Unreachable
        }
    }

    suspend fun adminCreatePlayer(
        accessToken: String,
        firstName: String,
        lastName: String,
    ): PlayerPinResult {
        return try {
            // The new player's PIN is made by the server and returned once in Issued, together
            // with the new id.
            val response = api.adminCreatePlayer(
                authorization = "Bearer $accessToken",
                request = CreatePlayerRequest(firstName, lastName),
            )
            PlayerPinResult.Issued(response.playerId, response.pin)
        } catch (e: HttpException) {
            // The error body is read as text so the classifier can use the server's error details
            // as well as the status.
            classifyPlayerPinFailure(e.code(), e.response()?.errorBody()?.string())
        } catch (_: IOException) {
            PlayerPinResult.Unreachable
        }
    }

    suspend fun adminUpdatePlayer(
        accessToken: String,
        playerId: Long,
        firstName: String,
        lastName: String,
    ): PlayerMutationResult {
        return try {
            // This api call gives its result directly, so a failure arrives as an HttpException
            // and is classified in the catch. The archive and revoke calls return Response<Unit>
            // instead, so they use runPlayerMutation.
            api.adminUpdatePlayer(
                authorization = "Bearer $accessToken",
                playerId = playerId,
                request = UpdatePlayerRequest(firstName, lastName),
            )
            PlayerMutationResult.Saved
        } catch (e: HttpException) {
            classifyPlayerMutationFailure(e.code(), e.response()?.errorBody()?.string())
        } catch (_: IOException) {
            PlayerMutationResult.Unreachable
        }
    }

    suspend fun adminResetPlayerPin(
        accessToken: String,
        playerId: Long,
    ): PlayerPinResult {
        return try {
            // Like create, this returns a server-made PIN for the player.
            val response = api.adminResetPlayerPin(
                authorization = "Bearer $accessToken",
                playerId = playerId,
            )
            PlayerPinResult.Issued(response.playerId, response.pin)
        } catch (e: HttpException) {
            classifyPlayerPinFailure(e.code(), e.response()?.errorBody()?.string())
        } catch (_: IOException) {
            PlayerPinResult.Unreachable
        }
    }

    /**
     * Goes through runPlayerMutation because the api call returns Response<Unit>.
     */
    suspend fun adminArchivePlayer(
        accessToken: String,
        playerId: Long,
    ): PlayerMutationResult = runPlayerMutation {
        api.adminArchivePlayer(
            authorization = "Bearer $accessToken",
            playerId = playerId,
        )
    }

    /**
     * Goes through runPlayerMutation like archive, so a non-2xx status is classified from the
     * Response itself.
     */
    suspend fun adminRevokePlayerHandies(
        accessToken: String,
        playerId: Long,
    ): PlayerMutationResult = runPlayerMutation {
        api.adminRevokePlayerHandies(
            authorization = "Bearer $accessToken",
            playerId = playerId,
        )
    }

    suspend fun adminRestorePlayer(
        accessToken: String,
        playerId: Long,
    ): PlayerMutationResult {
        return try {
            // Handled like adminUpdatePlayer: success is the absence of an exception, and the
            // reply value is not used.
            api.adminRestorePlayer(
                authorization = "Bearer $accessToken",
                playerId = playerId,
            )
            PlayerMutationResult.Saved
        } catch (e: HttpException) {
            classifyPlayerMutationFailure(e.code(), e.response()?.errorBody()?.string())
        } catch (_: IOException) {
            PlayerMutationResult.Unreachable
        }
    }

    suspend fun adminListRounds(accessToken: String): AdminRoundListResult {
        return try {
            // Only the rounds list of the response is kept.
            AdminRoundListResult.Loaded(
                api.adminListRounds(authorization = "Bearer $accessToken").rounds,
            )
        } catch (e: HttpException) {
            classifyAdminRoundListFailure(e.code())
        } catch (_: IOException) {
            AdminRoundListResult.Unreachable
        }
    }

    suspend fun adminRoundDetail(accessToken: String, roundId: Long): RoundDetailResult {
        return try {
            val auth = "Bearer $accessToken"
            // Makes two requests in order with the same header: the round, then the player roster
            // with the server's default archive filter. If either fails, the whole result is a
            // failure.
            val detail = api.adminGetRound(authorization = auth, roundId = roundId)
            val roster = api.adminListPlayers(authorization = auth, includeArchived = null).players
            // roundDetailPlayerIds takes the ids from the round's player entries, and
            // resolveRoundRoster matches them against the roster to supply the assigned and
            // available lists.
            val resolved = resolveRoundRoster(roundDetailPlayerIds(detail.players), roster)
            RoundDetailResult.Loaded(
                round = detail.round,
                assigned = resolved.assigned,
                available = resolved.available,
            )
        } catch (e: HttpException) {
            classifyRoundDetailFailure(e.code())
        } catch (_: IOException) {
            RoundDetailResult.Unreachable
        }
    }

    /**
     * Goes through runRoundMutation, because the api call returns Response<Unit>.
     */
    suspend fun adminAddRoundPlayer(
        accessToken: String,
        roundId: Long,
        playerId: Long,
    ): RoundMutationResult = runRoundMutation {
        api.adminAddRoundPlayer(
            authorization = "Bearer $accessToken",
            roundId = roundId,
            request = AddRoundPlayerRequest(playerId),
        )
    }

    /**
     * Same path as adminAddRoundPlayer, but the player is named in the path rather than in a
     * request body.
     */
    suspend fun adminRemoveRoundPlayer(
        accessToken: String,
        roundId: Long,
        playerId: Long,
    ): RoundMutationResult = runRoundMutation {
        api.adminRemoveRoundPlayer(
            authorization = "Bearer $accessToken",
            roundId = roundId,
            playerId = playerId,
        )
    }

    suspend fun adminActivateRound(accessToken: String, roundId: Long): RoundMutationResult {
        return try {
            // Sends the status as the literal "ACTIVE", which is the only status this class sets.
            api.adminUpdateRoundStatus(
                authorization = "Bearer $accessToken",
                roundId = roundId,
                request = UpdateRoundStatusRequest("ACTIVE"),
            )
            RoundMutationResult.Saved
        } catch (e: HttpException) {
            classifyRoundMutationFailure(e.code(), e.response()?.errorBody()?.string())
        } catch (_: IOException) {
            RoundMutationResult.Unreachable
        }
    }

    /**
     * For calls that return Response<Unit>, a non-2xx reply may come back as a value rather than
     * an exception, so isSuccessful is checked. Both ways of failing reach the same classifier
     * with the status and error body text.
     */
    private suspend fun runPlayerMutation(
        call: suspend () -> Response<Unit>,
    ): PlayerMutationResult {
        return try {
            val response = call()
            if (response.isSuccessful) {
                PlayerMutationResult.Saved
            } else {
                classifyPlayerMutationFailure(response.code(), response.errorBody()?.string())
            }
        } catch (e: HttpException) {
            classifyPlayerMutationFailure(e.code(), e.response()?.errorBody()?.string())
        } catch (_: IOException) {
            PlayerMutationResult.Unreachable
        }
    }

    /**
     * Same two-path handling as runPlayerMutation, but mapped to RoundMutationResult.
     */
    private suspend fun runRoundMutation(
        call: suspend () -> Response<Unit>,
    ): RoundMutationResult {
        return try {
            val response = call()
            if (response.isSuccessful) {
                RoundMutationResult.Saved
            } else {
                classifyRoundMutationFailure(response.code(), response.errorBody()?.string())
            }
        } catch (e: HttpException) {
            classifyRoundMutationFailure(e.code(), e.response()?.errorBody()?.string())
        } catch (_: IOException) {
            RoundMutationResult.Unreachable
        }
    }

    fun unpair() {
        // Clears only local data, with no server call: first the device pairing store, then the
        // cached admin data if that store exists.
        deviceStore.clear()
        localAdminAccess?.clear()
    }
}

/**
 * Builds the RoundBetDto from a mutation reply. A null trashTalk becomes an empty string, and
 * locked is not part of the result; sendBet passes it to Saved separately.
 */
internal fun BetMutationResponse.toBet() = RoundBetDto(
    id = id,
    matchId = matchId,
    homeTip = homeTip,
    awayTip = awayTip,
    joker = joker,
    trashTalk = trashTalk ?: "",
    advanceTeamId = advanceTeamId,
)
