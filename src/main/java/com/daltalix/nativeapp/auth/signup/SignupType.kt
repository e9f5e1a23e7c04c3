/*
 * Tells whether the signup is for a customer or a business.
 */
package com.daltalix.nativeapp.auth.signup

enum class SignupType {
    Customer,
    Business,
}
