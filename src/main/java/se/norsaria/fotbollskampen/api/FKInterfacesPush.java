/*
 * Posts a JSON body, handed over as a ready string, to the address that the url path variable
 * supplies, with every request passing through HeadersRequestInterceptorServer.
 */
package se.norsaria.fotbollskampen.api;

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Registers the device's push id at the push URL of the config.
 */
@Rest(converters = {MappingJackson2HttpMessageConverter.class, StringHttpMessageConverter.class}, interceptors = HeadersRequestInterceptorServer.class)
public interface FKInterfacesPush {

	// The url variable is the whole address, so the caller passes the complete push URL, and no
	// response body is read.
	@Post("{url}")
	void registerGcmToken(@Body String json, @Path String url);
}
