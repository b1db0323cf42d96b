/*
 * Holds a serializable record of strings and integers, where three nullable integers carry
 * defaults.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class AppRecord(
    val powerlessNation: String,
    val autoDivideMinute: Int? = 50,
    val dailyRecordId: String,
    val dispenseName: String,
    val localAssignee: Int? = -1,
    val noticeEnlivenTime: Int? = 20,
    val userDailyHighestAdsExpressData: Int,
    val userDailyParamountAdsTickDigit: Int,
    val pminv: String,
    val pvd: String
) : Serializable
