/*
 * Pairs create-business form state with the current step, defaulting to START.
 */
package com.daltalix.nativeapp.business.create

data class StoredCreateBusinessDraft(
    val form: CreateBusinessFormState = CreateBusinessFormState(),
    val currentStep: CreateBusinessStep = CreateBusinessStep.START,
)
