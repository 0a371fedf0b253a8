/*
 * Fetches the server's config, parsed by Jackson into Config, relative to a root URL set at
 * runtime, as BaseFragment.initApi does from the serverUrl preference.
 */
package se.norsaria.fotbollskampen.api;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

import se.norsaria.fotbollskampen.Objects.Config;

/**
 * The server's configuration call.
 */
@Rest(converters = MappingJackson2HttpMessageConverter.class, interceptors = HeadersRequestInterceptorServer.class)
public interface FKInterfacesServer extends RestClientRootUrl {

	/**
	 * Called again before each statistics download, as in ProfileFragment.loadStatistics.
	 */
	@Get("api/config/")
	Config getConfig();
}
