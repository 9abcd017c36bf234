package in.cdac.medinfo.csnotk.csnoserv.rest;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Reads the JSON that the controllers answer. */
final class Json {

	private Json() {
	}

	/** the entity of a 200 answer */
	static String ok(Response response) {
		assertEquals(String.valueOf(response.getEntity()), 200, response.getStatus());
		return String.valueOf(response.getEntity());
	}

	static JsonArray array(String json) {
		return JsonParser.parseString(json).getAsJsonArray();
	}

	/** the "id" of each element of a JSON array */
	static Set<String> ids(String json) {
		Set<String> ids = new TreeSet<>();
		for (JsonElement element : array(json))
			ids.add(element.getAsJsonObject().get("id").getAsString());
		return ids;
	}

	static Set<String> set(String... ids) {
		return new TreeSet<>(Arrays.asList(ids));
	}
}
