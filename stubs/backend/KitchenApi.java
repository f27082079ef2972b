/*
 * Backend stand-in (see StubServer): the endpoints of the community kitchen: kitchens, cooks, menus, the kitchen cart and orders.
 */
package backend;

public class KitchenApi {
	static void register() {
	}
}
