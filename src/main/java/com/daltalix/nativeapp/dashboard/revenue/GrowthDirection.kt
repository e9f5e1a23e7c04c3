/*
 * Three directions a growth figure can be shown with: up, down, neutral.
 */
package com.daltalix.nativeapp.dashboard.revenue

enum class GrowthDirection {
    UP,
    DOWN,
    NEUTRAL
}
