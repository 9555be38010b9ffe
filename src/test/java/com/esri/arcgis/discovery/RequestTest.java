/*
 * Tests that each request kind and a web response survive Java serialization with their fields
 * intact, and that a null target, null bodies and a missing user name are handled as the request
 * classes define.
 */
package com.esri.arcgis.discovery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class RequestTest {

	@SuppressWarnings("unchecked")
	static <T> T roundTrip(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	@Test
	void everyRequestKindSurvivesSerialization() throws Exception {
		SecurityCredential credential = new SecurityCredential();
		credential.setUsername("alice");
		credential.setRoles("admins");
		RestRequest rest = new RestRequest(RequestTarget.WEB);
		rest.setRestRequest("Map", "layers", "query", "where=1", "json", "props");
		SoapRequest soap = new SoapRequest(RequestTarget.WEB);
		soap.setSoapRequest("<Envelope/>");
		WebRequest web = new WebRequest(RequestTarget.WEB);
		web.setWebRequest(HttpMethod.POST, "http://localhost/svc", "f=json", "Query", "data");
		BinaryRequest binary = new BinaryRequest(RequestTarget.WEB);
		binary.setBinaryRequest(new byte[] { 1, 2, 3 });

		// All six kinds get the same credential and env property, so the base-class fields are
		// checked once per kind; fields that belong to one kind are checked after the loop.
		for (Request request : List.of(rest, soap, web, binary, new WsdlRequest(RequestTarget.WEB), new SchemaRequest(RequestTarget.WEB))) {
			request.setSecurityCredential(credential);
			request.setEnvProperty("env", "value");
			Request copy = roundTrip(request);
			assertEquals(request.getClass(), copy.getClass());
			assertEquals(RequestTarget.WEB, copy.getRequestTarget());
			// The request ID must be carried over rather than produced anew by deserialization.
			assertEquals(request.getRequestID(), copy.getRequestID());
			assertEquals("value", copy.getAllEnvProperties().get("env"));
			// The expected text is the user name directly followed by the roles, "alice" plus
			// "admins".
			assertEquals("aliceadmins", copy.getSecurityCredential().toUserInfoString());
		}
		RestRequest restCopy = roundTrip(rest);
		assertEquals("Map", restCopy.getCapabilities());
		assertEquals("query", restCopy.getOperationName());
		assertEquals("where=1", restCopy.getOperationInput());
		assertEquals("<Envelope/>", roundTrip(soap).getSoapRequest());
		WebRequest webCopy = roundTrip(web);
		assertEquals(HttpMethod.POST, webCopy.getHttpMethod());
		assertEquals("http://localhost/svc", webCopy.getWebRequestURL());
		assertEquals("data", webCopy.getRequestData());
		assertArrayEquals(new byte[] { 1, 2, 3 }, roundTrip(binary).getBinaryRequest());
		// A response must round-trip as well; the single byte 7 checks the payload array itself.
		assertArrayEquals(new byte[] { 7 }, roundTrip(new WebResponse(new byte[] { 7 }, "image/png", WebResponseDataType.BINARY)).getResponse());
	}

	@Test
	void missingTargetBodiesAndUserAreRefused() {
		// A null target is refused by the constructor and null bodies by their setters, each with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new RestRequest(null));
		assertThrows(IllegalArgumentException.class, () -> new SoapRequest(RequestTarget.WEB).setSoapRequest(null));
		assertThrows(IllegalArgumentException.class, () -> new BinaryRequest(RequestTarget.WEB).setBinaryRequest(null));
		// Without a user name the user info string is null.
		assertNull(new SecurityCredential().toUserInfoString());
	}
}
