package com.adyen.checkout.boleto.internal.ui

import checkout.config.BoletoInputData
import state.BoletoInputState

// Hands the input data of the given state to the update callback.
internal class UpdateInputDataFunction(private val update: (BoletoInputData) -> Unit) :
    Function1<BoletoInputState, Unit> {

    /**
     * As a Function1, an instance can stand in for a (BoletoInputState) -> Unit lambda.
     */
    override operator fun invoke(state: BoletoInputState) {
        // Only inputData reaches the callback; other state fields are dropped.
        update(state.inputData)
    }
}
