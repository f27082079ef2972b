/*
 * Backend stand-in (see StubServer): the endpoints of the user centre's mall orders.
 */
package backend;

public class CenterApi {
	static void register() {
	}
}
