package se.norsaria.fotbollskampen.api;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;

/**
 * Downloads trivia.db and lb.db from the URLs the config gives; setHeader carries If-None-Match.
 */
@Rest(converters = ByteArrayHttpMessageConverter.class, interceptors = HeadersRequestInterceptorServer.class)
public interface FKInterfaceDatabases extends RestClientHeaders {

	@Get("{url}")
	@RequiresHeader("If-None-Match")
	ResponseEntity<byte[]> downloadDatabase(@Path String url);

	@Get("{url}")
	@RequiresHeader("If-None-Match")
	ResponseEntity<byte[]> downloadLeaderBoard(@Path String url);
}
