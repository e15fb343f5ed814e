package checkout.config;

/**
 * The look a checkout configuration asks for.
 */
public interface CheckoutStyle {
}
