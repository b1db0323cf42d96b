/*
 * Holds twelve read-only fields, seven Int and five String; as a Serializable data class it
 * compares and hashes by value.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class New(
    val adsPlace: Int,
    val advId: String,
    val advbuttionCondition: Int,
    val applicationKey: String,
    val description: String,
    val interpretNames: String,
    val isOpen: Int,
    val mold: Int,
    val organizationForm: String,
    val platformType: Int,
    val totalPressCount: Int,
    val totalShowAmount: Int
):Serializable
