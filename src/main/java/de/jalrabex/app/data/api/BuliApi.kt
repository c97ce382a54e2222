/*
 * Declares a Retrofit contract for backend calls, grouped by how each call proves identity. Player
 * calls carry X-Session-Token. Tablet calls carry X-Device-Token, and some also carry a session
 * token or Authorization. Admin calls under admin/ carry Authorization, and a few calls send no
 * credential at all. Methods returning a DTO throw on a non-2xx status under Retrofit's suspend
 * handling; methods returning Response<Unit> hand the status back for the caller to check. Paths
 * have no leading slash, so they resolve below the base URL's path.
 */
package de.jalrabex.app.data.api

import de.jalrabex.app.data.model.AddRoundPlayerRequest
import de.jalrabex.app.data.model.AdminLoginRequest
import de.jalrabex.app.data.model.AdminMeResponse
import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.data.model.AdminPlayersResponse
import de.jalrabex.app.data.model.AdminProfileResponse
import de.jalrabex.app.data.model.AdminRefreshRequest
import de.jalrabex.app.data.model.AdminRoundDetailResponse
import de.jalrabex.app.data.model.AdminRoundDto
import de.jalrabex.app.data.model.AdminRoundsResponse
import de.jalrabex.app.data.model.AdminTokenResponse
import de.jalrabex.app.data.model.BetMutationResponse
import de.jalrabex.app.data.model.CreatePlayerRequest
import de.jalrabex.app.data.model.CreatePlayerResponse
import de.jalrabex.app.data.model.CreateRoundBetRequest
import de.jalrabex.app.data.model.CreateSpecialBetRequest
import de.jalrabex.app.data.model.PlayerMeResponse
import de.jalrabex.app.data.model.PlayerProfileDto
import de.jalrabex.app.data.model.PlayerSpecialBetsResponse
import de.jalrabex.app.data.model.ResetPinResponse
import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.RoundTableResponse
import de.jalrabex.app.data.model.SeasonDto
import de.jalrabex.app.data.model.SetAdminTabletPinRequest
import de.jalrabex.app.data.model.SpecialBetDto
import de.jalrabex.app.data.model.TabletAdminLoginRequest
import de.jalrabex.app.data.model.TabletAdminsResponse
import de.jalrabex.app.data.model.TabletLoginRequest
import de.jalrabex.app.data.model.TabletLoginResponse
import de.jalrabex.app.data.model.TabletPairRequest
import de.jalrabex.app.data.model.TabletPairResponse
import de.jalrabex.app.data.model.TabletPlayerHandoffRequest
import de.jalrabex.app.data.model.TabletPlayerHandoffResponse
import de.jalrabex.app.data.model.TabletPlayersResponse
import de.jalrabex.app.data.model.TabletStatsResponse
import de.jalrabex.app.data.model.TabletWebHandoffResponse
import de.jalrabex.app.data.model.UpcomingMatchesResponse
import de.jalrabex.app.data.model.UpdateAdminProfileRequest
import de.jalrabex.app.data.model.UpdatePlayerPinRequest
import de.jalrabex.app.data.model.UpdatePlayerProfileRequest
import de.jalrabex.app.data.model.UpdatePlayerRequest
import de.jalrabex.app.data.model.UpdateRoundBetRequest
import de.jalrabex.app.data.model.UpdateRoundStatusRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * ApiModule turns this interface into a working client with Retrofit.create, which builds each
 * call from the annotations below.
 */
interface BuliApi {
    /**
     * There is no credential header, so the season can be fetched before any login.
     */
    @GET("api/v1/seasons/current")
    suspend fun currentSeason(): SeasonDto

    /**
     * The session token goes out verbatim as the header value, with no scheme prefix.
     */
    @GET("api/v1/me")
    suspend fun me(@Header("X-Session-Token") sessionToken: String): PlayerMeResponse

    /**
     * roundId is written into the path, so round 7 requests api/v1/rounds/7/table.
     */
    @GET("api/v1/rounds/{roundId}/table")
    suspend fun roundTable(
        @Header("X-Session-Token") sessionToken: String,
        @Path("roundId") roundId: Long,
    ): RoundTableResponse

    /**
     * A null matchday is left out of the query string, which leaves the choice to the server; 3
     * becomes ?matchday=3.
     */
    @GET("api/v1/rounds/{roundId}/matches")
    suspend fun roundMatches(
        @Header("X-Session-Token") sessionToken: String,
        @Path("roundId") roundId: Long,
        @Query("matchday") matchday: Int? = null,
    ): RoundMatchdayResponse

