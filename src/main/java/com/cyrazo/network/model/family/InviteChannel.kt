/*
 * Maps each invite channel to its string value. AppsFlyer is the only constant.
 */
package com.cyrazo.network.model.family

enum class InviteChannel(val channel: String) {
    AppsFlyer("AppsFlyer")
}
