package se.norsaria.fotbollskampen.api;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.StringHttpMessageConverter;

/**
 * Downloads a user's or a team's statistics JSON: the statistics URL of the config followed by
 * the id.
 */
@Rest(converters = StringHttpMessageConverter.class, interceptors = HeadersRequestInterceptorServer.class)
public interface FKInterfacesJson {

	@Get("{url}{id}")
	String downloadJson(@Path String url, @Path int id);
}
