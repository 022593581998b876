package es.melrilio.util;

import org.apache.http.client.methods.HttpPost;

/**
 * 
 * Custom class based on HttpPost to add DELETE method
 */
public class HttpDelete extends HttpPost {

	// Constructors
    public HttpDelete(final String url) {
        super(url);
    }

	/**
	 * HttpPost supplies the body handling; only the reported method name differs.
	 */
	@Override
	public String getMethod() {
		return "DELETE";
	}
}
