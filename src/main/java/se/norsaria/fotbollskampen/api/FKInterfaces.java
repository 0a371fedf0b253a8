package se.norsaria.fotbollskampen.api;

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.Session;
import se.norsaria.fotbollskampen.Objects.Team;

/**
 * The game server's account, player and game calls. JSON bodies are passed as strings; the
 * interceptor sends them as raw JSON with the auth token.
 */
@Rest(converters = {MappingJackson2HttpMessageConverter.class, StringHttpMessageConverter.class}, interceptors = HeadersRequestInterceptorServer.class)
public interface FKInterfaces extends RestClientRootUrl {

	@Post("api/login/")
	ResponseEntity<String> login(@Body String json);

	@Post("api/reset-password/")
	ResponseEntity<String> resetPassword(@Body String json);

	@Post("api/accounts/")
	ResponseEntity<String> createAccount(@Body String json);

	@Get("api/me/")
	Account getMyProfile();

	@Post("api/facebook-friends/")
	FKResponse<Player> getFacebookFriends(@Body String json);

	@Get("api/about/")
	ResponseEntity<String> getAboutUs();

	@Get("api/levels/")
	Level[] getLevels();

	@Get("api/teams/")
	Team[] getTeams();

	@Get("api/games/")
	FKResponse<Session> getGames();

	@Post("api/games/clear-ended/")
	void clearEndedGames();

	@Post("api/questions/")
	ResponseEntity<String> createQuestion(@Body String json);
}