    /**
     * Needs no token; limit is sent as given, with no clamping on this side.
     */
    @GET("api/v1/matches/upcoming")
    suspend fun upcomingMatches(@Query("limit") limit: Int): UpcomingMatchesResponse

    @GET("api/v1/rounds/{roundId}/special-bets")
    suspend fun specialBets(
        @Header("X-Session-Token") sessionToken: String,
        @Path("roundId") roundId: Long,
    ): PlayerSpecialBetsResponse

    /**
     * Creating and updating a round bet both return BetMutationResponse, so callers can handle
     * both results alike.
     */
    @POST("api/v1/rounds/{roundId}/bets")
    suspend fun createRoundBet(
        @Header("X-Session-Token") sessionToken: String,
        @Path("roundId") roundId: Long,
        @Body request: CreateRoundBetRequest,
    ): BetMutationResponse

    /**
     * Both ids go into the path, so round 7 and bet 12 give api/v1/rounds/7/bets/12.
     */
    @PUT("api/v1/rounds/{roundId}/bets/{betId}")
    suspend fun updateRoundBet(
        @Header("X-Session-Token") sessionToken: String,
        @Path("roundId") roundId: Long,
        @Path("betId") betId: Long,
        @Body request: UpdateRoundBetRequest,
    ): BetMutationResponse

    /**
     * Unlike round bets, a created special bet comes back as the SpecialBetDto itself.
     */
    @POST("api/v1/rounds/{roundId}/special-bets")
    suspend fun createSpecialBet(
        @Header("X-Session-Token") sessionToken: String,
        @Path("roundId") roundId: Long,
        @Body request: CreateSpecialBetRequest,
    ): SpecialBetDto

    /**
     * Updates the profile under me and identifies the player only by the session token.
     */
    @PATCH("api/v1/me/profile")
    suspend fun updatePlayerProfile(
        @Header("X-Session-Token") sessionToken: String,
        @Body request: UpdatePlayerProfileRequest,
    ): PlayerProfileDto

    /**
     * The reply is a JSON object of boolean flags, which Gson decodes into a map rather than a
     * DTO.
     */
    @POST("api/v1/me/pin")
    suspend fun updatePlayerPin(
        @Header("X-Session-Token") sessionToken: String,
        @Body request: UpdatePlayerPinRequest,
    ): Map<String, Boolean>

    /**
     * This is the only tablet call that sends neither a device token nor a session token.
     */
    @POST("api/v1/tablet/pair")
    suspend fun pairTablet(@Body request: TabletPairRequest): TabletPairResponse

    /**
     * Authenticated by the device token, with the login details in the body.
     */
    @POST("api/v1/tablet/login")
    suspend fun tabletLogin(
        @Header("X-Device-Token") deviceToken: String,
        @Body request: TabletLoginRequest,
    ): TabletLoginResponse

    /**
     * Logout authenticates with the session token, not the device token. Because it returns
     * Response<Unit>, an error status does not throw, so the caller must check isSuccessful.
     */
    @POST("api/v1/tablet/logout")
    suspend fun tabletLogout(
        @Header("X-Session-Token") sessionToken: String,
    ): Response<Unit>

    /**
     * The player and admin lists for the tablet need only the device token.
     */
    @GET("api/v1/tablet/players")
    suspend fun tabletPlayers(
        @Header("X-Device-Token") deviceToken: String,
    ): TabletPlayersResponse

    @GET("api/v1/tablet/admins")
    suspend fun tabletAdmins(
        @Header("X-Device-Token") deviceToken: String,
    ): TabletAdminsResponse

    /**
     * Returns AdminTokenResponse, the same type as adminLogin, so a tablet admin login yields the
     * same token shape.
     */
    @POST("api/v1/tablet/admin-login")
    suspend fun tabletAdminLogin(
        @Header("X-Device-Token") deviceToken: String,
        @Body request: TabletAdminLoginRequest,
    ): AdminTokenResponse

    /**
     * Carries both the device token and a session token, in separate headers.
     */
    @POST("api/v1/tablet/player-handoff")
    suspend fun tabletPlayerHandoff(
        @Header("X-Device-Token") deviceToken: String,
        @Header("X-Session-Token") sessionToken: String,
        @Body request: TabletPlayerHandoffRequest,
    ): TabletPlayerHandoffResponse

    @GET("api/v1/tablet/stats")
    suspend fun tabletStats(
        @Header("X-Device-Token") deviceToken: String,
    ): TabletStatsResponse

