/*
 * Lists three authorization outcomes: automatic allow, authorization required, and automatic deny.
 */
package app.config;

public enum AuthorizationPolicy {
	AUTO_ALLOW,
	AUTHORIZATION_REQUIRED,
	AUTO_DENY
}
