/*
 * Backend stand-in (see StubServer): the endpoints of phone and fuel-card top-up.
 */
package backend;

public class TopupApi {
	static void register() {
	}
}
