/*
 * Backend stand-in (see StubServer): the endpoints of mall browsing: goods, categories, carousel, stock, details, adding to the cart.
 */
package backend;

public class MallApi {
	static void register() {
	}
}
