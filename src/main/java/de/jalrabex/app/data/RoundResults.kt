package de.jalrabex.app.data

/** Maps a failed "me" request's HTTP status to a [MeResult]; 401 means the session expired. */
fun classifyMeFailure(httpStatus: Int): MeResult =
    if (httpStatus == 401) MeResult.SessionExpired else MeResult.Unreachable

/** Maps a failed matchday request's HTTP status to a [MatchdayResult]; 401 means the session expired. */
fun classifyMatchdayFailure(httpStatus: Int): MatchdayResult =
    if (httpStatus == 401) MatchdayResult.SessionExpired else MatchdayResult.Unreachable

/** Maps a failed table request's HTTP status to a [TableResult]; 401 means the session expired. */
fun classifyTableFailure(httpStatus: Int): TableResult =
    if (httpStatus == 401) TableResult.SessionExpired else TableResult.Unreachable

/** Maps a failed special-bets read's HTTP status to a [SpecialBetsResult]; 401 means the session expired. */
fun classifySpecialBetsFailure(httpStatus: Int): SpecialBetsResult =
    if (httpStatus == 401) SpecialBetsResult.SessionExpired else SpecialBetsResult.Unreachable

/**
 * Maps a failed bet save's HTTP status to a [SaveBetResult]. 409 surfaces as
 * [SaveBetResult.Locked]; 401 as [SaveBetResult.SessionExpired]; a 400 whose body mentions
 * "joker" -> [SaveBetResult.JokerConflict]; any other 400-499 is a validation 'Invalid';
 * everything else is 'Unreachable'.
 */
fun classifySaveBetFailure(httpStatus: Int, errorBody: String?): SaveBetResult = when {
    // Checked before the 4xx range so a 409 never falls into Invalid; moving it below the range
    // test would turn lock rejections into validation errors.
    httpStatus == 409 -> SaveBetResult.Locked
    // Also ahead of the range test, so an expired session is never reported as Invalid.
    httpStatus == 401 -> SaveBetResult.SessionExpired
    // Only a 400 is inspected for the joker text; a 422 mentioning "joker" still lands in Invalid.
    httpStatus == 400 && mentionsJoker(errorBody) ->
        SaveBetResult.JokerConflict
    // Catches every remaining 4xx, e.g. 403 or 404; 500, 302 or 0 fall through to Unreachable.
    httpStatus in 400..499 -> SaveBetResult.Invalid
    else -> SaveBetResult.Unreachable
}

/**
 * A null body never counts as a joker rejection; the match is case-insensitive, so "Joker" and
 * "JOKER" both hit.
 */
private fun mentionsJoker(errorBody: String?): Boolean =
    errorBody != null && errorBody.contains("joker", ignoreCase = true)

/**
 * Maps a failed special-bet save's HTTP status to a [SpecialBetResult]. A 409 surfaces as
 * [SpecialBetResult.Locked]; 401 as [SpecialBetResult.SessionExpired]; any other 400-499 is a
 * validation 'Invalid'; everything else is 'Unreachable'.
 */
fun classifySpecialBetFailure(httpStatus: Int): SpecialBetResult = when {
    // Must stay before the 400..499 range, otherwise a 409 would become Invalid.
    httpStatus == 409 -> SpecialBetResult.Locked
    httpStatus == 401 -> SpecialBetResult.SessionExpired
    // Any 4xx other than 401 and 409, e.g. 400 or 403, lands here; non-4xx codes fall to
    // Unreachable.
    httpStatus in 400..499 -> SpecialBetResult.Invalid
    else -> SpecialBetResult.Unreachable
}
