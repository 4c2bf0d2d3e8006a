/*
 * Two presence values, ONLINE and OFFLINE, that carry no extra data.
 */
package app.config;

public enum PresenceState {

	ONLINE,
	OFFLINE

}
