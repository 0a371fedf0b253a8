package se.norsaria.fotbollskampen.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import org.androidannotations.annotations.EBean;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import se.norsaria.fotbollskampen.FKApplication;

/**
 * Adds the auth, JSON content-type and app-version headers to outgoing requests, and rewrites the
 * body from a JSON-quoted string into the raw JSON text.
 */
@EBean
public class HeadersRequestInterceptorServer implements ClientHttpRequestInterceptor {
	Context context;

	public HeadersRequestInterceptorServer(Context con){
		this.context = con; 
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] data, ClientHttpRequestExecution execution) throws IOException {
		// An empty TOKEN sends the request without an Authorization header.
		if (!FKApplication.TOKEN.isEmpty()) {
			try {
				request.getHeaders().add("Authorization", FKApplication.TOKEN);
				Log.e("", "Authorization: <redacted>");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("", "Token är satt");
		}			

		// obligatoriska headers
		if(request.getHeaders().getContentType() != MediaType.APPLICATION_JSON) {
			request.getHeaders().setContentType(MediaType.APPLICATION_JSON);

		}
		
	    // A request without a body (every GET) is sent as it is. Otherwise, for example,
	    // "{\"a\":\"b\\\"c\"}" becomes {"a":"b\"c"}: each escape loses its backslash, then the
	    // first and last characters go.
	    String body = new String(data, "UTF-8");
	    byte[] newData = data;
	    
	    Log.e("", "body: " + body);
	    	    
	    if (body.length() > 1) {
	    // strip escape backslashes and the surrounding quotes
	    body = body.replaceAll("\\\\(.)", "$1");	    	    
	    body = body.substring(1, body.length()-1);
		// The new body is encoded with the platform default charset, while the incoming bytes were
		// decoded as UTF-8.
		newData = body.getBytes(Charset.defaultCharset());
		
		Log.e("", "body replaced: " + body);
	    }
		
		//Add android version number
		request.getHeaders().add("X-ANDROID-VERSION", "2.1.8");
		//CHANGE ME ON NEW RELEASES!
		
		// The log leaves the Authorization token out.
		HttpHeaders loggedHeaders = new HttpHeaders();
		loggedHeaders.putAll(request.getHeaders());
		loggedHeaders.remove("Authorization");
		Log.e("", "headers WARREFAKK: " + loggedHeaders.toString());
		Log.e("api", "URI: " + request.getURI().toString());

		return execution.execute(request, newData);		
	}
}