    /**
     * Combines the device token with an Authorization value. That string is sent unchanged, so any
     * scheme prefix must already be in it.
     */
    @POST("api/v1/tablet/web-handoff")
    suspend fun tabletWebHandoff(
        @Header("X-Device-Token") deviceToken: String,
        @Header("Authorization") authorization: String,
    ): TabletWebHandoffResponse

    /**
     * Admin login and refresh send their credentials only in the body, with no header.
     */
    @POST("admin/auth/login")
    suspend fun adminLogin(@Body request: AdminLoginRequest): AdminTokenResponse

    @POST("admin/auth/refresh")
    suspend fun adminRefresh(@Body request: AdminRefreshRequest): AdminTokenResponse

    /**
     * Every admin call from here on takes the full Authorization value from the caller and sends
     * it verbatim.
     */
    @GET("admin/me")
    suspend fun adminMe(@Header("Authorization") authorization: String): AdminMeResponse

    @PATCH("admin/me/profile")
    suspend fun updateAdminProfile(
        @Header("Authorization") authorization: String,
        @Body request: UpdateAdminProfileRequest,
    ): AdminProfileResponse

    /**
     * Like updatePlayerPin, this returns a map of boolean flags.
     */
    @POST("admin/me/tablet-pin")
    suspend fun setAdminTabletPin(
        @Header("Authorization") authorization: String,
        @Body request: SetAdminTabletPinRequest,
    ): Map<String, Boolean>

    /**
     * A null includeArchived omits the parameter; false still sends include_archived=false.
     */
    @GET("admin/players")
    suspend fun adminListPlayers(
        @Header("Authorization") authorization: String,
        @Query("include_archived") includeArchived: Boolean? = null,
    ): AdminPlayersResponse

    @POST("admin/players")
    suspend fun adminCreatePlayer(
        @Header("Authorization") authorization: String,
        @Body request: CreatePlayerRequest,
    ): CreatePlayerResponse

    @PATCH("admin/players/{playerId}")
    suspend fun adminUpdatePlayer(
        @Header("Authorization") authorization: String,
        @Path("playerId") playerId: Long,
        @Body request: UpdatePlayerRequest,
    ): AdminPlayerDto

    /**
     * Archive returns only a status through Response<Unit>, while restore returns the updated
     * AdminPlayerDto.
     */
    @POST("admin/players/{playerId}/archive")
    suspend fun adminArchivePlayer(
        @Header("Authorization") authorization: String,
        @Path("playerId") playerId: Long,
    ): Response<Unit>

    @POST("admin/players/{playerId}/restore")
    suspend fun adminRestorePlayer(
        @Header("Authorization") authorization: String,
        @Path("playerId") playerId: Long,
    ): AdminPlayerDto

    @POST("admin/players/{playerId}/reset-pin")
    suspend fun adminResetPlayerPin(
        @Header("Authorization") authorization: String,
        @Path("playerId") playerId: Long,
    ): ResetPinResponse

    /**
     * Response<Unit> again: a non-2xx status comes back as a value, not an exception.
     */
    @POST("admin/players/{playerId}/revoke-handies")
    suspend fun adminRevokePlayerHandies(
        @Header("Authorization") authorization: String,
        @Path("playerId") playerId: Long,
    ): Response<Unit>

    @GET("admin/rounds")
    suspend fun adminListRounds(
        @Header("Authorization") authorization: String,
    ): AdminRoundsResponse

    @GET("admin/rounds/{roundId}")
    suspend fun adminGetRound(
        @Header("Authorization") authorization: String,
        @Path("roundId") roundId: Long,
    ): AdminRoundDetailResponse

    /**
     * Uses the same path as adminGetRound, but as a PATCH with a status body. It returns the round
     * DTO rather than the detail response.
     */
    @PATCH("admin/rounds/{roundId}")
    suspend fun adminUpdateRoundStatus(
        @Header("Authorization") authorization: String,
        @Path("roundId") roundId: Long,
        @Body request: UpdateRoundStatusRequest,
    ): AdminRoundDto

    /**
     * Adding and removing round players both return Response<Unit>, so a failure must be read from
     * the status code.
     */
    @POST("admin/rounds/{roundId}/players")
    suspend fun adminAddRoundPlayer(
        @Header("Authorization") authorization: String,
        @Path("roundId") roundId: Long,
        @Body request: AddRoundPlayerRequest,
    ): Response<Unit>

    @DELETE("admin/rounds/{roundId}/players/{playerId}")
    suspend fun adminRemoveRoundPlayer(
        @Header("Authorization") authorization: String,
        @Path("roundId") roundId: Long,
        @Path("playerId") playerId: Long,
    ): Response<Unit>
}
