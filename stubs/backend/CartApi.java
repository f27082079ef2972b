/*
 * Backend stand-in (see StubServer): the endpoints of mall cart, checkout, post offices and the payment service (which answers every payment unpaid).
 */
package backend;

public class CartApi {
	static void register() {
	}
}
