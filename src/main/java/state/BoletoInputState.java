/*
 * Mutable holder for the Boleto form's input data. The getter returns the same reference it holds,
 * so changes made through it are shared with this state.
 */
package state;

import checkout.config.BoletoInputData;

/**
 * State of the Boleto form; its input data is handed on to the update callback.
 */
public class BoletoInputState {
    private BoletoInputData inputData;

    public BoletoInputState(BoletoInputData inputData) {
        this.inputData = inputData;
    }

    public BoletoInputData getInputData() {
        return inputData;
    }

    public void setInputData(BoletoInputData inputData) {
        this.inputData = inputData;
    }
}
