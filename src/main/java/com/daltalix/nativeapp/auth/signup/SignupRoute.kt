/*
 * Names the signup steps, declared in order from Type to Finish.
 */
package com.daltalix.nativeapp.auth.signup

enum class SignupRoute {
    Type,
    Personal,
    Business,
    Package,
    Review,
    Finish,
}
