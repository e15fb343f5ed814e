package checkout.config;

/**
 * What the shopper has typed into the Boleto form.
 */
public class BoletoInputData {
}
