/*
 * Exposes one remote action through the remoting router. The constructor registers Greeter under a
 * name, and each greet call answers with the given name and the logged-in user's name.
 */
package COM.elrolix.example;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.servlet.HttpExtRemotingRouter;
import COM.elrolix.web.servlet.RemoteMethod;
import COM.elrolix.webservices.security.FMEServerUser;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/** Remote calls: POST {"type":"rpc","tid":1,"action":"Greeter","method":"greet","data":["Ann"]} to /app/router. */
public class ExampleRouter extends HttpExtRemotingRouter {
	private static final long serialVersionUID = 1L;

	public static class Greeter extends HttpExtRemotingRouter.Action {
		public Greeter(ServletContext ctx, HttpServletRequest req) {
			super(ctx, req);
		}

		@RemoteMethod
		public String greet(String name) {
			// For data ["Ann"] with admin logged in, this returns "Hello Ann, from admin".
			return "Hello " + name + ", from " + FMEServerUser.getCurrentUser(request_.getSession(false)).getCredential().username();
		}
	}

	public ExampleRouter() {
		// This name is the action value a client sends in its call.
		registerAction("Greeter", Greeter.class);
	}

	/**
	 * Adds nothing to the serialization properties.
	 */
	@Override
	protected void configureSerializationProps(SerializationProps props) {
	}
}
